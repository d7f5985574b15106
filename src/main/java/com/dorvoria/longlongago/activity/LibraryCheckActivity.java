/*
 * Shows one picture book page by page in a ViewPager, with a row of dots marking the current page,
 * and can turn pages on its own while playing each page's recording. initData reads the intent
 * extras, picks one of five modes from intoName, loads that mode's pages into libraryCheckList
 * (one SaveText per page), inflates one view and adds one dot per page, and hands both lists to
 * LibraryCheckAdapter. Auto-play runs on a StartThreadPage thread that polls the volatile flags
 * quitPage, currentPage and playAudioStop, then posts to mHandler so page turns and playback
 * happen on the main thread. The static flags isShows, isHidden and mpo on LibraryCheckAdapter are
 * written here and shared with the adapter. Results from the login, comment and upload-consent
 * screens come back through onActivityResult.
 */
package com.dorvoria.longlongago.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.adapter.LibraryCheckAdapter;
import com.dorvoria.longlongago.constant.OSSConfig;
import com.dorvoria.longlongago.entity.NotationBrush;
import com.dorvoria.longlongago.entity.OtherStoryComments;
import com.dorvoria.longlongago.entity.OtherStoryPage;
import com.dorvoria.longlongago.entity.SaveBackGround;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.entity.SaveOnePageStory;
import com.dorvoria.longlongago.entity.SaveText;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.interfaceserver.ShareInterfaceService;
import com.dorvoria.longlongago.resourcedownorup.UploadStoryBook;
import com.dorvoria.longlongago.server.NotationBrushService;
import com.dorvoria.longlongago.server.OtherStoryCommentsService;
import com.dorvoria.longlongago.server.OtherStoryPageService;
import com.dorvoria.longlongago.server.SaveBackGroundService;
import com.dorvoria.longlongago.server.SaveOneBookStoryService;
import com.dorvoria.longlongago.server.SaveOnePageStoryService;
import com.dorvoria.longlongago.server.SaveTextService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.RecordManager;
import com.dorvoria.longlongago.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/***
 * 作品查看通用界面
 *
 */
@SuppressLint("NewApi")
public class LibraryCheckActivity extends MyActivity {
	private String TAG = "LibraryCheckActivity";
	/**
	 * Book, owner and group ids plus the entry mode, all copied from the launching intent in
	 * initData.
	 */
	private String oneBookId,studentId,intoName,groupId;

    public String isShowComment;
	private ViewPager librarycheck_view;
	private LinearLayout librarycheck_ll;
	private LayoutInflater inflater;
	String commentContext = "";
	/**
	 * One inflated page view per page, in the same order as libraryCheckList.
	 */
	private List<View> listViews;
    /**
     * Index of the dot that is currently enabled; setCurDot compares against it to skip repeat
     * updates.
     */
    public int currentIndex = 0;
    /**
     * Every SaveText of the book, loaded only in checkMyself mode and later handed to the upload.
     */
    List<SaveText> saveTexts = new ArrayList<SaveText>();
	/**
	 * One SaveText per page; its index is the page index used by the adapter, the dots and audio
	 * playback.
	 */
	List<SaveText> libraryCheckList = new ArrayList<SaveText>();
	private ImageView usercomments_check_show;


	/**
	 * Dot views taken from librarycheck_ll by initPoint, indexed like libraryCheckList.
	 */
	ImageView[] points;
	
	private SaveOnePageStoryService onePageStoryService;

	private SaveOneBookStoryService saveOneBookStoryService;
	SaveOneBookStory saveOneBookStory;
	List<SaveOnePageStory> saveOnePageStorys;
	private OtherStoryPageService otherStoryPageService;
	private SaveTextService saveTextService;
	UserService userService;
	User user;
	NotationBrushService notationBrushService;
	SaveBackGroundService saveBackGroundService;
	OtherStoryCommentsService otherStoryCommentsService;
	ShareInterfaceService shareInterfaceService;
	List<SaveBackGround> saveBackGrounds;
	public DisplayImageOptions options;
	UploadStoryBook uploadStoryBook;
	public boolean isExistComment =true;//选择高亮评论列表中是否有评论（true：有，false：没有）
	public ImageLoader imageLoader = ImageLoader.getInstance();
	RecordManager recordManager;
	StartThreadPage startThreadPage;
	/**
	 * Set on touch, on comment start and on destroy; the auto-play loop stops on its next check
	 * once it is true.
	 */
	volatile boolean quitPage = false;
	/**
	 * Page the auto-play thread is working on; both the main thread and the polling thread write
	 * it, hence volatile.
	 */
	volatile int currentPage = 0;
	LibraryCheckAdapter libraryCheckAdapter;
	private static final String STATE_POSITION = "STATE_POSITION";

