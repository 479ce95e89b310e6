/*
 * Hosts a speech-evaluation overlay that records the user reading text, shows a volume meter, and
 * reports the outcome to a caller-supplied IEvaluatorListener. The host first calls initEvaluator
 * to hand over the SpeechEvaluator and the listener. It then calls startEvaluating, which sets the
 * evaluator's parameters and starts a session with the shared mEvaluatorListener as its callback.
 * That callback swaps the meter image as the volume changes; on the last result it checks the XML
 * with XmlResultParser before passing the raw string to the host. Listener callbacks are posted to
 * the view's UI thread, and the stop and cancel buttons end a session early.
 */
package com.norvetra;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetra.activity.speech.Result;
import com.norvetra.activity.speech.XmlResultParser;
import com.norvetra.base.BasePath;
import com.norvetra.util.Helper;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.ihimee.chs.R;

import java.util.UUID;

/**
 * 评测布局
 */

public class WebEvaluatorLayout extends RelativeLayout {
    /**
     * Set only by initEvaluator; startEvaluating and the stop button use it without a null check,
     * so initEvaluator must run first.
     */
    private SpeechEvaluator mIse;
    private ImageView evaluatorView;
    private View evaluatorVolumeLayout;
    private View evaluatorProgressLayout;
    /**
     * Receives the success, failure and cancel reports; onResult calls it without a null check.
     */
    private IEvaluatorListener mCustomIEvaluatorListener;

    /**
     * Passed as the callback to every mIse.startEvaluating call. Volume updates drive the meter,
     * and the final result or an error closes the overlay.
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(final EvaluatorResult result, boolean isLast) {
            // Intermediate chunks are ignored; only the final one is parsed and reported.
            if (isLast) {
                final StringBuilder builder  = new StringBuilder();
                builder.append(result.getResultString());
                Helper.log("onResult；" + result.getResultString());
                if (!TextUtils.isEmpty(builder.toString())) {
                    XmlResultParser resultParser = new XmlResultParser();
                    // The parsed Result serves only as a format check. A non-null parse sends the
                    // raw XML string to onEvaluatorSuccess, and a null parse reports failure with
                    // the raw text appended.
                    Result mResult = resultParser.parse(builder.toString());
                    if (mResult != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mCustomIEvaluatorListener.onEvaluatorSuccess(builder.toString());
                            }
                        });
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mCustomIEvaluatorListener.onEvaluatorFailed("数据格式有误：" + builder.toString());
                            }
                        });
                    }
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mCustomIEvaluatorListener.onEvaluatorFailed("数据为空");
                        }
                    });
                }
                // Runs on every final result, success or failure, so the overlay closes either
                // way.
                cancelEvaluatorDialog();
            }
        }

        @Override
        public void onError(SpeechError error) {
            Helper.log("onError");
            // Errors hide the overlay and show a toast with the error code and description; the
            // custom listener is not called here.
            cancelEvaluatorDialog();
            if (error != null) {
                Helper.toast(getContext(), "error：" + error.getErrorCode() + "," + error.getErrorDescription());
            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            Helper.log("onBeginOfSpeech");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Maps the reported level to one of nine meter images.
            showEvaluatorPro(volume);
            Helper.log("onVolumeChanged 当前音量：" + volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            Helper.log("onEvent");
        }
    };

    public WebEvaluatorLayout(Context context) {
        super(context);
        init();
    }

    public WebEvaluatorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebEvaluatorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.audio_evaluating_layout, this);
        evaluatorVolumeLayout = findViewById(R.id.evaluating_volume_layout);
        evaluatorProgressLayout = findViewById(R.id.evaluating_progress_layout);
        // These ids come from audio_evaluating_layout, which is inflated into this view, so the
        // lookups must follow the inflate call.
        evaluatorView = (ImageView) findViewById(R.id.evaluating_volume_view);
        findViewById(R.id.cancel_btn_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEvaluator();
            }
        });
        findViewById(R.id.stop_btn_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Stop ends the recording but not the session. The progress layout
                        // replaces the meter while the result is awaited in onResult, which then
                        // hides the overlay.
                        evaluatorProgressLayout.setVisibility(View.VISIBLE);
                        evaluatorVolumeLayout.setVisibility(View.INVISIBLE);
                        mIse.stopEvaluating();
                    }
                });
            }
        });
    }

    public void initEvaluator(SpeechEvaluator mIse, IEvaluatorListener mIEvaluatorListener) {
        this.mIse = mIse;
        this.mCustomIEvaluatorListener = mIEvaluatorListener;
    }

    /**
     * category must be non-null. For "read_word" the text gets a "[word]" prefix, so "apple"
     * becomes "[word]apple"; other categories pass the text unchanged.
     */
    public void startEvaluating(String category, String evaluatingContent) {
        evaluatorProgressLayout.setVisibility(View.INVISIBLE);
        evaluatorVolumeLayout.setVisibility(View.VISIBLE);
        String content = evaluatingContent;
        if (category.equals("read_word")) {
            content = "[word]" + evaluatingContent;
        }
        // Parameters are set before each start so every session gets a fresh audio path.
        startEvaluatParams(category);
        mIse.startEvaluating(content, null, mEvaluatorListener);
    }

