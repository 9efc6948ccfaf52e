/*
 * Runs the phone-number screen that sends an SMS code and then, depending on the "action" extra,
 * binds the number to the current account, registers a new account, or finishes a third-party
 * login with it. The resend button validates and stores the number in phoneNumber, then asks the
 * server to check it; replies on sendCodeHandler lead on to the confirm dialog, the SMS request
 * and the 60-second countdown. The next button sends one of three requests, whose results come
 * back as codes to registerHandler or bindHandler. All three handlers share the loading, tips and
 * error dialog fields and the stored phoneNumber.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.core.AccountApi;
import com.lorretra.xysdk.core.AccountHelper;
import com.lorretra.xysdk.core.SdkConfig;
import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.tools.CommonUtils;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.NameValuePair;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.RequestParam;
import com.lorretra.xysdk.tools.PhoneTextWatcher;
import com.lorretra.xysdk.tools.SdkPrefs;
import com.lorretra.xysdk.tools.StatisticsUtils;
import com.lorretra.xysdk.ui.view.SDKEditView;
import com.lorretra.xysdk.view.common.CountDownBase;
import com.lorretra.xysdk.view.common.PointsToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the EnsureDialog choice through ensureRes, which decides whether the password row is
 * shown before the SMS request goes out.
 */
public class BindPhoneActivity extends Activity implements EnsureDialog.EnsureCallback {

	/**
	 * loadingDialog is made once in onCreate and reused; errorDialog and tipsDialog are replaced
	 * by a new instance for each message, so onDestroy can only dismiss the latest of each.
	 */
	private HintDialog loadingDialog, errorDialog, tipsDialog;
	private TextView resendButton;
	private SDKEditView phoneInput, codeInput, passwordInput;
	private String action, phoneNumber, parent;
	private View nextButton, closeButton, userNameContainer;
	private TextView userNameText;
	private RelativeLayout pwdLayout;
	private String thirdLoginType = SdkPrefs.DEFAULT_LOGIN_TYPE, password, loginJson;
	private boolean forceBind;
	private String userName, registerPassword;
	/**
	 * Non-null once a code has been sent successfully; onDestroy cancels it so ticks stop touching
	 * resendButton after the activity is gone.
	 */
	private ResendCountDownTimer resendTimer;
	/**
	 * Built during construction on the main thread, so it has the main looper and its callbacks
	 * may touch views; it gets both the checkAccount reply and the SMS-send reply.
	 */
	private Handler sendCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 0 starts the SMS request; it is also posted by ensureRes after the user answers
			// the confirm dialog.
			if (msg.what == 0) {
				// 调用后台接口发送验证码
				sendSmsRequest();
			} else if (98 == msg.what) {
				// 显示一个dialog,设置登录密码
				showDialog();
			} else if (msg.what == 153) {
				// 153 means the code was sent: the user is moved to the code field and resending
				// is locked for 60 000 ms, updated every 1 000 ms.
				loadingDialog.dismiss();
				phoneInput.clearFocus();
				codeInput.requestFocus();
				tipsDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
				tipsDialog.showDialogTimeout(2, "短信发送成功", 1500, new TipsFinishedListener() {

					@Override
					public void onTipsFinished() {
					}
				});
				resendTimer = new ResendCountDownTimer(60 * 1000, 1 * 1000);
				resendTimer.start();
			} else {
				loadingDialog.dismiss();
				// Codes not listed below leave the text empty, so an error dialog with no message
				// is still shown.
				String error = "";
				switch (msg.what) {
					case -2:
						error = "此号码已被绑定";
						break;
					case -5:
						error = "登录次数过多，请稍后再试";
						break;
					case -7:
						error = "短信发送频繁，请稍后再试";
						break;
					case -100:
						error = "未知错误";
						break;
					case AccountApi.RC_NETWORK:
						error = "网络连接失败";
						break;
				}
				errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
				errorDialog.showDialogTimeout(3, error, 1500, new TipsFinishedListener() {

					@Override
					public void onTipsFinished() {
					}
				});
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the dialog-styled window cannot be dismissed by a tap
		// outside it, which would skip back() and its navigation.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		loadingDialog = new HintDialog(this, "XYSDKHintDialog");
		setContentView(ResourceUtils.getLayId(getApplicationContext(), "xysdk_bind_dialog"));
		Intent intent = getIntent();
		// action picks the flow in back(), sendSmsRequest and the next button; the login flow uses
		// login_type and json, and the Register flow uses user_name and password.
		action = intent.getStringExtra("action");
		thirdLoginType = intent.getStringExtra("login_type");
		loginJson = intent.getStringExtra("json");
		forceBind = intent.getBooleanExtra("force", false);
		parent = intent.getStringExtra("parent");
		userName = intent.getStringExtra("user_name");
		registerPassword = intent.getStringExtra("password");

		StatisticsUtils.detailStatistics(this, "bindingphone", parent);

		SdkConfig.isShowBindPhoneDialog();

		init();
	}

