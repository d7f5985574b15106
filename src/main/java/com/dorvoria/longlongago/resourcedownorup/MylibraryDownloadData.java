/*
 * Downloads the files of a user's stored storybooks (covers, page screenshots, page brush images,
 * numbered annotation brushes, photo backgrounds, photo materials and voice recordings) into local
 * folders, and writes each local path back through the matching service. Each step method walks a
 * list with its own counter field, starts one download and returns. The callback built in
 * initMylibraryInter gets the result by request code, records the path, moves that counter on and
 * calls the step again. Opening a library work runs the work lookup, then annotation brushes,
 * screenshots and voices; the edit page runs page brushes, backgrounds, materials, screenshots and
 * voices.
 */
package com.dorvoria.longlongago.resourcedownorup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.dorvoria.longlongago.activity.MyLibraryActivity;
import com.dorvoria.longlongago.constant.SystemData;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.entity.NotationBrush;
import com.dorvoria.longlongago.entity.SaveBackGround;
import com.dorvoria.longlongago.entity.SaveFigure;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.entity.SaveOnePageStory;
import com.dorvoria.longlongago.entity.SaveText;
import com.dorvoria.longlongago.interfaceserver.MyLibraryInterfaceService;
import com.dorvoria.longlongago.server.NotationBrushService;
import com.dorvoria.longlongago.server.SaveBackGroundService;
import com.dorvoria.longlongago.server.SaveFigureService;
import com.dorvoria.longlongago.server.SaveOneBookStoryService;
import com.dorvoria.longlongago.server.SaveOnePageStoryService;
import com.dorvoria.longlongago.server.SaveTextService;
import com.dorvoria.longlongago.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The lists and counters below are shared between the step methods and the callback, so the
 * callback finds the item that was just fetched by reading the same counter the step used to start
 * it.
 */
public class MylibraryDownloadData {
	/***
	 * 作品下载信息常标
	 */
	private List<SaveOnePageStory> saveOnePageStories = new ArrayList<SaveOnePageStory>();
	/**
	 * Text entries of the current book, loaded by intoLibrary and showEditPage and walked by
	 * downloadPageVoice.
	 */
	private List<SaveText> saveTexts = new ArrayList<SaveText>();
	/**
	 * Loaded only by showEditPage. downloadBackGround reads it with a counter bounded by the page
	 * count, so it relies on holding at least one entry per page.
	 */
	private List<SaveBackGround> saveBackGrounds = new ArrayList<SaveBackGround>();
	/**
	 * Replaced by downloadFigure for each page, so it only ever holds the materials of the page
	 * being processed.
	 */
	private List<SaveFigure> saveFigures = new ArrayList<SaveFigure>();
	/**
	 * Request codes go out with each request and come back as the callback's what argument, which
	 * picks the branch, so each one must stay distinct.
	 */
	public static final int MYLIBRARY_GET_DATA = 0x5001;
	public static final int SAVEMYSTORY_UPLOADPHOTO_BRUSH = 0x5002;
	public static final int SAVEMYSTORY_UPLOADPHOTO_FIGURE = 0x5010;
	/**
	 * Passed as the last argument of getWorkById; no callback branch here matches it.
	 */
	public static final int USERLOGIN = 0x5003;
	public static final int SAVEMYSTORY_UPLOADPHOTO_COVER = 0x5005;//封面
	public static final int SAVEMYSTORY_UPLOADPHOTO_PAGE = 0x5006;// 单页数据
	public static final int SAVEMYSTORY_UPLOADPHOTO_VOICE = 0x5007;//声音文件
	public static final int SAVEMYSTORY_UPLOADPHOTO_BACKGROUND = 0x5009;//背景美化
    public static final int SAVEMYSTORY_UPLOADPHOTO_PAGE_BRUSH = 0x5008;


	/**
	 * Static, so it is shared by every instance; it is reread from the database after each
	 * successful cover and handed to the activity's adapter.
	 */
	public static List<SaveOneBookStory> myLibraryList;// 作品信息列表

	/**
	 * Works as a cancel switch: each step method checks it on entry, and when it is false the step
	 * resets its counter and closes the progress dialog, and the chain ends without any activity
	 * call.
	 */
	public boolean isDownload = true;
	
