/*
 * Shows one saved story book page by page in a PageWidget, with a row of dot indicators that marks
 * the current page. initData reads the book id and the entry mode ("intoName") from the Intent and
 * loads the pages from one of several local services. It turns each page into a SaveText item and
 * adds one dot per page to librarycheck_ll, then initPoint links those dots and the item list is
 * handed to a LibraryCheckAdapter2 built with this activity. Afterwards the public methods switch
 * the active dot, play a page's recording, open the login or comment screens and flip the
 * show/hide state. That state is shared through static fields on LibraryCheckAdapter2.
 * onActivityResult takes the results of the screens opened with the request codes below.
 */
package com.dorvoria.longlongago.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.adapter.LibraryCheckAdapter;
import com.dorvoria.longlongago.adapter.LibraryCheckAdapter2;
import com.dorvoria.longlongago.constant.OSSConfig;
import com.dorvoria.longlongago.domain.SaveAndShareWork;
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
import com.dorvoria.longlongago.server.OtherStoryBookService;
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
import com.dorvoria.longlongago.widget.PageWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品库查看（新）
 */
@SuppressLint("NewApi")
public class LibraryCheckActivity2 extends MyActivity {
	/**
	 * Page-turning view; initData gives it the adapter, and UserCommentsCheckClick asks the
	 * adapter to refresh it.
	 */
	private PageWidget librarycheck_view;
	
	//请求码
	public static final int NOUPLOAD = 4128;
	/**
	 * Request code for UserLoginActivity. When that screen returns RESULT_OK with result "true",
	 * onActivityResult reloads user. UploadStoryBookOpen also copies this value into
	 * UploadStoryBook.USERLOGIN.
	 */
	public static final int USERLOGIN = 4133;
	public static final int SAVEMYSTORY_SAVEANDSHARE_DATA = 4129; // 数据保存
	public static final int SAVEMYSTORY_UPLOADPHOTO_COVER = 4130; // OSS照片上传，封面使用
	public static final int SAVEMYSTORY_UPLOADPHOTO_PAGE = 4131; // OSS照片上传，内容页使用
	public static final int SAVEMYSTORY_UPLOADPHOTO_VOICE = 4132;
	/**
	 * Request code for UserCommentsActivity. The returned "commentContexts" text is kept in
	 * commentContext and sent again on the next startCommentOK.
	 */
	public static final int SAVEMYSTORY_USERCOMMENTS = 4134;
	/**
	 * Holds the dot indicators. initPoint reads child i as the dot for page i, so dots must be
	 * added in page order.
	 */
	private LinearLayout librarycheck_ll;
	/**
	 * Toggle icon whose background ShowOrHidden switches between the closed-eye and open-eye
	 * drawables. It is hidden for works the viewer does not own.
	 */
	private ImageView usercomments_check_show;

	
	// 图片库导读
	private List<View> listViews;
	
	/**
	 * One entry per page, filled by initPoint. Only the dot at currentIndex is enabled.
	 */
	ImageView[] points; // 小圆点图片的集合 
	
	/**
	 * Plays page recordings. It is stopped whenever the page changes and when the activity is
	 * destroyed.
	 */
	RecordManager recordManager;
	
	//录音路径
	List<String> recordPath;
	
	//由适配器传入、随显示状态切换的控件
    ImageView imageViews ;
	
	// 定义数据
	private SaveOneBookStoryService saveOneBookStoryService;
	private SaveBackGroundService saveBackGroundService;
	// 字体service
	private SaveTextService saveTextService;
	// 保存作品库导读service
	private SaveOnePageStoryService onePageStoryService;

	// 笔迹service
	NotationBrushService notationBrushService;
	
	// 故事备份服务层
	private OtherStoryBookService otherStoryBookService;   //库表上传
	private OtherStoryPageService otherStoryPageService;  //用户页上传
	
	// 定义用户注册登陆service
	UserService userService;
	/**
	 * Logged-in user from UserService. checkMyself and the two friend branches read userId from
	 * it, and it is reloaded after a successful login result.
	 */
	User user;
	
	// 第一封面图片
	SaveOneBookStory saveOneBookStory;
	List<SaveAndShareWork> saveAndShareWorks = new ArrayList<SaveAndShareWork>();
	/**
	 * saveOnePageStorys and saveBackGrounds, plus saveTexts and saveOneBookStory, are filled only
	 * in the checkMyself branch and passed on by UploadStoryBookOpen. In other branches saveTexts
	 * stays an empty list and the others stay null.
	 */
	List<SaveOnePageStory> saveOnePageStorys;
	List<SaveText> saveTexts = new ArrayList<SaveText>();
	List<SaveBackGround> saveBackGrounds;

