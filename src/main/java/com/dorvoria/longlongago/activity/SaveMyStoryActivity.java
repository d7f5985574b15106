/*
 * Runs the screen shown after a story book is saved, where the user can share the book, enter it
 * in a competition or send it to a group as homework. onCreate loads the book's local records by
 * the "oneBookId" extra and asks the server for the competition status. Each click handler records
 * the mode in isShareOrCom and the target in shareName, then calls a server service. Results come
 * back through three callback objects keyed by the `what` codes below. A book not yet uploaded or
 * downloaded goes through UploadStoryBook first, and onActivityResult resumes the flows that pause
 * on other screens.
 */
package com.dorvoria.longlongago.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.domain.FigureParams;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.domain.OrderTemp;
import com.dorvoria.longlongago.domain.SaveAndShareWork;
import com.dorvoria.longlongago.entity.SaveBackGround;
import com.dorvoria.longlongago.entity.SaveFigure;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.entity.SaveOnePageStory;
import com.dorvoria.longlongago.entity.SaveText;
import com.dorvoria.longlongago.entity.Share;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.interfaceserver.EditPageInterfaceService;
import com.dorvoria.longlongago.interfaceserver.ShareInterfaceService;
import com.dorvoria.longlongago.interfaceserver.UserCenterInterfaceService;
import com.dorvoria.longlongago.resourcedownorup.UploadStoryBook;
import com.dorvoria.longlongago.server.SaveBackGroundService;
import com.dorvoria.longlongago.server.SaveOneBookStoryService;
import com.dorvoria.longlongago.server.SaveOnePageStoryService;
import com.dorvoria.longlongago.server.SaveTextService;
import com.dorvoria.longlongago.server.UserGroupService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.StringUtils;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.ArrayList;
import java.util.List;

public class SaveMyStoryActivity extends MyActivity {

	private PopupWindow popupWindow;
	private int windowWidth;
	private int windowHeight;
	/**
	 * Key for every local lookup and server call on this screen; read once from the "oneBookId"
	 * intent extra in onCreate.
	 */
	private String oneBookId;
	private SaveOneBookStoryService saveOneBookStoryService;
	private SaveOnePageStoryService saveOnePageStoryService;
	private User user;
	private UserService userService;
	private SaveTextService saveTextService;
	private UserGroupService userGroupService;
	private SaveBackGroundService saveBackGroundService;
	List<FigureParams> figureParams;
	List<SaveBackGround> saveBackGrounds;
	List<SaveFigure> saveFigures;
	SaveOneBookStory saveOneBookStory;
	/**
	 * onePageStories and saveTexts are read by the same index in sendHomeWorkAndComp, so page i
	 * pairs with text i.
	 */
	List<SaveOnePageStory> onePageStories = new ArrayList<SaveOnePageStory>();
	List<SaveText> saveTexts = new ArrayList<SaveText>();
	List<SaveAndShareWork> saveAndShareWorks = new ArrayList<SaveAndShareWork>();
	/**
	 * Mode sent to the server as is: "0" for share, "1" for competition, "2" for homework.
	 */
	String isShareOrCom = null;

	ShareInterfaceService shareInterfaceService;
	UserCenterInterfaceService userCenterInterfaceService;
	EditPageInterfaceService mEditPageInterfaceService;

	/**
	 * These codes serve both as callback `what` values and as activity request codes;
	 * onActivityResult handles USERLOGIN, SERVER_SENDHOMEWORK, SAVEMYSTORY_SAVEANDSHARE_FAIL and
	 * START_COMPETE itself and passes any other code to UMShareAPI.
	 */
	public final static int SAVEMYSTORY_SAVEANDSHARE_DATA = 20480;
	public final static int SAVEMYSTORY_SAVEANDSHARE_DATAs = 20488;
	public final static int SAVEMYSTORY_SAVEANDSHARE_FAIL = 20489;

	public final static int SAVEMYSTORY_SAVEANDSHARE_SUCCESS = 20496;
	public final static int SAVEMYSTORY_ISMATCH = 20484;
	public final static int SERVER_GETGROPPS = 20486;
	public final static int SERVER_SENDHOMEWORK = 20487;

	public final static int USERLOGIN = 20485;
	public final static int COMPETE_PRICE_DATA = 20497;

