/*
 * Shows English sentences with Chinese translations for pronunciation evaluation, using an iFlytek
 * SpeechEvaluator that onCreate creates and SpeechAdapter shares. onCreate sets up the top bar,
 * where left finishes the screen and right opens a dialog for a custom sentence. It then starts
 * the speech SDK, prepares the RecyclerView and asks the dispatcher to check RECORD_AUDIO. main()
 * fills itemList with three preset items and attaches the adapter, and the dialog appends typed
 * sentences to that same list. Permission outcomes return through onRequestPermissionsResult to
 * the annotated callbacks at the end.
 */
package com.norvetra.activity.speech;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.PermissionUtil;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.ihimee.chs.R;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class AudioSpeechActivity extends BaseActivity {

    private String TAG = "MainActivity";
    private RecyclerView recyclerView;
    private SpeechAdapter adapter;
    /**
     * Backing list handed by reference to SpeechAdapter; items added later appear only after
     * notifyDataSetChanged.
     */
    private List<SpeechItem> itemList;

    /**
     * Evaluator given to the adapter and checked before the dialog opens; it can be null if
     * creation failed, which requestPermissionNeeds reports.
     */
    private SpeechEvaluator mIse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_speech);

        TopBar mTopBar = (TopBar) findViewById(R.id.audio_speech_topbar);
        mTopBar.setRightBackground(R.drawable.navigationbar_add);

        mTopBar.setTopBarClickListener(new TopBarClickListener() {

            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
                showCustomSpeechDialog();
            }
        });

        //初始化语音评测
        SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
        // Created after createUtility; a null result is not handled here but reported later in
        // requestPermissionNeeds.
        mIse = SpeechEvaluator.createEvaluator(this, null);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts the RECORD_AUDIO check: if already granted, requestPermissionNeeds runs at once;
        // otherwise a rationale dialog or the system prompt is shown.
        AudioSpeechActivityPermissionsDispatcher.requestPermissionNeedsWithCheck(this);
    }

    @Override
    protected void main() {
        // Relies on recyclerView and mIse from onCreate; each call builds a fresh list with only
        // the three presets.
        itemList = new ArrayList<SpeechItem>();

        SpeechItem speechItem1 = initSpeechItem("Do you like apples.", "你喜欢苹果吗？");
        SpeechItem speechItem2 = initSpeechItem("They are best friends.", "他们就最好的朋友。");
        SpeechItem speechItem3 = initSpeechItem("The weather warms up in May.", "五月天气暖和起来了。");
        // Only the first preset gets setSpeeching(true).
        speechItem1.setSpeeching(true);

        itemList.add(speechItem1);
        itemList.add(speechItem2);
        itemList.add(speechItem3);

        adapter = new SpeechAdapter(this, itemList, mIse);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets only title and desc; every other SpeechItem field keeps its default.
     */
    private SpeechItem initSpeechItem(String title, String desc) {
        SpeechItem speechItem1 = new SpeechItem();

        speechItem1.setTitle(title);
        speechItem1.setDesc(desc);

        return speechItem1;
    }

    private void showCustomSpeechDialog() {
        // While mIse reports an evaluation in progress, the dialog is refused with a toast and the
        // list stays unchanged.
        if (mIse != null && mIse.isEvaluating()) {
            Helper.toast(AudioSpeechActivity.this, "评测过程中无法使用");
            return;
        }

        LinearLayout containerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.audio_speech_custom_input,
                null);

        final Dialog mDialog = new Dialog(this, R.style.myDialog);
        mDialog.setContentView(containerLayout);
        // Outside touches do not close the dialog; the sure button dismisses it.
        mDialog.setCanceledOnTouchOutside(false);

        TextView btnView = (TextView) containerLayout.findViewById(R.id.sure_btn);
        final EditText editView = (EditText) containerLayout.findViewById(R.id.speech_custom_edit);

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Dismisses first and then reads the text; empty input just closes the dialog
                // without adding an item.
                mDialog.dismiss();
                String msg = editView.getText().toString();

                if (!TextUtils.isEmpty(msg)) {
                    // Typed sentences get a placeholder translation meaning "no translation yet".
                    SpeechItem speechItem = initSpeechItem(msg, "暂无译文");
                    itemList.add(speechItem);

                    adapter.notifyDataSetChanged();

                    // Scrolls to the appended item: with the three presets plus one new sentence,
                    // size 4 gives position 3.
                    recyclerView.scrollToPosition(itemList.size() - 1);
                }
            }
        });

        Window window = mDialog.getWindow();
        // Top-anchored and stretched to the full screen width in pixels, with the height wrapping
        // the inflated input layout.
        window.setGravity(Gravity.TOP);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        mDialog.getWindow().setWindowAnimations(R.style.TopDialogAnim);
        mDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher matches the request code and routes the result to the annotated callbacks
        // below.
        AudioSpeechActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Runs once RECORD_AUDIO is held; it only reports a failed evaluator creation, because mIse
     * was already built in onCreate.
     */
    @NeedsPermission({Manifest.permission.RECORD_AUDIO})
    void requestPermissionNeeds() {
        if (mIse == null) {
            Helper.toast(AudioSpeechActivity.this, "创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
        }
    }

    @OnShowRationale({Manifest.permission.RECORD_AUDIO})
    void requestPermissionTips(final PermissionRequest request) {
        PermissionUtil.showPermissionDialog(AudioSpeechActivity.this, getString(R.string.permission_record),
                new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onSureClick() {
                        request.proceed();
                    }

                    @Override
                    public void onClearClick() {
                        request.cancel();
                    }
                });
    }

    @OnPermissionDenied({Manifest.permission.RECORD_AUDIO})
    void requestPermissionDenied() {
        PermissionUtil.showPermissionDialog(AudioSpeechActivity.this, getString(R.string.permission_record),
                new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onSureClick() {
                        PermissionUtil.openPermissionSettings(AudioSpeechActivity.this);
                    }

                    @Override
                    public void onClearClick() {

                    }
                });
    }

    @OnNeverAskAgain({Manifest.permission.RECORD_AUDIO})
    void requestPermissionNever() {

    }

}