	/**
	 * Built in initMylibraryInter; it sends the network requests and reports each result to its
	 * own handlerLoginInfo override.
	 */
	MyLibraryInterfaceService myLibraryInterfaceService;
	SaveOneBookStoryService saveOneBookStoryService;
	SaveOnePageStoryService saveOnePageStoryService;
	SaveTextService saveTextService;
	SaveBackGroundService saveBackGroundService;
	SaveFigureService saveFigureService;

	NotationBrushService notationBrushService;
	/**
	 * The annotation brush being fetched; checkFriendsStoryBrush sets it and the callback marks
	 * and stores it once the file arrives.
	 */
	NotationBrush notationBrush;



    Context context;
	/**
	 * Books whose covers downloadCovers fetches; only the four-argument constructor sets it, so
	 * downloadCovers needs that constructor.
	 */
	public List<SaveOneBookStory> saveOneBookStories;
	/**
	 * Book currently opened; JudgeLocalOrServer reads its isDownLoad flag.
	 */
	public SaveOneBookStory saveOneBookStory;

	/***
	 * 各类下载的当前序号
	 */
	int NOTATIONBRUSH = 0;
	/**
	 * Each counter is the index of the item in flight for one step. It must not change between
	 * starting a download and its callback, and it is reset to 0 at the end of a list, on an
	 * aborting failure, or on cancel, so the next run starts from the first item.
	 */
	int COVERS_NUM = 0;
	int PAGE_NUM = 0;
    int BRUSH_NUM = 0;

	int VOICE_NUM = 0;
	int BACKGROUND_NUM = 0;
	int FIGURE_NUM = 0;
	int FIGURE_ITME_NUM = 0;

	MyLibraryActivity activity;
	String userId;
	/**
	 * Set by intoLibrary and showEditPage; every local folder and every update call below is keyed
	 * by it.
	 */
	public String oneBookId;
	/**
	 * Chooses the activity call when voice downloading ends or fails: "checkLibrary" calls
	 * startCheckWork, "editPage" calls ShowEditPageOk, and any other value only closes the dialog.
	 */
	public String isPageMessage;
	
