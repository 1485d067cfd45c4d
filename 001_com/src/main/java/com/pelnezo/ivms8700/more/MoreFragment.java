/*
 * Builds the "more" settings screen of the app, where each row opens a sub-settings activity
 * through one shared click handler. Checking for updates runs an HTTP request whose callbacks post
 * a result code to an inner Handler; that handler closes the progress dialog and shows an update
 * dialog or a toast. onResume refreshes the default-start and gesture labels from stored
 * preferences. Logout first asks for confirmation, then shuts down push delivery, sends a logout
 * request, clears the stored session and credentials, and returns to the login screen.
 */
package com.pelnezo.ivms8700.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.androidpn.PushRegistrar;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.api.AppConfig.Urls;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.ezviz.EzvizAccountManager;
import com.pelnezo.ivms8700.ezviz.EzvizQrcodeScanActivity;
import com.pelnezo.ivms8700.login.ApkUpdater;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.login.UpdateDialog;
import com.pelnezo.ivms8700.login.bean.UpdateInfoParam;
import com.pelnezo.ivms8700.login.bean.UpdateInfoResponse;
import com.pelnezo.ivms8700.main.HomeModelManager;
import com.pelnezo.ivms8700.main.MainActivity;
import com.pelnezo.ivms8700.main.WorkshopModelInfo;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.NetworkUtils;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.widget.SwitchView;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import com.framework.base.ActivityStack;

import java.util.List;