	/**
	 * Per-page placeholder lists that are filled with blank strings in checkMyself mode and passed
	 * to UploadStoryBook.
	 */
	List<String> brushPath = new ArrayList<String>();
	List<String> textPath = new ArrayList<String>();
	List<String> backgroundPath = new ArrayList<String>();
	List<String> figurePath = new ArrayList<String>();
	/**
	 * Gets the same figurePath list object once per page, not a separate list per page.
	 */
	List<List<String>> figurePaths = new ArrayList<List<String>>();
	List<String> recordPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.librarycheck);

		// Must run after setContentView, because initData looks its views up with findViewById.
		initData();
	}

	private void initData() {
        // Start time for the timing logged after the mode branches.
        long num1 = System.currentTimeMillis();
		librarycheck_view = (ViewPager) findViewById(R.id.librarycheck_view);
		librarycheck_ll = (LinearLayout) findViewById(R.id.librarycheck_ll);
        usercomments_check_show = (ImageView) findViewById(R.id.usercomments_check_show);
		onePageStoryService = new SaveOnePageStoryService(
				getApplicationContext());
		saveOneBookStoryService = new SaveOneBookStoryService(
				getApplicationContext());
		otherStoryPageService = new OtherStoryPageService(getApplicationContext());
		saveTextService = new SaveTextService(getApplicationContext());
		userService = new UserService(getApplicationContext());
		notationBrushService = new NotationBrushService(getApplicationContext());
		saveBackGroundService = new SaveBackGroundService(getApplicationContext());
		otherStoryCommentsService = new OtherStoryCommentsService(
				getApplicationContext());
		recordManager = new RecordManager (this, getApplicationContext());
		listViews = new ArrayList<View>();
		inflater = getLayoutInflater();
		oneBookId = getIntent().getStringExtra("oneBookId");
		studentId = getIntent().getStringExtra("studentId");
		intoName = getIntent().getStringExtra("intoName");
		groupId = getIntent().getStringExtra("groupId");
        isShowComment = getIntent().getStringExtra("isShowComment");


		// Logged-in user, whose userId decides in the friend modes whether the comment toggle is
		// shown.
		user = userService.getLoginUser();
		
		// Stub, empty-URI and failed loads all show ic_lookbook; RGB_565 uses 2 bytes per pixel
		// instead of the 4 of ARGB_8888, and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.ic_lookbook)
        .showImageForEmptyUri(R.drawable.ic_lookbook)
        .showImageOnFail(R.drawable.ic_lookbook)
        .resetViewBeforeLoading(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
		// Any stored comment for this work keeps isExistComment true; an empty list turns it
		// false.
		List<OtherStoryComments> list = otherStoryCommentsService.getAllOtherStoryCommentsByWorkId(oneBookId);
		if(list.size()==0){
            isExistComment = false;
		}


		// Own-book mode: pages come from the local story tables and the adapter is told to show
		// comments.
		if("checkMyself".equals(intoName)){//查看作品（自己的）

			LibraryCheckAdapter.isShows = true;
			LibraryCheckAdapter.isHidden = false;
			List<SaveOnePageStory> onePageStories = onePageStoryService
					.getSaveOnePageStoryByBookId(oneBookId);
			List<NotationBrush> notationBrushs = notationBrushService.getAllNotationBrush(oneBookId);
			try {
				saveOneBookStory = saveOneBookStoryService
						.getSaveOneBookStoryId(oneBookId);
				// Same query as onePageStories; this copy, with the book, texts and backgrounds,
				// is what UploadStoryBookOpen later sends.
				saveOnePageStorys = onePageStoryService
						.getSaveOnePageStoryByBookId(oneBookId);
				saveTexts = saveTextService.getAllSaveText(oneBookId);
				saveBackGrounds = saveBackGroundService
						.getSaveBackGroundByBookId(oneBookId);
				// Adds one blank entry per page to each upload path list so they line up with the
				// pages.
				for (int i = 0; i < onePageStories.size(); i++) {
					brushPath.add("");
					textPath.add("");
					backgroundPath.add("");
					figurePath.add("");
					figurePaths.add(figurePath);
				}
				OSSConfig.userId = this.user.userId;

				libraryCheckList = new ArrayList<SaveText>();
				for (int i = 0; i < onePageStories.size(); i++) {

					listViews.add(inflater.inflate(R.layout.librarycheck_view, null));
					SaveOnePageStory onePageStory = onePageStories.get(i);
					// Each page's SaveText is looked up by the page's textId, then its background
					// is swapped for the page's screenshots2 image.
					SaveText saveText = saveTextService.getSaveTextById(onePageStory.textId);
					saveText.backimg = onePageStory.screenshots2;
					saveText.isNotation = "1";
					// Brushes are matched to pages by position: with 3 pages and 2 brushes, pages
					// 0 and 1 get a brush path if it is not null and page 2 gets null.
					if(notationBrushs.size()!=0&&i<notationBrushs.size()&&notationBrushs.get(i).brushPath!=null){
						saveText.notationPath = notationBrushs.get(i).brushPath;
					}else{
						saveText.notationPath = null;
					}
					libraryCheckList.add(saveText);
					// PointView 進行實現
					ImageView imageView = new ImageView(LibraryCheckActivity.this);
					imageView.setBackgroundResource(R.drawable.dot_background);
					// Dots are 10 by 10 pixels; the margins are set on the same params object
					// after it is attached, and they take effect when the view is laid out.
					LinearLayout.LayoutParams PARA = new LinearLayout.LayoutParams(10, 10);
					imageView.setLayoutParams(PARA);
					PARA.leftMargin = 5;
					PARA.rightMargin = 5;
					PARA.topMargin = 15;
					PARA.bottomMargin = 15;
					librarycheck_ll.addView(imageView);

				}

			} catch (Exception e) {
				CrashTyCatch.sendCrashToWeb(getApplicationContext(),e);
				e.printStackTrace();
			}

			// With no pages one dot is still added so the row is not empty, but initPoint then
			// builds a zero-length points array, so no code here ever enables that dot.
			if(onePageStories.size()==0){
				// PointView 進行實現
				ImageView imageView = new ImageView(LibraryCheckActivity.this);
				imageView.setBackgroundResource(R.drawable.dot_background);
				LinearLayout.LayoutParams PARA = new LinearLayout.LayoutParams(10, 10);
				imageView.setLayoutParams(PARA);
				PARA.leftMargin = 5;
				PARA.rightMargin = 5;
				PARA.topMargin = 15;
				PARA.bottomMargin = 15;
				librarycheck_ll.addView(imageView);
			}

		}else if("checkFriend".equals(intoName)){//查看分享（朋友的）


			// Only the owner of the shared work sees the comment toggle and comments; other
			// viewers get them hidden.
			if(studentId.equals(user.userId)){
				LibraryCheckAdapter.isShows = true;
				LibraryCheckAdapter.isHidden = false;
                usercomments_check_show.setVisibility(View.VISIBLE);
			}else{
				LibraryCheckAdapter.isShows = false;
				LibraryCheckAdapter.isHidden = true;
                usercomments_check_show.setVisibility(View.GONE);
			}

			// Each mode passes its own second and third arguments: "0" with "-1" here, "1" with
			// groupId for groups, "3" for other works and "2" for classics.
			List<OtherStoryPage> otherStoryPages = otherStoryPageService.getAllOtherStoryPageByWorkId(oneBookId, "0", "-1");
			List<NotationBrush> notationBrushs = notationBrushService.getAllNotationBrush(oneBookId);
			recordPath = new ArrayList<String>();
			try {
				libraryCheckList = new ArrayList<SaveText>();
				for (int i = 0; i < otherStoryPages.size(); i++) {

					listViews.add(inflater.inflate(R.layout.librarycheck_view, null));
					OtherStoryPage otherStoryPage = otherStoryPages.get(i);
					// Shared pages carry their own caption, font, colour and local audio, so a
					// fresh SaveText is filled from the page instead of being read by id.
					SaveText saveText = new SaveText();
					saveText.backimg = otherStoryPage.localPath;
					saveText.caption = otherStoryPage.desc;
					saveText.recordPath = otherStoryPage.localAudio;
					saveText.captionFontStyle = otherStoryPage.word_type;
					saveText.captionFontSizeIndex = otherStoryPage.word_size;
					saveText.captionFontColorTag = otherStoryPage.word_color;
					saveText.captionBackgroundColorTag = otherStoryPage.background_color;
					saveText.isNotation = "0";
					// Brush paths are matched by position; pages beyond the brush list get null.
					if(i<notationBrushs.size()){
						saveText.notationPath = notationBrushs.get(i).brushPath;
					}else{
						saveText.notationPath = null;
					}
					libraryCheckList.add(saveText);
					// PointView 進行實現
					ImageView imageView = new ImageView(LibraryCheckActivity.this);
					imageView.setBackgroundResource(R.drawable.dot_background);
					LinearLayout.LayoutParams PARA = new LinearLayout.LayoutParams(10, 10);
					imageView.setLayoutParams(PARA);
					PARA.leftMargin = 5;
					PARA.rightMargin = 5;
					PARA.topMargin = 15;
					PARA.bottomMargin = 15;
					librarycheck_ll.addView(imageView);

				}
				if(otherStoryPages.size()==0){
					// PointView 進行實現
					ImageView imageView = new ImageView(LibraryCheckActivity.this);
					imageView.setBackgroundResource(R.drawable.dot_background);
					LinearLayout.LayoutParams PARA = new LinearLayout.LayoutParams(10, 10);
					imageView.setLayoutParams(PARA);
					PARA.leftMargin = 5;
					PARA.rightMargin = 5;
					PARA.topMargin = 15;
					PARA.bottomMargin = 15;
					librarycheck_ll.addView(imageView);
				}
			} catch (Exception e) {
				CrashTyCatch.sendCrashToWeb(getApplicationContext(),e);
				e.printStackTrace();
			}
		}else if("checkGroupFriend".equals(intoName)){//查看分享（群组朋友的）

			if(studentId.equals(user.userId)){
				LibraryCheckAdapter.isHidden = false;
				LibraryCheckAdapter.isShows =true;
                usercomments_check_show.setVisibility(View.VISIBLE);
			}else{
				LibraryCheckAdapter.isShows = false;
				LibraryCheckAdapter.isHidden = true;
                usercomments_check_show.setVisibility(View.GONE);
			}

			List<OtherStoryPage> otherStoryPages = otherStoryPageService.getAllOtherStoryPageByWorkId(oneBookId, "1", groupId);
			List<NotationBrush> notationBrushs = notationBrushService.getAllNotationBrush(oneBookId);
			// The group mode matches the friend mode except for the query arguments and isNotation
			// "1".
			recordPath = new ArrayList<String>();
			try {
				libraryCheckList = new ArrayList<SaveText>();
				for (int i = 0; i < otherStoryPages.size(); i++) {

					listViews.add(inflater.inflate(R.layout.librarycheck_view, null));
					OtherStoryPage otherStoryPage = otherStoryPages.get(i);
					SaveText saveText = new SaveText();
					saveText.backimg = otherStoryPage.localPath;
					saveText.caption = otherStoryPage.desc;
					saveText.recordPath = otherStoryPage.localAudio;
					saveText.captionFontStyle = otherStoryPage.word_type;
					saveText.captionFontSizeIndex = otherStoryPage.word_size;
					saveText.captionFontColorTag = otherStoryPage.word_color;
					saveText.captionBackgroundColorTag = otherStoryPage.background_color;
					saveText.isNotation = "1";
					if(i<notationBrushs.size()){
						saveText.notationPath = notationBrushs.get(i).brushPath;
					}else{
						saveText.notationPath = null;
					}
					libraryCheckList.add(saveText);
					// PointView 進行實現
					ImageView imageView = new ImageView(LibraryCheckActivity.this);
					imageView.setBackgroundResource(R.drawable.dot_background);
					LinearLayout.LayoutParams PARA = new LinearLayout.LayoutParams(10, 10);
					imageView.setLayoutParams(PARA);
					PARA.leftMargin = 5;
					PARA.rightMargin = 5;
					PARA.topMargin = 15;
					PARA.bottomMargin = 15;
					librarycheck_ll.addView(imageView);

				}
				if(otherStoryPages.size()==0){
					// PointView 進行實現
					ImageView imageView = new ImageView(LibraryCheckActivity.this);
					imageView.setBackgroundResource(R.drawable.dot_background);
					LinearLayout.LayoutParams PARA = new LinearLayout.LayoutParams(10, 10);
					imageView.setLayoutParams(PARA);
					PARA.leftMargin = 5;
					PARA.rightMargin = 5;
					PARA.topMargin = 15;
					PARA.bottomMargin = 15;
					librarycheck_ll.addView(imageView);
				}
			} catch (Exception e) {
				CrashTyCatch.sendCrashToWeb(getApplicationContext(),e);
				e.printStackTrace();
			}
		}else if("checkOther".equals(intoName)){//查看分享（其他的）
			// Other-user works: comments are hidden and no brushes are loaded, so notationPath
			// keeps the SaveText default.
			LibraryCheckAdapter.isHidden = true;
			LibraryCheckAdapter.isShows = false;
            usercomments_check_show.setVisibility(View.GONE);
			List<OtherStoryPage> otherStoryPages = otherStoryPageService.getAllOtherStoryPageByWorkId(oneBookId, "3", "-1");
			recordPath = new ArrayList<String>();
			try {
				libraryCheckList = new ArrayList<SaveText>();
				for (int i = 0; i < otherStoryPages.size(); i++) {
					listViews.add(inflater.inflate(R.layout.librarycheck_view, null));
					OtherStoryPage otherStoryPage = otherStoryPages.get(i);
					SaveText saveText = new SaveText();
					saveText.backimg = otherStoryPage.localPath;
					saveText.caption = otherStoryPage.desc;
					saveText.recordPath = otherStoryPage.localAudio;
					saveText.captionFontStyle = otherStoryPage.word_type;
					saveText.captionFontSizeIndex = otherStoryPage.word_size;
					saveText.captionFontColorTag = otherStoryPage.word_color;
					saveText.captionBackgroundColorTag = otherStoryPage.background_color;
					saveText.isNotation = "0";
					libraryCheckList.add(saveText);
					// PointView 進行實現
					ImageView imageView = new ImageView(LibraryCheckActivity.this);
					imageView.setBackgroundResource(R.drawable.dot_background);
					LinearLayout.LayoutParams PARA = new LinearLayout.LayoutParams(10, 10);
					imageView.setLayoutParams(PARA);
					PARA.leftMargin = 5;
					PARA.rightMargin = 5;
					PARA.topMargin = 15;
					PARA.bottomMargin = 15;
					librarycheck_ll.addView(imageView);

				}
				if(otherStoryPages.size()==0){
					// PointView 進行實現
					ImageView imageView = new ImageView(LibraryCheckActivity.this);
					imageView.setBackgroundResource(R.drawable.dot_background);
					LinearLayout.LayoutParams PARA = new LinearLayout.LayoutParams(10, 10);
					imageView.setLayoutParams(PARA);
					PARA.leftMargin = 5;
					PARA.rightMargin = 5;
					PARA.topMargin = 15;
					PARA.bottomMargin = 15;
					librarycheck_ll.addView(imageView);
				}
			} catch (Exception e) {
				CrashTyCatch.sendCrashToWeb(getApplicationContext(),e);
				e.printStackTrace();
			}
		}else if("checkClassics".equals(intoName)){//查看经典故事
			// Classic stories are read with the same page mapping as other users' works.
			LibraryCheckAdapter.isHidden = true;
			LibraryCheckAdapter.isShows = false;
            usercomments_check_show.setVisibility(View.GONE);
			List<OtherStoryPage> otherStoryPages = otherStoryPageService.getAllOtherStoryPageByWorkId(oneBookId, "2", "-1");
			recordPath = new ArrayList<String>();
			try {
				libraryCheckList = new ArrayList<SaveText>();
				for (int i = 0; i < otherStoryPages.size(); i++) {
					listViews.add(inflater.inflate(R.layout.librarycheck_view, null));
					OtherStoryPage otherStoryPage = otherStoryPages.get(i);
					SaveText saveText = new SaveText();
					saveText.backimg = otherStoryPage.localPath;
					saveText.caption = otherStoryPage.desc;
					saveText.recordPath = otherStoryPage.localAudio;
					saveText.captionFontStyle = otherStoryPage.word_type;
					saveText.captionFontSizeIndex = otherStoryPage.word_size;
					saveText.captionFontColorTag = otherStoryPage.word_color;
					saveText.captionBackgroundColorTag = otherStoryPage.background_color;
					saveText.isNotation = "0";
					libraryCheckList.add(saveText);
					// PointView 進行實現
					ImageView imageView = new ImageView(LibraryCheckActivity.this);
					imageView.setBackgroundResource(R.drawable.dot_background);
					LinearLayout.LayoutParams PARA = new LinearLayout.LayoutParams(10, 10);
					imageView.setLayoutParams(PARA);
					PARA.leftMargin = 5;
					PARA.rightMargin = 5;
					PARA.topMargin = 15;
					PARA.bottomMargin = 15;
					librarycheck_ll.addView(imageView);

				}
				if(otherStoryPages.size()==0){
					// PointView 進行實現
					ImageView imageView = new ImageView(LibraryCheckActivity.this);
					imageView.setBackgroundResource(R.drawable.dot_background);
					LinearLayout.LayoutParams PARA = new LinearLayout.LayoutParams(10, 10);
					imageView.setLayoutParams(PARA);
					PARA.leftMargin = 5;
					PARA.rightMargin = 5;
					PARA.topMargin = 15;
					PARA.bottomMargin = 15;
					librarycheck_ll.addView(imageView);
				}
			} catch (Exception e) {
				CrashTyCatch.sendCrashToWeb(getApplicationContext(),e);
				e.printStackTrace();
			}
		}
		// If intoName matched none of the five modes, both lists stay empty and the pager shows no
		// pages and no dots.
		long num2 = System.currentTimeMillis();
		
		Log.e("libraryChecks", "num2:"+(num2 - num1));

		// 預先保留左右各3頁，避免快速滑動時頁面沒有顯示
		librarycheck_view.setOffscreenPageLimit(3);
		// The adapter receives the view list and the page list built above; both must be complete
		// before this point.
		libraryCheckAdapter = new LibraryCheckAdapter(LibraryCheckActivity.this, LibraryCheckActivity.this,
				listViews,libraryCheckList,intoName);
		librarycheck_view.setAdapter(libraryCheckAdapter);
		// mpo is static and would otherwise keep the page index from an earlier instance of this
		// screen.
		LibraryCheckAdapter.mpo = 0;
		librarycheck_view.setCurrentItem(0);
		
		// Swipes and auto-play turns both pass through here, so the dot, the adapter's page index
		// and the auto-play position stay on the shown page.
		librarycheck_view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				System.out.println(position);
				LibraryCheckAdapter.mpo = position;
				setCurDot(position);
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				System.out.println(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				System.out.println(state);
			}
		});

		
		// Must run after every dot is added, because it reads the dots back from librarycheck_ll
		// by child index.
		initPoint();

		
		long num3 = System.currentTimeMillis();
		Log.e("libraryChecks", "num3:"+(num3 - num2));
	}

	/**
	 * Starts auto-play from position by playing that page's recording and clearing quitPage; a
	 * polling thread is created only when none is running, and a touch listener makes any press or
	 * drag stop auto-play while returning false, so the pager still handles the swipe.
	 */
	public void AutoPlayFunction (int position) {
		// A recording that ended while auto-play was stopped must not turn this page at once.
		playAudioStop = false;
		playAudio(position);
		currentPage = position;
		quitPage = false;
		if(startThreadPage==null){
			startThreadPage = new StartThreadPage();
			startThreadPage.start();
		}
		librarycheck_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// 当屏幕检测到第一个触点按下之后就会触发到这个事件。
						quitPage = true;
						break;

					case MotionEvent.ACTION_MOVE:

						quitPage = true;
						break;
				}

				return false;
			}

		});

	}
	// 播放下一页
	private void playNextPage () {
			// Runs on the polling thread; it advances currentPage and posts message 1, so the page
			// change and the next playback happen on the main thread. Clearing playAudioStop makes
			// the next page's recording finish before another turn. On page 2 with its recording
			// done, currentPage becomes 3 and the handler shows and plays page 3.
			if (!quitPage) {
				playAudioStop = false;
				currentPage = currentPage+1;
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
	}
	
	/**录音是否已播放完*/
	volatile boolean playAudioStop = false;

	/**
	 * Pages with a null recordPath play nothing; the polling thread then waits 5 seconds for them
	 * instead. position must be a valid index into libraryCheckList.
	 */
	public void playAudio(int position){

		String recordPath = libraryCheckList.get(position).recordPath;
		if(recordPath!=null){// 判斷音頻是否存在
			recordManager.audiofileName=recordPath;
			recordManager.startPlayer (this);
		}
	}

	/**
	 * Marks the current recording as finished, so the polling thread turns the page on its next
	 * check, within about a second.
	 */
	public void stopPlayAudioAnim () {
		playAudioStop = true;
	}

	/** 放置點和點的適配器 */
	private void initPoint() {
		// One dot per page; the first N children of librarycheck_ll are taken, where N is the page
		// count, and each gets its index as tag.
		points = new ImageView[libraryCheckList.size()];
		if(points.length!=0){
			for (int i = 0; i < libraryCheckList.size(); i++) {

				points[i] = (ImageView) librarycheck_ll.getChildAt(i);
				points[i].setEnabled(false);// 都設為灰色
				points[i].setTag(i);// 設置位置tag，方便取出與當前位置對應 小圓點一開始均表示成
									// 灰色

			}
			currentIndex = 0;
			// The first dot is enabled to match the pager, which starts at item 0.
			points[currentIndex].setEnabled(true);// 設置為白色，即選中狀態
		}
	}
	/**
	 * 賦值小圓點
	 */
	public void setCurDot(int positon) {
		// Out-of-range or unchanged positions are ignored. With 4 pages, currentIndex 1 and
		// position 2, dot 2 is enabled, dot 1 is disabled, currentIndex becomes 2 and the playing
		// recording is stopped.
		if (positon < 0 || positon > libraryCheckList.size() - 1
				|| currentIndex == positon) {
			return;
		}

		points[positon].setEnabled(true);// 將點進行選中 白色點
		points[currentIndex].setEnabled(false); //先前的白色點 轉變為 灰色
		currentIndex = positon;
        recordManager.stopPlayer();
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {

		boolean result;
		// Only the first back-key event, with a repeat count of 0, is taken over; everything else
		// goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			CancleFinish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	/*
	 * 返回按钮
	 */
	public void CancleFinish() {
		// An empty intent with RESULT_OK tells the caller that this screen was closed by the back
		// key.
		Intent intent = new Intent();
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Polling loop for auto-play. A page without a recording is turned after a 5 second sleep; a
	 * page with one is checked every second until playAudioStop is set, so a turn can lag a
	 * recording's end by up to a second. The loop ends when quitPage is set or currentPage passes
	 * the last page, and clearing startThreadPage lets a later AutoPlayFunction start a new
	 * thread.
	 */
	private class StartThreadPage extends Thread {
		@Override
		public void run() {
			try {
				while (!quitPage && currentPage< (libraryCheckList.size())) {//判断是否暂停和是否达到了最后一页
					String recordPath = libraryCheckList.get(currentPage).recordPath;
					if (recordPath == null) {//判断页面是否有录音，没有则停顿5秒钟进入下一页
						Thread.sleep(5000);
						// playNextPage does nothing once quitPage is set, and the loop condition
						// then exits.
						playNextPage();
						continue;
					}
					if (playAudioStop) { //判断语音是否播放完
						playNextPage();
					}
					Thread.sleep(1000);
				}
				startThreadPage = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			super.run();
		}
	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * may touch the pager. Message 1 shows and plays currentPage only while it is in range: with 5
	 * pages, a turn from page 4 makes currentPage 5, nothing happens, and the polling loop then
	 * ends.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if ( (currentPage) < libraryCheckList.size()) {
					librarycheck_view.setCurrentItem(currentPage);
					playAudio (currentPage);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onDestroy() {

        // Ends the auto-play loop at its next check; the thread may still be inside a sleep of up
        // to 5 seconds.
        quitPage = true;
		recordManager.stopPlayer();
		if (libraryCheckAdapter != null && libraryCheckAdapter.containers != null) {
			libraryCheckAdapter.containers.removeAllViews();
			libraryCheckAdapter.containers = null;
			libraryCheckAdapter  =  null;
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Upload consent returning "true" shows a progress dialog and starts the upload; a
		// successful login reloads the user; a returned comment draft is kept in commentContext
		// for the next UserCommentsActivity launch.
		if(requestCode ==NOUPLOAD&& resultCode == RESULT_OK ){//获取是否同意上传
			String result = data.getStringExtra("result");
			if ("true".equals(result)) {
				StringUtils.startProgressDialog(getApplicationContext());
				UploadStoryBookOpen();
			}
		}else if(requestCode == USERLOGIN&& resultCode == RESULT_OK ){//获取评论是否登录
			String result = data.getStringExtra("result");
			if ("true".equals(result)) {
				// After a login the comment screen is not opened automatically; startComment has
				// to be called again.
				user = userService.getLoginUser();
			}
		}else if(requestCode == SAVEMYSTORY_USERCOMMENTS&& resultCode == RESULT_OK ){//获取评论内容
			String result = data.getStringExtra("result");
			if ("true".equals(result)) {
				commentContext = data.getStringExtra("commentContexts");
			}
		}
	}

	/**
	 * Request codes matched in onActivityResult; they must stay distinct from each other.
	 */
	public static final int NOUPLOAD = 4128;
	public static final int USERLOGIN = 4133;
	public static final int SAVEMYSTORY_USERCOMMENTS = 4134;

	/**
	 * Hands the upload the book data that only the checkMyself branch loads, and in other modes
	 * those fields stay null or empty. ossUploadCover is called last, after every field is set.
	 */
	private void UploadStoryBookOpen(){
		uploadStoryBook = new UploadStoryBook(LibraryCheckActivity.this,getApplicationContext(),oneBookId);
		uploadStoryBook.USERLOGIN = LibraryCheckActivity.USERLOGIN;
		uploadStoryBook.saveOneBookStory = saveOneBookStory;
		uploadStoryBook.saveOnePageStorys = saveOnePageStorys;
		uploadStoryBook.saveTexts = saveTexts;
		uploadStoryBook.saveBackGrounds = saveBackGrounds;
		uploadStoryBook.intoName = "libraryActivity";
		uploadStoryBook.brushPath = brushPath;
		uploadStoryBook.textPath = textPath;
		uploadStoryBook.backgroundPath = backgroundPath;
		uploadStoryBook.figurePath = figurePath;
		uploadStoryBook.figurePaths = figurePaths;
        uploadStoryBook.ossUploadCover();
	}

	/**
	 * Stops auto-play first, then sends a user with a null or empty userId to the login screen,
	 * which reports back under USERLOGIN.
	 */
	public void startComment(){
        quitPage = true;
		if(user.userId==null || "".equals(user.userId)){
			Intent intent  = new Intent(LibraryCheckActivity.this,UserLoginActivity.class);
			intent.putExtra("intopage", "otherPage");
			startActivityForResult(intent,USERLOGIN);
		}else{
				startCommentOK();
		}
	}

	/**
	 * Re-reads the book record on each call and also replaces saveOneBookStory, which the upload
	 * uses. It returns true when isUpload or isDownLoad equals "1".
	 */
	public boolean IsUpload () {
		boolean isUpload = false;
		saveOneBookStory = saveOneBookStoryService
				.getSaveOneBookStoryId(oneBookId);
		if("1".equals(saveOneBookStory.isUpload)||"1".equals(saveOneBookStory.isDownLoad)){
			isUpload = true;
		}
		return isUpload;
	}

	/**
	 * Passes the last returned draft along, so the comment screen receives it again.
	 */
	public void startCommentOK () {
		Intent intent = new Intent(LibraryCheckActivity.this,
				UserCommentsActivity.class);
		intent.putExtra("oneBookId", oneBookId);
		intent.putExtra("commentContext", commentContext);
		startActivityForResult(intent, SAVEMYSTORY_USERCOMMENTS);
	}

	ImageView imageViews;

	/**
	 * Same lookup as playAudio, but a page without a recording shows a "playback failed" toast
	 * instead of doing nothing.
	 */
	public void startPlay(int position){

		String recordPath = libraryCheckList.get(position).recordPath;
		if(recordPath!=null){
			recordManager.audiofileName=recordPath;
			recordManager.startPlayer(this);
		}else{
			Toast.makeText(getApplicationContext(), "播放失败！",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Takes a View as an XML onClick handler must, and only toggles comment visibility.
	 */
	public void UserCommentsCheckClick (View view) {
		ShowOrHidden ();
	}

	/**
	 * Flips this activity's isShows, mirrors the new value into the adapter's static flag, swaps
	 * the eye icon and redraws the pages. Both ternaries simply invert the flag: a first tap, from
	 * true, shows the closed eye and hides comments.
	 */
	private void ShowOrHidden () {
		if(isShows){
			usercomments_check_show.setBackgroundResource(R.drawable.bg_readbook_start_closeeye);
			isShows = isShows?false:true;
			LibraryCheckAdapter.isShows = false;
		}else{
			usercomments_check_show.setBackgroundResource(R.drawable.bg_readbook_start_openeeye);
			isShows = !isShows?true:false;
			LibraryCheckAdapter.isShows = true;
		}
		libraryCheckAdapter.refreshAdapter();
	}

    /**
     * Starts true, whatever value initData gave LibraryCheckAdapter.isShows, so the first tap
     * always hides comments.
     */
    boolean isShows = true;
	/**
	 * Keeps the given ImageView in imageViews.
	 */
	public void getImageView(ImageView imageView){
		imageViews = imageView;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the shown page index under STATE_POSITION. super keeps the views' state, with which
        // the pager comes back to that page after a rotation.
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, librarycheck_view.getCurrentItem());
    }

}