	/**
	 * Leaves saveOneBookStories unset, so instances built this way cannot run downloadCovers.
	 */
	public MylibraryDownloadData(MyLibraryActivity activity,Context context,String userId){
		this.activity = activity;
		this.context = context;
		this.userId = userId;
		initService(context);
		initMylibraryInter();
	}
	public MylibraryDownloadData(MyLibraryActivity activity, Context context, String userId, List<SaveOneBookStory> saveOneBookStories) {
		this.activity = activity;
		this.context = context;
		this.userId = userId;
		this.saveOneBookStories = saveOneBookStories;
		initService(context);
		initMylibraryInter();
	}
	/**
	 * One service per kind of local record, all built on the given context.
	 */
	private void initService(Context context){
		saveOneBookStoryService = new SaveOneBookStoryService(context);
		saveOnePageStoryService = new SaveOnePageStoryService(context);
		saveTextService  = new SaveTextService(context);
		saveBackGroundService = new SaveBackGroundService(context);
		saveFigureService = new SaveFigureService(context);
		notationBrushService = new NotationBrushService(context);
	}
	/**
	 * Every download result comes back through this one override, so each case must advance or
	 * reset exactly the counter its step method used.
	 */
	private void initMylibraryInter(){
		myLibraryInterfaceService = new MyLibraryInterfaceService() {
			
			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch(what){
				case MYLIBRARY_GET_DATA:	
					// On "true" the annotation brushes are checked first. Every other result
					// closes the dialog and goes straight to JudgeLocalOrServer, which may still
					// fetch screenshots and voices from the locally stored records.
					if("true".equals(hr.getIsDownloaduccess())){
						activity.isShowComment = "true";

						checkFriendsStoryBrush();

					}else if("fail".equals(hr.getIsDownloaduccess())){
						activity.isShowComment = "false";
						StringUtils.stopProgressDialog();
						Toast.makeText(MylibraryDownloadData.this.context, hr.getGroupName(), Toast.LENGTH_LONG).show();
						JudgeLocalOrServer();
					}else if("errors".equals(hr.getIsDownloaduccess())){
						activity.isShowComment = "false";
						StringUtils.stopProgressDialog();
						Toast.makeText(MylibraryDownloadData.this.context, "数据请求失败！", Toast.LENGTH_SHORT).show();
						JudgeLocalOrServer();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						activity.isShowComment = "false";
						StringUtils.stopProgressDialog();
						Toast.makeText(MylibraryDownloadData.this.context, "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
						JudgeLocalOrServer();
					}else if("notUpload".equals(hr.getIsDownloaduccess())){
						// "notUpload" is the only result that sets "noWork", and it shows no
						// toast.
						activity.isShowComment = "noWork";
						StringUtils.stopProgressDialog();

						JudgeLocalOrServer();
					}
					else{
						activity.isShowComment = "false";
						StringUtils.stopProgressDialog();
						JudgeLocalOrServer();
					}

					break;
				case SAVEMYSTORY_UPLOADPHOTO_BRUSH:

					if("true".equals(hr.getIsDownloaduccess())){

						// Marking "1" makes later passes of checkFriendsStoryBrush skip this
						// brush. The key is rebuilt as NOTATIONBRUSH+1, the same way it was looked
						// up, so index 2 updates key "3".
						notationBrush.isDownLoad = "1";
						notationBrushService.updateIsDownload(oneBookId,NOTATIONBRUSH+1 +"", notationBrush.brushPath,notationBrush.isDownLoad);
						NOTATIONBRUSH++;
						checkFriendsStoryBrush();
					}else{
						// Any failed brush ends the brush loop and opens the work at once,
						// skipping the screenshot and voice steps.
						NOTATIONBRUSH = 0;
						StringUtils.stopProgressDialog();
						activity.startCheckWork();
					}

					break;
				case SAVEMYSTORY_UPLOADPHOTO_COVER://封面

					if("true".equals(hr.getIsDownloaduccess())){

						// coverId already holds the local path set in downloadCovers. The list is
						// then reread and pushed to the adapter, so each cover shows as soon as it
						// arrives.
						saveOneBookStoryService.updateCoverPath(saveOneBookStories.get(COVERS_NUM).oneBookId, saveOneBookStories.get(COVERS_NUM).coverId, "1");
						myLibraryList = saveOneBookStoryService.getAllSaveOneBookStoryByUserId(userId);

						activity.myLibraryAdapter.refreshAdapter(myLibraryList);


					}
					// The counter moves on whether or not the download worked, so one failed cover
					// does not stop the rest.
					COVERS_NUM++;
					downloadCovers();

					break;
				case SAVEMYSTORY_UPLOADPHOTO_PAGE:
					if("true".equals(hr.getIsDownloaduccess())){
						// screenshots2 was filled in by downloadPagePhoto before the request; it
						// is only stored once the file has arrived.
						saveOnePageStoryService.updateScreenShotById(oneBookId,saveOnePageStories.get(PAGE_NUM).onePageId,saveOnePageStories.get(PAGE_NUM).screenshots2);
                        PAGE_NUM++;
						downloadPagePhoto();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						// A failed screenshot ends the chain here: no voices are fetched and no
						// activity method is called.
						PAGE_NUM=0;
						StringUtils.stopProgressDialog();
						Toast.makeText(MylibraryDownloadData.this.context, "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
					}else{
						PAGE_NUM=0;
						StringUtils.stopProgressDialog();
						Toast.makeText(MylibraryDownloadData.this.context, "显示作品失败！", Toast.LENGTH_LONG).show();
					}
					break;
				case SAVEMYSTORY_UPLOADPHOTO_VOICE://声音

					if("true".equals(hr.getIsDownloaduccess())){
						// recordPath was set by downloadPageVoice before the request.
						saveTextService.updateSaveTextBySave(oneBookId,saveTexts.get(VOICE_NUM).onePageId,saveTexts.get(VOICE_NUM).recordPath);
						VOICE_NUM++;
						downloadPageVoice();;
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						VOICE_NUM=0;
						StringUtils.stopProgressDialog();
						Toast.makeText(MylibraryDownloadData.this.context, "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
						// Unlike a screenshot failure, a voice failure still hands control back to
						// the activity according to isPageMessage.
						if("checkLibrary".equals(isPageMessage)){
							activity.startCheckWork();
						}else if("editPage".equals(isPageMessage)){
							activity.ShowEditPageOk();
						}
					}else{
						VOICE_NUM=0;
						StringUtils.stopProgressDialog();
						Toast.makeText(MylibraryDownloadData.this.context, "录音下载失败！", Toast.LENGTH_LONG).show();
						if("checkLibrary".equals(isPageMessage)){
							activity.startCheckWork();
						}else if("editPage".equals(isPageMessage)){
							activity.ShowEditPageOk();
						}
					}
					break;
                case  SAVEMYSTORY_UPLOADPHOTO_PAGE_BRUSH:

                    if("true".equals(hr.getIsDownloaduccess())){
                        // brushPath was set by downloadPageBrushPhoto before the request.
                        saveOnePageStoryService.updateBrushPathById(oneBookId,saveOnePageStories.get(BRUSH_NUM).onePageId,saveOnePageStories.get(BRUSH_NUM).brushPath);
                        BRUSH_NUM++;
                        downloadPageBrushPhoto();
                    }else if("Nullfalse".equals(hr.getIsDownloaduccess())){
                        // A failed page brush ends the edit chain and calls ShowEditPageOk at
                        // once, so backgrounds, materials, screenshots and voices are skipped.
                        BRUSH_NUM=0;
                        StringUtils.stopProgressDialog();
                        Toast.makeText(MylibraryDownloadData.this.context, "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
                        activity.ShowEditPageOk();
                    }else{
                        BRUSH_NUM=0;
                        StringUtils.stopProgressDialog();
                        Toast.makeText(MylibraryDownloadData.this.context, "下载画刷界面失败！", Toast.LENGTH_LONG).show();
                        activity.ShowEditPageOk();
                    }
                    break;
				/** 背景美化 */
				case SAVEMYSTORY_UPLOADPHOTO_BACKGROUND:

					if("true".equals(hr.getIsDownloaduccess())){

						/**由于背景的类型为photo,所有存本地路径**/
						saveOnePageStoryService.updateBackPathById(oneBookId,saveBackGrounds.get(BACKGROUND_NUM).onePageId,saveBackGrounds.get(BACKGROUND_NUM).backGroundPath,saveBackGrounds.get(BACKGROUND_NUM).backgroundName );
						// The same path and name go to both the page record and the background
						// record, so both see the downloaded image.
						saveBackGroundService.updateLocalPathBy(oneBookId, saveBackGrounds.get(BACKGROUND_NUM).onePageId, saveBackGrounds.get(BACKGROUND_NUM).backGroundPath, saveBackGrounds.get(BACKGROUND_NUM).backgroundName);
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						Toast.makeText(MylibraryDownloadData.this.context, "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(MylibraryDownloadData.this.context, "下载背景图片失败！", Toast.LENGTH_LONG).show();
					}
					// Backgrounds, like materials below, advance even after a failure; the failure
					// only shows a toast.
					BACKGROUND_NUM++;
					downloadBackGround();
					break;
				case SAVEMYSTORY_UPLOADPHOTO_FIGURE:
					if("true".equals(hr.getIsDownloaduccess())){
                        // FIGURE_ITME_NUM indexes within the current page's materials, not across
                        // the whole book.
                        saveFigureService.updateLocalPathById(saveFigures.get(FIGURE_ITME_NUM).figureId,saveFigures.get(FIGURE_ITME_NUM).figurePath);
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						Toast.makeText(MylibraryDownloadData.this.context, "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(MylibraryDownloadData.this.context, "下载素材图片失败！", Toast.LENGTH_LONG).show();
					}
					FIGURE_ITME_NUM++;
					downloadFigureItem();
					break;
				}
			}
		};
	}
	/**
	 * Fetches one cover per call, walking saveOneBookStories with COVERS_NUM. When the list is
	 * done it calls the activity's SaveToken.
	 */
	public void downloadCovers(){
		if(isDownload){
            if (COVERS_NUM<saveOneBookStories.size()){
                SaveOneBookStory oneBookStory = saveOneBookStories.get(COVERS_NUM);
                // Books with no server cover are skipped by direct recursion, so each skipped book
                // adds a stack frame before the next download starts.
                if (oneBookStory.serverPathUrl!=null&&!"".equals(oneBookStory.serverPathUrl)){
                    String screen2 = SystemData.SCREENSHOTS2+"/"+oneBookStory.oneBookId +"/";
                    File fileScreen2 = new File(screen2);
                    if(!fileScreen2.exists()) {
                        fileScreen2.mkdirs();
                    }
                    // The file name is the text after the last slash: "x/y/cover.jpg" gives
                    // "cover.jpg". With no slash, lastIndexOf returns -1, so the whole string is
                    // used.
                    String name = oneBookStory.serverPathUrl.substring((oneBookStory.serverPathUrl.lastIndexOf("/")+1)
                            , oneBookStory.serverPathUrl.length());

                    String screenshots2 = screen2+name;
                    // The local path is stored on the list entry before the request so the
                    // callback can save it.
                    saveOneBookStories.get(COVERS_NUM).coverId = screenshots2;
                    myLibraryInterfaceService.downloadFile(activity, oneBookStory.serverPathUrl,screenshots2 , SAVEMYSTORY_UPLOADPHOTO_COVER, false);


                }else {
                    COVERS_NUM++;
                    downloadCovers();
                }
            }else{
                COVERS_NUM = 0;
                StringUtils.stopProgressDialog();
                activity.SaveToken();
            }
        }else{
            COVERS_NUM= 0 ;
            StringUtils.stopProgressDialog();
        }
	}
	
	/**
	 * Starts the library-open chain. Pages and texts are loaded, but backgrounds are not, because
	 * this chain never reaches downloadBackGround.
	 */
	public void intoLibrary(SaveOneBookStory saveOneBookStory){
		oneBookId = saveOneBookStory.oneBookId;
		this.saveOneBookStory = saveOneBookStory;

		saveOnePageStories = saveOnePageStoryService.getSaveOnePageStoryByBookId(oneBookId);
		saveTexts = saveTextService.getAllSaveText(oneBookId);

		StringUtils.startProgressDialog(context);
		// The answer arrives in the MYLIBRARY_GET_DATA case of the callback.
		myLibraryInterfaceService.getWorkById(activity, oneBookId, userId, MYLIBRARY_GET_DATA, false, USERLOGIN);
		
	}
	/**
	 * Starts the edit-page chain. It loads pages, backgrounds and texts, because the brush,
	 * background, figure, screenshot and voice steps all read them.
	 */
	public void showEditPage(SaveOneBookStory saveOneBookStory){
		this.saveOneBookStory = saveOneBookStory;
		oneBookId = saveOneBookStory.oneBookId;
		saveOnePageStories = saveOnePageStoryService.getSaveOnePageStoryByBookId(oneBookId);
		/** 背景 */
		saveBackGrounds = saveBackGroundService.getSaveBackGroundByBookId(oneBookId);
		saveTexts = saveTextService.getAllSaveText(oneBookId);

		StringUtils.startProgressDialog(context);

		downloadPageBrushPhoto();//是否存在画刷
	}

	/**
	 * Walks the pages with NOTATIONBRUSH and fetches each stored annotation brush that exists, is
	 * not yet marked downloaded and has a server path. When the pages are done it hands over to
	 * JudgeLocalOrServer.
	 */
	@SuppressLint("SdCardPath")
    public void checkFriendsStoryBrush() {
        if (isDownload){

            // Annotation keys are one-based strings: the page at index 0 is looked up as "1".
            if (NOTATIONBRUSH < saveOnePageStories.size()) {


				// The service answers with a string, and only "true" counts as existing.
				String isExit= notationBrushService.isNotationExit(oneBookId, NOTATIONBRUSH + 1 + "");
				if ("true".equals(isExit)){
					notationBrush = notationBrushService.getNotationBrush(oneBookId,NOTATIONBRUSH+1+"");
					if ("1".equals(notationBrush.isDownLoad)){
						NOTATIONBRUSH++;
						checkFriendsStoryBrush();
					}else if(notationBrush.serverPath!=null&&!"".equals(notationBrush.serverPath)){

						// The folder uses the id of the page at the same index, so brushes are
						// stored per page.
						String brushDir = SystemData.ROTATION+"/"+oneBookId+"/"+saveOnePageStories.get(NOTATIONBRUSH).onePageId+"/";
						File fileburshPath = new File(brushDir);
						if(!fileburshPath.exists()) {
							fileburshPath.mkdirs();
						}
						String name = notationBrush.serverPath.substring((notationBrush.serverPath.lastIndexOf("/")+1),notationBrush.serverPath.length());

						notationBrush.brushPath = brushDir+name;
						myLibraryInterfaceService.downloadFile(activity, notationBrush.serverPath,brushDir+name,SAVEMYSTORY_UPLOADPHOTO_BRUSH,false);
					}else{
						NOTATIONBRUSH++;
						checkFriendsStoryBrush();
					}

				}else{
					NOTATIONBRUSH++;
					checkFriendsStoryBrush();
				}

            } else {
                // Resetting before the hand-over lets the next library open start again from the
                // first page.
                NOTATIONBRUSH = 0;
                JudgeLocalOrServer();
            }

        }else{
            NOTATIONBRUSH = 0;
            StringUtils.stopProgressDialog();
        }
    }
	/**
	 * Decides whether the work can open without downloading. With an empty page list the check
	 * stays true.
	 */
	private void JudgeLocalOrServer() {
		boolean isDownloads = true;

		// Stops at the first page whose screenshot path is null or empty.
		for (int i=0;i<saveOnePageStories.size();i++){
			if ((saveOnePageStories.get(i).screenshots2==null||"".equals(saveOnePageStories.get(i).screenshots2))){
				isDownloads = false;
				break;
			}
		}
		// Opens directly only when the book's flag is "0" and every page has a screenshot path; a
		// book flagged "1", or any page missing a path, goes on to the screenshot download.
		if ("0".equals(saveOneBookStory.isDownLoad)&&isDownloads){
			activity.startCheckWork();
			StringUtils.stopProgressDialog();
		}else {
			downloadPagePhoto();
		}
	}

	/**
	 * Fetches photo backgrounds page by page; when the pages are done it moves on to
	 * downloadFigure.
	 */
	public void downloadBackGround(){
		if (isDownload){
			if (BACKGROUND_NUM<saveOnePageStories.size()) {
				/** 图片形式下载背景 */
				if ("1".equals(saveBackGrounds.get(BACKGROUND_NUM).backgroundIsphoto)&&saveBackGrounds.get(BACKGROUND_NUM).serverPath!=null&&!"".equals(saveBackGrounds.get(BACKGROUND_NUM).serverPath)&&!"1".equals(saveBackGrounds.get(BACKGROUND_NUM).isLoad)) {
					// The folder uses the page id at the same index of saveOnePageStories rather
					// than the background's own page id, so the two lists must share their order.
					String backgroundDir = SystemData.BACKGROUNDFILE + "/" + oneBookId + "/" + saveOnePageStories.get(BACKGROUND_NUM).onePageId + "/";
					File file = new File(backgroundDir);
					if (!file.exists()) {
						file.mkdirs();
					}

					/**画图的背景存在网络路径*/
					String name = saveBackGrounds.get(BACKGROUND_NUM).serverPath.substring((saveBackGrounds.get(BACKGROUND_NUM).serverPath.lastIndexOf("/") + 1)
							, saveBackGrounds.get(BACKGROUND_NUM).serverPath.length());

					// Path and name both get the full local path; the callback stores them
					// together.
					saveBackGrounds.get(BACKGROUND_NUM).backGroundPath = backgroundDir + name;
					saveBackGrounds.get(BACKGROUND_NUM).backgroundName = backgroundDir + name;
					myLibraryInterfaceService.downloadFile(activity, saveBackGrounds.get(BACKGROUND_NUM).serverPath, backgroundDir + name, SAVEMYSTORY_UPLOADPHOTO_BACKGROUND, false);
				} else {
					BACKGROUND_NUM++;
					downloadBackGround();
				}
			}else{
				BACKGROUND_NUM = 0;
				downloadFigure();
			}
		}else{
			BACKGROUND_NUM = 0;
			StringUtils.stopProgressDialog();
		}

	}
	/**
	 * Walks the pages with FIGURE_NUM. For each page it loads that page's materials and lets
	 * downloadFigureItem walk them; after the last page it goes on to screenshots.
	 */
	public void downloadFigure(){
		if (isDownload){
			if (FIGURE_NUM<saveOnePageStories.size()) {
				saveFigures = saveFigureService.getAllSaveFigureByPageId(oneBookId,saveOnePageStories.get(FIGURE_NUM).onePageId);
				downloadFigureItem();
			}else{
				FIGURE_NUM = 0;
				downloadPagePhoto();
			}

		}else{
			FIGURE_NUM = 0;
			FIGURE_ITME_NUM = 0;
			StringUtils.stopProgressDialog();
		}
	}
	/**
	 * Fetches each material that is a photo, has a server path, is not yet loaded and whose stored
	 * path is not the literal text "null".
	 */
	public void downloadFigureItem(){
		if (isDownload){
			if (FIGURE_ITME_NUM<saveFigures.size()) {
				if ("1".equals(saveFigures.get(FIGURE_ITME_NUM).figureIsphoto)&&saveFigures.get(FIGURE_ITME_NUM).serverPath!=null&&!"".equals(saveFigures.get(FIGURE_ITME_NUM).serverPath)&&!"1".equals(saveFigures.get(FIGURE_ITME_NUM).isLoad)&&!"null".equals(saveFigures.get(FIGURE_ITME_NUM).figurePath)) {
					// Unlike backgrounds, the folder uses the material's own page id.
					String figureDir = SystemData.FIGUREFILE + "/" + oneBookId + "/" + saveFigures.get(FIGURE_ITME_NUM).onePageId + "/";
					File file = new File(figureDir);
					if (!file.exists()) {
						file.mkdirs();
					}

					/**素材图片存在网络路径*/
					String name = saveFigures.get(FIGURE_ITME_NUM).serverPath.substring((saveFigures.get(FIGURE_ITME_NUM).serverPath.lastIndexOf("/") + 1)
							, saveFigures.get(FIGURE_ITME_NUM).serverPath.length());

					saveFigures.get(FIGURE_ITME_NUM).figurePath = figureDir + name;
					saveFigures.get(FIGURE_ITME_NUM).figureName = figureDir + name;
					myLibraryInterfaceService.downloadFile(activity, saveFigures.get(FIGURE_ITME_NUM).serverPath, figureDir + name, SAVEMYSTORY_UPLOADPHOTO_FIGURE, false);
				} else {
					FIGURE_ITME_NUM++;
					downloadFigureItem();
				}
			}else{
				// The item counter goes back to 0 before the next page's materials are loaded, so
				// each page starts from its first material.
				FIGURE_ITME_NUM = 0;
				FIGURE_NUM++;
				downloadFigure();
			}
		}else{
			FIGURE_ITME_NUM = 0;
			FIGURE_NUM = 0;
			StringUtils.stopProgressDialog();
		}
	}
	/***
	 * 下载作品单页截图,全部完成后下载录音
	 */
	public void downloadPagePhoto(){
		if (isDownload){
            if (PAGE_NUM<saveOnePageStories.size()){
                // Pages whose screenshot path is already recorded, or that have no server screenshot,
                // are skipped. The check reads the service, not the file on disk.
                boolean isExist = saveOnePageStoryService.isScreenPathExist(oneBookId, saveOnePageStories.get(PAGE_NUM).onePageId);
                if (isExist || saveOnePageStories.get(PAGE_NUM).serverPathUrl == null || "".equals(saveOnePageStories.get(PAGE_NUM).serverPathUrl)){
                    PAGE_NUM++;
                    downloadPagePhoto();
                }else {
                    // Screenshots go into a folder per page, while covers go into a folder per
                    // book.
                    String screen2 = SystemData.SCREENSHOTS2 + "/" + oneBookId + "/"+saveOnePageStories.get(PAGE_NUM).onePageId+"/";
                    File fileScreen2 = new File(screen2);
                    if (!fileScreen2.exists()) {
                        fileScreen2.mkdirs();
                    }
                    String name = saveOnePageStories.get(PAGE_NUM).serverPathUrl.substring((saveOnePageStories.get(PAGE_NUM).serverPathUrl.lastIndexOf("/") + 1)
                            , saveOnePageStories.get(PAGE_NUM).serverPathUrl.length());

                    String screenshots2 = screen2 + name;
                    saveOnePageStories.get(PAGE_NUM).screenshots2 = screenshots2;
                    myLibraryInterfaceService.downloadFile(activity, saveOnePageStories.get(PAGE_NUM).serverPathUrl,screenshots2, SAVEMYSTORY_UPLOADPHOTO_PAGE, false);
                }
            }else{
                // After the last page the voice step follows, whichever chain led here.
                PAGE_NUM = 0;
                downloadPageVoice();
            }
        }else{
            PAGE_NUM = 0;
            StringUtils.stopProgressDialog();
        }

	}
    /**
     * Fetches page brush images and then moves on to backgrounds.
     */
    public void downloadPageBrushPhoto(){
        if (isDownload){
            if (BRUSH_NUM<saveOnePageStories.size()){
                if (saveOnePageStories.get(BRUSH_NUM).serverbrushUrl!=null&&!"".equals(saveOnePageStories.get(BRUSH_NUM).serverbrushUrl)) {
                    //判断是否存在画刷截图
                    boolean isExist = saveOnePageStoryService.isBrushPathExist(oneBookId, saveOnePageStories.get(BRUSH_NUM).onePageId);
                    if (isExist){
                        BRUSH_NUM++;
                        downloadPageBrushPhoto();
                    }else {
                        // The folder is per book and per page.
                        String burshPath = SystemData.BRUSHSAVEPATH + "/" + oneBookId + "/" + saveOnePageStories.get(BRUSH_NUM).onePageId + "/";
                        File fileburshPath = new File(burshPath);
                        if (!fileburshPath.exists()) {
                            fileburshPath.mkdirs();
                        }
                        String name = saveOnePageStories.get(BRUSH_NUM).serverbrushUrl.substring((saveOnePageStories.get(BRUSH_NUM).serverbrushUrl.lastIndexOf("/") + 1)
                                , saveOnePageStories.get(BRUSH_NUM).serverbrushUrl.length());
                        String burshPaths= burshPath + name;
                        File fileBrush = new File(burshPaths);
                        // Any earlier file with the same name is removed before the download
                        // writes a new copy.
                        if (fileBrush.exists()) {
                            fileBrush.delete();
                        }
                        saveOnePageStories.get(BRUSH_NUM).brushPath = burshPaths;
                        myLibraryInterfaceService.downloadFile(activity, saveOnePageStories.get(BRUSH_NUM).serverbrushUrl,burshPaths, SAVEMYSTORY_UPLOADPHOTO_PAGE_BRUSH, false);
                    }
                }else{
                    BRUSH_NUM++;
                    downloadPageBrushPhoto();
                }

            }else{
                BRUSH_NUM = 0;
                downloadBackGround();
            }
        }else{
            BRUSH_NUM = 0;
            StringUtils.stopProgressDialog();
        }
    }

	/**
	 * Fetches a recording for each text entry that has a server path and none recorded yet. This
	 * is the last step of both chains.
	 */
	public void downloadPageVoice(){
		if (isDownload){
			if (VOICE_NUM<saveTexts.size()){
				// A null path passes the first test, since "".equals(null) is false, and is then
				// caught by the null check.
				if (!"".equals(saveTexts.get(VOICE_NUM).serverPathUrl)&&saveTexts.get(VOICE_NUM).serverPathUrl!=null) {
					//判断是否存在声音路径
					boolean isExist = saveTextService.isVoiceExist(saveTexts.get(VOICE_NUM).textId);
					if (isExist){
						VOICE_NUM++;
						downloadPageVoice();
					}else {
						// Recordings are stored per book and per page.
						String voice = SystemData.VOICEFILE + "/" + oneBookId + "/" + saveTexts.get(VOICE_NUM).onePageId +"/";
						File voiceDir = new File(voice);
						if (!voiceDir.exists()) {
							voiceDir.mkdirs();
						}
						String name = saveTexts.get(VOICE_NUM).serverPathUrl.substring((saveTexts.get(VOICE_NUM).serverPathUrl.lastIndexOf("/") + 1)
								, saveTexts.get(VOICE_NUM).serverPathUrl.length());
						String voicePath = voice + name;
						saveTexts.get(VOICE_NUM).recordPath = voicePath;
						myLibraryInterfaceService.downloadFile(activity, saveTexts.get(VOICE_NUM).serverPathUrl, voicePath, SAVEMYSTORY_UPLOADPHOTO_VOICE, false);

					}
				}else {
					VOICE_NUM++;
					downloadPageVoice();
				}
			}else {
				// The dialog is closed before the activity call, and the counter is reset so the
				// next run starts from the first text.
				VOICE_NUM = 0;
				StringUtils.stopProgressDialog();
				if("checkLibrary".equals(isPageMessage)){
					activity.startCheckWork();
				}else if("editPage".equals(isPageMessage)){
					activity.ShowEditPageOk();
				}
			}
		}else{
			VOICE_NUM = 0;
			StringUtils.stopProgressDialog();
		}

	}
	
}