	/**
	 * Closes any dialog still shown and stops the countdown, so no dialog is left attached to a
	 * destroyed window.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		if (tipsDialog != null && tipsDialog.isShowing()) {
			tipsDialog.dismiss();
		}
		if (resendTimer != null) {
			resendTimer.cancel();
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first key-down is handled, so holding the key does not run back() many
			// times; returning true stops the default finish so back() alone decides where to go.
			if (event.getRepeatCount() == 0) {
				back();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each action leads to a different screen: login reopens LoginDialog, Demo reopens
	 * QuickPlayActivity with the saved password and login JSON, and Account just closes.
	 */
	private void back() {
		switch (action) {
			case "login":
				Intent intent = new Intent(BindPhoneActivity.this, LoginDialog.class);
				intent.putExtra("parent", "bindingphone");
				startActivity(intent);
				break;
			case "Account":
				break;
			case "Demo":
			{
				Intent gameIntent = new Intent(BindPhoneActivity.this, QuickPlayActivity.class);
				gameIntent.putExtra("password", password);
				gameIntent.putExtra("json", loginJson);
				gameIntent.putExtra("screenShot", false);
				gameIntent.putExtra("parent", "bindingphone");
				startActivity(gameIntent);
			}
				break;
			// Leaving a registration counts as a failed one: a one-second tip is shown, then
			// LoginDialog opens; the early return skips the click statistic and the immediate
			// finish below.
			case "Register":
				errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
				errorDialog.showDialogTimeout(3, "注册失败", 1000, new TipsFinishedListener() {
                    @Override
                    public void onTipsFinished() {
                        finish();
                        Intent intent = new Intent(BindPhoneActivity.this, LoginDialog.class);
                        intent.putExtra("parent", "bindingphone");
                        startActivity(intent);
                    }
                });
                return;
			default:
				break;
		}
		// Event "98" is recorded under "<parent>-bindingphone" for every exit except Register.
		StatisticsUtils.clickStatistics(this, parent + "-bindingphone", "98", "");
        finish();
	}

	private void registerAccount() {
		// phoneNumber is the number stored when resend was last pressed, not what is in the field
		// now; the code field is read at call time.
		AccountApi.registerAccount(registerHandler, userName, phoneNumber, this.codeInput.getText().toString(), registerPassword);
	}

