/*
 * Launch screen that builds the local data services and uploads stored crash records, then runs a
 * chain of server requests. Every answer comes back into one callback and is chosen by its request
 * code: the crash upload leads to a version check, which either offers an APK download or moves on
 * to reminder messages, the daily sign-in status and finally the background image download over
 * Wi-Fi. Child screens opened with startActivityForResult return to onActivityResult, which picks
 * up the chain at the next step. While an APK downloads, a ProcessThread posts a tick each second
 * to myHandler, so the progress dialog is updated on the UI thread.
 */
package com.dorvoria.longlongago.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.constant.SystemData;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.domain.UserReNew;
import com.dorvoria.longlongago.entity.MagicResourcesImgs;
import com.dorvoria.longlongago.entity.MagicSystemCrashCapture;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.interfaceserver.MagicResourcesImgsInterfaceService;
import com.dorvoria.longlongago.interfaceserver.SignInInterfaceService;
import com.dorvoria.longlongago.interfaceserver.UploadDataTestService;
import com.dorvoria.longlongago.interfaceserver.UserInterfaceService;
import com.dorvoria.longlongago.resourcedownorup.DownloadBackResource;
import com.dorvoria.longlongago.server.BackGroundService;
import com.dorvoria.longlongago.server.FigureService;
import com.dorvoria.longlongago.server.MagicResourcesImgsService;
import com.dorvoria.longlongago.server.MagicResourcesImgsTypeService;
import com.dorvoria.longlongago.server.MagicSystemCrashCaptureService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.HttpUtil;
import com.dorvoria.longlongago.util.StringUtils;

import java.io.File;
import java.util.List;

public class FirstActivity extends MyActivity {

	DownloadBackResource downloadBackResource;
	ProcessThread processThread;
	
	MagicResourcesImgsService magicResourcesImgsService;
	MagicSystemCrashCaptureService magicSystemCrashCaptureService;
	MagicResourcesImgsTypeService resourcesImgsTypeService;

	BackGroundService backGroundService;
	FigureService figureService;
	UserService userService;
	
	MagicResourcesImgsInterfaceService magicResourcesImgsInterfaceService;
	UserInterfaceService interfaceService;
	SignInInterfaceService  signInInterfaceService;
	UploadDataTestService uploadDataTestService;
	
