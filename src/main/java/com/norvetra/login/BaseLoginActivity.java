/*
 * Runs the login screen: it collects a user name and password, keeps the login button enabled only
 * while both fields hold text, and shows each field's clear button only while that field has focus
 * and non-blank text. Accounts saved in LoginCache fill a drop-down list that can load or delete a
 * saved account. A login click passes the credentials to LoginHelper.requestLoginServer; on
 * success the activity hides the keyboard, returns RESULT_OK and finishes. In add-account mode,
 * set by the NEW_LOGIN extra, there is no prefill and no account arrow, and the back button stays
 * visible.
 */
package com.norvetra.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvetra.WebActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.Base;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.AccountTipAdapter;
import com.norvetra.login.model.LoginModel;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

import java.util.ArrayList;

public abstract class BaseLoginActivity extends BaseActivity {
	public EditText passwordEdit;
	private EditText userNameEdit;
	private Button loginBtn;
	/**
	 * Key for the add-account flag, used both as the intent extra and as the saved-state key.
	 */
	public static final String NEW_LOGIN = "add_account";
	/**
	 * When a result comes back with this request code and RESULT_OK, onActivityResult treats it as
	 * a successful login.
	 */
	public static final int REGISTER_REQUEST_CODE = 10;
	public TopBar mTopBar;
	/**
	 * True when the screen was opened to add another account. Then the last user is not prefilled,
	 * the arrow is hidden and the top bar's back button stays visible.
	 */
	private boolean addAccount = false;
	private ImageView arrowView;
	private ImageView delUserView;
	private ImageView delPwdView;