	public final static int START_COMPETE = 20498;

	/**
	 * Stays "-1" until the match status callback succeeds; the competition button then treats "1"
	 * as open, "0" as show the info page and "-1" as a network failure.
	 */
	private String isMatch = "-1";

	private ImageView savemystory_imageView_competition;

	UploadStoryBook uploadStoryBook;

	String bPath = "/sdcard/mm.jpg";
	Share share;
	boolean isShared = false;
	/**
	 * Set by the click handlers and read by mHandler once share info arrives, to choose a platform
	 * or the competition path.
	 */
	String shareName;

	/**
	 * Group that receives the homework; set from a single server group or from the
	 * SendHomeWorkActivity result.
	 */
	String groupId = null;

	/**
	 * Order matters: ShareHttp picks a platform by index, so 0 WEIXIN, 1 WEIXIN_CIRCLE, 2
	 * WEIXIN_FAVORITE, 3 SINA, 4 QQ, 5 QZONE.
	 */
	public ArrayList<SnsPlatform> platforms = new ArrayList<SnsPlatform>();
	private ProgressDialog dialog;
	private UMWeb web;
	public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
	public static final String WEIXIN_APPSECRET = "YOUR_WEIXIN_APPSECRET";
	public static final String SINWEIBO_APPID = "YOUR_SINWEIBO_APPID";
	public static final String SINWEIBO_APPSECRET = "YOUR_SINWEIBO_APPSECRET";
	public static final String SINWEIBO_HTTP = "http://sns.whalecloud.com";

	public static final String QQ_APPID = "YOUR_QQ_APPID";
	public static final String QQ_APPKEY = "YOUR_QQ_APPKEY";

	/**
	 * Registers the platform keys with PlatformConfig when the activity is constructed, which
	 * comes before any ShareAction is built.
	 */
	public SaveMyStoryActivity() {
		PlatformConfig.setWeixin(WEIXIN_APPID, WEIXIN_APPSECRET);
		PlatformConfig.setSinaWeibo(SINWEIBO_APPID, SINWEIBO_APPSECRET, SINWEIBO_HTTP);
		PlatformConfig.setQQZone(QQ_APPID, QQ_APPKEY);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savemystory);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth();
		windowHeight = wm.getDefaultDisplay().getHeight();
		saveOneBookStoryService = new SaveOneBookStoryService(getApplicationContext());
		saveOnePageStoryService = new SaveOnePageStoryService(getApplicationContext());
		userService = new UserService(getApplicationContext());
		saveTextService = new SaveTextService(getApplicationContext());
		userGroupService = new UserGroupService(getApplicationContext());
		saveBackGroundService = new SaveBackGroundService(getApplicationContext());

		savemystory_imageView_competition = (ImageView) findViewById(R.id.savemystory_imageView_competition);
		// The competition button looks disabled until the match status callback sets isMatch to
		// "1".
		savemystory_imageView_competition.setBackgroundResource(R.drawable.ic_share_story_disable);
		user = userService.getLoginUser();
		oneBookId = getIntent().getStringExtra("oneBookId");
		// Book, pages, texts and backgrounds are all loaded by the same book id; saveOneBookStory
		// is reloaded before each upload check because an upload can change its flags.
		saveOneBookStory = saveOneBookStoryService.getSaveOneBookStoryId(oneBookId);
		onePageStories = saveOnePageStoryService.getSaveOnePageStoryByBookId(oneBookId);
		saveTexts = saveTextService.getAllSaveText(oneBookId);
		saveBackGrounds = saveBackGroundService.getSaveBackGroundByBookId(oneBookId);

		shareInterfaceService = new ShareInterfaceService() {
			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch (what) {
				case SAVEMYSTORY_SAVEANDSHARE_DATA:
					// Status strings used by every callback here: "true" means success, "errors" a
					// failed request, "Nullfalse" no server connection; anything else shows the
					// message carried in the group name field.
					if ("true".equals(hr.getIsDownloaduccess())) {
						ShowShare(hr);
					} else if ("errors".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG).show();
					}
					break;

				case SAVEMYSTORY_ISMATCH:
					if ("true".equals(hr.getIsDownloaduccess())) {
						// The group name field carries the match flag in this reply, so "1"
						// enables the button.
						isMatch = hr.getGroupName();
						if ("1".equals(isMatch)) {
							savemystory_imageView_competition
									.setBackgroundResource(R.drawable.savemystory_competition_background);
						} else {
							savemystory_imageView_competition.setBackgroundResource(R.drawable.ic_share_story_disable);
						}
					} else if ("errors".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG).show();
					}
					break;

