/*
 * Shows the logged-in user's locally stored story books in a grid and keeps them in step with the
 * server. Startup loads books from the local services into MyLibraryAdapter and builds one
 * MyLibraryInterfaceService callback whose handlerLoginInfo dispatches server replies by request
 * code. Replies chain further requests: queued delete records are replayed one at a time, then
 * elected work ids are fetched, then books not yet uploaded are sent one by one while on Wi-Fi.
 * Manager mode lets the user mark books (isChoose "1") for deletion or a print quote, and the
 * joined ids in deleteString are reused by the order page.
 */
package com.dorvoria.longlongago.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.adapter.MyLibraryAdapter;
import com.dorvoria.longlongago.constant.SystemData;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.domain.OrderTemp;
import com.dorvoria.longlongago.entity.NotationBrush;
import com.dorvoria.longlongago.entity.RecordTable;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.interfaceserver.MyLibraryInterfaceService;
import com.dorvoria.longlongago.resourcedownorup.MylibraryDownloadData;
import com.dorvoria.longlongago.resourcedownorup.UploadStoryBook;
import com.dorvoria.longlongago.server.NotationBrushService;
import com.dorvoria.longlongago.server.RecordTableService;
import com.dorvoria.longlongago.server.SaveBackGroundService;
import com.dorvoria.longlongago.server.SaveFigureService;
import com.dorvoria.longlongago.server.SaveOneBookStoryService;
import com.dorvoria.longlongago.server.SaveOnePageStoryService;
import com.dorvoria.longlongago.server.SaveTextService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.FileUtils;
import com.dorvoria.longlongago.util.StringUtils;
import com.dorvoria.longlongago.widget.MyPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyLibraryActivity extends AbsListViewBaseActivity{
	private NotationBrush notationBrush;
	SaveOneBookStory saveOneBookStory;
	SaveOneBookStoryService saveOneBookStoryService;
	SaveOnePageStoryService saveOnePageStoryService;
	SaveTextService saveTextService;
	SaveBackGroundService saveBackGroundService;
	SaveFigureService saveFigureService;
	UserService userService;
	User user;
	NotationBrushService notationBrushService;
	MylibraryDownloadData mylibraryDownloadData;
	RecordTableService mRecordTableService;
	MyLibraryInterfaceService myLibraryInterfaceService;
	UploadStoryBook uploadStoryBook;
	/**
	 * Pending "delWorks" records for the user, replayed in list order by deleteRecordBook with
	 * RECOREDELETE_NUM as the cursor; filled only when the user id is non-empty.
	 */
	public List<RecordTable> recordDeleteBooksList;
	/**
	 * saveOneBookStories holds the books flagged "1" for download that go to
	 * MylibraryDownloadData; saveOneBookStorieUpload is rebuilt as the upload queue, the delete
	 * selection or the print selection, depending on which method ran last.
	 */
	public List<SaveOneBookStory>saveOneBookStories,saveOneBookStorieUpload;
	public List<SaveOneBookStory> myLibraryList;
	public MyLibraryAdapter myLibraryAdapter;
	/**
	 * isPageMessage tells MylibraryDownloadData which flow started it, "checkLibrary" or
	 * "editPage".
	 */
	public String isShowComment = "false",isPageMessage;
	public boolean isManager = false;
	/**
	 * Ids picked for deletion, kept so the MYLIBRARY_DEL_DATA reply knows which local files and
	 * rows to remove once the server confirms.
	 */
	public List<String>deleteList;
	/**
	 * deleteString is the comma-joined id list, e.g. "a,b"; oneBookId is the book last opened for
	 * viewing or editing.
	 */
	public String deleteString,oneBookId;
	private RelativeLayout main_title,mylibrary_manager_title;
	private Button main_title_button1,main_title_button2,mylibrary_manager_title_button1,mylibrary_manager_title_button2;
	private ImageView library_main_title_imageView;
	
	/**
	 * These codes serve both as startActivityForResult request codes and as the what value a
	 * server call hands back to handlerLoginInfo; USERLOGIN is also passed as the last argument of
	 * every server call.
	 */
	public static final int MYLIBIRAY_RETURN_DATA = 0x5000;
	public static final int USERLOGIN=0x5003;
	public static final int MYLIBRARY_GET_DATA_USERCENTER=0x50012;
	public static final int MYLIBRARY_GET_SERVERDATA=0x5004;
	public static final int MYLIBRARY_DEL_DATA=0x50013;
	public static final int MYLIBRARY_DEL_RDCORD_DATA=0x50014;
	public static final int DELETE_BOOKS = 0x50015;
	public static final int USER_EXECTED=0x50016;
	public static final int SAVEPAGE_DATA = 0x50025;
	public static final int PRINT_PRICE_DATA = 0x50026;
	
	
	/**
	 * Index of the next delete record to replay; reset to 0 when the queue is done, a reply is not
	 * "true", or there is no Wi-Fi.
	 */
	public int RECOREDELETE_NUM = 0;
	/**
	 * Index into saveOneBookStorieUpload of the book isUpload sends; reset to 0 when a queue is
	 * built or finishes.
	 */
	public int UPLOAD_DATA = 0;
	public DisplayImageOptions options;
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylibrary_main);
		initView();
		initData();
	}
	/**
	 * Services get the application context; listView is the grid field inherited from
	 * AbsListViewBaseActivity.
	 */
	private void initView(){
		saveOneBookStoryService = new SaveOneBookStoryService(getApplicationContext());
		saveOnePageStoryService = new SaveOnePageStoryService(getApplicationContext());
		userService = new UserService(getApplicationContext());
		saveTextService = new SaveTextService(getApplicationContext());
		saveBackGroundService = new SaveBackGroundService(getApplicationContext());
		saveFigureService = new SaveFigureService(getApplicationContext());
		notationBrushService = new NotationBrushService(getApplicationContext());
		mRecordTableService = new RecordTableService(getApplicationContext());
		library_main_title_imageView = (ImageView) findViewById(R.id.main_title_imageView);
		listView = (GridView)findViewById(R.id.mylibrary_gridView);
		main_title_button1 = (Button) findViewById(R.id.main_title_button1);
		main_title_button2 = (Button) findViewById(R.id.main_title_button2);
		mylibrary_manager_title = (RelativeLayout) findViewById(R.id.mylibrary_manager_title);
		main_title = (RelativeLayout) findViewById(R.id.main_title);
		mylibrary_manager_title_button1 = (Button) findViewById(R.id.mylibrary_manager_title_button1);
		mylibrary_manager_title_button2 = (Button) findViewById(R.id.mylibrary_manager_title_button2);
		// One placeholder drawable covers loading, empty URI and failure; a radius of 0 leaves
		// covers unrounded.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.img_bg_for20)
		.showImageForEmptyUri(R.drawable.img_bg_for20)
		.showImageOnFail(R.drawable.img_bg_for20)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
	}
	/**
	 * Must run after initView, since it uses the views, services and adapter target set up there.
	 */
	private void initData(){
		library_main_title_imageView.setBackgroundResource(R.drawable.ic_library_title_mystory);
		main_title_button1.setBackgroundResource(R.drawable.main_title_return);
		main_title_button2.setBackgroundResource(R.drawable.main_title_manager);
		user = userService.getLoginUser();
		myLibraryList = new ArrayList<SaveOneBookStory>();
		// A null user id queries with the empty string, so a logged-out user sees books stored
		// under an empty id.
		if(user.userId!=null){
			myLibraryList = saveOneBookStoryService.getAllSaveOneBookStoryByUserId(user.userId);
		}else{
			myLibraryList = saveOneBookStoryService.getAllSaveOneBookStoryByUserId("");
		}
		myLibraryAdapter = new MyLibraryAdapter(MyLibraryActivity.this,getApplicationContext(),myLibraryList,user.userId);
		listView.setAdapter(myLibraryAdapter);
		// Each reply carries a status string: "true" is success, "fail" and "notUpload" only close
		// the progress dialog, "errors" and "Nullfalse" show a fixed toast, and anything else
		// shows a message.
		myLibraryInterfaceService = new MyLibraryInterfaceService() {
			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch (what) {
				// Reply to getMyElectedWorkIds. On success the returned maps update each book's
				// progress through the service.
				case USER_EXECTED:
					if("true".equals(hr.getIsDownloaduccess())){
						List<Map<String,String>>mapList = hr.getMapList();
						saveOneBookStoryService.updateBookProcess(user.userId);
						saveOneBookStoryService.updateBookProgress(mapList);
					}else if("fail".equals(hr.getIsDownloaduccess())){
						StringUtils.stopProgressDialog();
					}else if("errors".equals(hr.getIsDownloaduccess())){
						StringUtils.stopProgressDialog();
						Toast.makeText(getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						StringUtils.stopProgressDialog();
						Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
					}else if("notUpload".equals(hr.getIsDownloaduccess())){
						StringUtils.stopProgressDialog();
					}else{
						StringUtils.stopProgressDialog();
						Toast.makeText(getApplicationContext(), "显示作品失败！", Toast.LENGTH_LONG).show();
					}
					// The list is reloaded on every status so the grid shows what the service
					// wrote, and UploadBooks then scans this fresh list.
					if(user.userId!=null){
						myLibraryList = saveOneBookStoryService.getAllSaveOneBookStoryByUserId(user.userId);
					}else{
						myLibraryList = saveOneBookStoryService.getAllSaveOneBookStoryByUserId("");
					}
					myLibraryAdapter.refreshAdapter(myLibraryList);
					UploadBooks();
					break;
				// Reply to GetWorkByUuid. On success books flagged "1" are handed to the download
				// helper to fetch covers; that branch leaves the progress dialog open.
				case MYLIBRARY_GET_SERVERDATA:
					if("true".equals(hr.getIsDownloaduccess())){
						saveOneBookStories = saveOneBookStoryService.getSaveOneBookStoryByDownload(user.userId, "1");
						mylibraryDownloadData = new MylibraryDownloadData(MyLibraryActivity.this,getApplicationContext(),user.userId,saveOneBookStories);
						mylibraryDownloadData.downloadCovers();//下载封面
					}else if("fail".equals(hr.getIsDownloaduccess())){
						StringUtils.stopProgressDialog();
					}else if("errors".equals(hr.getIsDownloaduccess())){
						StringUtils.stopProgressDialog();
						Toast.makeText(getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						StringUtils.stopProgressDialog();
						Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
					}else if("notUpload".equals(hr.getIsDownloaduccess())){
						StringUtils.stopProgressDialog();
					}else{
						StringUtils.stopProgressDialog();
						// Unknown statuses show the server's group name as the message.
						Toast.makeText(getApplicationContext(),hr.getGroupName(), Toast.LENGTH_LONG).show();
					}
					if(user.userId!=null){
						myLibraryList = saveOneBookStoryService.getAllSaveOneBookStoryByUserId(user.userId);
					}else{
						myLibraryList = saveOneBookStoryService.getAllSaveOneBookStoryByUserId("");
					}
					myLibraryAdapter.refreshAdapter(myLibraryList);
					break;
				// Local files and rows go only on "true"; then manager mode is left and the grid
				// reloads. The try catches the Exception declared by deleteLoacalDataAndFile, and
				// a throw skips the reload.
				case MYLIBRARY_DEL_DATA:
					try {
					StringUtils.stopProgressDialog();
					if("true".equals(hr.getIsDownloaduccess())){
						deleteLoacalDataAndFile(deleteList);
					}else if("recommend".equals(hr.getIsDownloaduccess())){
						Toast.makeText(getApplicationContext(),hr.getGroupName(), Toast.LENGTH_LONG).show();
					}else if("fail".equals(hr.getIsDownloaduccess())){
					}else{
						Toast.makeText(getApplicationContext(),hr.getGroupName(), Toast.LENGTH_LONG).show();
					}
					myLirbraryRefresh();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// On success the replayed record is removed from the table and the next is sent.
				// Any other status stops the chain: with three records answered true, true, fail,
				// the first two are deleted and the third stays stored for a later run.
				case MYLIBRARY_DEL_RDCORD_DATA:
					if("true".equals(hr.getIsDownloaduccess())){
						mRecordTableService.deleteById(recordDeleteBooksList.get(RECOREDELETE_NUM).recordId);
						RECOREDELETE_NUM++;
						deleteRecordBook();
					} else{
						RECOREDELETE_NUM = 0;
					}
					break;
				// On success the returned quote lines go to the order page together with
				// deleteString.
				case PRINT_PRICE_DATA:
					StringUtils.stopProgressDialog();
					if("true".equals(hr.getIsDownloaduccess())){
						intoOrderPage(hr.getOrderTemps());
					}else if("fail".equals(hr.getIsDownloaduccess())){
					}else if("errors".equals(hr.getIsDownloaduccess())){
						Toast.makeText(getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
					}else if("notUpload".equals(hr.getIsDownloaduccess())){
					}else{
						Toast.makeText(getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG).show();
					}
					
					break;
				default:
					break;
				}
			}
		};
		// These static names are set before reading the token, so MyPreferences reads the
		// "MylibraryToken" store rather than whatever another screen set last.
		MyPreferences.SHAREDPREFERENCES_NAME="MylibraryToken";
		MyPreferences.KEY_GUIDE_ACTIVITY="guide_activity_MylibraryToken";
		// Sync runs only for a non-empty user id; a logged-out user never contacts the server
		// here.
		if(user.userId!=null&&!"".equals(user.userId)){
			recordDeleteBooksList = mRecordTableService.getRecordTableByInterName("delWorks", user.userId);
			List<String> params = MyPreferences.getParams(getApplicationContext(), new String[]{"token"});
			// If the stored token (none yet on a new device) differs from the user's current token,
			// the whole library is fetched from the server. Otherwise it goes straight to replaying
			// pending deletes.
			if(params.size()!=0&&!params.get(0).equals(user.token)){
				StringUtils.startProgressDialog(getApplicationContext());
				// The reply arrives in handlerLoginInfo as MYLIBRARY_GET_SERVERDATA.
				myLibraryInterfaceService.GetWorkByUuid(MyLibraryActivity.this, user.userId, MYLIBRARY_GET_SERVERDATA, false,USERLOGIN );
			}else{
				deleteRecordBook();
			}
		}
	}
	//选择管理
	public void MainTitleClick(View view){
		String isLogin = userService.getIsLoginUser();
		if("true".equals(isLogin)){
			mylibrary_manager_title.setVisibility(View.VISIBLE);
			main_title.setVisibility(View.GONE);
			isManager = true;
			myLibraryList = saveOneBookStoryService.getAllSaveOneBookStoryByUserId(user.userId);
			myLibraryAdapter.refreshAdapter(myLibraryList);
			mylibrary_manager_title_button1.setEnabled(false);
			mylibrary_manager_title_button2.setEnabled(false);
		}else{
			Intent intent = new Intent(this,UserLoginActivity.class);
			intent.putExtra("intopage", "otherPage");
			startActivityForResult(intent, MYLIBRARY_GET_DATA_USERCENTER);
		}
	}
	//书架的编辑
	public void OnManagerClick(View view){
		switch (view.getId()) {
		// Deletion is confirmed in DeletePageActivity first; DeleteBooks runs only when that
		// returns "true".
		case R.id.mylibrary_manager_title_button1://删除
			Intent intent =new Intent(this,DeletePageActivity.class);
			intent.putExtra("pageName", "deleteBooks");
			startActivityForResult(intent, DELETE_BOOKS);
			break;
		case R.id.mylibrary_manager_title_button2://打印
			ShowOrderPage();
			break;
		case R.id.mylibrary_manager_title_button3://取消
			myLirbraryRefresh();
			break;
		default:
			break;
		}
	}
	/**
	 * Only clears the flags and the bar; callers reload the adapter afterwards.
	 */
	private void cancleManagerPage(){
		mylibrary_manager_title.setVisibility(View.GONE);
		main_title.setVisibility(View.VISIBLE);
		isManager = false;
		for(int i=0;i<myLibraryList.size();i++){
			myLibraryList.get(i).isChoose = "0";
		}
	}
	/**
	 * Enables delete and print only while at least one book in the current list has isChoose "1".
	 */
	public void changeDeleteStatus(){
		List<String>dataList = new ArrayList<String>();
		for(int i=0;i<myLibraryList.size();i++){
			if("1".equals(myLibraryList.get(i).isChoose)){
				dataList.add(myLibraryList.get(i).oneBookId);
			}
		}
		if(dataList.size()==0){
			mylibrary_manager_title_button1.setEnabled(false);
			mylibrary_manager_title_button2.setEnabled(false);
		}else {
			mylibrary_manager_title_button1.setEnabled(true);
			mylibrary_manager_title_button2.setEnabled(true);
		}
	}
	/**
	 * Collects the picked books. With A and B picked the buffer reads "A,B," and the last comma is
	 * cut to give "A,B"; with none picked an empty string is still sent.
	 */
	private void DeleteBooks() {
		saveOneBookStorieUpload = new ArrayList<SaveOneBookStory>();
		deleteList = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<myLibraryList.size();i++){
			if("1".equals(myLibraryList.get(i).isChoose)){
				saveOneBookStorieUpload.add(myLibraryList.get(i));
				deleteList.add(myLibraryList.get(i).oneBookId);
				sb.append(myLibraryList.get(i).oneBookId);
				sb.append(",");
			}
		}
		if(deleteList.size()!=0){
			// Guarded because deleting at length minus one on an empty buffer would use index -1.
			sb.deleteCharAt(sb.length()-1);
		}
		deleteString = sb.toString();
		StringUtils.startProgressDialog(getApplicationContext());
		myLibraryInterfaceService.delWorksData(this, null, deleteString, MYLIBRARY_DEL_DATA, false, USERLOGIN);
	}
	/**
	 * The list is reloaded before cancleManagerPage so the flags are cleared on the new objects
	 * the adapter will show.
	 */
	private void myLirbraryRefresh(){
		myLibraryList = saveOneBookStoryService.getAllSaveOneBookStoryByUserId(user.userId);
		cancleManagerPage();
		myLibraryAdapter.refreshAdapter(myLibraryList);
	}
	//删除作品的本地文件和数据库记录
	public void deleteLoacalDataAndFile(List<String>deleteList) throws Exception{
		String oneBookId = null;
		for(int i=0;i<deleteList.size();i++){
			oneBookId = deleteList.get(i);
			
			//删除画笔文件
			FileUtils.deleteDirectory(this, SystemData.BRUSHSAVEPATH+"/"+oneBookId);
			
			//删除封面图片
			FileUtils.deleteDirectory(this, SystemData.SCREENSHOTS1+"/"+oneBookId);
			//删除预览图片
			FileUtils.deleteDirectory(this, SystemData.SCREENSHOTS2+"/"+oneBookId);
			//删除视频文件
			FileUtils.deleteDirectory(this, SystemData.VOICEFILE+"/"+oneBookId);
			
			//删除背景文件
			FileUtils.deleteDirectory(this, SystemData.BACKGROUNDFILE+"/"+oneBookId);
			//删除人物文件
	    	FileUtils.deleteDirectory(this, SystemData.FIGUREFILE+"/"+oneBookId);
	
			//删除数据库作品数据
			saveOneBookStoryService.deleteById(oneBookId);
			saveOnePageStoryService.deleteByBookId(oneBookId);
			saveTextService.deleteByBookId(oneBookId);
			saveBackGroundService.deleteByBookId(oneBookId);
			saveFigureService.deleteByBookId(oneBookId);	
		}
	}
	private void deleteRecordBook(){
		// Nothing is sent without Wi-Fi, so then neither elected ids nor uploads are requested in
		// this run.
		if("true".equals(StringUtils.isWifis(getApplicationContext()))){
			if(RECOREDELETE_NUM<recordDeleteBooksList.size()){
				myLibraryInterfaceService.recordTableData(MyLibraryActivity.this, recordDeleteBooksList.get(RECOREDELETE_NUM).jsonData,recordDeleteBooksList.get(RECOREDELETE_NUM).interfaceName, MYLIBRARY_DEL_RDCORD_DATA, false, USERLOGIN);
			}else{
				RECOREDELETE_NUM = 0;
				// Queue exhausted: asking for elected work ids leads to the USER_EXECTED case,
				// which reloads the list and starts uploads.
				myLibraryInterfaceService.getMyElectedWorkIds(MyLibraryActivity.this, USER_EXECTED, false, USERLOGIN);
			}
		}else{
			RECOREDELETE_NUM = 0;
		}
	}
	//在wifi下上传尚未上传的作品
	private void UploadBooks(){
		if("true".equals(StringUtils.isWifis(getApplicationContext()))){
			UPLOAD_DATA = 0;
			saveOneBookStorieUpload = new ArrayList<SaveOneBookStory>();
			for(int i=0;i<myLibraryList.size();i++){
				if("0".equals(myLibraryList.get(i).isUpload)&&!"2".equals(myLibraryList.get(i).progress)){
					saveOneBookStorieUpload.add(myLibraryList.get(i));
				}
			}
			isUpload();
		}
	}
	public void isUpload(){
		// Wi-Fi is checked again at each step, so the chain stops once Wi-Fi is lost.
		if("true".equals(StringUtils.isWifis(getApplicationContext()))&&UPLOAD_DATA<saveOneBookStorieUpload.size()){
			UploadStoryBookOpen(saveOneBookStorieUpload.get(UPLOAD_DATA));
		}else{
			UPLOAD_DATA = 0;
		}
	}
	//开始上传
	private void UploadStoryBookOpen(SaveOneBookStory storyUpload){
		uploadStoryBook= new UploadStoryBook(this,getApplicationContext(),storyUpload.oneBookId);
		uploadStoryBook.USERLOGIN = USERLOGIN;
		uploadStoryBook.initData(storyUpload.oneBookId);
		uploadStoryBook.intoName = "myLibraryActivity";
		uploadStoryBook.ossUploadCover();
	}
	/**
	 * Same selection and joining as DeleteBooks, but requests a print quote; the reply is
	 * PRINT_PRICE_DATA.
	 */
	public void ShowOrderPage(){
		saveOneBookStorieUpload = new ArrayList<SaveOneBookStory>();
		deleteList = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<myLibraryList.size();i++){
			if("1".equals(myLibraryList.get(i).isChoose)){
				saveOneBookStorieUpload.add(myLibraryList.get(i));
				deleteList.add(myLibraryList.get(i).oneBookId);
				sb.append(myLibraryList.get(i).oneBookId);
				sb.append(",");
			}
		}
		if(deleteList.size()!=0){
			sb.deleteCharAt(sb.length()-1);
		}
		deleteString = sb.toString();
		StringUtils.startProgressDialog(getApplicationContext());
		myLibraryInterfaceService.getPrintWorksPrice(MyLibraryActivity.this, deleteString, PRINT_PRICE_DATA, false, USERLOGIN);
	}
	/**
	 * One download helper is created lazily and reused; its isPageMessage is set before each
	 * hand-off so it knows which flow to finish.
	 */
	public void intoLibrary(SaveOneBookStory myLibrary){
		oneBookId = myLibrary.oneBookId;
		if(mylibraryDownloadData==null){
			mylibraryDownloadData = new MylibraryDownloadData(this, getApplicationContext(),user.userId);
		}
		isPageMessage = "checkLibrary";
		mylibraryDownloadData.isPageMessage = isPageMessage;
		mylibraryDownloadData.intoLibrary(myLibrary);
	}
	/**
	 * Relies on oneBookId having been set by intoLibrary or showEditPage.
	 */
	public void startCheckWork(){
		Intent intent = new Intent(this,LibraryCheckActivity.class);
		intent.putExtra("oneBookId", oneBookId);
		intent.putExtra("intoName", "checkMyself");
		intent.putExtra("studentId", user.userId);
		intent.putExtra("isShowComment", isShowComment);
		startActivity(intent);
	}
	/**
	 * A book with isDownLoad "0" opens in the editor at once; otherwise the download helper
	 * fetches it first under "editPage".
	 */
	public void showEditPage(SaveOneBookStory myLibrary){//录制修改
		saveOneBookStory = myLibrary;
		oneBookId = saveOneBookStory.oneBookId;
		isPageMessage = "editPage";
		if("0".equals(saveOneBookStory.isDownLoad)){
			ShowEditPageOk();
		}else{
			if(mylibraryDownloadData==null){
				mylibraryDownloadData = new MylibraryDownloadData(MyLibraryActivity.this,getApplicationContext(),user.userId);
			}
			mylibraryDownloadData.isPageMessage = isPageMessage;
			mylibraryDownloadData.showEditPage(myLibrary);
		}
	}
	/**
	 * Takes a position in myLibraryList; a "true" result triggers a fresh elected-ids fetch and
	 * the upload scan.
	 */
	public void intoSavePage(int i){//保存
		Intent intent = new Intent(this,SaveMyStoryActivity.class);
		intent.putExtra("oneBookId", myLibraryList.get(i).oneBookId);
		startActivityForResult(intent, SAVEPAGE_DATA);
	}
	/**
	 * Uses saveOneBookStory, so showEditPage must have run first.
	 */
	public void ShowEditPageOk(){
		Intent intent = new Intent(MyLibraryActivity.this,EditPageActivity.class);
		intent.putExtra("oneBookId", saveOneBookStory.oneBookId);
		intent.putExtra("pageName", "editPage");
		startActivityForResult(intent, MYLIBIRAY_RETURN_DATA);
	}
	/**
	 * Overload for callers that already have the joined ids.
	 */
	public void ShowOrderPage(String work_ids){
		deleteString = work_ids;
		StringUtils.startProgressDialog(getApplicationContext());
		myLibraryInterfaceService.getPrintWorksPrice(MyLibraryActivity.this, work_ids, PRINT_PRICE_DATA, false, USERLOGIN);
	}
	/**
	 * Quote lines go through a static field on BookOrderActivity; only the id string goes in the
	 * intent.
	 */
	public void intoOrderPage(List<OrderTemp>orderTemps){
		Intent intent = new Intent(this,BookOrderActivity.class);
		BookOrderActivity.orderTemps = orderTemps;
		intent.putExtra("work_ids", deleteString);
		startActivity(intent);
	}
	/**
	 * Storing the current token means the next start with the same token skips the full server
	 * fetch; then the delete replay begins.
	 */
	public void SaveToken(){
		MyPreferences.setIsGuided(this, this.getClass().getName());
		MyPreferences.setParams(this, new String[]{"token"}, new String[]{user.token});
		deleteRecordBook();
	}
	/**
	 * Every branch needs RESULT_OK and a "result" extra of "true".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        if(requestCode==MYLIBIRAY_RETURN_DATA&&resultCode==RESULT_OK){
        	String result = data.getStringExtra("result");
        	if("true".equals(result)){
        		if(user.userId!=null){
        			myLibraryList = saveOneBookStoryService.getAllSaveOneBookStoryByUserId(user.userId);
        		}else{
        			myLibraryList = saveOneBookStoryService.getAllSaveOneBookStoryByUserId("");
        		}
        		myLibraryAdapter.refreshAdapter(myLibraryList);
        	}
        }else if(requestCode==USERLOGIN&&resultCode==RESULT_OK){
        	String result = data.getStringExtra("result");
        	if("true".equals(result)){
        		user = userService.getLoginUser();
        		refresh();
        	}
        }else if(requestCode==MYLIBRARY_GET_DATA_USERCENTER&&resultCode==RESULT_OK){
        	String result = data.getStringExtra("result");
        	if("true".equals(result)){
        		refresh();
        	}
        }else if(requestCode==DELETE_BOOKS&&resultCode==RESULT_OK){
        	String result = data.getStringExtra("result");
        	if("true".equals(result)){
        		DeleteBooks();
        	}
        }else if(requestCode==SAVEPAGE_DATA&&resultCode==RESULT_OK){
			 String result = data.getStringExtra("result");
			 if("true".equals(result)){
				 myLibraryInterfaceService.getMyElectedWorkIds(MyLibraryActivity.this, USER_EXECTED, false, USERLOGIN);
			 }
        }
	};
	/**
	 * Finishes and reopens this activity, so onCreate runs again with the current login.
	 */
	private void refresh(){
		finish();
		Intent intent = new Intent(MyLibraryActivity.this,MyLibraryActivity.class);
		startActivity(intent);
	}
	/**
	 * Clears the download helper's isDownload flag and nulls the adapter's conViews.
	 */
	@Override
	protected void onDestroy() 
	{
		if(mylibraryDownloadData!=null){
			mylibraryDownloadData.isDownload = false;
		}
		myLibraryAdapter.conViews = null;
		super.onDestroy();
		
	}
	
	/**
	 * The fade-in record is static and outlives this activity, so it is emptied here to let covers
	 * fade in again next time.
	 */
	@Override
	public void onBackPressed() {
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}
	
	/**
	 * Fades each image URI in over 500 ms only the first time it is shown; the list is a
	 * synchronized wrapper.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Null bitmaps are skipped, so a failed load does not mark the URI as shown.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