	/**
	 * Subclasses may return another layout. It must still contain every id looked up in onCreate,
	 * or the later setter calls on those views will throw.
	 */
	public int getContentViewLayout() {
		return R.layout.layout_login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set before initTopBar and the findViewById calls, because lookups
		// before it would return null.
		setContentView(getContentViewLayout());
		initTopBar();
		userNameEdit = (EditText) findViewById(R.id.username_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		arrowView = (ImageView) findViewById(R.id.arrow_btn);
		delUserView = (ImageView) findViewById(R.id.del_username_btn);
		delPwdView = (ImageView) findViewById(R.id.del_pwd_btn);
		loginBtn = (Button) findViewById(R.id.login_btn);
		// These run only after every view field is assigned, since each one attaches listeners to
		// those fields.
		initLoginBtn();
		initViewListener();
		initForgetText();
	}

	public void startRegister() {
		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		// The register page URL takes the app_old string resource as its final path segment.
		final String webUrl = String.format("https://api.service.example/api/UserReg/%1$s", getString(R.string.app_old));
		intent.putExtra("UrlPath", webUrl);
		intent.putExtra("Title", getString(R.string.register));
		startActivity(intent);
	}

	/**
	 * Returns false by default, so the top bar's right button is hidden. Subclasses return true to
	 * show it as a register button that calls startRegister.
	 */
	public boolean getRegisterEnable() {
		return false;
	}

	private void initTopBar() {
		mTopBar = (TopBar) findViewById(R.id.login_topbar);
		if (getRegisterEnable()) {
			mTopBar.setRightBtnText(getString(R.string.register));
		} else {
			mTopBar.setRightVisible(false);
		}
		mTopBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				startRegister();
			}

			@Override
			public void leftBtnClick() {
				onBackPressed();
			}
		});
	}

	private void initLoginBtn() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed before the check, though resetLoginBtnState does not
				// trim. So a password of three spaces enables the button, but a click shows the
				// password_is_null toast instead of logging in.
				String userName = userNameEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();
				if (TextUtils.isEmpty(userName)) {
					Helper.toast(getApplicationContext(), R.string.username_is_null);
				} else if (TextUtils.isEmpty(password)) {
					Helper.toast(getApplicationContext(), R.string.password_is_null);
				} else {
					login(userName, password);
				}
			}
		});

		arrowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountList();
			}
		});
	}

	private void initForgetText() {
		findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), WebActivity.class);
				// The reset-password URL carries the Android client type, the app_old resource and
				// the value of getKey() as query parameters.
				final String webUrl = String.format("https://api.service.example/api/MobilePage/ResetPwd.aspx?clienttype=%1$s&oid=%2$s&key=%3$s",
						Base.ANDROID, getString(R.string.app_old), getKey());
				intent.putExtra("UrlPath", webUrl);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void main() {
		// The flag is read from the launching intent. In normal mode the last saved user, if any,
		// prefills both fields.
		addAccount = getIntent().getBooleanExtra(NEW_LOGIN, false);
		if (!addAccount) {
			LoginCache cache = new LoginCache(this);
			UserInfo userInfo = cache.getLastLoginUser();
			// Each use of LoginCache opens it, does one read or write, and closes it at once.
			cache.close();
			if (userInfo != null) {
				userNameEdit.setText(userInfo.getUserName());
				passwordEdit.setText(userInfo.getPassword());
			}
			showArrowView();
			// In normal mode the back button is hidden.
			mTopBar.setLeftVisible(false);
		} else {
			arrowView.setVisibility(View.GONE);
		}
		// Needed when no user was prefilled: setText did not run the text watchers, so the
		// button's initial disabled state is set here.
		resetLoginBtnState();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(NEW_LOGIN, addAccount);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the add-account flag from the state written by onSaveInstanceState.
		addAccount = savedInstanceState.getBoolean(NEW_LOGIN, false);
	}

	private void initViewListener() {
		delUserView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userNameEdit.setText("");
			}
		});

		delPwdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordEdit.setText("");
			}
		});

		// These watchers also fire for programmatic setText, such as a prefill or a pick from the
		// list. This keeps the clear buttons and the login button in step with the text.
		userNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				delUserBtnVisible();
				resetLoginBtnState();
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				delPwdBtnVisible();
				resetLoginBtnState();
			}
		});

		// Focus changes re-check the clear buttons, because a clear button shows only for the
		// focused field.
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				delPwdBtnVisible();
			}
		});

		userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				delUserBtnVisible();
			}
		});
	}

	private void resetLoginBtnState() {
		String userName = userNameEdit.getText().toString();
		String pw = passwordEdit.getText().toString();
		// The button is enabled only when both raw, untrimmed fields are non-empty.
		boolean enable = !(TextUtils.isEmpty(userName) || TextUtils.isEmpty(pw));
		loginBtn.setEnabled(enable);
	}

	private void delUserBtnVisible() {
		String text = userNameEdit.getText().toString().trim();
		if (userNameEdit.isFocused() && text.length() > 0) {
			delUserView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the field layout does not shift when the button
			// toggles.
			delUserView.setVisibility(View.INVISIBLE);
		}
	}

	private void delPwdBtnVisible() {
		String text = passwordEdit.getText().toString().trim();
		if (passwordEdit.isFocused() && text.length() > 0) {
			delPwdView.setVisibility(View.VISIBLE);
		} else {
			delPwdView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 判断是显示下拉箭头
	 */
	private void showArrowView() {
		// The arrow shows only when at least one account is saved. With an empty cache it is GONE.
		LoginCache loginCache = new LoginCache(this);
		ArrayList<UserInfo> userList = loginCache.getAll();
		loginCache.close();
		arrowView.setVisibility(userList.size() > 0 ? View.VISIBLE : View.GONE);
	}

	private void showAccountList() {
		LoginCache loginCache = new LoginCache(this);
		final ArrayList<UserInfo> userList = loginCache.getAll();
		loginCache.close();
		// The saved list is reloaded on every open. With no accounts the method returns before the
		// arrow icon is changed, so the icon never sticks in the up state.
		if (userList.size() == 0) return;
		// The arrow points up while the popup is open, and the dismiss listener sets it back to
		// down.
		arrowView.setImageResource(R.drawable.arrow_up);
		View view = LayoutInflater.from(this).inflate(R.layout.account_tip_layout, null);
		// 弹出框的宽度，需要沿着父布局左右边界设置
		int width = DeviceUtil.getDisplayWidth(this);
		// The popup spans the full display width so it lines up with the parent's left and right
		// edges.
		final PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

		ListView mListView = (ListView) view.findViewById(R.id.account_view);
		AccountTipAdapter accountAdapter = new AccountTipAdapter(userList, new AccountTipAdapter.TipAccountListener() {
			@Override
			public void onClickDelete(int position) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Position indexes the same userList given to the adapter. The popup is dismissed
				// before the delete confirmation appears.
				UserInfo userInfo = userList.get(position);
				deleteAccountDialog(userInfo);
			}
		});
		mListView.setAdapter(accountAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				UserInfo userInfo = userList.get(position);
				userNameEdit.setText(userInfo.getUserName());
				passwordEdit.setText(userInfo.getPassword());
				// Re-evaluates both clear buttons after the two fields are filled from the chosen
				// account.
				delUserBtnVisible();
				delPwdBtnVisible();
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				arrowView.setImageResource(R.drawable.arrow_down);
			}
		});
		// A focusable popup that accepts outside touches and has a background drawable is
		// dismissed by a tap outside it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans));
		// The popup drops down under devider_view with no offset.
		popupWindow.showAsDropDown(findViewById(R.id.devider_view), 0, 0);
	}

	private void deleteAccountDialog(final UserInfo userInfo) {
		DialogUtil.showSureDialog(this, String.format(getString(R.string.delete_account_alert), userInfo.getUserName()), new DialogUtil.AlertDialogListener() {
			@Override
			public void onSureClick() {
				LoginCache loginCache = new LoginCache(BaseLoginActivity.this);
				loginCache.deleteUser(userInfo);
				loginCache.close();
				String currentName = userNameEdit.getText().toString().trim();
				// The fields are cleared only when the deleted account is the one shown. For
				// example, deleting "amy" while the trimmed field reads "amy" clears both fields,
				// but "bob" is left alone.
				if (currentName.equals(userInfo.getUserName())) {
					userNameEdit.setText("");
					passwordEdit.setText("");
				}
			}

			@Override
			public void onClearClick() {

			}
		});
	}

	/**
	 * 登录
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 */
	protected void login(String userName, String password) {
		// The progress dialog is removed on both success and error.
		showCustomDialog(getString(R.string.logining));
		LoginHelper.requestLoginServer(application, userName, password, new LoginHelper.LoginListener() {
			@Override
			public void onSuccess(LoginModel model) {
				removeCustomDialog();
				loginSuccess();
			}

			@Override
			public void onError(String errorStr) {
				removeCustomDialog();
				// Errors are only logged here. On a network failure, LoginHelper shows the toast
				// itself.
				Helper.log(errorStr);
			}
		});
	}

	/**
	 * Hides the keyboard and returns RESULT_OK to the activity that started this one, for example
	 * through LoginHelper.startLogin.
	 */
	protected void loginSuccess() {
		Helper.hideInputMethod(this);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REGISTER_REQUEST_CODE && resultCode == RESULT_OK) {
			loginSuccess();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Backing out reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Passes this activity to IhimeeClient.cancel before the base teardown runs.
		IhimeeClient.cancel(this);
		super.onDestroy();
	}
}