	int PAGENUM = 0;
	int VOICENUM = 0;

	String bPath = "/sdcard/mm.jpg";
	
	//作品库查看
	List<SaveText> libraryCheckList=new ArrayList<SaveText>();
	
	//先设置一个图片地址
	List<String> brushPath =new ArrayList<String>();
	/**
	 * Together with brushPath, these get one empty string per page in checkMyself, so their sizes
	 * match the page count there. In every other branch they stay empty.
	 */
	List<String> textPath =new ArrayList<String>();
	List<String> backgroundPath =new ArrayList<String>();
	/**
	 * Every element added to this list is the same figurePath list object, so all entries show the
	 * same contents.
	 */
	List<List<String>> figurePaths =new ArrayList<List<String>>();
	List<String> figurePath =new ArrayList<String>();
	
    /**
     * Created at the end of initData. onDestroy clears its conViews reference.
     */
    LibraryCheckAdapter2 libraryCheckAdapter;
    
    // 评论内容
    String commentContext="";
    
    /**
     * Index of the enabled dot. initPoint resets it to 0, and setCurDot compares against it so
     * re-selecting the same page does nothing.
     */
    public int currentIndex = 0;  //圆点默认
    
    //恢复屏幕示例
    boolean isShowVoiceBack=false;
    boolean isShowTextBack=false;
    
    //上传作品服务
    UploadStoryBook uploadStoryBook;
    
    //listService
    OtherStoryCommentsService otherStoryCommentsService;
    
    /**
     * Raw "isShowComment" intent extra; it is null when the caller did not supply it.
     */
    public String isShowComment;
    
    /**
     * Starts true and is set to false in initData when no stored comments exist for oneBookId.
     */
    public boolean isExistComment=true;
    
    //邀请好友点赞服务器
    ShareInterfaceService shareInterfaceService;
    
    // 判断作品是哪个页面过来的
	private String oneBookId;
	/**
	 * studentId is compared with user.userId in the friend branches. intoName picks the loading
	 * branch and is also passed to the adapter. groupId is used only in the checkGroupFriend
	 * query.
	 */
	private String studentId;
	private String intoName;
	private String groupId;
	
	/**
	 * Local copy of the show/hide state. It always starts true, even in branches that set
	 * LibraryCheckAdapter2.isShows to false. So the first ShowOrHidden call always closes: for
	 * checkOther the static stays false, imageViews is hidden and the icon turns to the closed
	 * eye.
	 */
	boolean isShows=true;
	