public class MoreFragment extends Fragment implements OnClickListener {
	/**
	 * Log tag taken from the runtime class name, shared by every log call here, including the HTTP
	 * callbacks.
	 */
	private final String tag = getClass().getSimpleName();
	private Activity activity;
	private View rootView;
	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * that constructs the fragment; the HTTP callbacks post to it instead of touching views
	 * directly.
	 */
	private final UpdateHandler handler = new UpdateHandler();
	/**
	 * Assigned in initViews and used by the logout background thread when the web version is at or
	 * below the threshold.
	 */
	private PushRegistrar pushManager;
	/**
	 * Found in initViews and written in onResume, which runs after onCreateView, so they are set
	 * by the time they are used.
	 */
	private TextView defaultStartText, gestureSetText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.pelnezo_more, container, false);
		// The title bar is set up before the rows, and both only search the freshly inflated
		// rootView.
		initTitleBar();
		initViews();
		return rootView;
	}

	private void initTitleBar() {
		View backView = rootView.findViewById(R.id.title_back);
		backView.setVisibility(View.VISIBLE);
		TextView title = (TextView) rootView.findViewById(R.id.title_title);
		title.setText(R.string.tx_more);
		rootView.findViewById(R.id.title_operation).setVisibility(View.GONE);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
	}

	private void initViews() {
		// Built with the application context, so it does not hold on to the host activity.
		pushManager=new PushRegistrar(MyApplication.getInstance().getApplicationContext());
		View stream = rootView.findViewById(R.id.rl_stream);
		View about = rootView.findViewById(R.id.rl_about);
		View checkVersion = rootView.findViewById(R.id.rl_check_update);
		rootView.findViewById(R.id.rl_check_update_divider);
		View checkLogs = rootView.findViewById(R.id.rl_check_logs);
		View scanQrcode = rootView.findViewById(R.id.rl_qrcode_ezviz);
		rootView.findViewById(R.id.rl_qrcode_ezviz_divider);
		View GestureSet = rootView.findViewById(R.id.rl_gesture_set);
		View account = rootView.findViewById(R.id.rl_account_layout);
		View defaultStartSet = rootView.findViewById(R.id.rl_default_start_set);
		defaultStartText = (TextView) rootView
				.findViewById(R.id.default_start_set_text);
		gestureSetText = (TextView) rootView.findViewById(R.id.gesture_set_text);

		TextView userName = (TextView) rootView
				.findViewById(R.id.account_user_name_text);
		String strUserName = AppPreferences.getInstance().getName();
		// If no user name is stored, the label keeps whatever text the layout gives it.
		if (!TextUtils.isEmpty(strUserName)) {
			userName.setText(strUserName);
		}
		stream.setOnClickListener(this);
		about.setOnClickListener(this);
		checkVersion.setOnClickListener(this);
		checkLogs.setOnClickListener(this);
		scanQrcode.setOnClickListener(this);
		GestureSet.setOnClickListener(this);
		account.setOnClickListener(this);
		defaultStartSet.setOnClickListener(this);

		boolean bIsPush = AppPreferences.getInstance().isMessagePush();
		SwitchView mSwitch = (SwitchView) rootView
				.findViewById(R.id.switch_is_push);

		mSwitch.setOn(bIsPush);
		mSwitch.setOnSwitchStateChangeListener(
		        new SwitchView.OnSwitchStateChangeListener() {
		            //开关状态监听回调
		            @Override
		            public void onStateChanged(boolean on) {
						// Each toggle is saved straight to preferences; this screen does not
						// register or unregister push at this point.
						AppPreferences.getInstance().setMessagePush(on);

		            }
		        }
		);

		rootView.findViewById(R.id.btn_eixt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**游客不支持账号管理*/
		case R.id.rl_account_layout:
			// Visitor logins get no response from the account row; only normal logins open
			// AccountActivity.
			if (!AppPreferences.getInstance().isVisitorLoginSuccess()) {
				startActivity(new Intent(activity, AccountActivity.class));
			}
			break;
			// 视频设置界面
		case R.id.rl_stream:
			startActivity(new Intent(activity, VideoSettingActivity.class));
			break;
		// 扫描二维码界面
		case R.id.rl_qrcode_ezviz:
			startActivity(new Intent(activity, EzvizQrcodeScanActivity.class));
			break;
		// 打开手势设置界面
		case R.id.rl_gesture_set:
			startActivity(new Intent(MoreFragment.this.activity,
					GestureSetActivity.class));
			break;
		// 日志发送界面
		case R.id.rl_check_logs:
			startActivity(new Intent(activity, SendLogsActivity.class));
			break;
		case R.id.rl_default_start_set:
			startActivity(new Intent(activity, DefaultStartSettingActivity.class));
			break;
		// 检查新版本
		case R.id.rl_check_update:
			checkUpdate();
			break;
		// 关于界面
		case R.id.rl_about:
			openAbout();
			break;
		// 退出登陆
		case R.id.btn_eixt:
			showLogoutDialog();
			break;

		default:
			break;
		}
	}

	private void checkUpdate() {
		// Two guards run before anything is shown: with no network it warns and returns, and while
		// an APK download is running it warns instead of checking again, so only one
		// check-and-download runs at a time.
		if (!NetworkUtils.isNetworkAvailable(MyApplication.getInstance()
				.getApplicationContext())) {
			ToastUtil.showWarning(activity, R.string.networkOffline);
			Logger2.info(tag, "checkUpdate: off-line");
			return;
		}
		if (ApkUpdater.getInstance().isDownloading()) {
			ToastUtil.showWarning(activity, R.string.update_start_to_download);
			return;
		}
		// The loading dialog opened here is closed by UpdateHandler.handleMessage for every result
		// code, so each callback path below must send exactly one message.
		ProgressDialogUtil.show(activity, R.string.dialog_loading);
		RequestParams params = new RequestParams();
		String versionName = "";
		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
			// If the package lookup fails, versionName stays empty and the request is still sent
			// with an empty curVersionCode.
			versionName = packageInfo.versionName;
			Logger2.info(tag, "versionName:" + versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("clientType", 1);
		params.put("curVersionCode", versionName);
		String url = String.format(Urls.newVersionInfoUrl,
				Urls.getServerUrl());
		HttpClientManager.getInstance().sendRequest(url, params,
				new JsonResponseHandler(activity, false) {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						super.onFailure(statusCode, headers, response,
								throwable);
						Logger2.info(tag, "onFailure response--->" + response);
						handler.sendEmptyMessage(UpdateHandler.FAILED);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						super.onSuccess(statusCode, headers, response);
						Logger2.info(tag, "onSuccess response--->" + response);
						UpdateInfoResponse res = (UpdateInfoResponse) HttpClientManager
								.getInstance().parseJson(response,
										UpdateInfoResponse.class);
						// A missing body or a status other than 200 counts as a failure, just as a
						// transport error does.
						if (res == null || res.getStatus() != 200) {
							// 失败
							handler.sendEmptyMessage(UpdateHandler.FAILED);
							return;
						}
						UpdateInfoParam param = res.getParams();
						// A missing params object is treated as "no new version". Only a nonzero
						// newVersionExist counts as an update; for example, 1 stores the update
						// info and then posts EXIST_NEW_VERSION.
						if (param == null || param.getNewVersionExist() == 0) {
							// 无新版本
							handler.sendEmptyMessage(UpdateHandler.NO_NEW_VERSION);
						} else {
							// 存在新版本,更新信息
							ApkUpdater.getInstance().setUpdateInfo(param);
							handler.sendEmptyMessage(UpdateHandler.EXIST_NEW_VERSION);
						}
					}
				});
	}
	@SuppressLint("HandlerLeak")
	private class UpdateHandler extends Handler {
		private static final int EXIST_NEW_VERSION = 4;
		private static final int FAILED = 5;
		private static final int NO_NEW_VERSION = 6;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so the progress dialog is dismissed even for an unknown
			// message code.
			ProgressDialogUtil.dismiss();
			switch (msg.what) {
			case EXIST_NEW_VERSION:
				// 数据返回成功--显示升级消息
				showUpdateDialog();
				break;
			case FAILED:
				// 数据返回失败
				ToastUtil.showWarning(activity, R.string.update_error);
				break;
			case NO_NEW_VERSION:
				ToastUtil.showInfo(activity, R.string.update_no_new_version);
				break;
			default:
				break;
			}
		}
	}
	private void showUpdateDialog() {
		UpdateDialog dialog = new UpdateDialog(activity);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		dialog.show();
	}

	private void openAbout() {
		startActivity(new Intent(activity, AboutActivity.class));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!AppPreferences.getInstance().isDefaultStartSet()) {
			// 默认开启设置关闭
			defaultStartText.setText(getResources().getString(
					R.string.default_start_set_close));
		} else {
			// Shows the name of the module chosen as the default start; it is empty when no module
			// id matches.
			defaultStartText.setText(getDefaultStartName());
		}

		// The off state reuses the default-start "closed" string, so both rows use the same
		// wording when disabled.
		if (!PatternLockUtils.hasPattern()) {
			// 手势设置关闭
			gestureSetText.setText(getResources().getString(
					R.string.default_start_set_close));
		} else {
			gestureSetText.setText(getResources().getString(
					R.string.gesture_set_open));
		}

		Logger2.debug(tag, "" + AppPreferences.getInstance().isMessagePush());


	}

	private String getDefaultStartName() {
		String strName = "";
		int mDefaultType = AppPreferences.getInstance().getDefaultStartType();

		List<WorkshopModelInfo> mModelInfoList = HomeModelManager.getInstance()
				.getModelInfoList();
		// Every entry is checked and the last match wins. For example, with a stored type of 3 and
		// ids [1, 3, 3], the name of the second id-3 entry is returned; an empty list returns "".
		for (WorkshopModelInfo workshopModelInfo : mModelInfoList) {
			strName = mDefaultType == workshopModelInfo.getId() ? workshopModelInfo
					.getName() : strName;
		}

		return strName;
	}
	private void showLogoutDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		
		// The custom layout is put into the dialog window after show(), so it replaces the default
		// AlertDialog content.
		dialog.show();
		// Only the buttons close this dialog; a tap outside it does nothing.
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setContentView(R.layout.dialog_notice);
			TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) window
					.findViewById(R.id.tv_content);
			Button cancelBtn = (Button) window.findViewById(R.id.cancel_btn);
			Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
			tvTitle.setText("提  示");
			tvContent.setText("确定要" + getResources().getString(R.string.tx_logout) + "吗？");
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			confirmBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// logout() runs before the dialog is cancelled, and it may finish the host
					// activity.
					logout();
					dialog.cancel();
				}
			});
		}
	}
	private void logout() {
		// 退出登录
		try{
			// 向服务器端发送退出登陆消息
			double webVersion=Double.valueOf(AppConfig.webVersion);
			// The stored web version picks how push is shut down. At or below the threshold it
			// marks the push registration flag and logs out of both push channels on a background
			// thread. Above it, the server's remove-token call is used instead.
			if(webVersion<=2.81){
				//关闭Android推送
				new Thread(new Runnable() {
					@Override
					public void run() {
						SharedPreferences sp = activity.getSharedPreferences("androidpn_preferences",Context.MODE_PRIVATE);
						sp.edit().putBoolean("MAG_Register", true).apply();
						pushManager.logoutFromMag();
						pushManager.logoutFromHpns();
					}
				}).start();
			}else{
				//调用removeTokenID接口关闭推送
				final String tokenSessionId = AppPreferences.getInstance().getSessionId();
				new Thread(new Runnable() {
					@Override
					public void run() {
						removeToken(tokenSessionId);
					}
				}).start();
			}

			String sessionID = AppPreferences.getInstance().getSessionId();
			// With no session, it warns and returns here. The push shutdown above has already
			// started, but the logout request, the credential clearing and the move to the login
			// screen are all skipped.
			if (StringUtil.isBlank(sessionID)) {
				ToastUtil.showWarning(activity, activity.getString(R.string.txtExceptionOper));
				return;
			}

			RequestParams params = new RequestParams();
			params.put("sessionID", sessionID);

			String url = String.format(Urls.logoutUrl, Urls.getServerUrl());
			Logger2.info(tag, "url--->" + url);
			// The response to the logout request is only logged; local sign-out carries on without
			// waiting for it.
			HttpClientManager.getInstance().sendRequest(url, params,
					new JsonResponseHandler(activity) {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable throwable) {
							super.onFailure(statusCode, headers, response,
									throwable);
							Logger2.info(tag, "onFailure response--->" + response);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							Logger2.info(tag, "onSuccess response--->" + response);
							
						}
					});
			// A logout event is reported only for non-visitor users on web versions above the
			// threshold.
			if(webVersion>2.81 && !AppPreferences.getInstance().isVisitorLoginSuccess()){
				//事件上报
				EventReporter.report("0","440102","[登出]"+"登出用户:"+AppPreferences.getInstance().getName());
			}
			// Clears the session, auto-login and password, and resets the Ezviz account flag, so
			// the login screen starts without credentials.
			AppPreferences.getInstance().setSessionId("");
			AppPreferences.getInstance().setAutoLogin(false);
			AppPreferences.getInstance().setPsw("");
			EzvizAccountManager.getInstance().setInitialized(false);
			Intent intent = new Intent(activity.getApplicationContext(),
					LoginActivity.class);
			intent.putExtra("isLogout", true);
			// CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity on the back stack instead
			// of adding a second one; the isLogout extra tells it this is a logout.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);

			// This check runs after the session has been cleared but before the visitor flag is
			// reset. A visitor session also wipes the server address, user name and server URL, so
			// the next login starts fresh.
			if (AppPreferences.getInstance().isVisitorLoginSuccess()) {
				AppPreferences.getInstance().setServerAddr("");
				AppPreferences.getInstance().setName("");
				AppPreferences.getInstance().setPsw("");
				AppPreferences.getInstance().setVisitorLoginSuccess(false);
				Urls.setServerUrl("", "");
			}
			// The main and more screens are closed through the activity stack, and then the host
			// activity itself, leaving the login screen on top.
			ActivityStack.getInstance().finishActivity(MoreActivity.class);
			ActivityStack.getInstance().finishActivity(MainActivity.class);
			activity.finish();
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * 关闭消息推送通道
	 * */
	private void removeToken(String sessionID) {
		// With a blank session, no request is made.
		if(StringUtil.isBlank(sessionID)){
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		params.put("tokenID", AppPreferences.getInstance().getDeviceId());
		params.put("userName", AppPreferences.getInstance().getName());
		// The request sends the stored device id as the token, along with the user name and a
		// device type of 1.
		params.put("deviceType", 1);
		String url = String.format(Urls.removeTokenIdUrl, Urls.getServerUrl());
		Logger2.info("MainActivity","url--->" + url);
		HttpClientManager.getInstance().sendRequest(url, params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String response, Throwable throwable) {
				Logger2.info(tag,"removeTokenID onFailure response--->" + response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Logger2.info(tag,"removeTokenID onSuccess response--->" + response);
			}
		}, new SyncHttpClient());
	}
}
