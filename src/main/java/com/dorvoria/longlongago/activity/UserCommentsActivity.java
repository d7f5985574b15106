/*
 * Shows the comments of one work, identified by the oneBookId intent extra, lets the user post a
 * comment or a reply, and plays a bird-and-mail animation after a successful post. Each request
 * goes through userCommentsInterfaceService with one of the USERCOMMENDS_* codes, and
 * handlerLoginInfo switches on that same code to update the list, start the next request or report
 * a failure. Loading runs as a chain: fetch the comment ids, fetch only the ids not yet in the
 * local store, reread the store, then download comment photos one at a time through downloadPic,
 * using COVERNUM as the shared cursor. The post animation is driven by two worker threads that
 * send what codes 0 to 3 to myHandler, and it ends with a fresh id fetch. isDownLoadPhoto is the
 * shared flag that pauses photo downloads while a post is in flight and after the activity is
 * destroyed.
 */
package com.dorvoria.longlongago.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.adapter.UserCommentsAdapter;
import com.dorvoria.longlongago.constant.SystemData;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.entity.OtherStoryComments;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.interfaceserver.UserCommentsInterfaceService;
import com.dorvoria.longlongago.server.OtherStoryCommentsService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserCommentsActivity extends MyActivity {

	/**
	 * Request codes passed to every userCommentsInterfaceService call; the callback in initView
	 * branches on the same value, so each code must stay distinct.
	 */
	public static final int USERCOMMENDS_GET_DATA = 0x3000; //读取评论信息
	public static final int USERCOMMENDS_ADD_DATA = 0x3001; //发送评论信息
	public static final int USERCOMMENDS_GET_PHOTO = 0x3002; //下载评论图片信息
	public static final int USERCOMMENDS_GET_DATAS = 0x3003; //读取评论信息
	public static final int USERCOMMENDS_GET_NUM = 0x3004; //读取评论ID
	public static final int USERCOMMENDS_GET_NUMDATAS = 0x3005; //按ID读取评论
	public static final int USERCOMMENDS_SEND_REPLAY = 0x3006;// 评论回复
	/**
	 * Request code handed to each service call and matched in onActivityResult when a login screen
	 * returns.
	 */
	public static final int USERLOGIN=12295;	//登录请求码
	

	private EditText usercomments_editText; // 评论输入界面
	private ListView usercomments_listView; // 所有评论的列表
	private RelativeLayout usercomments; // 背景视图
	private Button usercomments_button_send; // 确认发送评论按钮
	private ImageView usercomments_button_send2; // 点击确认后的邮箱
	private ImageView usercomments_button_bird; // 鸟
	private ImageView usercomments_button_mail;// 鸟上面的邮件
	
	private ImageView usercomments_button_mailfinish; // 发送完成邮件状态
	private TextView usercomments_textView; // 没有数据提示信息
	private UserCommentsAdapter userCommentsAdapter; // 评论列表适配器
	private AnimationDrawable AniDraw1;
	private AnimationDrawable AniDraw2;
	private AnimationDrawable AniDraw3;
	/**
	 * Comments shown by the adapter; each successful load replaces the whole list, and COVERNUM
	 * indexes into it during photo downloads.
	 */
	private List<OtherStoryComments> otherStoryComments = new ArrayList<OtherStoryComments>();// 列表数据
	private List<String> otherStroyCommentsIds = new ArrayList<String>();// ids
	String commentContext;
	UserService userService ;
	OtherStoryCommentsService otherStoryCommentsService ;
	User user ;
	/**
	 * COVERNUM is the index of the next comment whose photo downloadPic checks; it returns to 0
	 * when the list is exhausted or a download fails. width is the container width captured at
	 * send time and bounds the bird's horizontal flight.
	 */
	int COVERNUM = 0, currentPosition, width;
	/**
	 * While true, downloadPic does nothing. It is set when a comment is sent and on destroy, and
	 * cleared when the post animation ends (what 3).
	 */
	boolean isDownLoadPhoto = false;
	String oneBookId;
	/**
	 * Bird offset in pixels. X advances by MoveX each frame, Y swings between -MoveY and MoveY in
	 * steps of 10, and isAdd holds the current Y direction.
	 */
	int movePositionX = 0, movePositionY = 0;
	/**
	 * isContinue keeps BirdThread drawing frames; the handler clears it once the bird leaves the
	 * horizontal range.
	 */
	boolean isAdd = true, isContinue = false;
	InputMethodManager imm;
	final int MoveY = 40;
	final int MoveX = 30;
	boolean isGetData = false;

	UserCommentsInterfaceService userCommentsInterfaceService;
	private int windowWidth;
	private int windowHeight;

	/** 布局创建 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercomments);
		initView();
		initData();
	}

	/** 初始化组件 */
	private void initView() {
		usercomments_editText = (EditText) UserCommentsActivity.this
				.findViewById(R.id.usercomments_editText);
		usercomments_listView = (ListView) UserCommentsActivity.this
				.findViewById(R.id.usercomments_listView);
		usercomments = (RelativeLayout) findViewById(R.id.usercomments);
		usercomments_textView = (TextView) UserCommentsActivity.this
				.findViewById(R.id.usercomments_textView);
		usercomments_button_send = (Button) UserCommentsActivity.this
				.findViewById(R.id.usercomments_button_send);
		usercomments_button_send2 = (ImageView) UserCommentsActivity.this
				.findViewById(R.id.usercomments_button_send2);
		usercomments_button_bird = (ImageView) UserCommentsActivity.this
				.findViewById(R.id.usercomments_button_bird);
		usercomments_button_mail = (ImageView) UserCommentsActivity.this
				.findViewById(R.id.usercomments_button_mail);
		usercomments_button_mailfinish = (ImageView) UserCommentsActivity.this
				.findViewById(R.id.usercomments_button_mailfinish);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowWidth = windowManager.getDefaultDisplay().getWidth();
		windowHeight = windowManager.getDefaultDisplay().getHeight();
		
		// The service objects, the work id and the draft text are all set here, so initData must
		// run after initView.
		userService = new UserService(UserCommentsActivity.this.getApplicationContext());
		oneBookId=UserCommentsActivity.this.getIntent().getStringExtra("oneBookId");
		// A draft passed in by the caller, placed back in the editor by initData.
		commentContext=UserCommentsActivity.this.getIntent().getStringExtra("commentContext");
		user = userService.getLoginUser();
		otherStoryCommentsService = new OtherStoryCommentsService(UserCommentsActivity.this.getApplicationContext());
		
		/***定义评论接口回调事件*/
		userCommentsInterfaceService=new UserCommentsInterfaceService() {
			
			@Override
			public void handlerLoginInfo(HandleResult hr,int what) {
				// Every branch reads hr.getIsDownloaduccess(): "true" is success, "errors" and
				// "Nullfalse" show fixed messages, and any other value shows hr.getGroupName() as
				// the message.
				switch (what) {
				case USERCOMMENDS_GET_DATA:
					if("true".equals(hr.getIsDownloaduccess())){
						otherStoryComments = hr.getOtherStoryComments();
						if (otherStoryComments.size() != 0) {
							usercomments_textView.setVisibility(View.GONE);
							usercomments_listView.setVisibility(View.VISIBLE);
							// A new adapter is built here because this may be the first list
							// shown; USERCOMMENDS_GET_DATAS instead refreshes an existing adapter.
							userCommentsAdapter = new UserCommentsAdapter(UserCommentsActivity.this,
									UserCommentsActivity.this.getApplication(), otherStoryComments);
							usercomments_listView.setAdapter(userCommentsAdapter);
							// Starts the photo chain at the current COVERNUM; it returns at once
							// while a post is in flight.
							downloadPic();
						} else {
							usercomments_textView.setVisibility(View.VISIBLE);
							usercomments_listView.setVisibility(View.GONE);
						}
					}else if("errors".equals(hr.getIsDownloaduccess())){
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT)
						.show();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG)
						.show();
					}else{
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG)
						.show();
					}
					break;
				
				case USERCOMMENDS_ADD_DATA:	//发送评论
					if("true".equals(hr.getIsDownloaduccess())){
						// On success the editor is cleared and the send button is swapped for the
						// mailbox animation; the send button stays disabled until the handler's
						// what 3 step.
						usercomments_editText.setText("");
						usercomments_button_send2
								.setBackgroundResource(R.drawable.mail_loading_1);
						AniDraw1 = (AnimationDrawable) usercomments_button_send2
								.getBackground();
						usercomments_button_send.setVisibility(View.GONE);
						usercomments_button_send2.setVisibility(View.VISIBLE);

						getMainLooper();
						// The idle handler runs once, when this thread's queue next has nothing to
						// do, because returning false removes it. Any running animation is stopped
						// first so it restarts from its first frame.
						Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
							@Override
							public boolean queueIdle() {
								if (AniDraw1.isRunning()) {
									AniDraw1.stop();
								}
								AniDraw1.start();
								return false;
							}
						});
						// isContinue must be set before the thread starts, otherwise its frame
						// loop would exit at once and jump straight to the landing step.
						isContinue = true;
						BirdThread birdThread = new BirdThread();
						birdThread.start();
					}else if("errors".equals(hr.getIsDownloaduccess())){
						// Each failure path re-enables the send button so the user can retry.
						usercomments_button_send.setEnabled(true);
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT)
						.show();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						usercomments_button_send.setEnabled(true);
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG)
						.show();
					}else{
						usercomments_button_send.setEnabled(true);
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG)
						.show();
					}
					break;
				case USERCOMMENDS_GET_PHOTO://下载评论图片
					if("true".equals(hr.getIsDownloaduccess())){
						// The photo for the comment at COVERNUM has finished downloading: mark it
						// loaded, store that state with its local path, then move on to the next
						// comment.
						otherStoryComments.get(COVERNUM).isLoad = "1";
						otherStoryCommentsService.updateStaticId(otherStoryComments
								.get(COVERNUM).commentId,otherStoryComments
								.get(COVERNUM).LocalPhoto,"1");
						userCommentsAdapter.refreshAdapter(otherStoryComments);
						COVERNUM=COVERNUM+1;
						downloadPic();
					
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						// A failure resets the cursor and stops the chain, so the next load starts
						// again from the first comment.
						COVERNUM = 0;
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG)
						.show();
					}else{
						COVERNUM = 0;
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG)
						.show();
					}
					break;
				case USERCOMMENDS_GET_DATAS:	//读取评论
					if("true".equals(hr.getIsDownloaduccess())){
						// refreshAdapter relies on an adapter already existing from an earlier
						// load.
						otherStoryComments = hr.getOtherStoryComments();
						if (otherStoryComments.size() != 0) {
							usercomments_textView.setVisibility(View.GONE);
							usercomments_listView.setVisibility(View.VISIBLE);
							userCommentsAdapter.refreshAdapter(otherStoryComments);
							downloadPic();
						} else {
							usercomments_textView.setVisibility(View.VISIBLE);
							usercomments_listView.setVisibility(View.GONE);
						}
					}else if("errors".equals(hr.getIsDownloaduccess())){
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT)
						.show();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG)
						.show();
					}else{
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG)
						.show();
					}
					break;
				case USERCOMMENDS_GET_NUM:		//读取ids
					
					if("true".equals(hr.getIsDownloaduccess())){
					
						// Server ids minus the ids already cached for this work leave only the
						// comments not yet stored locally. For example, server [a, b, c] with
						// cache [a] leaves [b, c].
						otherStroyCommentsIds = hr.getOtherStroyCommentsIds();
						List<String> otherStroyCommentsCacheIds =otherStoryCommentsService.getAllIdsByWorkId(oneBookId);
						otherStroyCommentsIds.removeAll(otherStroyCommentsCacheIds);
						Iterator<String> idIterator =otherStroyCommentsIds.iterator();
						List<String> idarray = new ArrayList<String>();
						while(idIterator.hasNext()){
							idarray.add(idIterator.next());
						}
						if(idarray.size()!=0){
							// idarray.toString() sends the ids in List.toString form, such as "[b,
							// c]".
							userCommentsInterfaceService.getCommentByIdsData(UserCommentsActivity.this,oneBookId, idarray.toString(),
									USERCOMMENDS_GET_NUMDATAS,false,USERLOGIN);
						}else{
							// Nothing new is on the server, so the list is built straight from the
							// local store.
							otherStoryComments = otherStoryCommentsService.getAllOtherStoryCommentsByWorkId(oneBookId);
							if (otherStoryComments.size() != 0) {
								usercomments_textView.setVisibility(View.GONE);
								usercomments_listView.setVisibility(View.VISIBLE);
								userCommentsAdapter = new UserCommentsAdapter(UserCommentsActivity.this, UserCommentsActivity.this.getApplication(), otherStoryComments);
								usercomments_listView.setAdapter(userCommentsAdapter);
								downloadPic();
							} else {
								usercomments_textView.setVisibility(View.VISIBLE);
								usercomments_listView.setVisibility(View.GONE);
							}
						}
					}else if("errors".equals(hr.getIsDownloaduccess())){
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT)
						.show();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG)
						.show();
					}else{
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG)
						.show();
					}
					break;
				case USERCOMMENDS_GET_NUMDATAS:	//读取所有评论
					if("true".equals(hr.getIsDownloaduccess())){
						// On success the list is reread from the local store for this work rather
						// than taken from hr.
						otherStoryComments = otherStoryCommentsService.getAllOtherStoryCommentsByWorkId(oneBookId);
						if (otherStoryComments.size() != 0) {
							usercomments_textView.setVisibility(View.GONE);
							usercomments_listView.setVisibility(View.VISIBLE);
							userCommentsAdapter = new UserCommentsAdapter(UserCommentsActivity.this,
									UserCommentsActivity.this.getApplication(), otherStoryComments);
							usercomments_listView.setAdapter(userCommentsAdapter);
							downloadPic();
						} else {
							usercomments_textView.setVisibility(View.VISIBLE);
							usercomments_listView.setVisibility(View.GONE);
						}
					}else if("errors".equals(hr.getIsDownloaduccess())){
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT)
						.show();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG)
						.show();
					}else{
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG)
						.show();
					}
					break;
				case USERCOMMENDS_SEND_REPLAY:	//回复评论
					// After a reply succeeds, the whole id-based load runs again.
					if("true".equals(hr.getIsDownloaduccess())){
						userCommentsInterfaceService.getCommentIdsData(UserCommentsActivity.this,oneBookId,
								USERCOMMENDS_GET_NUM,false,USERLOGIN);
					}else if("errors".equals(hr.getIsDownloaduccess())){
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT)
						.show();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG)
						.show();
					}else{
						Toast.makeText(UserCommentsActivity.this.getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG)
						.show();
					}
					break;
				default:
					break;
				}
			
			}
		};
	}

	/** 初始化数据 */
	private void initData() {
		usercomments_editText.setText(commentContext);
		// Tapping the background hides the keyboard and takes focus away from the editor.
		usercomments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editClearFocus();
			}
		});
		usercomments_editText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							usercomments_editText.setFocusable(true);
							usercomments_editText.setFocusableInTouchMode(true);
							usercomments_editText.requestFocus();
							// imm is only assigned here, on the editor's first focus, which is why
							// editClearFocus checks it for null.
							imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				});
		// When StringUtils.isWifis reports "false", comments come only from the local store and no
		// photos are downloaded. Otherwise the network chain starts with the id fetch.
		if ("false".equals(StringUtils.isWifis(UserCommentsActivity.this.getApplicationContext()))) {
			otherStoryComments = otherStoryCommentsService.getAllOtherStoryCommentsByWorkId(oneBookId);

			if (otherStoryComments.size() != 0) {
				usercomments_textView.setVisibility(View.GONE);
				usercomments_listView.setVisibility(View.VISIBLE);
				userCommentsAdapter = new UserCommentsAdapter(
						UserCommentsActivity.this,
						UserCommentsActivity.this.getApplication(),
						otherStoryComments);
				usercomments_listView.setAdapter(userCommentsAdapter);
			} else {
				usercomments_textView.setVisibility(View.VISIBLE);
				usercomments_listView.setVisibility(View.GONE);
			}

		} else {
			userCommentsInterfaceService.getCommentIdsData(UserCommentsActivity.this,oneBookId,
					USERCOMMENDS_GET_NUM,false,USERLOGIN);
		}
	}

	/** 隐藏键盘并取消焦点 */
	@SuppressLint("NewApi")
	public void editClearFocus() {
		if (imm != null) {
			imm.hideSoftInputFromWindow(
					usercomments_editText.getWindowToken(), 0);
		}
		usercomments_editText.clearFocus();
	}

	/** 点击事件监听 */
	public void UserCommentsClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.usercomments_button_send: // 发送评论
				// The container width is captured here because the bird animation that follows a
				// successful post uses it as its horizontal limit.
				editClearFocus();
				width = usercomments.getWidth();
				String sends = usercomments_editText.getText().toString()
						.trim();
				// The input is trimmed, so whitespace-only text counts as empty.
				if ("".equals(sends)) {
					Toast.makeText(UserCommentsActivity.this
							.getApplicationContext(), "请输入评论！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Photo downloads pause and the button is disabled so a second tap cannot send
					// a duplicate while the request is pending.
					isDownLoadPhoto = true;
					usercomments_button_send.setEnabled(false);
					userCommentsInterfaceService.addCommentData(UserCommentsActivity.this,oneBookId, sends, USERCOMMENDS_ADD_DATA,false,USERLOGIN);
				}
				break;

			}
		} catch (Exception e) {
			CrashTyCatch.sendCrashToWeb(UserCommentsActivity.this.getApplicationContext(), e);
			e.printStackTrace();
		}
	}

	/** 发送回复评论 */
	public void sendRepayMessage(String userId, String message) {
		// Public entry for sending a reply to the given user; the result arrives in the
		// USERCOMMENDS_SEND_REPLAY branch, which reloads the comments.
		userCommentsInterfaceService.replyCommentData(UserCommentsActivity.this, oneBookId, message, userId, USERCOMMENDS_SEND_REPLAY,false,USERLOGIN);
	}
	
	/**回复内容为空提示*/
	public void sendRepayMessageNull(){
		Toast.makeText(UserCommentsActivity.this, "请输入回复评论！", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * 发送评论后通知刷新一帧小鸟飞行动画
	 */
	private void drawbirds(){
		// Posts one what 0 frame. It is called from BirdThread, so all view changes happen on the
		// handler's thread.
		Message message = new Message();
		message.what = 0;
		myHandler.sendMessage(message);
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// The bird moves while X stays within 0 to width plus the bird's own width.
					// With width 1080 and a 100-pixel bird, X is set to 0, 30, ..., 1170; the next
					// test sees 1200, so X returns to 0 and isContinue ends the flight.
					if (movePositionX <= width
							+ usercomments_button_bird.getWidth()
							&& movePositionX >= 0) {
						usercomments_button_bird.setX(movePositionX);
						movePositionX = movePositionX + MoveX;
					} else {
						movePositionX = 0;
						isContinue = false;
					}
					// Y bounces between -40 and 40: from 0 it climbs 10, 20, 30, 40, then falls 30
					// ... -40, then climbs again. Each check happens before the step, so reaching
					// either limit flips isAdd.
					if (movePositionY == MoveY) {
						movePositionY = movePositionY - 10;
						isAdd = false;
					} else if (movePositionY == -MoveY) {
						movePositionY = movePositionY +10;
						isAdd = true;
					} else {
						if (isAdd) {
							movePositionY = movePositionY + 10;
						} else {
							movePositionY = movePositionY - 10;
						}
					}
					// The bird flies at a quarter of the window height plus the current swing.
					usercomments_button_bird.setY(windowHeight * 2 / 8 + movePositionY);
					// Once the bird passes 11/16 of the width (742 pixels for width 1080), the
					// mailbox background is cleared and the mail is drawn just right of and below
					// the bird, following it each frame.
					if (movePositionX >= width * 11 / 16) {
						usercomments_button_send2.setBackground(null);
						usercomments_button_mail.setVisibility(View.VISIBLE);
						usercomments_button_mail.setX(movePositionX+30);
						usercomments_button_mail.setY(windowHeight * 2 / 8 + movePositionY + 40);
					}

					break;
				case 1:
					// Landing step: hide the bird and mail, reset position and direction for the
					// next post, and play the finish animation while MailsThread waits.
					usercomments_button_mail.setVisibility(View.GONE);
					usercomments_button_bird.setVisibility(View.GONE);
					isAdd = true;
					movePositionX=0;
					movePositionY=0;
					usercomments_button_mailfinish.setVisibility(View.VISIBLE);
					usercomments_button_mailfinish.setBackgroundResource(R.drawable.dispare_loading_1);
					AniDraw3 = (AnimationDrawable) usercomments_button_mailfinish.getBackground();

					getMainLooper();
					Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
						@Override
						public boolean queueIdle() {
							if (AniDraw3.isRunning()) {
								AniDraw3.stop();
							}
							AniDraw3.start();
							return false;
						}
					});
					MailsThread mail = new MailsThread();
					mail.start();
					break;
				case 2:
					// The bird appears one second after the post succeeds; its frame animation
					// runs separately from its movement.
					usercomments_button_bird.setVisibility(View.VISIBLE);
					usercomments_button_bird
							.setBackgroundResource(R.drawable.bird_loading_1);
					AniDraw2 = (AnimationDrawable) usercomments_button_bird
							.getBackground();

					getMainLooper();
					Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
						@Override
						public boolean queueIdle() {
							if (AniDraw2.isRunning()) {
								AniDraw2.stop();
							}
							AniDraw2.start();
							return false;
						}
					});
					break;
				case 3:
					// End of the post sequence: sending is re-enabled, photo downloads may resume,
					// and the comments reload through the id fetch.
					usercomments_button_send.setVisibility(View.VISIBLE);
					usercomments_button_mailfinish.setVisibility(View.GONE);
					usercomments_button_send.setEnabled(true);
					isDownLoadPhoto = false;
					userCommentsInterfaceService.getCommentIdsData(UserCommentsActivity.this,oneBookId,
							USERCOMMENDS_GET_NUM,false,USERLOGIN);
					break;
				default:
					break;

				}
			} catch (Exception e) {
				CrashTyCatch.sendCrashToWeb(UserCommentsActivity.this.getApplicationContext(), e);
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs the bird flight: wait 1 s, show the bird, post a frame every 100 ms until the handler
	 * clears isContinue, then request the landing step.
	 */
	class BirdThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				Message message = new Message();
				message.what = 2;
				myHandler.sendMessage(message);
				while (isContinue) {
					drawbirds();
					Thread.sleep(100);
				}
				Message messages = new Message();
				messages.what = 1;
				myHandler.sendMessage(messages);
			} catch (InterruptedException e) {
				CrashTyCatch.sendCrashToWeb(UserCommentsActivity.this.getApplicationContext(), e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the finish animation on screen for 2 s before asking the handler to restore the send
	 * button.
	 */
	class MailsThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				Message messages = new Message();
				messages.what = 3;
				myHandler.sendMessage(messages);
			} catch (InterruptedException e) {
				CrashTyCatch.sendCrashToWeb(UserCommentsActivity.this.getApplicationContext(), e);
				e.printStackTrace();
			}
		}
	}

	/** 下载评论图片 */
	private void downloadPic() {
		// The whole method is skipped while isDownLoadPhoto is set; when downloads resume, it
		// continues from the current COVERNUM.
		if (!isDownLoadPhoto) {
			if (COVERNUM < otherStoryComments.size()) {
				// A photo already stored locally is marked loaded with its stored path, and the
				// method recurses to the next index without any request.
				if ("true".equals(otherStoryCommentsService.isImgExit(otherStoryComments.get(COVERNUM).commentId))) {
					otherStoryComments.get(COVERNUM).isLoad = "1";
					otherStoryComments
							.get(COVERNUM).LocalPhoto =
									otherStoryCommentsService
											.getOtherStoryCommentsById(
													otherStoryComments
															.get(COVERNUM).commentId)
											.LocalPhoto;
					userCommentsAdapter.refreshAdapter(otherStoryComments);
					COVERNUM++;
					downloadPic();
				} else {
					OtherStoryComments storyComments = otherStoryComments.get(COVERNUM);
					// An empty, null or literal "null" photo field means the comment has no photo,
					// so it is skipped.
					if (storyComments.CommentPhoto != null && !"".equals(storyComments.CommentPhoto) && !"null".equals(storyComments.CommentPhoto)) {
						// Photos are saved in a folder per commenting user, created if it does not
						// exist.
						String photoDir = SystemData.DOWNLOAD_IMG + "/" + storyComments.user_id + "/";
						File file=new File(photoDir);
						if(!file.exists()){
							file.mkdirs();
						}
						// The file name is everything after the last slash, e.g. "x/y/p.jpg" gives
						// "p.jpg"; a value with no slash keeps its whole text.
						String name = storyComments.CommentPhoto.substring(storyComments.CommentPhoto.lastIndexOf("/") + 1,storyComments.CommentPhoto.length());
						otherStoryComments.get(COVERNUM).LocalPhoto = photoDir + name;
						// Only one download is started here. Its USERCOMMENDS_GET_PHOTO result
						// advances COVERNUM and calls back into this method, so photos are fetched
						// strictly one after another.
						userCommentsInterfaceService.downloadFile(UserCommentsActivity.this, storyComments.CommentPhoto, photoDir+name, USERCOMMENDS_GET_PHOTO, false);
					} else {
						COVERNUM++;
						downloadPic();
					}
				}
			} else {
				// Past the end of the list, the cursor resets so a later load starts again from
				// the first comment.
				COVERNUM = 0;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// With the flag set, any download result that arrives after destruction stops the
			// photo chain instead of starting another request.
			isDownLoadPhoto = true;
			if (AniDraw1 != null && AniDraw1.isRunning()) {
				AniDraw1 = null;
			}
			if (AniDraw2 != null && AniDraw2.isRunning()) {
				AniDraw2 = null;
			}
			if (AniDraw3 != null && AniDraw3.isRunning()) {
				AniDraw3 = null;
			}
			// The adapter's position is static and outlives this activity, so it is reset to -1
			// here.
			UserCommentsAdapter.CureentPosition = -1;
			if (userCommentsAdapter != null && userCommentsAdapter.conViews != null) {
				userCommentsAdapter.conViews = null;
			}
		} catch (Exception e) {
			CrashTyCatch.sendCrashToWeb(getApplicationContext(), e);
			e.printStackTrace();
		}
	}

	/**
	 * 设置弹窗视图属性
	 */
	public void updataScreen() {
		// Sizes the window as a share of the display. For example, a 1080 by 1920 display gives a
		// window 648 pixels wide and 1593 pixels high at offset 0,0.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.x = 0;
		p.y = 0;
		p.height = (int) (d.getHeight() * 0.83); // 高度设置为屏幕的0.83
		p.width = (int) (d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
		getWindow().setAttributes(p); // 设置生效
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful login result reloads the signed-in user; any other result keeps the
		// current value.
		if(requestCode==USERLOGIN&&resultCode==RESULT_OK){
			String result=data.getStringExtra("result");
			if("true".equals(result)){
				user = userService.getLoginUser();
			}
		}
	}
	
	@Override
	public void leftBtnClick(View view) {
		super.leftBtnClick(view);
		// Hands the trimmed editor text back to the caller as commentContexts, so the caller
		// receives any unsent draft.
		Intent intent = new Intent();
		intent.putExtra("result", "true");
		intent.putExtra("commentContexts", usercomments_editText.getText().toString().trim());
		UserCommentsActivity.this.setResult(RESULT_OK, intent);
	}
}