    // 用于与线程交互
    Handler myHandler = new Handler(){
		// The no-argument Handler binds to the looper of the thread that constructs the activity,
		// so ShowOrHidden runs there and may touch views.
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0, sent by SignThread, is handled; other codes are ignored.
			switch (msg.what) {
			case 0: {
				ShowOrHidden();
				break;
			}
			default:
				break;
			}
		}
    	
    	
    };
	
    /**
     * The layout must be set before initData, because initData looks up its views with
     * findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.librarycheck2);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
    	// Views are looked up first, then the services are created, then the intent extras are
    	// read. The page lists depend on the services and on oneBookId.
    	librarycheck_view = (PageWidget)findViewById(R.id.librarycheck_view);
    	librarycheck_ll=(LinearLayout)findViewById(R.id.librarycheck_ll);
    	usercomments_check_show=(ImageView)findViewById(R.id.usercomments_check_show);   
    	
    	onePageStoryService = new SaveOnePageStoryService(getApplicationContext());
    	saveOneBookStoryService = new SaveOneBookStoryService(getApplicationContext());
    	//故事备份库表
		otherStoryBookService = new OtherStoryBookService(getApplicationContext());
		otherStoryPageService = new OtherStoryPageService(getApplicationContext());
		
    	saveTextService=new SaveTextService(getApplicationContext());
    	//注册登陆服务
    	userService = new UserService(getApplicationContext());
    	notationBrushService = new NotationBrushService(getApplicationContext());
    	saveBackGroundService = new SaveBackGroundService(getApplicationContext());
    	//评论service
    	otherStoryCommentsService=new OtherStoryCommentsService(getApplicationContext());
    	recordManager = new RecordManager(getApplicationContext());
    	listViews = new ArrayList<View>();
    	//数据
    	oneBookId=getIntent().getStringExtra("oneBookId");
    	studentId=getIntent().getStringExtra("studentId");
    	intoName=getIntent().getStringExtra("intoName");
    	groupId=getIntent().getStringExtra("groupId");
    	isShowComment=getIntent().getStringExtra("isShowComment");
    	// Later branches read user.userId, so the order matters: this must run before the branch
    	// on intoName.
    	user=userService.getLoginUser();
    	//如果没有评论的文章，进入后可以点击评论
    	//是否存在评论  
    	List<OtherStoryComments> otherStoryCommentss=otherStoryCommentsService.getAllOtherStoryCommentsByWorkId(oneBookId);
    	// An empty result means the work has no comments yet.
    	if(otherStoryCommentss.size()==0){
    		isExistComment=false;
    	}
    	// Picks the data source from intoName. If intoName is null or matches none of the five
    	// values, no branch runs. The adapter then still gets an empty libraryCheckList, and no
    	// dots are added.
    	if ("checkMyself".equals(intoName)) {
    		// These static flags on LibraryCheckAdapter2 are shared across instances. Every branch
    		// sets them before LibraryCheckAdapter2 is created below.
    		LibraryCheckAdapter2.isShows=true;
    		LibraryCheckAdapter2.isHidden=false;
    		// The same page query runs again at the next call into saveOnePageStorys. The loops
    		// below iterate over this copy.
    		List<SaveOnePageStory> onePageStories=onePageStoryService.getSaveOnePageStoryByBookId(oneBookId);
			//笔迹 
    		List<NotationBrush> notationBrushs=notationBrushService.getAllNotationBrush(oneBookId);
    		// Any exception thrown inside is sent through CrashTyCatch and printed. Items and dots
    		// added before the failure remain, so lists and dots keep equal lengths.
    		try {
    			saveOneBookStory = saveOneBookStoryService.getSaveOneBookStoryId(oneBookId);
    			saveOnePageStorys = onePageStoryService.getSaveOnePageStoryByBookId(oneBookId);
    			saveTexts = saveTextService.getAllSaveText(oneBookId);
    			saveBackGrounds = saveBackGroundService.getSaveBackGroundByBookId(oneBookId);
				// Pads each path list with one "" per page. For example, 3 pages give brushPath of
				// size 3, and figurePaths holds 3 references to figurePath, which itself has 3
				// entries.
				for (int i = 0; i < onePageStories.size(); i++) {
					brushPath.add("");
					textPath.add("");
					backgroundPath.add("");
					figurePath.add("");
					figurePaths.add(figurePath);
				}
				// Writes the logged-in user's id into the static OSSConfig.userId, where any code
				// that reads OSSConfig sees it.
				OSSConfig.userId = user.userId;
				libraryCheckList=new ArrayList<SaveText>();
				// For each page, its SaveText record is loaded by textId. The page screenshot goes
				// into backimg, and the item is marked "1" and added.
				for (int i = 0; i < onePageStories.size(); i++) {
					SaveOnePageStory saveOnePageStory=onePageStories.get(i);
					//通过id，获取文本内容
					SaveText savetext=saveTextService.getSaveTextById(saveOnePageStory.textId);
					//获取页
					savetext.backimg=saveOnePageStory.screenshots2;
					//我自己的作品库数据
					//笔迹为本地标记
					savetext.isNotation="1";
					//显示是否有笔迹
					if(notationBrushs.size()!=0&&i<notationBrushs.size()
							&&notationBrushs.get(i).brushPath!=null){
						// Brushes are matched to pages by position, not by id. For example, with 3
						// pages and 2 brushes, pages 0 and 1 get brush paths and page 2 gets null.
						savetext.notationPath=notationBrushs.get(i).brushPath;
					}else{
						savetext.notationPath=null;
					}
					// An item and its dot are added in the same iteration, which keeps item i
					// paired with dot i.
					libraryCheckList.add(savetext);
					//创建imageview对象
					ImageView imageView = new ImageView(this);
					//设置小圆点图片资源
					imageView.setBackgroundResource(R.drawable.dot_background);
					//Layout布局参数
					LinearLayout.LayoutParams params =
							new LinearLayout.LayoutParams(10, 10);
					//imageView设置参数
					imageView.setLayoutParams(params);
					//设置小圆点之间的间距
					params.leftMargin = 5;
					// LayoutParams sizes are in pixels, so each dot takes 10+5+5 = 20 px of width
					// and 10+15+15 = 40 px of height. The margins are set after setLayoutParams on
					// the same params object, so they still apply.
					params.rightMargin = 5;
					params.topMargin = 15;
					params.bottomMargin = 15;
					//添加到容器
					librarycheck_ll.addView(imageView);
				}
				
				
    		} catch (Exception e) {
    			// Failures are reported and printed. The activity then goes on to build the
    			// adapter with whatever was loaded.
    			CrashTyCatch.sendCrashToWeb(getApplicationContext(), e);
    			e.printStackTrace();
    		}
			// An empty book still shows one dot. initPoint sizes points from libraryCheckList (0
			// here), so this dot is never enabled or tagged.
			if(onePageStories.size()==0){
				ImageView imageView = new ImageView(this);
				//设置小圆点图片资源
				imageView.setBackgroundResource(R.drawable.dot_background);
				//Layout布局参数
				LinearLayout.LayoutParams params =
						new LinearLayout.LayoutParams(10, 10);
				//imageView设置参数
				imageView.setLayoutParams(params);
				//设置小圆点之间的间距
				params.leftMargin = 5;
				params.rightMargin = 5;
				params.topMargin = 15;
				params.bottomMargin = 15;
				//添加到容器
				librarycheck_ll.addView(imageView);
			}
	} else if ("checkFriend".equals(intoName)) {
				//如果通过分享朋友 进入页面
				if(studentId.equals(user.userId)){
					// The owner of a shared work sees the toggle icon, and the adapter flags are
					// set to shown. Anyone else gets the hidden flags and no icon.
					LibraryCheckAdapter2.isShows=true;
		    		LibraryCheckAdapter2.isHidden=false;
			    	//显示用户点赞
		    		usercomments_check_show.setVisibility(View.VISIBLE);
		    	}else{
		    		LibraryCheckAdapter2.isShows=false;
		    		LibraryCheckAdapter2.isHidden=true;
		    		//隐藏用户点赞
		    		usercomments_check_show.setVisibility(View.GONE);
		    	}
				// Pages come from the shared-work table, queried with "0" and "-1". The group
				// branch passes "1" and groupId, checkOther passes "3" and checkClassics passes
				// "2".
				List<OtherStoryPage> otherStoryPages = otherStoryPageService.getAllOtherStoryPageByWorkId(oneBookId,"0","-1");
				//笔迹 
	    		List<NotationBrush> notationBrushs=notationBrushService.getAllNotationBrush(oneBookId);
				recordPath=new ArrayList<String>();
				try {
					libraryCheckList=new ArrayList<SaveText>();
					for (int i = 0; i < otherStoryPages.size(); i++) {
						OtherStoryPage otherStoryPage = otherStoryPages.get(i);
						// Items here are built from the shared page's own fields, not from the
						// local text table. The image comes from localPath and the audio from
						// localAudio.
						SaveText savetext =  new SaveText();
						savetext.backimg=otherStoryPage.localPath;
						savetext.caption=otherStoryPage.desc;
						savetext.recordPath=otherStoryPage.localAudio;
						//字体
						savetext.captionFontStyle=otherStoryPage.word_type;
						savetext.captionFontSizeIndex=otherStoryPage.word_size;
						savetext.captionFontColorTag=otherStoryPage.word_color;
						savetext.captionBackgroundColorTag=otherStoryPage.background_color;
						//我朋友的作品数据
						savetext.isNotation="0";
						//显示是否有笔迹
						if(i<notationBrushs.size()){
								savetext.notationPath=notationBrushs.get(i).brushPath;
						}else{
							savetext.notationPath=null;
						}
						libraryCheckList.add(savetext);
						//创建imageview对象
						ImageView imageView = new ImageView(this);
						//设置小圆点图片资源
						imageView.setBackgroundResource(R.drawable.dot_background);
						//Layout布局参数
						LinearLayout.LayoutParams params =
								new LinearLayout.LayoutParams(10, 10);
						//imageView设置参数
						imageView.setLayoutParams(params);
						//设置小圆点之间的间距
						params.leftMargin = 5;
						params.rightMargin = 5;
						params.topMargin = 15;
						params.bottomMargin = 15;
						//添加到容器
						librarycheck_ll.addView(imageView);
						
					}
					// Same single placeholder dot as in checkMyself when the query returns no
					// pages.
					if(otherStoryPages.size()==0){
						ImageView imageView = new ImageView(this);
						//设置小圆点图片资源
						imageView.setBackgroundResource(R.drawable.dot_background);
						//Layout布局参数
						LinearLayout.LayoutParams params =
								new LinearLayout.LayoutParams(10, 10);
						//imageView设置参数
						imageView.setLayoutParams(params);
						//设置小圆点之间的间距
						params.leftMargin = 5;
						params.rightMargin = 5;
						params.topMargin = 15;
						params.bottomMargin = 15;
						//添加到容器
						librarycheck_ll.addView(imageView);
					}
					
				} catch (Exception e) {
					CrashTyCatch.sendCrashToWeb(getApplicationContext(), e);
					e.printStackTrace();
				}
			} else if ("checkGroupFriend".equals(intoName)) {
			//如果通过分享朋友 进入页面
			if(studentId.equals(user.userId)){
				// Same ownership rule as checkFriend: the flags and icon depend on whether
				// studentId equals the logged-in user's id.
				LibraryCheckAdapter2.isHidden=false;
	    		LibraryCheckAdapter2.isShows=true;

		    	//显示用户点赞
	    		usercomments_check_show.setVisibility(View.VISIBLE);
	    	}else{
	    		LibraryCheckAdapter2.isShows=false;
	    		LibraryCheckAdapter2.isHidden=true;

		    	//隐藏用户点赞
	    		usercomments_check_show.setVisibility(View.GONE);
	    	}
    		// Group pages are filtered by groupId rather than "-1".
    		List<OtherStoryPage> otherStoryPages = otherStoryPageService.getAllOtherStoryPageByWorkId(oneBookId,"1",groupId);
			//笔迹 
    		List<NotationBrush> notationBrushs=notationBrushService.getAllNotationBrush(oneBookId);
    		
			recordPath=new ArrayList<String>();
			try {
				libraryCheckList=new ArrayList<SaveText>();
				for (int i = 0; i < otherStoryPages.size(); i++) {
					OtherStoryPage otherStoryPage = otherStoryPages.get(i);
					SaveText savetext =  new SaveText();
					savetext.backimg=otherStoryPage.localPath;
					savetext.caption=otherStoryPage.desc;
					savetext.recordPath=otherStoryPage.localAudio;
					
					//字体
					savetext.captionFontStyle=otherStoryPage.word_type;
					savetext.captionFontSizeIndex=otherStoryPage.word_size;
					savetext.captionFontColorTag=otherStoryPage.word_color;
					savetext.captionBackgroundColorTag=otherStoryPage.background_color;
					//我朋友的作品数据
					savetext.isNotation="1";
					//显示是否有笔迹
					if(i<notationBrushs.size()){
							savetext.notationPath=notationBrushs.get(i).brushPath;
					}else{
						savetext.notationPath=null;
					}
					libraryCheckList.add(savetext);
					
					//创建imageview对象
					ImageView imageView = new ImageView(this);
					//设置小圆点图片资源
					imageView.setBackgroundResource(R.drawable.dot_background);
					//Layout布局参数
					LinearLayout.LayoutParams params =
							new LinearLayout.LayoutParams(10, 10);
					//imageView设置参数
					imageView.setLayoutParams(params);
					//设置小圆点之间的间距
					params.leftMargin = 5;
					params.rightMargin = 5;
					params.topMargin = 15;
					params.bottomMargin = 15;
					//添加到容器
					librarycheck_ll.addView(imageView);
					
				}
				if(otherStoryPages.size()==0){
					ImageView imageView = new ImageView(this);
					//设置小圆点图片资源
					imageView.setBackgroundResource(R.drawable.dot_background);
					//Layout布局参数
					LinearLayout.LayoutParams params =
							new LinearLayout.LayoutParams(10, 10);
					//imageView设置参数
					imageView.setLayoutParams(params);
					//设置小圆点之间的间距
					params.leftMargin = 5;
					params.rightMargin = 5;
					params.topMargin = 15;
					params.bottomMargin = 15;
					//添加到容器
					librarycheck_ll.addView(imageView);
				}
				
				
			} catch (Exception e) {
				CrashTyCatch.sendCrashToWeb(getApplicationContext(), e);
				e.printStackTrace();
			}
		} else if ("checkOther".equals(intoName)) {
					// Works opened this way always start hidden, and no toggle icon is shown,
					// whoever the viewer is.
					LibraryCheckAdapter2.isHidden=true;
					LibraryCheckAdapter2.isShows=false;
			    	//隐藏用户点赞
		    		usercomments_check_show.setVisibility(View.GONE);
		    		List<OtherStoryPage> otherStoryPages = otherStoryPageService.getAllOtherStoryPageByWorkId(oneBookId,"3","-1");
					recordPath=new ArrayList<String>();
					try {
						libraryCheckList=new ArrayList<SaveText>();
						for (int i = 0; i < otherStoryPages.size(); i++) {
							OtherStoryPage otherStoryPage = otherStoryPages.get(i);
							SaveText savetext =  new SaveText();
							savetext.backimg=otherStoryPage.localPath;
							savetext.caption=otherStoryPage.desc;
							savetext.recordPath=otherStoryPage.localAudio;
							//字体
							savetext.captionFontStyle=otherStoryPage.word_type;
							savetext.captionFontSizeIndex=otherStoryPage.word_size;
							savetext.captionFontColorTag=otherStoryPage.word_color;
							savetext.captionBackgroundColorTag=otherStoryPage.background_color;
							// No brushes are queried in this branch, so notationPath is never
							// assigned here.
							savetext.isNotation="0";
							
							
							libraryCheckList.add(savetext);
							
							//创建imageview对象
							ImageView imageView = new ImageView(this);
							//设置小圆点图片资源
							imageView.setBackgroundResource(R.drawable.dot_background);
							//Layout布局参数
							LinearLayout.LayoutParams params =
									new LinearLayout.LayoutParams(10, 10);
							//imageView设置参数
							imageView.setLayoutParams(params);
							//设置小圆点之间的间距
							params.leftMargin = 5;
							params.rightMargin = 5;
							params.topMargin = 15;
							params.bottomMargin = 15;
							//添加到容器
							librarycheck_ll.addView(imageView);
							
						}
						if(otherStoryPages.size()==0){
							ImageView imageView = new ImageView(this);
							//设置小圆点图片资源
							imageView.setBackgroundResource(R.drawable.dot_background);
							//Layout布局参数
							LinearLayout.LayoutParams params =
									new LinearLayout.LayoutParams(10, 10);
							//imageView设置参数
							imageView.setLayoutParams(params);
							//设置小圆点之间的间距
							params.leftMargin = 5;
							params.rightMargin = 5;
							params.topMargin = 15;
							params.bottomMargin = 15;
							//添加到容器
							librarycheck_ll.addView(imageView);
						}
						
					} catch (Exception e) {
						CrashTyCatch.sendCrashToWeb(getApplicationContext(), e);
						e.printStackTrace();
					}
		} else if ("checkClassics".equals(intoName)) {
						// Handled like checkOther, except for the query argument "2"; again no
						// brushes are looked up.
						LibraryCheckAdapter2.isHidden=true;
						LibraryCheckAdapter2.isShows=false;
				    	//隐藏用户点赞
			    		usercomments_check_show.setVisibility(View.GONE);
			    		List<OtherStoryPage> otherStoryPages = otherStoryPageService.getAllOtherStoryPageByWorkId(oneBookId,"2","-1");
						recordPath=new ArrayList<String>();
						try {
							libraryCheckList=new ArrayList<SaveText>();
							for (int i = 0; i < otherStoryPages.size(); i++) {
								OtherStoryPage otherStoryPage = otherStoryPages.get(i);
								SaveText savetext =  new SaveText();
								savetext.backimg=otherStoryPage.localPath;
								savetext.caption=otherStoryPage.desc;
								savetext.recordPath=otherStoryPage.localAudio;
								//字体
								savetext.captionFontStyle=otherStoryPage.word_type;
								savetext.captionFontSizeIndex=otherStoryPage.word_size;
								savetext.captionFontColorTag=otherStoryPage.word_color;
								savetext.captionBackgroundColorTag=otherStoryPage.background_color;
								savetext.isNotation="0";
								
								libraryCheckList.add(savetext);
								
								//创建imageview对象
								ImageView imageView = new ImageView(this);
								//设置小圆点图片资源
								imageView.setBackgroundResource(R.drawable.dot_background);
								//Layout布局参数
								LinearLayout.LayoutParams params =
										new LinearLayout.LayoutParams(10, 10);
								//imageView设置参数
								imageView.setLayoutParams(params);
								//设置小圆点之间的间距
								params.leftMargin = 5;
								params.rightMargin = 5;
								params.topMargin = 15;
								params.bottomMargin = 15;
								//添加到容器
								librarycheck_ll.addView(imageView);
							}
							if(otherStoryPages.size()==0){
								ImageView imageView = new ImageView(this);
								//设置小圆点图片资源
								imageView.setBackgroundResource(R.drawable.dot_background);
								//Layout布局参数
								LinearLayout.LayoutParams params =
										new LinearLayout.LayoutParams(10, 10);
								//imageView设置参数
								imageView.setLayoutParams(params);
								//设置小圆点之间的间距
								params.leftMargin = 5;
								params.rightMargin = 5;
								params.topMargin = 15;
								params.bottomMargin = 15;
								//添加到容器
								librarycheck_ll.addView(imageView);
							}
							
						} catch (Exception e) {
							CrashTyCatch.sendCrashToWeb(getApplicationContext(), e);
							e.printStackTrace();
						}
			  }
    		//初始化点
    		initPoint();
    		//获取创建适配器
    		libraryCheckAdapter = new LibraryCheckAdapter2(
    				LibraryCheckActivity2.this, this, libraryCheckList,intoName);
			//viewpager加载adapter   
    		librarycheck_view.setAdapter(libraryCheckAdapter);
	}
    
    /**
     * 初始化点
     */
    private void initPoint() {
    	// Precondition: librarycheck_ll's first libraryCheckList.size() children are the page
    	// dots, in order. The cast to ImageView fails otherwise.
    	points = new ImageView[libraryCheckList.size()];  
    	if(points.length!=0){
        	for (int i = 0; i < libraryCheckList.size(); i++) {  
            	points[i] = (ImageView) librarycheck_ll.getChildAt(i);  
            	points[i].setEnabled(false);  
            	points[i].setTag(i); 
            }
            // All dots are disabled in the loop first, so exactly one dot, the first, ends up
            // enabled.
            currentIndex = 0;
            //默认第一个  
            points[currentIndex].setEnabled(true); 
    	}
    }

    /**
     * 当前页面的点
     * @param positon
     */
    public void setCurDot(int positon) {
        // Out-of-range or unchanged positions return early. With 4 pages, position 4 or -1 is
        // ignored, and re-selecting the current page does not stop playback.
        if (positon < 0 || positon > libraryCheckList.size() - 1 || currentIndex == positon) {  
            return;  
        }  
        // The new dot is enabled before the old one is disabled, then currentIndex moves. Any
        // recording of the previous page is stopped.
        points[positon].setEnabled(true);
        //取消之前的点
        points[currentIndex].setEnabled(false);  
        //保存currentIndex,
        currentIndex = positon;  
        //停止录音播放
        recordManager.stopPlayer();
    }
    
    
    /**
     * 当销毁时
     */
    @Override
    protected void onDestroy() {
    	//如果当前有播放，关闭。
    	recordManager.stopPlayer();
		// The adapter can be null if initData failed before it was created. Clearing conViews
		// drops the adapter's view references.
		if(libraryCheckAdapter!=null){
			if(libraryCheckAdapter.conViews!=null){
				libraryCheckAdapter.conViews = null;
			}
		}
    	super.onDestroy();
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// NOUPLOAD results with "true" show a progress dialog and start the upload. Other request
    	// codes only update user or commentContext.
    	if (requestCode == NOUPLOAD && resultCode == RESULT_OK) {
			String result = data.getStringExtra("result");
			if("true".equals(result)){
				StringUtils.startProgressDialog(getApplicationContext());
				//验证完成，上传作品
				UploadStoryBookOpen();
			}
		}else if(requestCode == USERLOGIN && resultCode == RESULT_OK){
			String result = data.getStringExtra("result");
			if ("true".equals(result)) {
				//重新获取登录用户
				user=userService.getLoginUser();
			}
		}else if(requestCode == SAVEMYSTORY_USERCOMMENTS && resultCode == RESULT_OK){
			String result = data.getStringExtra("result");
			if ("true".equals(result)) {
				// The returned draft is stored so startCommentOK passes it back on the next open.
				commentContext=data.getStringExtra("commentContexts");
			}
		}
    }
    
    /**
     * 作品上传(ok上传)
     */
	private void UploadStoryBookOpen(){
    	// Copies the book data loaded by checkMyself into a new UploadStoryBook, then starts it
    	// with ossUploadCover. Outside checkMyself most of these values are null or empty.
    	uploadStoryBook = new UploadStoryBook(this, 
    			getApplicationContext(), oneBookId);
    	uploadStoryBook.USERLOGIN = USERLOGIN;
    	uploadStoryBook.saveOneBookStory = saveOneBookStory;
    	uploadStoryBook.saveOnePageStorys = saveOnePageStorys;
    	uploadStoryBook.saveTexts = saveTexts;
    	uploadStoryBook.saveBackGrounds = saveBackGrounds;
    	// This sets the uploader's own intoName field; the activity's intoName is unchanged.
    	uploadStoryBook.intoName="libraryActivity";
    	
    	uploadStoryBook.brushPath=brushPath;
    	uploadStoryBook.textPath=textPath;
    	uploadStoryBook.backgroundPath=backgroundPath;
    	
    	uploadStoryBook.figurePath=figurePath;
    	uploadStoryBook.figurePaths=figurePaths;
    	
    	uploadStoryBook.ossUploadCover();
    }
    
    public void startComment(){
    	// A non-null, non-empty userId counts as logged in. Otherwise the login screen opens.
    	// After it returns, only user is refreshed, so the user must tap comment again.
    	if(user.userId!=null&&!"".equals(user.userId)){
    		startCommentOK();
    	}else{
        	//进入登陆
        	Intent intent = new Intent(
        			LibraryCheckActivity2.this, UserLoginActivity.class);
        	intent.putExtra("intopage", "otherPage");
            startActivityForResult(intent, USERLOGIN);
    	}
    }
    
    public boolean IsUpload(){
    	boolean isok=false;
		//是否上传成功
		//查找保存了多少条,SaveOneBookStory表中
		//查找是否上传
		saveOneBookStory = saveOneBookStoryService.getSaveOneBookStoryId(oneBookId);
		// Re-reads the book record, overwriting saveOneBookStory as a side effect. It returns true
		// if either isUpload or isDownLoad is "1".
		if ("1".equals(saveOneBookStory.isUpload)
				|| "1".equals(saveOneBookStory.isDownLoad)) {
			isok=true;
		}
    	return isok;
    }
    
    /**
     * Opens the comment screen for this book with the last saved draft. The result comes back
     * under SAVEMYSTORY_USERCOMMENTS.
     */
    public void startCommentOK() {
    	Intent intent = new Intent(
    			LibraryCheckActivity2.this, UserCommentsActivity.class);
    	intent.putExtra("oneBookId", oneBookId);
    	intent.putExtra("commentContext", commentContext);
        startActivityForResult(intent, SAVEMYSTORY_USERCOMMENTS);
    }
    
    
    
    // 记录录音
	// 播放录音
	public void startPlay(int i) {
		// i is a page index into libraryCheckList. A null recording path shows the "播放失败！" toast
		// instead of playing. The path must be set on recordManager before startPlayer.
		String audioPath = libraryCheckList.get(i).recordPath;
		if (audioPath != null) {
			recordManager.audiofileName = audioPath;
			recordManager.startPlayer(this);
		} else {
			Toast.makeText(getApplicationContext(), "播放失败！",Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Takes a View as a click handler does. When the adapter's static mpo is 0, the adapter is
	 * refreshed before the state flips. Errors are reported and not rethrown.
	 */
	public void UserCommentsCheckClick(View view){
		try {
			//在第一页时先刷新适配器
			if(LibraryCheckAdapter2.mpo==0){
				libraryCheckAdapter.refreshAdapter(librarycheck_view);
			}
			ShowOrHidden();
		} catch (Exception e) {
			CrashTyCatch.sendCrashToWeb(getApplicationContext(), e);
			e.printStackTrace();
		}
	}
	
		/**
		 * 显示或者隐藏效果
		 */
		private void ShowOrHidden(){
			// imageViews must have been handed over by getImageView before this runs. Each call
			// flips isShows and copies the new state into LibraryCheckAdapter2.isShows.
			if(isShows){
				//关闭
				usercomments_check_show.setBackgroundResource(R.drawable.bg_readbook_start_closeeye);
				// Flips the local flag and sets the static adapter flag to the new value, keeping
				// the two in step after each call.
				isShows=isShows?false:true;
				LibraryCheckAdapter2.isShows=false;
				
				// imageViews is the view last passed in through getImageView.
				imageViews.setVisibility(View.GONE);
			}else{
				//开启
				usercomments_check_show.setBackgroundResource(R.drawable.bg_readbook_start_openeeye);
				isShows=isShows?false:true;
				LibraryCheckAdapter2.isShows=true;
				imageViews.setVisibility(View.VISIBLE);
			}
		}
		
		
	/**
	 * Keeps the ImageView whose visibility ShowOrHidden switches; a later call replaces it.
	 */
	public void getImageView(ImageView imageView) {
		this.imageViews=imageView;
	}
	/**
	 * 延时500毫秒后通知切换显示状态
	 *
	 */
    class SignThread extends Thread
    {
    	
		/**
		 * Runs off the main thread. It waits and then hands the work to myHandler, so the view
		 * changes happen on the handler's thread.
		 */
		@Override
		public void run() 
		{
			try
			{
				// After 500 ms a what = 0 message is sent. If the sleep is interrupted, the error
				// is reported and no message is sent.
				Thread.sleep(500);
				Message message = new Message();
				message.what = 0;
				myHandler.sendMessage(message);
			}
			catch (InterruptedException e)
			{
				CrashTyCatch.sendCrashToWeb(getApplicationContext(), e);
				e.printStackTrace();
			}
		}
    }

}