    /**
     * The null checks let this run before initEvaluator; the cancel listener is notified before
     * the session is cancelled.
     */
    public void cancelEvaluator() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                if (mCustomIEvaluatorListener != null) {
                    mCustomIEvaluatorListener.onEvaluatorCancel();
                }
                if (mIse != null) {
                    mIse.cancel();
                }
            }
        });
    }

    /**
     * Visibility is read on the calling thread, but the hide itself is posted to the UI thread; if
     * the overlay is already hidden, nothing is posted.
     */
    private void cancelEvaluatorDialog() {
        Helper.log("onResult；cancelEvaluatorDialog " + (getVisibility() == VISIBLE));
        if (getVisibility() == VISIBLE) {
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Levels at or below 3 give volume1 and levels above 23 give volume9; in between, each band of
     * up to three levels selects the next image. A level of 10 fails the 6 and 9 checks and
     * selects volume4. The image is set through evaluatorView.post so the change happens on the UI
     * thread.
     */
    private void showEvaluatorPro(int volume) {
        int evaluatorState;
        if (volume > 3) {
            if (volume <= 6) {
                evaluatorState = R.drawable.evaluating_record_volume2;
            } else if (volume <= 9) {
                evaluatorState = R.drawable.evaluating_record_volume3;
            } else if (volume <= 12) {
                evaluatorState = R.drawable.evaluating_record_volume4;
            } else if (volume <= 15) {
                evaluatorState = R.drawable.evaluating_record_volume5;
            } else if (volume <= 18) {
                evaluatorState = R.drawable.evaluating_record_volume6;
            } else if (volume <= 21) {
                evaluatorState = R.drawable.evaluating_record_volume7;
            } else if (volume <= 23) {
                evaluatorState = R.drawable.evaluating_record_volume8;
            } else {
                evaluatorState = R.drawable.evaluating_record_volume9;
            }
        } else {
            evaluatorState = R.drawable.evaluating_record_volume1;
        }
        final int defEvaluatorState = evaluatorState;
        if (null != evaluatorView) {
            evaluatorView.post(new Runnable() {
                @Override
                public void run() {
                    if (null != evaluatorView) {
                        evaluatorView.setImageResource(defEvaluatorState);
                    }
                }
            });
        }
    }

    private void startEvaluatParams(String category) {
        // 设置评测语种
        mIse.setParameter("language", "en_us");
        // 设置评测题型
        mIse.setParameter("category", category);
        mIse.setParameter("text_encoding", "utf-8");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIse.setParameter("vad_bos", "5000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIse.setParameter("vad_eos", "2500");
        // 语音输入超时时间，即用户最多可以连续说多长时间；
        mIse.setParameter("speech_timeout", "-1");
        // 设置结果等级
        mIse.setParameter("result_level", "complete");

        // 设置音频保存格式与路径
        mIse.setParameter("audio_format", "wav");
        // A random UUID name gives each session its own wav file under BasePath.CACHE_PATH, so
        // recordings do not overwrite each other.
        String cachePath = BasePath.CACHE_PATH + UUID.randomUUID().toString() + ".wav";
        mIse.setParameter("ise_audio_path", cachePath);
    }

    /**
     * Implemented by the host; all three methods are invoked from Runnables posted to this view.
     */
    public interface IEvaluatorListener {

        void onEvaluatorSuccess(String evaluatorResult);

        void onEvaluatorFailed(String erroMessage);

        void onEvaluatorCancel();
    }

}
