/*
 * Builds the login screen in code and routes its clicks. The constructor lays out a title bar and
 * a scrolling panel with account and password rows, option links, register and login buttons and
 * service contact lines. It then reads saved settings to decide whether to open a LoginDialog and
 * post a delayed trial or login task on handler. onClick dispatches by view id: login and trial
 * clicks go to the listeners set from outside and then to the dialog, the link views go to
 * linkListener, and the page itself handles the password visibility and auto-login toggles. The
 * timeout tasks and the long-press listener reach back into this page's fields.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.task.TaskExecutor;
import cn.solvario.sdk.util.DensityUtil;
import cn.solvario.sdk.util.ResourceLoader;
import cn.solvario.sdk.util.UiUtil;
import cn.solvario.sdk.util.Logger;

/**
 * 登录界面
 */
public class LoginPage extends BasePage implements View.OnClickListener {
	/**
	 * Launch count at which the auto-login prompt is skipped; it is compared with the stored count
	 * as read before this build increments it.
	 */
	public static int AUTO_LOGIN_VALUE = 1;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * At most one of the two timeout tasks is posted, once, at the end of buildLayout and 3000 ms
	 * later; both test the dialog again when they run.
	 */
	private Runnable autoTrialTask = new TrialTimeoutTask(this);
	Runnable autoLoginTask = new LoginTimeoutTask(this);
	/**
	 * Created on the constructing thread and bound to its looper, so the page must be built on a
	 * thread with a Looper, and the delayed tasks run back on that thread.
	 */
	Handler handler = new Handler();
	Button loginButton;
	private Button registerButton;
	Button trialButton;
	public LoginDialog loginDialog;
	public EditText accountInput;
	public EditText passwordInput;
	/**
	 * True while the password field masks its input; buildLayout starts it at true to match the
	 * nosee icon, and each click on the toggle flips it.
	 */
	private boolean passwordHidden;
	public ImageView accountDropdown;
	private ImageView autoLoginCheckBox;
	/**
	 * Copy of the saved isCheck flag taken in buildLayout; the toggle in onClick re-reads the
	 * preference rather than relying on this field.
	 */
	private boolean autoLoginChecked;
	/**
	 * Number of earlier builds, read from the AutoLogin preference; buildLayout stores this value
	 * plus one after choosing a branch.
	 */
	private int loginCount;
	private TextView hotRecommendText;
	private TextView forgotPasswordText;
	private View.OnClickListener closeListener;
	private View.OnClickListener trialListener;
	private View.OnClickListener loginListener;
	private View.OnClickListener registerListener;
	private View.OnClickListener linkListener;
	private View.OnClickListener forgotListener;
	/**
	 * Holds the constructor's autoLogin argument; false sends buildLayout down the trial path
	 * instead of the auto-login path.
	 */
	private boolean hasAccount;
	private ImageView passwordToggle;
	public LinearLayout accountRow;
	public LinearLayout agreementRow;
	public ImageView passwordIcon;
	Activity activity;

	/**
	 * hasAccount and activity must be assigned before buildLayout runs, since buildLayout reads
	 * both to build the views and to choose the startup branch.
	 */
	public LoginPage(Activity activity, boolean autoLogin, boolean land) {
		super(activity, land);
		this.hasAccount = autoLogin;
		this.activity = activity;
		buildLayout();
	}