				case SAVEMYSTORY_SAVEANDSHARE_DATAs:
					// Homework sent: a failure offers to send it again (SAVEMYSTORY_SAVEANDSHARE_FAIL).
					if ("true".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), hr.getGroupName(), Toast.LENGTH_SHORT).show();
					} else {
						// A failed send opens the confirm page; if it returns result "true",
						// onActivityResult calls sendHomeWorkAndComp again.
						Intent intent = new Intent(SaveMyStoryActivity.this, DeletePageActivity.class);
						intent.putExtra("pageName", "sendworkFail");
						startActivityForResult(intent, SAVEMYSTORY_SAVEANDSHARE_FAIL);
					}
					break;

				default:
					break;
				}
			}
		};

		userCenterInterfaceService = new UserCenterInterfaceService() {

			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch (what) {

				case SERVER_GETGROPPS:
					if ("true".equals(hr.getIsDownloaduccess())) {
						List<String> groupIds = hr.getList();
						// Local groups missing from the server list are deleted before the count
						// is checked.
						deleteManagerGroup(groupIds);
						// Zero groups shows the homework info page; one group sends straight to
						// it; more opens a picker whose result comes back as SERVER_SENDHOMEWORK.
						if (groupIds.size() == 0) {
							Intent intent = new Intent(SaveMyStoryActivity.this, DeletePageActivity.class);
							intent.putExtra("pageName", "sendhomework");
							startActivity(intent);
						} else if (groupIds.size() == 1) {
							groupId = groupIds.get(0);
							sendHomeWorkAndComp();
						} else {
							Intent intent = new Intent(SaveMyStoryActivity.this, SendHomeWorkActivity.class);
							intent.putExtra("userId", user.userId);
							startActivityForResult(intent, SERVER_SENDHOMEWORK);
						}
					} else {
						if("Nullfalse".equals(hr.getIsDownloaduccess())){
							Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
						}else if ("errors".equals(hr.getIsDownloaduccess())) {
							Toast.makeText(getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG).show();
						}
					}
					break;
				default:
					break;
				}

			}
		};
		mEditPageInterfaceService = new EditPageInterfaceService() {

			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch (what) {
				case COMPETE_PRICE_DATA:
					if ("true".equals(hr.getIsDownloaduccess())) {
						// Takes the first order entry for its price and competition id.
						startCompete(hr.getOrderTemps().get(0));
					} else {
						if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
							Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
						} else if ("errors".equals(hr.getIsDownloaduccess())) {
							Toast.makeText(getApplicationContext(), "参赛失败！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG).show();
						}
					}
					// Closes the progress dialog opened by the competition click, whatever the
					// outcome.
					StringUtils.stopProgressDialog();

				default:
					break;

				}
			}
		};
		// Platforms are filled before any share can use them; the match status request goes last
		// so its callback can update the button made above.
		initPlatforms();
		dialog =  new ProgressDialog(this);
		shareInterfaceService.getMatchStatus(SaveMyStoryActivity.this, SAVEMYSTORY_ISMATCH, false, USERLOGIN);
	}

	/**
	 * Logs a finished share on the server, with the platform name as the target.
	 */
	public void shareSuccess(String share_to) {
		this.shareInterfaceService.SaveShareWorkLogApiProcesser(SaveMyStoryActivity.this, oneBookId, share_to,
				SaveMyStoryActivity.SAVEMYSTORY_SAVEANDSHARE_SUCCESS, false, USERLOGIN);
	}
	
	
	/**
	 * Removes local groups the server no longer lists; for example local [a, b, c] and server [a,
	 * c] leave b, which is deleted for this user.
	 */
	protected void deleteManagerGroup(List<String> groupIds) {
		List<String> localgroupIds = userGroupService.getAllUserGroupIds(user.userId);
		localgroupIds.removeAll(groupIds);
		for (String groupId : localgroupIds) {
			userGroupService.deleteById(groupId, user.userId);
		}
	}

	public void SaveMyStoryClick(View v) {
		switch (v.getId()) {
		case R.id.savemystory_imageView_sendhomework:// 布置作业

			isShareOrCom = "2";
			shareName = "sendhomework";
			// Fetches the user's groups; the reply arrives as SERVER_GETGROPPS in
			// userCenterInterfaceService.
			userCenterInterfaceService.getGroupsData(SaveMyStoryActivity.this, null, user.userId, -1, SERVER_GETGROPPS,
					false, USERLOGIN);
			break;
		case R.id.savemystory_imageView_share:
			isShareOrCom = "0";
			shareName = "share";
			// When popupWindow is null this builds it; the touch listener sets it back to null
			// once the window is dismissed.
			getPopupWindow();
			// 显示窗口
			popupWindow.showAtLocation(savemystory_imageView_competition, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.savemystory_imageView_competition:
			// Reloads the book so the upload flags checked below are current.
			saveOneBookStory = saveOneBookStoryService.getSaveOneBookStoryId(oneBookId);
			if ("1".equals(isMatch)) {
				isShareOrCom = "1";
				StringUtils.startProgressDialog(getApplicationContext());
				// A book marked uploaded or downloaded goes straight to the price request;
				// otherwise it is uploaded first.
				if (("1".equals(saveOneBookStory.isUpload)) || ("1".equals(saveOneBookStory.isDownLoad))) {
					CompeteMatch();
				} else {
					UploadStoryBookOpen();
				}
				shareName = "competition";
			} else if ("0".equals(isMatch)) {
				Intent intent = new Intent(SaveMyStoryActivity.this, DeletePageActivity.class);
				intent.putExtra("pageName", "showCompetition");
				startActivity(intent);
			} else if ("-1".equals(isMatch)) {
				Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.savemystory_imageView_into:
			Intent intent = new Intent(SaveMyStoryActivity.this, MyLibraryActivity.class);
			startActivity(intent);
			// Closes this screen once the library is opened.
			SaveMyStoryActivity.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one work entry per page, reading saveTexts by the same index, so saveTexts must hold
	 * at least as many entries as onePageStories. A null text path is sent as an empty string, and
	 * colour tags are turned into colours by StringUtils. The reply arrives as
	 * SAVEMYSTORY_SAVEANDSHARE_DATAs.
	 */
	public void sendHomeWorkAndComp() {
		saveAndShareWorks = new ArrayList<SaveAndShareWork>();
		for (int i = 0; i < onePageStories.size(); i++) {
			String textPathUrl = saveTexts.get(i).serverPathUrl;
			if (textPathUrl == null) {
				textPathUrl = "";
			}
			SaveAndShareWork andShareWork = new SaveAndShareWork(onePageStories.get(i).serverPathUrl,
					saveTexts.get(i).caption, textPathUrl, saveTexts.get(i).captionFontStyle,
					saveTexts.get(i).captionFontSizeIndex,
					StringUtils.getTextColor(saveTexts.get(i).captionFontColorTag),
					StringUtils.getTextBackColor(saveTexts.get(i).captionBackgroundColorTag));
			saveAndShareWorks.add(andShareWork);

		}
		shareInterfaceService.saveWork(SaveMyStoryActivity.this, oneBookId, saveOneBookStory.storyTitle,
				saveOneBookStory.serverPathUrl, saveOneBookStory.storyAuthor, isShareOrCom, "0", groupId,
				saveAndShareWorks, SAVEMYSTORY_SAVEANDSHARE_DATAs, false, USERLOGIN);
	}

	/**
	 * Asks the server for the share info of this book in the current mode; a "true" reply reaches
	 * ShowShare.
	 */
	public void saveAndShares() {
		shareInterfaceService.getWorkShareInfo(SaveMyStoryActivity.this, oneBookId, isShareOrCom, SAVEMYSTORY_SAVEANDSHARE_DATA,
				false, USERLOGIN);
	}

	/**
	 * Passes the price, competition id and cover to CompeteActivity; a result of "true" under
	 * START_COMPETE then opens CompeteSuccessActivity.
	 */
	public void startCompete(OrderTemp orderTemp) {

		Intent intent = new Intent(SaveMyStoryActivity.this, CompeteActivity.class);
		intent.putExtra("oneBookId", oneBookId);
		intent.putExtra("compete_price", orderTemp.pay_price);
		intent.putExtra("compete_id", orderTemp.compete_id);
		intent.putExtra("cover_path", saveOneBookStory.coverId);
		startActivityForResult(intent, START_COMPETE);
	}
    
    private void initPlatforms() {
        platforms.clear();
        platforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());
        platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
        platforms.add(SHARE_MEDIA.WEIXIN_FAVORITE.toSnsPlatform());
        
        platforms.add(SHARE_MEDIA.SINA.toSnsPlatform());

        platforms.add(SHARE_MEDIA.QQ.toSnsPlatform());
        platforms.add(SHARE_MEDIA.QZONE.toSnsPlatform());
    }


	/**
	 * Stores the share info, marks the book uploaded and stops the progress dialog, then has a
	 * worker thread post message 0 to mHandler. The platform share or competition request then
	 * runs from the handler's message queue after this callback returns.
	 */
	public void ShowShare(HandleResult hr) {
		share = hr.getShare();
		saveOneBookStoryService.updateIsUpload(oneBookId, "1");
		StringUtils.stopProgressDialog();
		Runnable shareRunnable = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		};
		Thread shareThread = new Thread(shareRunnable);
		shareThread.start();
	}

	/**
	 * Maps shareName to a platform index, for example "QQ" to ShareHttp(4), which is
	 * platforms.get(4), the QQ entry, and "weibo" to 3, the SINA entry. "competition" requests the
	 * price instead. Any shareName then sets isShared and marks the book uploaded.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if ("weixin".equals(shareName)) {
					ShareHttp(0);
				} else if ("friend".equals(shareName)) {
					ShareHttp(1);
				} else if ("QQ".equals(shareName)) {
					ShareHttp(4);
				} else if ("weibo".equals(shareName)) {
					ShareHttp(3);
				} else if ("QQZONE".equals(shareName)) {
					ShareHttp(5);
				} else if ("competition".equals(shareName)) {
					CompeteMatch();
				}
				isShared = true;
				saveOneBookStoryService.updateIsUpload(oneBookId, "1");
				break;
			default:
				break;
			}

		}
	};

	private void CompeteMatch() {
		mEditPageInterfaceService.getMatchs(this, COMPETE_PRICE_DATA, false, USERLOGIN);
	}

	/**
	 * Needs share to be set by ShowShare first; the url, title, thumbnail image and description
	 * all come from it, and index picks the platform from the list made by initPlatforms.
	 */
	private void ShareHttp(int index) {

		web = new UMWeb(share.share_url);
		web.setTitle(share.share_title);
		web.setThumb(new UMImage(this, share.share_head_img));
		web.setDescription(share.share_desc);
		new ShareAction(this).withText("从前啊")
								.withMedia(web)
								.setPlatform(platforms.get(index).mPlatform)
								.setCallback(shareListener).share();
	}
	
	 /**
	  * Shows the progress dialog when a share starts and closes it on result, error or cancel;
	  * only a result logs the share with the server.
	  */
	 private UMShareListener shareListener = new UMShareListener() {
		 
	        @Override
	        public void onStart(SHARE_MEDIA platform) {

	        	SocializeUtils.safeShowDialog(dialog);
	        }

	        @Override
	        public void onResult(SHARE_MEDIA platform) {

	        	Toast.makeText(SaveMyStoryActivity.this,"分享成功了！",Toast.LENGTH_LONG).show();
	        	// String.valueOf gives the SHARE_MEDIA enum name, which is sent as the share
	        	// target.
	        	shareSuccess(String.valueOf(platform));
	        	SocializeUtils.safeCloseDialog(dialog);
	        }

	        @Override
	        public void onError(SHARE_MEDIA platform, Throwable t) {
	        	SocializeUtils.safeCloseDialog(dialog);
	        	Toast.makeText(SaveMyStoryActivity.this,"分享失败"+t.getMessage(),Toast.LENGTH_LONG).show();

	        }

	        @Override
	        public void onCancel(SHARE_MEDIA platform) {
	        	SocializeUtils.safeCloseDialog(dialog);
	        	
	        }
	 };

	/**
	 * Each button starts the upload-or-share-info step and sets the target; layouts 1 to 5 map to
	 * weixin, friend, QQ, QQZONE and weibo, which mHandler turns into indexes 0, 1, 4, 5 and 3.
	 */
	public void OnShareTypeClick(View v) {

		switch (v.getId()) {
		case R.id.share_linearLayout1:
			sendData();
			shareName = "weixin";
			break;

		case R.id.share_linearLayout2:
			sendData();
			shareName = "friend";
			break;

		case R.id.share_linearLayout3:
			sendData();
			shareName = "QQ";
			break;

		case R.id.share_linearLayout4:
			sendData();
			shareName = "QQZONE";
			break;

		case R.id.share_linearLayout5:
			sendData();
			shareName = "weibo";
			break;

		default:
			break;
		}

	}

	@SuppressLint("InlinedApi")
	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.share_show, null, false);

		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

	}

	/**
	 * When a popup already exists this only dismisses it and returns without building a new one.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {

			initPopuptWindow();

		}
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// After login only the user is reloaded; the share or competition has to be started again.
    	if (requestCode == USERLOGIN && resultCode == RESULT_OK) {
    		String result = data.getStringExtra("result");
    		if ("true".equals(result)) {
    			user = userService.getLoginUser();
    		}
    	} else if (requestCode == SERVER_SENDHOMEWORK && resultCode == RESULT_OK) {
    		String result = data.getStringExtra("result");
    		if ("true".equals(result)) {
    			groupId = data.getStringExtra("groupId");
    			sendHomeWorkAndComp();
    		}
    	} else if (requestCode == SAVEMYSTORY_SAVEANDSHARE_FAIL && resultCode == RESULT_OK) {
    		String result = data.getStringExtra("result");
    		if ("true".equals(result)) {
    			sendHomeWorkAndComp();
    		}
    	} else if (requestCode == START_COMPETE && resultCode == RESULT_OK) {
    		String result = data.getStringExtra("result");
    		if ("true".equals(result)) {
    			Intent intent = new Intent(SaveMyStoryActivity.this, CompeteSuccessActivity.class);
    			startActivity(intent);
    		}
    	} else {
    		// Other request codes belong to the share SDK, which gets them here so its platform
    		// flows can report back to shareListener.
    		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		}
    }

	/**
	 * Reloads the book and opens a progress dialog; an uploaded or downloaded book goes on to
	 * request share info, and any other book is uploaded first.
	 */
	public void sendData() {
		saveOneBookStory = saveOneBookStoryService.getSaveOneBookStoryId(oneBookId);
		StringUtils.startProgressDialog(getApplicationContext());
		if (("1".equals(saveOneBookStory.isUpload)) || ("1".equals(saveOneBookStory.isDownLoad))) {
			saveAndShares();
		} else {
			UploadStoryBookOpen();
		}
	}
	
	
	
	/**
	 * With no user id the dialog is closed and login opens under USERLOGIN. Otherwise the uploader
	 * is set up with the request code, book data and caller name before ossUploadCover starts the
	 * upload.
	 */
	private void UploadStoryBookOpen() {
		if(user.userId == null){
			StringUtils.stopProgressDialog();
			Intent intent = new Intent(SaveMyStoryActivity.this, UserLoginActivity.class);
			intent.putExtra("intopage", "otherPage");
			startActivityForResult(intent,SaveMyStoryActivity.USERLOGIN);
		}else{
			uploadStoryBook = new UploadStoryBook(SaveMyStoryActivity.this, getApplicationContext(), oneBookId);
			uploadStoryBook.USERLOGIN = USERLOGIN;
			uploadStoryBook.initData(oneBookId);
			uploadStoryBook.intoName = "saveMystoryActivity";
			uploadStoryBook.ossUploadCover();
		}
		
	}
	
	
	/**
	 * Returns result "true" to the caller before finishing, then plays the exit animation.
	 */
	@Override
	public void leftBtnClick(View view){
		Intent intent = new Intent();
		intent.putExtra("result", "true");
		this.setResult(RESULT_OK, intent);
		finish();
		exitAnim();
	}
	
    @Override
    protected void onDestroy() {
    	
    	// Releases the share SDK for this activity and drops the popup reference before the
    	// superclass tears down.
    	UMShareAPI.get(this).release();
    	popupWindow = null;
    	super.onDestroy();
    	
    }
	
}