	private Handler registerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			if (msg.what == 0) {
				// On success the account is saved with the 32-character MD5 of the password, and a
				// "Register" broadcast goes out before the tip is shown.
				SdkPrefs.setAccountOrder(userName, CommonUtils.get32MD5Str(registerPassword));
				Intent intent = new Intent();
				intent.setAction("Register");
				sendBroadcast(intent);

				tipsDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
				tipsDialog.showDialogTimeout(2, "注册成功", 1500, new TipsFinishedListener() {

                    @Override
                    public void onTipsFinished() {
                        Intent intent = new Intent(BindPhoneActivity.this, LoginDialog.class);
                        intent.putExtra("parent", "bindingphone");
                        startActivity(intent);
                        finish();
                    }
                });

				// Runs at once, before the tip finishes and LoginDialog opens.
				SdkPrefs.setAccountAutoLogin();
			} else {
				String msgContent = "";
				switch (msg.what) {
					case -3:
						msgContent = "注册失败";
						break;
					case -8:
						msgContent = "短信验证错误";
						break;
					case -20:
						msgContent = "当前版本无法注册新账户，请前往逍遥市场下载安装最新版后再注册";
						break;
					case -100:
						msgContent = "未知错误";
						break;
					case AccountApi.RC_NETWORK:
						msgContent = "网络连接失败";
						break;
				}
				errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
				errorDialog.showDialogTimeout(3, msgContent, 1500, new TipsFinishedListener() {

                    @Override
                    public void onTipsFinished() {
                    }
                });
			}
		}

	};

	@Override
	public void ensureRes(int res) {
		// 0 shows the password row and 1 hides it; any other value keeps the row as it is. The SMS
		// request is sent in every case.
		if (res == 0) {
			setViewVisible(pwdLayout, View.VISIBLE);
		} else if (res == 1) {
			setViewVisible(pwdLayout, View.GONE);
		}
		Message msg = sendCodeHandler.obtainMessage();
		msg.what = 0;
		sendCodeHandler.sendMessage(msg);
	}

	private void setViewVisible(View view, int visibility) {
		// Skips setVisibility when nothing changes, so no relayout is requested for no reason.
		if (view.getVisibility() == visibility) {
			return;
		}
		view.setVisibility(visibility);
	}

	/**
	 * 调用后台发送验证码，参数：手机号、模式（5：登录；1：注册；4：其他）
	 */
	private void sendSmsRequest() {
		// Mode values follow the javadoc: "login" gives 5, "Register" gives 1, and every other
		// action, including the plain bind, gives 4.
		String smode = "5";
		if (action.equals("login")) {
			smode = "5";
		} else {
			if (action.equals("Register")) {
				smode = "1";
			} else {
				smode = "4";
			}
		}
		AccountApi.sendSms(sendCodeHandler, phoneNumber, smode);
	}

	private void showDialog() {
		EnsureDialog dialog = new EnsureDialog(this, this);
		dialog.show();
	}

	private void readJsonToThirdLogin(String json) {
		try {
			JSONObject jobj = new JSONObject(json);
            SdkConfig.syncBaseInfo(jobj);
            // optString gives an empty string when the key is absent; on a parse error the stack
            // trace is printed and password keeps its old value.
            password = jobj.optString("password");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Handler bindHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 0 is a bind success, 11 a third-party login success sent by thirdLoginTask, and
			// every other code is an error.
			loadingDialog.dismiss();
			if (msg.what == 0) {
				try {
					String result = (String) msg.obj;
					JSONObject resultObj = new JSONObject(result);
					// optInt gives 0 for a missing field, so the points toast still shows, with
					// zeros.
					final int points = resultObj.optInt("bindphonepoints");
					final int experience = resultObj.optInt("bindphoneexperience");
					tipsDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
					tipsDialog.showDialogTimeout(2, "绑定成功", 1500, new TipsFinishedListener() {

                        @Override
                        public void onTipsFinished() {
                            PointsToast.XYToast(BindPhoneActivity.this, "绑定手机", points, experience, 0);
                            // When the SDK login is not yet finished, this bind was a step of
                            // logging in, so it ends with ID verification or the success callback;
                            // otherwise the screen just closes.
                            if(!SdkConfig.loginFinished){
                                if (SdkConfig.needVerifyId()){
                                    Intent intent = new Intent(SdkConfig.activity, IDActivity.class);
                                    intent.putExtra("parent", "bindingphone-ID");
                                    intent.putExtra("type", 3);
                                    SdkConfig.activity.startActivity(intent);
                                } else {
                                    SdkConfig.onLoginCallback(XYSDK.LOGIN_SUCCESS);
                                }
                            }
                            finish();
                        }
                    });
					// The bound state, account name and phone are updated and "Refresh" is
					// broadcast at once; they do not wait for the tip to finish.
					AccountHelper.phoneBound = true;

					SdkConfig.accountName = SdkConfig.phone = phoneNumber;

					Intent intent = new Intent();
					intent.setAction("Refresh");
					sendBroadcast(intent);
				} catch (JSONException e) {
					// A reply that is not valid JSON is treated like leaving the screen.
					back();
				}
			} else if (msg.what == 11) {
				StatisticsUtils.loginStatistics(BindPhoneActivity.this, "44", "login_third_party");
				String json = msg.obj.toString();
				// Copies the server's base info into SdkConfig and keeps the returned password for
				// the Demo path in back().
				readJsonToThirdLogin(json);
				SdkPrefs.setThirdPartyLoginType(thirdLoginType);
                SdkConfig.thirdPartyLogin = true;
				if (thirdLoginType.equals(SdkPrefs.LOGIN_TYPE_QQ)) {
					SdkPrefs.setQQAutoLogin();
				} else if (thirdLoginType.equals(SdkPrefs.LOGIN_TYPE_WX)) {
					SdkPrefs.setWXAutoLogin();
				}
				// The saved password hash comes from what the user typed in the password field,
				// not from the server reply.
				SdkPrefs.setAccountOrder(SdkConfig.accountName, CommonUtils.get32MD5Str(passwordInput.getText().toString()));
				SdkPrefs.setThirdPartyToken(thirdLoginType, SdkPrefs.thirdPartyToken);
				SdkPrefs.setThirdPartyOpenId(thirdLoginType, SdkPrefs.thirdPartyOpenId);
				loadingDialog.dismiss();
				// The tip holds for 1500 ms and then runs afterLogin, which closes the screen.
				tipsDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog", true);
				tipsDialog.showDialogTimeout(2, "登录成功，欢迎 " + SdkConfig.accountName, 1500, new TipsFinishedListener() {

                    @Override
                    public void onTipsFinished() {
                        /**
                         * 校验是否需要实名认证
                         */
                        afterLogin();
                    }
                });
			} else {
				String msgContent = "";
				switch (msg.what) {
				// As in the other handlers, codes not listed leave msgContent empty.
				case -4:
					msgContent = "绑定失败";
					break;
					case -5:
						msgContent = "登录次数过多，请稍后再试";
						break;
					case -8:
						msgContent = "短信验证错误";
						break;
				case -11:
					msgContent = "该手机号已绑定其他账号";
					break;
				case -100:
					msgContent = "未知错误";
					break;
				case AccountApi.RC_NETWORK:
					msgContent = "网络连接失败";
					break;
				}
				errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
				errorDialog.showDialogTimeout(3, msgContent, 1500, new TipsFinishedListener() {

                    @Override
                    public void onTipsFinished() {
                    }
                });
			}
		}

	};

	private void bindPhone(String newPassword) {
		// newPassword is the trimmed password text when the row is visible and "" when it is
		// hidden, as decided in ensureRes.
		AccountApi.bindPhone(bindHandler, phoneNumber, codeInput.getText().toString(), newPassword);
	}

	/**
	 * 加入跳转到绑定手机界面，点击完成去请求验证码，再请求验证码返回成功要显示这个界面
	 */
	public void init() {
		phoneInput = (SDKEditView) findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "xysdk_user_register_phone"));
		nextButton = findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "xysdk_user_next"));
		closeButton = findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "xysdk_user_register_out"));
		findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "xysdk_resend_btn_layout"));
		resendButton = (TextView) findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "xysdk_resend_btn"));
		codeInput = (SDKEditView) findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "xysdk_user_register_code"));

		userNameContainer = findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "container_user_name"));
		userNameText = (TextView) findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "tv_username"));
		if ("Register".equals(action)) {
			userNameContainer.setVisibility(View.VISIBLE);
			userNameText.setText("用户名：" + userName);
		}

		pwdLayout = (RelativeLayout) findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "xysdk_pwd_rl"));
		// The password row starts visible only for the login flow; in the other flows it is shown
		// only if ensureRes gets 0.
		pwdLayout.setVisibility(action.equals("login") ? View.VISIBLE : View.GONE);
		passwordInput = (SDKEditView) findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "xysdk_set_pwd_se"));

		phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput));

		resendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// phoneNumber is set here only, so the later bind, register and login requests all
				// use the number from the last resend press.
				phoneNumber = getRealNumber();
				if (!CommonUtils.isPhoneNumber(phoneNumber)) {
					errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
					errorDialog.showDialogTimeout(3, "手机号格式输入错误", 1500, new TipsFinishedListener() {

                        @Override
                        public void onTipsFinished() {
                        }
                    });
					return;
				} else {
					loadingDialog.showDialog(1, 4, "正在提交中");
					// The reply comes to sendCodeHandler, which opens the confirm dialog, sends
					// the SMS or shows an error.
					checkAccount();
				}
			}

		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				StatisticsUtils.clickStatistics(BindPhoneActivity.this, parent + "-bindingphone", "11", "");
				// Only an empty code is rejected here; the phone and password are not checked
				// again before the request is sent.
				if (TextUtils.isEmpty(codeInput.getText())) {
					errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
					errorDialog.showDialogTimeout(3, "验证码不能为空", 1500, new TipsFinishedListener() {

                        @Override
                        public void onTipsFinished() {
                        }
                    });
					return;
				}

				switch (action) {
					case "login":
						loadingDialog.showDialog(1, 4, "正在登录中");
						// Unlike the other two flows, this request runs on a new thread built in
						// this activity rather than through AccountApi.
						third_login();
						break;
					case "Register":
						loadingDialog.showDialog(1, 4, "正在提交中");
						registerAccount();
						break;
					default:
						loadingDialog.showDialog(1, 4, "正在提交中");
						bindPhone(pwdLayout.getVisibility() == View.VISIBLE ? passwordInput.getText().toString().trim() : "");
						break;
				}
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		passwordInput.addTextChangedListener(inputWatcher);
		codeInput.addTextChangedListener(inputWatcher);
		phoneInput.addTextChangedListener(inputWatcher);
	}

	public String getRealNumber() {
		// Removes all whitespace, so "138 1234 5678" becomes "13812345678" before the format
		// check.
		return phoneInput.getText().toString().replaceAll("\\s", "");
	}

	private void checkAccount() {
		AccountApi.checkBindAccount(sendCodeHandler, "check_account", phoneNumber);
	}

	/**
	 * Shows the seconds left on the resend button and makes it clickable again when time runs out.
	 */
	class ResendCountDownTimer extends CountDownBase {

		public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			resendButton.setTextColor(Color.parseColor("#0DC5A0"));
			resendButton.setText("重新发送");
			resendButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			resendButton.setClickable(false);
			resendButton.setTextColor(Color.parseColor("#A0A0A0"));
			// Integer division cuts down, so 59 400 ms left shows "59s", and the last tick can
			// show "0s".
			resendButton.setText("已发送(" + millisUntilFinished / 1000 + "s)");
		}
	}

	private void checkInput() {
		// The next button is enabled only when both the code and phone fields have text; the
		// password field also triggers this check but does not count.
		if (codeInput.length() > 0 && phoneInput.length() > 0) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
	}

	/**
	 * One shared watcher for the phone, code and password fields, so the button state is checked
	 * again after any edit.
	 */
	TextWatcher inputWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkInput();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

    private void third_login() {
        new Thread(thirdLoginTask).start();
    }

    Runnable thirdLoginTask = new Runnable() {

        @Override
        public void run() {
            // The message comes from sendCodeHandler, but it is sent through bindHandler, which
            // makes bindHandler its target, so the result is handled by bindHandler on the main
            // thread.
            Message msg = sendCodeHandler.obtainMessage();
            try {
                List<RequestParam> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new NameValuePair("accesstoken", SdkPrefs.thirdPartyToken));
                nameValuePairs.add(new NameValuePair("action", "thirdpartylogin"));
                nameValuePairs.add(new NameValuePair("appid", SdkConfig.appInfo.getAppid()));
                nameValuePairs.add(new NameValuePair("channel", SdkConfig.channel));
                nameValuePairs.add(new NameValuePair("hostchannel", SdkConfig.hostChannel));
                nameValuePairs.add(new NameValuePair("openid", SdkPrefs.thirdPartyOpenId));
                // The password goes out as its 32-character MD5 hash and never as plain text.
                nameValuePairs.add(new NameValuePair("password", CommonUtils.get32MD5Str(passwordInput.getText().toString())));
                nameValuePairs.add(new NameValuePair("phonenumber", phoneNumber));
                nameValuePairs.add(new NameValuePair("smscode", codeInput.getText().toString()));
                nameValuePairs.add(new NameValuePair("thirdlogintype", thirdLoginType));
                // The signature covers every parameter added so far with the app secret;
                // clientversion is added after it, so it is not part of what is signed.
                nameValuePairs.add(new NameValuePair("sign", CommonUtils.getContentSignature(nameValuePairs,
                    SdkConfig.appInfo.getAppsecret())));
				nameValuePairs.add(new NameValuePair("clientversion", "572"));
                String response = HttpUtils.requestHttp(new URI(SdkConfig.thirdPartyLoginUrl), nameValuePairs);
                if (response != null && !response.equals("")) {
                    // -5 and -4 are passed on as they are, any other rc that is not RC_OK becomes
                    // -100, and success becomes 11 with the full response attached for bindHandler
                    // to parse.
                    int rc = new JSONObject(response).getInt("rc");
                    if (rc == -5) {
                        msg.what = -5;
                        bindHandler.sendMessage(msg);
                    } else if (rc == -4) {
                        msg.what = -4;
                        bindHandler.sendMessage(msg);
                    } else if (rc != AccountApi.RC_OK) {
                        msg.what = -100;
                        bindHandler.sendMessage(msg);
                    } else {
                        msg.what = 11;
                        msg.obj = response;
                        bindHandler.sendMessage(msg);
                    }
                } else {
                    // A null or empty body, and any exception such as a bad URI or JSON with no
                    // rc, are all reported as RC_NETWORK.
                    msg.what = AccountApi.RC_NETWORK;
                    bindHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.what = AccountApi.RC_NETWORK;
                bindHandler.sendMessage(msg);
            }
        }
    };

	/**
	 * 需要实名认证时跳转实名页面，否则回调登录成功
	 */
	private void afterLogin() {
		// The ID screen is started from the host activity kept in SdkConfig, with type 3, so it
		// outlives this activity, which finishes either way.
		if (SdkConfig.needVerifyId()) {
			Intent intent = new Intent(SdkConfig.activity, IDActivity.class);
			intent.putExtra("parent", "couponsDialog-ID");
			intent.putExtra("type", 3);
			SdkConfig.activity.startActivity(intent);
		} else {
			SdkConfig.onLoginCallback(XYSDK.LOGIN_SUCCESS);
		}
		finish();
	}
}
