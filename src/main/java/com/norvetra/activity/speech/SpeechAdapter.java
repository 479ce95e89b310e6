/*
 * Lists sentences for speech evaluation and drives one SpeechEvaluator shared by all rows. Tapping
 * a row makes it the expanded one unless an evaluation is running. The record button starts
 * evaluating that row's title, or stops the evaluation in progress. evaluatingItem marks the row
 * being scored: record sets it, and the listener clears it on the final result or an error,
 * storing a parsed Result on the item first. Each state change calls notifyDataSetChanged, so
 * buttons and scores are rebound from the items.
 */
package com.norvetra.activity.speech;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.norvetra.util.Helper;
import com.ihimee.chs.R;

import java.util.List;

/**
 * 评测句子列表：点击一行展开它，展开的一行可开始/停止评测并显示得分
 */
public class SpeechAdapter extends RecyclerView.Adapter<SpeechAdapter.ViewHolder> {
    private final Context mContext;
    private final List<SpeechItem> itemList;
    /**
     * May be null; selectItem and record both check it before use.
     */
    private final SpeechEvaluator mIse;
    /** 正在评测的一条 */
    private SpeechItem evaluatingItem;

    public SpeechAdapter(Context context, List<SpeechItem> itemList, SpeechEvaluator mIse) {
        this.mContext = context;
        this.itemList = itemList;
        this.mIse = mIse;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.speech_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SpeechItem item = itemList.get(position);
        holder.titleView.setText(item.getTitle());
        holder.descView.setText(item.getDesc());
        holder.operateLayout.setVisibility(item.isSpeeching() ? View.VISIBLE : View.GONE);
        // Compared by reference, so only the row being scored shows the stop label.
        holder.recordBtn.setText(item == evaluatingItem ? R.string.speech_stop : R.string.speech_start);
        // The score is empty until a result exists; after that, the last result stays until a new
        // one replaces it.
        holder.scoreView.setText(formatResult(item.getResult()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(item);
            }
        });
        holder.recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    private void selectItem(SpeechItem item) {
        // Switching rows is refused while evaluating, which keeps the row being scored expanded.
        if (mIse != null && mIse.isEvaluating()) {
            Helper.toast(mContext, R.string.speech_evaluating);
            return;
        }
        for (SpeechItem temp : itemList) {
            // Only the tapped row, matched by reference, ends up expanded; tapping it again leaves
            // it expanded.
            temp.setSpeeching(temp == item);
        }
        notifyDataSetChanged();
    }

    private void record(SpeechItem item) {
        // With no engine, the tap only shows a toast and evaluatingItem is unchanged.
        if (mIse == null) {
            Helper.toast(mContext, R.string.speech_init_failed);
        } else if (mIse.isEvaluating()) {
            // 停止录音后，结果在 onResult 中返回
            mIse.stopEvaluating();
        } else {
            // Parameters are set before every start, so each evaluation uses the same language,
            // category, encoding and result level.
            mIse.setParameter("language", "en_us");
            mIse.setParameter("category", "read_sentence");
            mIse.setParameter("text_encoding", "utf-8");
            // 说完后静音 2.5 秒自动结束录音
            mIse.setParameter("vad_bos", "5000");
            mIse.setParameter("vad_eos", "2500");
            mIse.setParameter("result_level", "complete");
            // Set before startEvaluating so the result or error callback finds the row to update.
            evaluatingItem = item;
            mIse.startEvaluating(item.getTitle(), null, mEvaluatorListener);
            // Rebinds rows so this row's button switches to the stop label.
            notifyDataSetChanged();
        }
    }

    private String formatResult(Result result) {
        if (result == null) {
            return "";
        }
        // Example: a total of 85.2 with words hello 90 and world 80.5 gives the speech_score line,
        // then "hello  90.0" and "world  80.5" on their own lines. Word scores use the default
        // locale's decimal format.
        StringBuilder sb = new StringBuilder(mContext.getString(R.string.speech_score, result.getTotalScore()));
        for (Result.Word word : result.getWords()) {
            sb.append('\n').append(word.getContent()).append("  ").append(String.format("%.1f", word.getTotalScore()));
        }
        return sb.toString();
    }

    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the last callback is parsed; earlier ones are ignored.
            if (isLast) {
                Result mResult = new XmlResultParser().parse(result.getResultString());
                // If parsing fails, the item keeps its previous result and only a toast is shown.
                if (mResult == null) {
                    Helper.toast(mContext, R.string.speech_result_error);
                } else if (evaluatingItem != null) {
                    evaluatingItem.setResult(mResult);
                }
                // Cleared after any last callback, so buttons return to start and a new evaluation
                // can begin.
                evaluatingItem = null;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Cleared before the toast, so the rows leave the recording state even when error is
            // null.
            evaluatingItem = null;
            notifyDataSetChanged();
            if (error != null) {
                Helper.toast(mContext, error.getErrorCode() + "," + error.getErrorDescription());
            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView;
        View operateLayout;
        TextView recordBtn;
        TextView scoreView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.speech_title);
            descView = (TextView) itemView.findViewById(R.id.speech_desc);
            operateLayout = itemView.findViewById(R.id.speech_operate_layout);
            recordBtn = (TextView) itemView.findViewById(R.id.speech_record_btn);
            scoreView = (TextView) itemView.findViewById(R.id.speech_score);
        }
    }
}
