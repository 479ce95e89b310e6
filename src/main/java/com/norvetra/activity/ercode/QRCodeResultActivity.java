package com.norvetra.activity.ercode;

import android.os.Bundle;
import android.widget.TextView;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

/**
 * 显示不是网址的扫描结果（extra scan_result）
 */
public class QRCodeResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_result);
        TopBar mTopBar = (TopBar) findViewById(R.id.qrcode_result_topbar);
        mTopBar.setTitle(getString(R.string.scan_result_title));
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
        TextView resultView = (TextView) findViewById(R.id.qrcode_result_text);
        resultView.setText(getIntent().getStringExtra("scan_result"));
    }

    @Override
    protected void main() {
    }
}