	/**
	 * Views are created and attached top-down. Some LayoutParams objects are shared, such as
	 * accountIconParams and accountInputLayout for both the account and password rows, so changing
	 * one of their fields changes every view that uses it.
	 */
	private void buildLayout() {
		LinearLayout totalPanel = new LinearLayout(activity);
		totalPanel.setOrientation(LinearLayout.VERTICAL);

		LinearLayout loginPanel = new LinearLayout(activity);
		loginPanel.setOrientation(LinearLayout.VERTICAL);
		loginPanel.setGravity(Gravity.CENTER_HORIZONTAL);

		accountRow = new LinearLayout(activity);
		loginPanel.addView(accountRow, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		accountRow.setGravity(Gravity.CENTER_VERTICAL);
		// The account and password rows use the same nine-patch background, so they draw as
		// matching input boxes.
		accountRow.setBackgroundDrawable(ResourceLoader.loadNinePatchDrawable(activity,
				"chargebackgrd.9.png"));

		// Weight 1 lets the input take the row's free width between the icon and the trailing
		// image; its height is fixed at 35 dp.
		LinearLayout.LayoutParams accountInputLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				DensityUtil.dip2px(activity, 35));
		accountInputLayout.weight = 1;

		LinearLayout.LayoutParams accountIconParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		accountIconParams.leftMargin = DensityUtil.dip2px(activity, 10);
		ImageView accountIcon = new ImageView(activity);
		accountIcon.setBackgroundDrawable(ResourceLoader.loadDrawable(activity,
				"solvario_res/login_user.png"));
		accountRow.addView(accountIcon, accountIconParams);
		accountInput = new EditText(activity);
		accountInput.setBackgroundDrawable(null);
		accountInput.setHint("请输入帐号");
		accountInput.setSingleLine();
		accountInput.setPadding(DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 2), 0, 0);
		accountInput.setId(100);
		accountInput.setTextSize(18);

		accountRow.addView(accountInput, accountInputLayout);
		accountDropdown = new ImageView(activity);
		// Id 10001 puts a dropdown click into onClick's link group, so it is forwarded to
		// linkListener with no local handling.
		accountDropdown.setId(10001);
		accountDropdown.setPadding(0, 0, DensityUtil.dip2px(activity, 10), 0);
		accountDropdown.setOnClickListener(this);
		accountDropdown.setBackgroundDrawable(ResourceLoader.loadDrawable(activity,
				"solvario_res/login_pull_down.png"));
		LinearLayout.LayoutParams accountDropdownParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		accountDropdownParams.rightMargin = DensityUtil.dip2px(activity, 15);
		accountRow.addView(accountDropdown, accountDropdownParams);

