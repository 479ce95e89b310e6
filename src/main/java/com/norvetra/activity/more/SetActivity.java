package com.norvetra.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norvetra.base.BaseActivity;
import com.norvetra.login.LoginHelper;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.IntentUtil;
import com.norvetra.util.LanguageUtil;
import com.norvetra.util.tabview.UISingleView;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

/**
 * 设置：关于我们、切换语言（返回 LANGUAGE_CODE）、退出登录（返回 EXIT_CODE）
 */
public class SetActivity extends BaseActivity {
    /** 与 language_names 的顺序一致 */
    private static final String[] LANGUAGES = {"zh", "en"};

    private UISingleView languageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_set_layout);
        TopBar mTopBar = (TopBar) findViewById(R.id.set_topbar);
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
            }

            @Override
            public void leftBtnClick() {
                finish();
            }
        });
        ((UISingleView) findViewById(R.id.set_about_view)).setClickListener(new UISingleView.ClickListener() {
            @Override
            public void onClick(int index) {
                IntentUtil.start_activity(SetActivity.this, AboutActivity.class);
            }
        });
        languageView = (UISingleView) findViewById(R.id.set_language_view);
        languageView.setClickListener(new UISingleView.ClickListener() {
            @Override
            public void onClick(int index) {
                showLanguageDialog();
            }
        });
        findViewById(R.id.set_exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    @Override
    protected void main() {
        // 右侧显示当前语言，未选择时跟随系统
        String language = new LanguageUtil().getAppLanguage(this);
        String[] names = getResources().getStringArray(R.array.language_names);
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(language)) {
                languageView.setRightSubTitle(names[i]);
            }
        }
    }

    private void showLanguageDialog() {
        DialogUtil.showListDialog(this, getString(R.string.switch_language), getResources().getStringArray(R.array.language_names),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        new LanguageUtil().setAppLanguage(SetActivity.this, LANGUAGES[position]);
                        setResult(MyFragment2.LANGUAGE_CODE);
                        finish();
                    }
                });
    }

    private void showExitDialog() {
        DialogUtil.showSureDialog(this, getString(R.string.exit_login_alert), new DialogUtil.AlertDialogListener() {
            @Override
            public void onSureClick() {
                // 清除密码和 Key，停止推送，由“我的”页面回到启动页
                LoginHelper.exitLogin(application);
                NorvetraPush.getInstance().stopPush(getApplicationContext());
                setResult(MyFragment2.EXIT_CODE);
                finish();
            }

            @Override
            public void onClearClick() {
            }
        });
    }
}