	/**
	 * Logged-in user read in initView and read again after a successful USERLOGIN result; a
	 * non-null token sends the version-check step to the reminder messages instead of straight to
	 * resources.
	 */
	User user;
	/**
	 * Set once the STOP_DOWNLOAD screen returns "true"; a download answer arriving after that no
	 * longer opens the installer.
	 */
	boolean isStopDownloadAPK=false;
	String isLogin;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * only what 0 is acted on, copying HttpUtil.process into the progress dialog.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				StringUtils.setStartProgressMessage(HttpUtil.process);
				break;
			}
		}
	};
	public static final int STOP_DOWNLOAD = 0x500;

	/**
	 * These codes serve both as request codes for child activities and as the what tags that the
	 * interface services pass back to handlerLoginInfo.
	 */
	public static final int GET_OPTICKET_DATA = 0x1001;
	public static final int SIGNIN_ISSIGN = 0x1002;
	public static final int USERLOGIN = 0x1003;
	public static final int SIGNIN_VERSION = 0x1004;
	public static final int SIGNIN_DOWNLOAD = 0x1005;
	/**判断是否需要下载新的APK。**/
	public static final int ISDOWNLOADVERSIONS = 0x1006;
	/**安装APK界面的请求码。**/
	public static final int APKISOK = 0x1007;
	/**签到界面的请求码。**/
	public static final int SIGNIN_RESPONSE = 0x1008;
	
	public static final int SEND_ERROR_DATA = 0x1013;
	/**获取用户提醒的消息。**/
	public static final int REMEND_MESSAGE_DATA = 0x1014;
	/**提醒消息界面的请求码。**/
	public static final int REMEND_MESSAGE_PAGE_DATA = 0x1015;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_main);
		// initView must run first, because initData reads from the crash and resource services
		// that initView creates.
		initView();
		initData();
	}

	private void initView() {
		// 初始化后台服务封装类。
		backGroundService = new BackGroundService(getApplicationContext());
		figureService = new FigureService(getApplicationContext());
		userService = new UserService(getApplicationContext());
		
		// 从数据库访问资源数据的封装类。
		magicResourcesImgsService = new MagicResourcesImgsService(getApplicationContext());
		resourcesImgsTypeService = new MagicResourcesImgsTypeService(getApplicationContext());
		// 系统崩溃日志的业务处理。
		magicSystemCrashCaptureService = new MagicSystemCrashCaptureService(getApplicationContext());
		
		user = userService.getLoginUser();

		// 从服务器端下载资源的操作封装类。
		downloadBackResource = new DownloadBackResource(FirstActivity.this,getApplicationContext());
		
		
	}

	private void initData() {
		// Every result tag reaching this callback falls through without action.
		uploadDataTestService=new UploadDataTestService() {
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch (what) {
				case REMEND_MESSAGE_DATA:
					break;
				case SIGNIN_VERSION:
					
					break;
				}
			}
		};
		// The single callback for every request made through signInInterfaceService; each case
		// below is one step of the startup chain.
		signInInterfaceService = new SignInInterfaceService() {
			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch (what) {
				case SIGNIN_VERSION:
					// The update prompt opens only when the server answers "true" and isWifis also
					// returns "true". A "true" answer without Wi-Fi skips the error cases and
					// reaches the branch for a user with a token or the guest-on-Wi-Fi branch.
					if ("true".equals(hr.getIsDownloaduccess()) && "true".equals(StringUtils.isWifis(getApplicationContext()))) {
						Intent intent = new Intent(FirstActivity.this,DeletePageActivity.class);
						// The Message extra holds the group name from the server; onActivityResult
						// reads the result's Message extra as the download path.
						intent.putExtra("pageName", "isDownloadVersion");
						intent.putExtra("Message", hr.getGroupName());
						startActivityForResult(intent, ISDOWNLOADVERSIONS);
					} else if ("errors".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "数据请求失败！",Toast.LENGTH_SHORT).show();
					} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！",Toast.LENGTH_LONG).show();
					} else if (user != null && user.token != null) {
						signInInterfaceService.getRemindMessage(FirstActivity.this, REMEND_MESSAGE_DATA, false, USERLOGIN);
					} else if ("true".equals(StringUtils.isWifis(getApplicationContext()))) {
						StartMagicResources();
					}
					break;
				case SIGNIN_DOWNLOAD:
					// Download answer: the installer opens only on success, and only if the user
					// did not stop the download first.
					if ("true".equals(hr.getIsDownloaduccess())) {
						if (!isStopDownloadAPK) {
							updateAPK();// 更新APK
						}
					} else if ("errors".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "数据请求失败！",
								Toast.LENGTH_SHORT).show();
					} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(),
								hr.getGroupName(), Toast.LENGTH_LONG).show();
					}
					// Runs after every outcome, so the ticking thread and its dialog never outlive
					// the download.
					stopThread();// 结束进度条线程。
					StringUtils.stopStartProgressDialogs();
					break;
				case SIGNIN_ISSIGN:
					if ("true".equals(hr.getIsDownloaduccess())) {
						String isSign=hr.getGroupName();
						// A group name of "0" opens the sign-in screen with the user's token; any
						// other value skips to the resource download, and only on Wi-Fi.
						if("0".equals(isSign)){
							Intent intent=new Intent(FirstActivity.this,SignInActivity.class);
							intent.putExtra("token", user.token);
							startActivityForResult(intent, SIGNIN_RESPONSE);
						}else{
							if ("true".equals(StringUtils.isWifis(getApplicationContext()))) {
								 StartMagicResources();
							}
						}
					} else if ("errors".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "数据请求失败！",
								Toast.LENGTH_SHORT).show();
					} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(),
								hr.getGroupName(), Toast.LENGTH_LONG).show();
					}
					break;
				case SIGNIN_RESPONSE:
					
					break;
			
				case USERLOGIN:

					break;
				case SEND_ERROR_DATA:
					// The crash-upload answer starts the version check whatever it reports. The
					// version name is cut at its last dot and its dots are removed: "1.2.3"
					// becomes "1.2" and then "12".
					String currentVersion = getCurrentVersion();
					String currentVersionName = currentVersion.substring(0, currentVersion.lastIndexOf("."));
					currentVersionName=currentVersionName.replace(".", "");
					signInInterfaceService.getAppVersion(FirstActivity.this,currentVersionName, "0", "1", SIGNIN_VERSION, false, USERLOGIN);
					
					break;
				case REMEND_MESSAGE_DATA:
					if ("true".equals(hr.getIsDownloaduccess())) {
						List<UserReNew> userReNews=hr.getUserReNews();
						// A non-empty list is handed to the reminder screen through its static
						// field; an empty one goes straight to the sign-in status request.
						if(userReNews.size()!=0){
							Intent intent = new Intent(FirstActivity.this,RemendMessageActivity.class);
							RemendMessageActivity.mUserReNews=userReNews;
							intent.putExtra("remind_context", hr.getGroupName());
							intent.putExtra("rest_days", hr.getMobile());
							startActivityForResult(intent, REMEND_MESSAGE_PAGE_DATA);
						}else{
							signInInterfaceService.everyDayReportStatus(FirstActivity.this, SIGNIN_ISSIGN, false, USERLOGIN);
						}
					} else if ("errors".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "数据请求失败！",Toast.LENGTH_SHORT).show();
					} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！",Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(),hr.getGroupName(), Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
		
		/**从数据库中获取崩溃日志的数据并上传到服务器。**/
		List<MagicSystemCrashCapture> magicSystemCrashCaptures=magicSystemCrashCaptureService.getAllMagicSystemCrashCapture();
		// First request of the chain; its SEND_ERROR_DATA answer sends the version check.
		signInInterfaceService.addSystemCrashCapture(FirstActivity.this, true, magicSystemCrashCaptures, SEND_ERROR_DATA, false, USERLOGIN);
		
		
		/**输出本地资源数据的日志。**/
		List<MagicResourcesImgs> list=magicResourcesImgsService.getAllMagicResourcesImgs();
		// Only logs the locally stored image records; nothing else uses the list here.
		Log.d("MagicResourcesImgs", "initData: "+list.toString());
		
	}

	/**
	 * 当启动资源下载服务时调用的子函数，其主要是:
	 * 1.先打开下载进度条的显示框，
	 * 2.调用资源下载的类中的主函数，开始进行图片资源的下载。
	 */
	private void StartMagicResources() {
		// The progress dialog opens before the download starts.
		StringUtils.startProgressDialog(getApplicationContext());
		downloadBackResource.getBackFigurePhoto();
	}

	/**获取当前版本号**/
	public String getCurrentVersion() {
		// Reads this package's own info with flags 0; an exception is reported through
		// CrashTyCatch and printed.
		Context context = getApplication();
		PackageManager manager = new ContextWrapper(context)
				.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(new ContextWrapper(context)
					.getPackageName(), 0);
		} catch (Exception e) {
			CrashTyCatch.sendCrashToWeb(getApplicationContext(),e);
			e.printStackTrace();
		}
		return info.versionName;
	}

	/**
	 * 获取当前程序下载的目录。
	 * 
	 * @return
	 */
	public String getRsmApkPath() {
		// Stores the path in the static apkPath that updateAPK later reads, so this must be called
		// before the installer opens. Any old file at that path is deleted first, so the download
		// writes a new one.
		apkPath = SystemData.DIR + "/llago.apk";
		File file = new File(apkPath);
		if (file.exists()) {
			file.delete();
		}
		return apkPath;
	}

	/**
	 * 打开系统安装界面，安装下载好的APK。
	 */
	public void updateAPK() {
		// Builds a file Uri for the downloaded APK and opens the system package installer; a
		// cancel comes back as APKISOK with RESULT_CANCELED.
		Uri uri = Uri.fromFile(new File(apkPath));
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivityForResult(i, APKISOK);

	}

	public void deleteAPK() {
	}

	static String apkPath;

	/***
	 * 进入主页面的相关按钮操作。
	 */
	public void FirstMainClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.main_imageView1:
			intent = new Intent(FirstActivity.this, MyLibraryActivity.class);
			startActivity(intent);
			break;
		case R.id.main_imageView2:
			intent = new Intent(FirstActivity.this, EditPageActivity.class);
			intent.putExtra("pageName", "addPage");
			
			startActivity(intent);
			break;
		case R.id.main_imageView3:
			// The user center opens only when the stored login flag is the string "true";
			// otherwise the login screen opens with the same intopage extra.
			isLogin = userService.getIsLoginUser();
			if ("true".equals(isLogin)) {
				intent = new Intent(FirstActivity.this, UserCenterActivity.class);
				intent.putExtra("intopage", "userCenter");
				startActivity(intent);
			} else {
				intent = new Intent(FirstActivity.this, UserLoginActivity.class);
				intent.putExtra("intopage", "userCenter");
				startActivity(intent);
				
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a login screen reports "true", the cached user is read again so later steps see
		// the new token.
		if (requestCode == USERLOGIN && resultCode == RESULT_OK) {
			String result = data.getStringExtra("result");// 得到新Activity
															// 关闭后返回的数据
			if ("true".equals(result)) {
				user = userService.getLoginUser();
				
			}
		} else if (requestCode == ISDOWNLOADVERSIONS && resultCode == RESULT_OK) {
			String result = data.getStringExtra("result");// 得到新Activity关闭后返回的数据
			if ("true".equals(result)) {
				String serverPath=data.getStringExtra("Message");
				// Order matters: the dialog opens, the download starts, any earlier ticker is
				// stopped, and a new ticker starts. Declining the update (result not "true")
				// finishes this activity.
				StringUtils.startStartProgressDialogs(FirstActivity.this, 0);
				signInInterfaceService.downloadFiles(FirstActivity.this, serverPath, getRsmApkPath(), SIGNIN_DOWNLOAD, false);

				stopThread();// 结束进度条线程。
				processThread = new ProcessThread();
				processThread.setStopped(false);
				processThread.start();
			} else {
				finish();
			}
		} else if (requestCode == APKISOK && resultCode == RESULT_CANCELED) {
			deleteAPK();
		} else if (requestCode == STOP_DOWNLOAD && resultCode == RESULT_OK) {
			String result = data.getStringExtra("result");// 得到新Activity关闭后返回的数据
			if ("true".equals(result)) {
				isStopDownloadAPK = true;
				// Clears the shared HttpUtil.isContinue flag and stops the ticker;
				// isStopDownloadAPK keeps a later success answer from opening the installer.
				HttpUtil.isContinue=false;
				stopThread();
			}
		} else if (requestCode == REMEND_MESSAGE_PAGE_DATA && resultCode == RESULT_OK) {
			String result = data.getStringExtra("result");// 得到新Activity关闭后返回的数据
			if ("true".equals(result)) {
				
			}
			// Whatever the reminder screen returns, the chain moves on to the daily sign-in
			// status.
			signInInterfaceService.everyDayReportStatus(FirstActivity.this, SIGNIN_ISSIGN, false, USERLOGIN);
		} else if (requestCode == SIGNIN_RESPONSE && resultCode == RESULT_OK) {
			String result = data.getStringExtra("result");// 得到新Activity关闭后返回的数据
			if ("true".equals(result)) {
				 // Success shows a centered toast with an icon added at index 0 of the toast's
				 // view, which is cast to LinearLayout; a failure shows the returned message only
				 // if one is present.
				 Toast toast=Toast.makeText(getApplicationContext(), "+10 积分", Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER,0,0); //toast居中显示。
				 LinearLayout toastView = (LinearLayout) toast.getView(); 
		         ImageView iconView = new ImageView(getApplicationContext());  
		         iconView.setImageResource(R.drawable.checkmarkno); 
		         toastView.addView(iconView, 0); 
		         toast.show();
			}else{
				String message=data.getStringExtra("message");
				if(message!=null){
					 Toast toast=Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
					 toast.setGravity(Gravity.CENTER,0,0); //toast居中显示。
					 LinearLayout toastView = (LinearLayout) toast.getView(); 
			         ImageView iconView = new ImageView(getApplicationContext());  
			         iconView.setImageResource(R.drawable.checkmarkyes); 
			         toastView.addView(iconView, 0); 
			         toast.show();
				}
			}
			// After the sign-in screen, whatever its result, the image download starts if on
			// Wi-Fi.
			if ("true".equals(StringUtils.isWifis(getApplicationContext()))) {
				StartMagicResources();
			}
		}

	}

	/**
	 * Can be called with no thread running. The flag ends the loop, the interrupt cuts the current
	 * one-second sleep short, and clearing the reference lets the next download start a new
	 * thread.
	 */
	public void stopThread() {
		if (processThread != null) {
			processThread.setStopped(true);
			processThread.interrupt();
			processThread = null;
		}
	}

	/**
	 * Ticker thread: it posts what 0 to myHandler about once per second until setStopped(true) is
	 * called.
	 */
	class ProcessThread extends Thread {

		private boolean isStopped;

		public boolean isStopped() {
			return isStopped;
		}

		public void setStopped(boolean isStopped) {
			this.isStopped = isStopped;
		}

		@Override
		public void run() {
			while (!isStopped) {
				Message message = new Message();
				message.what = 0;
				myHandler.sendMessage(message);
				try {
					// An interrupt only restores the interrupt flag; the loop ends through
					// isStopped alone.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			Thread.currentThread().interrupt();
		}

	}

}