		LinearLayout passwordRow = new LinearLayout(activity);
		passwordRow.setGravity(Gravity.CENTER_VERTICAL);
		passwordRow.setBackgroundDrawable(ResourceLoader.loadNinePatchDrawable(activity,
				"chargebackgrd.9.png"));
		passwordIcon = new ImageView(activity);
		passwordIcon.setBackgroundDrawable(ResourceLoader.loadDrawable(activity,
				"solvario_res/login_key.png"));
		passwordRow.addView(passwordIcon, accountIconParams);
		passwordInput = new EditText(activity);
		passwordInput.setSingleLine(true);
		passwordInput.setBackgroundDrawable(null);
		passwordInput.setId(102);
		passwordInput.setPadding(DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 2), 0, 0);
		passwordInput.setHint("请输入密码");
		passwordInput.setTextSize(18);
		// A long press on the password field clears it through PasswordClearListener.
		passwordInput.setOnLongClickListener(new PasswordClearListener(this));

		// The field starts masked, and passwordHidden must agree with the icon shown on the toggle
		// for the toggle case in onClick to alternate correctly.
		if (passwordInput != null) {
			passwordHidden = true;
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		passwordRow.addView(passwordInput, accountInputLayout);
		passwordToggle = new ImageView(activity);
		passwordToggle.setId(10002);
		passwordToggle.setBackgroundDrawable(ResourceLoader.loadDrawable(activity,
				"solvario_res/nosee.png"));
		passwordToggle.setPadding(0, 0, DensityUtil.dip2px(activity, 10), 0);
		passwordToggle.setOnClickListener(this);
		LinearLayout.LayoutParams passwordToggleButtonLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		passwordToggleButtonLayout.rightMargin = DensityUtil.dip2px(activity, 15);
		passwordRow.addView(passwordToggle, passwordToggleButtonLayout);

		LinearLayout.LayoutParams passwordLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		passwordLayout.topMargin = DensityUtil.dip2px(activity, 10);

		loginPanel.addView(passwordRow, passwordLayout);

		// The title bar and then the scroll view are added to rootLayout in that order, which puts
		// the logo above the scrolling content; loginPanel, built above, is attached later inside
		// inputContainer.
		LinearLayout titleLayout = new LinearLayout(activity);

		titleLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.setBackgroundDrawable(ResourceLoader.loadNinePatchDrawable(activity,
				"titlebg.9.png"));
		rootLayout.addView(titleLayout, titleLayoutParams);
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		logoParams.topMargin = DensityUtil.dip2px(activity, 8);
		logoParams.bottomMargin = DensityUtil.dip2px(activity, 8);
		ImageView logoImage = new ImageView(activity);
		logoImage.setBackgroundDrawable(ResourceLoader.loadDrawable(activity,
				"solvario_res/login_cmge_logo.png"));
		titleLayout.addView(logoImage, logoParams);

		LinearLayout contentPanel = new LinearLayout(activity);
		contentPanel.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The form sits inside a scroll view so it stays reachable when its height exceeds the
		// screen; the scrollbar itself is hidden.
		ScrollView contentScrollView = new ScrollView(activity);
		contentScrollView.setBackgroundDrawable(ResourceLoader.loadNinePatchDrawable(activity,
				"cmge_downback.9.png"));
		contentScrollView.setVerticalScrollBarEnabled(false);

		contentScrollView.addView(contentPanel);
		rootLayout.addView(contentScrollView, scrollParams);

		RelativeLayout headerLayout = new RelativeLayout(activity);
		headerLayout.setPadding(DensityUtil.dip2px(activity, 20), DensityUtil.dip2px(activity, 6),
				0, DensityUtil.dip2px(activity, 3));
		contentPanel.addView(headerLayout);

		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView titleText = new TextView(activity);
		titleText.setText("用户登录");
		titleText.setTextColor(0xff7ba700);
		titleText.setTextSize(16);

		titleTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		headerLayout.addView(titleText, titleTextParams);

		RelativeLayout.LayoutParams recommendParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		recommendParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		recommendParams.rightMargin = DensityUtil.dip2px(activity, 15);
		// Id 10003 sends taps on the recommendation text to linkListener; the arrow image next to
		// it has no listener.
		hotRecommendText = new TextView(activity);
		hotRecommendText.setId(10003);
		hotRecommendText.setOnClickListener(this);
		hotRecommendText.setText("热门推荐");
		hotRecommendText.setTextColor(0xffff7e00);
		hotRecommendText.setBackgroundDrawable(null);
		hotRecommendText.setTextSize(16);
		Drawable rightDrawable = ResourceLoader.loadDrawable(activity,
				"solvario_res/youlikeright.png");
		ImageView rightImage = new ImageView(activity);
		rightImage.setImageDrawable(rightDrawable);
		rightImage.setPadding(DensityUtil.dip2px(activity, 3), 0, 0,
				DensityUtil.dip2px(activity, 2));
		LinearLayout recommend = new LinearLayout(activity);
		recommend.setOrientation(LinearLayout.HORIZONTAL);
		recommend.addView(hotRecommendText);
		recommend.addView(rightImage);
		recommend.setGravity(Gravity.BOTTOM);
		headerLayout.addView(recommend, recommendParams);

		LinearLayout inputContainer = new LinearLayout(activity);
		inputContainer.setOrientation(LinearLayout.HORIZONTAL);
		inputContainer.setGravity(Gravity.CENTER_VERTICAL);
		inputContainer.setPadding(0, DensityUtil.dip2px(activity, 5), 0,
				DensityUtil.dip2px(activity, 0));
		contentPanel.addView(inputContainer, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout optionRow = new LinearLayout(activity);
		optionRow.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams optionRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		optionRowParams.topMargin = DensityUtil.dip2px(activity, 10);
		optionRowParams.bottomMargin = DensityUtil.dip2px(activity, 10);
		contentPanel.addView(optionRow, optionRowParams);

		LinearLayout autoLoginLayout = new LinearLayout(activity);

		// The auto-login group and the agreement group share these params with weight 1, so they
		// split the option row evenly.
		LinearLayout.LayoutParams halfWeightParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		halfWeightParams.weight = 1;

		autoLoginLayout.setGravity(Gravity.CENTER);
		optionRow.addView(autoLoginLayout, halfWeightParams);
		// The check image and its label both use id 10004, so a tap on either toggles auto-login
		// in onClick.
		autoLoginCheckBox = new ImageView(activity);
		autoLoginCheckBox.setId(10004);
		autoLoginCheckBox.setOnClickListener(this);
		autoLoginLayout.addView(autoLoginCheckBox, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView autoLoginText = new TextView(activity);
		autoLoginText.setText("自动登录");
		autoLoginText.setId(10004);
		autoLoginText.setOnClickListener(this);
		autoLoginText.setTextColor(0xff464646);
		autoLoginText.setTextSize(13);
		LinearLayout.LayoutParams autoLoginTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		autoLoginTextParams.leftMargin = DensityUtil.dip2px(activity, 5);
		autoLoginLayout.addView(autoLoginText, autoLoginTextParams);
		agreementRow = new LinearLayout(activity);
		agreementRow.setGravity(Gravity.CENTER);
		optionRow.addView(agreementRow, halfWeightParams);

		TextView userAgreementTextView = new TextView(activity);
		// Id 10009 puts taps on the agreement text into the link group.
		userAgreementTextView.setId(10009);
		userAgreementTextView.setGravity(Gravity.CENTER);
		userAgreementTextView.setTextColor(0xff6d8098);
		userAgreementTextView.setText("用户协议 |");
		userAgreementTextView.setOnClickListener(this);
		agreementRow.addView(userAgreementTextView);

		forgotPasswordText = new TextView(activity);
		forgotPasswordText.setGravity(Gravity.CENTER);
		forgotPasswordText.setTextColor(0xffff5a00);
		// Html.fromHtml turns the markup into an underlined span, so the text draws underlined
		// rather than showing the tags.
		forgotPasswordText.setText(Html.fromHtml("<u>忘记密码?</u>"));
		forgotPasswordText.setId(10005);
		forgotPasswordText.setOnClickListener(this);
		forgotPasswordText.setTextSize(13);
		LinearLayout.LayoutParams forgotPasswordTextLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		forgotPasswordTextLayout.leftMargin = DensityUtil.dip2px(activity, 5);
		agreementRow.addView(forgotPasswordText, forgotPasswordTextLayout);

		LinearLayout buttonRow = new LinearLayout(activity);
		buttonRow.setGravity(Gravity.CENTER_VERTICAL);

		contentPanel.addView(buttonRow, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// left
		LinearLayout registerLayout = new LinearLayout(activity);
		registerLayout.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams registerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The register and login containers both have weight 1, so the button row is split in half
		// between them.
		registerLayoutParams.weight = 1;

		buttonRow.addView(registerLayout, registerLayoutParams);

		registerButton = new Button(activity);
		registerButton.setId(10006);
		registerButton.setTextSize(18);
		registerButton.setBackgroundDrawable(UiUtil.createRoundedSelector(
				activity,
				0xffff7e00,
				0xffe27000, 7));
		registerButton.setTextColor(Color.WHITE);
		registerButton.setGravity(Gravity.CENTER);
		registerButton.setText("快速注册");
		registerLayout.addView(registerButton);

		LinearLayout loginLayout = new LinearLayout(activity);
		loginLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams loginLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		loginLayoutParams.weight = 1;
		buttonRow.addView(loginLayout, loginLayoutParams);

		loginButton = new Button(activity);
		loginButton.setId(10007);
		loginButton.setTextSize(18);
		loginButton.setTextColor(Color.WHITE);
		loginButton.setBackgroundDrawable(UiUtil.createRoundedSelector(activity,
				0xff94c500, 0xff7da600, 7));

		loginButton.setText("立即登录");
		loginButton.setGravity(Gravity.CENTER);
		loginLayout.addView(loginButton);

		trialButton = new Button(activity);
		trialButton.setId(10008);
		// The trial button's background switches between two images by state; the button is driven
		// through onClick by the trial timeout task.
		trialButton.setBackgroundDrawable(UiUtil.createImageSelector(activity, "tiyan1.png",
				"tiyan.png"));

		LinearLayout.LayoutParams loginPanelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		loginPanelParams.weight = 1;
		loginPanelParams.leftMargin = DensityUtil.dip2px(activity, 15);
		loginPanelParams.rightMargin = DensityUtil.dip2px(activity, 15);

		inputContainer.addView(loginPanel, loginPanelParams);
		// bottom

		LinearLayout bottomButtonPanel = new LinearLayout(activity);
		bottomButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
		bottomButtonPanel.setPadding(0, DensityUtil.dip2px(activity, 10), 0, 0);
		bottomButtonPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		contentPanel.addView(bottomButtonPanel, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout servicePanel = new LinearLayout(activity);
		servicePanel.setGravity(Gravity.CENTER_VERTICAL);
		servicePanel.setOrientation(LinearLayout.HORIZONTAL);

		TextView serviceQqText = new TextView(activity);

		serviceQqText.setTextSize(10);
		serviceQqText.setGravity(Gravity.LEFT);
		serviceQqText.setPadding(DensityUtil.dip2px(activity, 5), 0, 0, 0);
		TextView serviceHotlineText = new TextView(activity);
		serviceHotlineText.setGravity(Gravity.RIGHT);
		// Without a service config both contact lines stay empty; with one, a missing number shows
		// the placeholder text instead. The text is set as a hint, so it draws in the hint colour
		// while the view holds no text.
		if (CmgeAppService.serviceConfig != null) {

			serviceQqText.setHint("客服QQ:"
					+ (CmgeAppService.serviceConfig.serviceQq == null ? "拉取不到电话"
							: CmgeAppService.serviceConfig.serviceQq));
			serviceHotlineText.setHint("客服热线:"
					+ (CmgeAppService.serviceConfig.serviceHotline == null ? "拉取不到电话"
							: CmgeAppService.serviceConfig.serviceHotline));

		}
		serviceHotlineText.setTextSize(10);
		LinearLayout qqLayout = new LinearLayout(activity);
		qqLayout.setGravity(Gravity.CENTER);
		qqLayout.addView(serviceQqText);
		LinearLayout hotlineLayout = new LinearLayout(activity);
		hotlineLayout.setGravity(Gravity.CENTER);
		hotlineLayout.addView(serviceHotlineText);
		// The QQ and hotline containers share weight-1 params, so they split the contact row
		// evenly.
		LinearLayout.LayoutParams serviceItemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		serviceItemParams.weight = 1;
		servicePanel.addView(qqLayout, serviceItemParams);

		servicePanel.addView(hotlineLayout, serviceItemParams);
		LinearLayout.LayoutParams servicePanelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		servicePanelParams.bottomMargin = DensityUtil.dip2px(activity, 13);

		contentPanel.addView(servicePanel, servicePanelParams);

		// listener
		registerButton.setOnClickListener(this);
		trialButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		// A private preferences file keeps the build counter under AutoLogin (default 0) and the
		// checkbox state under isCheck (default true).
		prefs = activity.getSharedPreferences("SaveSetting",
				Context.MODE_PRIVATE);
		loginCount = prefs.getInt("AutoLogin", 0);
		autoLoginChecked = prefs.getBoolean("isCheck", true);
		Logger.d("isCheck" + autoLoginChecked);
		if (autoLoginChecked) {
			autoLoginCheckBox.setBackgroundDrawable(ResourceLoader.loadDrawable(
					activity, "solvario_res/login_check_pressed.png"));
		} else {
			autoLoginCheckBox.setBackgroundDrawable(ResourceLoader.loadDrawable(
					activity, "solvario_res/login_check.png"));
		}

		// Either one branch runs or neither. With no account, the dialog opens and the trial task
		// is posted. With an account, the login task is posted only if auto-login is checked and
		// the stored count is not AUTO_LOGIN_VALUE. For example, stored counts of 0, 1 and 2 on
		// three builds show the prompt on the first and third builds and skip it on the second.
		if (!hasAccount) {
			Logger.d("no Account");
			this.loginDialog = new LoginDialog(this, activity);
			loginDialog.show();
			handler.postDelayed(autoTrialTask, 3000);
		} else if (loginCount != AUTO_LOGIN_VALUE && autoLoginChecked) {

			this.loginDialog = new LoginDialog(this, activity);
			loginDialog.show();
			handler.postDelayed(autoLoginTask, 3000);
		}

		// The editor is kept in a field because the auto-login toggle in onClick writes through
		// it, so that toggle depends on this line having run. The counter goes up on every build,
		// whichever branch ran, and commit writes it synchronously.
		prefsEditor = prefs.edit();
		prefsEditor.putInt("AutoLogin", loginCount + 1);
		prefsEditor.commit();
		// Clears focus from both inputs after the layout is built, so neither field is left
		// focused at the start.
		accountInput.clearFocus();
		passwordInput.clearFocus();
	}

	/**
	 * Reads the live field text, so it reflects whatever the user or setAccount last put there; it
	 * returns an empty string when nothing is typed.
	 */
	public String getAccount() {
		return accountInput.getText().toString();
	}

	public void setCloseListener(View.OnClickListener closeListener) {
		this.closeListener = closeListener;
	}

	public void setAccount(String account) {
		accountInput.setText(account);
	}

	public String getPassword() {
		return passwordInput.getText().toString();
	}

	public void setTrialListener(View.OnClickListener trialListener) {
		this.trialListener = trialListener;
	}

	public void setPassword(String password) {
		passwordInput.setText(password);
	}

	/**
	 * Cancels only a dialog that exists and is showing, so calling this before any dialog opens,
	 * or a second time, does nothing.
	 */
	public void dismissLoginDialog() {
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.cancel();
		}
	}

	/**
	 * Listeners can be set or replaced at any time; onClick reads each field when the click
	 * happens and skips any that is null.
	 */
	public void setLoginListener(View.OnClickListener loginListener) {
		this.loginListener = loginListener;
	}

	public void setRegisterListener(View.OnClickListener registerListener) {
		this.registerListener = registerListener;
	}

	public void setLinkListener(View.OnClickListener linkListener) {
		this.linkListener = linkListener;
	}

	public void setForgotListener(View.OnClickListener forgotListener) {
		this.forgotListener = forgotListener;
	}

	@Override
	public void onClick(View v) {
		Logger.d(v.getId());
		// Dispatch depends on the numeric ids given in buildLayout; changing an id there without
		// changing it here silently moves a view into the default case, which does nothing.
		switch (v.getId()) {
		// For both the trial and login buttons, the page's listener runs first and then a showing
		// LoginDialog runs its login action. The timeout tasks reach these two cases by passing
		// the buttons to onClick directly, not through a real tap.
		case 10008:
			if (trialListener != null) {
				trialListener.onClick(v);
			}
			if (loginDialog != null && loginDialog.isShowing()) {
				loginDialog.onLoginAction();
			}
			break;
		case 10007:
			if (loginListener != null) {
				loginListener.onClick(v);
			}
			if (loginDialog != null && loginDialog.isShowing()) {
				loginDialog.onLoginAction();
			}
			break;
		// Register, recommendation, the account dropdown, forgot password and user agreement are
		// all passed unchanged to linkListener, which receives the clicked view and so its id.
		case 10006:
		case 10003:
		case 10001:
		case 10005:
		case 10009:
			if (linkListener != null) {
				linkListener.onClick(v);
			}
			break;
		// 110 is LoginDialog's trial button, so loginDialog is set here; this closes the dialog
		// and hands the trial request to TaskExecutor.
		case 110:
			this.loginDialog.cancel();
			TaskExecutor.getInstance().execute(new TrialLoginTask(this));
			break;
		// Each click swaps both the icon and the input type, and flips passwordHidden, so the
		// three stay in step: hidden means masked input with the nosee icon.
		case 10002:
			if (passwordHidden) {
				passwordToggle.setBackgroundDrawable(ResourceLoader.loadDrawable(
						activity, "solvario_res/cansee.png"));
				passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordHidden = false;
			} else {
				passwordToggle.setBackgroundDrawable(ResourceLoader.loadDrawable(
						activity, "solvario_res/nosee.png"));
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordHidden = true;
			}
			break;
		case 10004:// 自动登录按钮

			// Re-reads the stored flag and commits its inverse at once, then shows the matching
			// icon, so the preference stays the source of truth. Example: stored true leads to
			// writing false and showing the unchecked image. The autoLoginChecked field keeps the
			// value read before the flip.
			autoLoginChecked = prefs.getBoolean("isCheck", true);
			if (autoLoginChecked) {
				prefsEditor.putBoolean("isCheck", false);
				prefsEditor.commit();
				autoLoginCheckBox.setBackgroundDrawable(ResourceLoader
						.loadDrawable(activity, "solvario_res/login_check.png"));
			} else {
				prefsEditor.putBoolean("isCheck", true);
				prefsEditor.commit();
				autoLoginCheckBox.setBackgroundDrawable(ResourceLoader.loadDrawable(
						activity, "solvario_res/login_check_pressed.png"));

			}

			break;
		default:
			break;
		}
	}
}
