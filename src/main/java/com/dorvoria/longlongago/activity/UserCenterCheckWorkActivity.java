/*
 * Shows the stories shared in one group, grouped by story time and read from the local database,
 * then asks the server for the group's current works. Local works the server no longer lists are
 * deleted. The list is rebuilt and each cover is downloaded one at a time. When checkFriendsStory
 * is called for a book, its page images, then its audio, then (for the logged-in user's own book)
 * its brush files are downloaded in turn, and LibraryCheckActivity is opened. Every download is
 * asynchronous: its result arrives in handlerLoginInfo under a request code, which moves one
 * counter field forward and calls the next step. So the counters, otherStoryPages and
 * otherStoryBook are shared state that only one chain may use at a time.
 */
package com.dorvoria.longlongago.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.adapter.UserCenterCheckWorkAdapter;
import com.dorvoria.longlongago.constant.SystemData;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.entity.NotationBrush;
import com.dorvoria.longlongago.entity.OtherStory;
import com.dorvoria.longlongago.entity.OtherStoryBook;
import com.dorvoria.longlongago.entity.OtherStoryPage;
import com.dorvoria.longlongago.entity.OtherStoryTime;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.interfaceserver.UserCenterInterfaceService;
import com.dorvoria.longlongago.server.NotationBrushService;
import com.dorvoria.longlongago.server.OtherStoryBookService;
import com.dorvoria.longlongago.server.OtherStoryPageService;
import com.dorvoria.longlongago.server.OtherStoryTimeService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.FileUtils;
import com.dorvoria.longlongago.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserCenterCheckWorkActivity extends MyActivity {

	/**
	 * Request codes. Each is passed with a server call and matched in handlerLoginInfo's switch to
	 * tell which step's result has arrived; USERLOGIN is handed to getNewWorksByGroup and checked
	 * again in onActivityResult.
	 */
	public static final int USERCENTERCHECKWORK_GET_DATA=256,SAVEMYSTORY_UPLOADPHOTO_COVER=257,
							SAVEMYSTORY_UPLOADPHOTO_PAGE=258,SAVEMYSTORY_UPLOADPHOTO_VOICE=259,
							 SAVEMYSTORY_UPLOADPHOTO_BRUSH=260,USERLOGIN=4101;
	private TextView usercentercheckwork_textView;
	private ListView usercentercheckwork_listView;
	public OtherStoryBookService otherStoryBookService;
	public OtherStoryPageService otherStoryPageService;
	public OtherStoryTimeService otherStoryTimeService;
	UserService userService;
	private List<OtherStoryBook> otherStoryBooks;
	/**
	 * Data behind the list adapter: one entry per story time with that time's books. It is rebuilt
	 * from the database on the first load and again after the server responds.
	 */
	private List<OtherStory> otherStories=new ArrayList<OtherStory>();
	private List<OtherStory> serverStories=new ArrayList<OtherStory>();
	UserCenterInterfaceService centerInterfaceService;
	UserCenterCheckWorkAdapter userCenterCheckWorkAdapter;
	String groupId,groupName;
	/**
	 * Work ids returned by the server; deleteData keeps only the local works whose id appears
	 * here.
	 */
	private List<String> workIds=new ArrayList<String>();
	/**
	 * Pages of the book being opened, indexed by PAGENUM, VOICENUM and NOTATIONBRUSH.
	 */
	private List<OtherStoryPage> otherStoryPages=new ArrayList<OtherStoryPage>();
	User user;
	NotationBrushService notationBrushService;
	private NotationBrush notationBrush;
	private List<NotationBrush> notationBrushs=new ArrayList<NotationBrush>();
	/**
	 * Read by downloadCover and downloadCoverItem; once false, the cover chain stops asking for
	 * more files. It is cleared when leaving the screen or opening a book.
	 */
	boolean isMyFriendCheckContinue=true;
	/**
	 * COVERNUM indexes otherStories and COVERNUM_ITEM indexes the books inside that entry; the
	 * other three index otherStoryPages. Each is reset to 0 when its pass ends, and the page and
	 * voice counters are also reset when a download fails.
	 */
	int COVERNUM=0,COVERNUM_ITEM=0,PAGENUM=0,VOICENUM=0,NOTATIONBRUSH=0;
	/**
	 * Book currently being opened, set by checkFriendsStory and read by the audio and brush steps
	 * and the callbacks.
	 */
	OtherStoryBook otherStoryBook;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercentercheckwork);
		// initView must run first because initData needs the services, groupId and the list view
		// it sets up.
		initView();
		initData();
	}
	
	/**
	 * 初始化控制
	 */
	private void initView(){
		usercentercheckwork_textView=(TextView)findViewById(R.id.usercentercheckwork_textView);
		usercentercheckwork_listView=(ListView)findViewById(R.id.usercentercheckwork_listView);
		otherStoryBookService = new OtherStoryBookService(this.getApplicationContext());
		otherStoryPageService = new OtherStoryPageService(this.getApplicationContext());
		otherStoryTimeService = new OtherStoryTimeService(this.getApplicationContext());
		notationBrushService = new NotationBrushService(getApplicationContext());
		userService = new UserService(this.getApplicationContext());
		// Both values come from the launching intent; groupId scopes every database query and
		// download folder in this screen.
		groupId=getIntent().getStringExtra("groupId");
		groupName=getIntent().getStringExtra("groupName");
		usercentercheckwork_textView.setText(groupName);
		// Read once here and refreshed in onActivityResult after a login.
		user=userService.getLoginUser();
	}
	
	
	/***
	 * 初始化数据
	 */
	private void initData(){
		// Single callback for every request this screen makes; `what` carries the request code
		// given to that call.
		centerInterfaceService=new UserCenterInterfaceService(){
			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch (what) {
				case USERCENTERCHECKWORK_GET_DATA:
					StringUtils.stopProgressDialog();
					if("true".equals(hr.getIsDownloaduccess())){
						serverStories=hr.getOtherStories();
						workIds=hr.getList();
						// Pruning happens before the regrouping below, so removed works are not
						// put back on screen.
						deleteData();
						List<OtherStoryTime> otherStoryTimes=otherStoryTimeService.getAllOtherStoryTimeByGroupId(groupId,"1");
						otherStories=new ArrayList<OtherStory>();
						for (int i = 0; i < otherStoryTimes.size(); i++) {
							otherStoryBooks=otherStoryBookService.getAllOtherStoryBookByStoryTime(otherStoryTimes.get(i).storyTime,"1",groupId);
							if(otherStoryBooks.size()!=0){
								OtherStory otherStory=new OtherStory(otherStoryTimes.get(i).storyTime, otherStoryBooks);
								otherStories.add(otherStory);
							}else{
								// A story time with no books left has its row deleted instead of
								// being shown empty.
								otherStoryTimeService.deleteBygroupId(otherStoryTimes.get(i).storyTime,"1",groupId);
							}
						}
						userCenterCheckWorkAdapter=new UserCenterCheckWorkAdapter(UserCenterCheckWorkActivity.this,UserCenterCheckWorkActivity.this,otherStories);
						usercentercheckwork_listView.setAdapter(userCenterCheckWorkAdapter);
						// Starts the cover chain at the current COVERNUM, which is 0 unless an
						// earlier pass stopped partway.
						downloadCover();
					}else if("errors".equals(hr.getIsDownloaduccess())){
						Toast.makeText(getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
					}else if("Nullfalse".equals(hr.getIsDownloaduccess())){
						Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getApplicationContext(), "显示好友作品失败！", Toast.LENGTH_LONG).show();
					}
					break;
				case SAVEMYSTORY_UPLOADPHOTO_COVER:
					if("true".equals(hr.getIsDownloaduccess())){
						// Marks the cover as loaded in memory and in the database, then refreshes
						// the list. On failure the book is skipped, so one bad cover does not stop
						// the rest.
						otherStories.get(COVERNUM).otherStoryBooks.get(COVERNUM_ITEM).isLoad="1";
						otherStoryBookService.updateIsUpload(otherStories.get(COVERNUM).otherStoryBooks.get(COVERNUM_ITEM).work_id, otherStories.get(COVERNUM).otherStoryBooks.get(COVERNUM_ITEM).coverLocalPath, "1", "1", groupId);
						userCenterCheckWorkAdapter.refreshAdapter(otherStories);
						COVERNUM_ITEM++;
						downloadCoverItem();
					}else{
						COVERNUM_ITEM++;
						downloadCoverItem();
					}
					break;
				case SAVEMYSTORY_UPLOADPHOTO_PAGE:
					if("true".equals(hr.getIsDownloaduccess())){
						// A successful page image is recorded, and checkFriendsStory is re-entered
						// for the next page. A failure resets PAGENUM and abandons opening the
						// book.
						otherStoryPages.get(PAGENUM).isLoadImg="1";
						otherStoryPageService.updateIsImgUpload(otherStoryPages.get(PAGENUM).oneBookId, otherStoryPages.get(PAGENUM).onePageId, otherStoryPages.get(PAGENUM).localPath, "1", "1", groupId);
						PAGENUM++;
						checkFriendsStory(otherStoryBook);
					}else{
						PAGENUM=0;
						StringUtils.stopProgressDialog();
						Toast.makeText(getApplicationContext(), "下载故事书失败！", Toast.LENGTH_LONG).show();
					}
					break;
				case SAVEMYSTORY_UPLOADPHOTO_VOICE:
					if("true".equals(hr.getIsDownloaduccess())){
						// A failed audio download skips the remaining audio and moves on to the
						// brush step.
						otherStoryPages.get(VOICENUM).isLoadAudio="1";
						otherStoryPageService.updateIsAudioUpload(otherStoryPages.get(VOICENUM).oneBookId, otherStoryPages.get(VOICENUM).onePageId, otherStoryPages.get(VOICENUM).localAudio, "1", "1", groupId);
						VOICENUM++;
						checkFriendsStoryVoice();
					}else{
						VOICENUM=0;
						checkFriendsStoryBrush();
					}
					break;
				case SAVEMYSTORY_UPLOADPHOTO_BRUSH:
					if("true".equals(hr.getIsDownloaduccess())){
						notationBrush.isDownLoad="1";
						// The brush record is keyed by work id and the page id of the page at
						// NOTATIONBRUSH. On failure the book is still opened without the remaining
						// brushes.
						notationBrushService.updateIsDownload(otherStoryBook.work_id, ""+otherStoryPages.get(NOTATIONBRUSH).onePageId, notationBrush.brushPath, notationBrush.isDownLoad);
						NOTATIONBRUSH++;
						checkFriendsStoryBrush();
					}else{
						NOTATIONBRUSH=0;
						StringUtils.stopProgressDialog();
						isMyFriendCheckContinue=false;
						Intent intent = new Intent(UserCenterCheckWorkActivity.this, LibraryCheckActivity.class);
						intent.putExtra("oneBookId", otherStoryBook.work_id);
						intent.putExtra("intoName","checkGroupFriend");
						intent.putExtra("studentId",otherStoryBook.userId);
						intent.putExtra("groupId",groupId);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		};
		// The dialog stays up until the server's list response arrives in handlerLoginInfo.
		StringUtils.startProgressDialog(getApplicationContext());
		// Cached rows are shown at once, before the server answers, using the same grouping as the
		// callback.
		List<OtherStoryTime> otherStoryTimes=otherStoryTimeService.getAllOtherStoryTimeByGroupId(groupId,"1");
		otherStories=new ArrayList<OtherStory>();
		for (int i = 0; i < otherStoryTimes.size(); i++) {
			otherStoryBooks=otherStoryBookService.getAllOtherStoryBookByStoryTime(otherStoryTimes.get(i).storyTime,"1",groupId);
			if(otherStoryBooks.size()!=0){
				OtherStory otherStory=new OtherStory(otherStoryTimes.get(i).storyTime, otherStoryBooks);
				otherStories.add(otherStory);
			}else{
				otherStoryTimeService.deleteBygroupId(otherStoryTimes.get(i).storyTime,"1",groupId);
			}
		}
		userCenterCheckWorkAdapter=new UserCenterCheckWorkAdapter(UserCenterCheckWorkActivity.this,UserCenterCheckWorkActivity.this,otherStories);
		usercentercheckwork_listView.setAdapter(userCenterCheckWorkAdapter);
		// The answer comes back to handlerLoginInfo under USERCENTERCHECKWORK_GET_DATA.
		centerInterfaceService.getNewWorksByGroup(UserCenterCheckWorkActivity.this,groupId,USERCENTERCHECKWORK_GET_DATA,false,USERLOGIN);
	}


	/**
	 * Set difference of local ids minus server ids. For example, local [a,b,c] and server [b,c]
	 * remove a's cover file, its page folder, its book row and its page rows.
	 */
	public void deleteData() {
		List<String> localWorkIds=otherStoryBookService.getIdBygroupId("1",groupId);
		localWorkIds.removeAll(workIds);
		for (String workId : localWorkIds) {
			OtherStoryBook otherStoryBook=otherStoryBookService.getAllOtherStoryBookByWorkId(workId,"1",groupId);
			if(otherStoryBook.coverLocalPath!=null){
				FileUtils.deleteFile(otherStoryBook.coverLocalPath);
			}
			String folderPath=SystemData.DOWNLOAD_ONEPAGE+"/"+groupId+"/"+workId+"/";
			FileUtils.deleteSdcardFolder(getApplicationContext(), folderPath);
			otherStoryBookService.deleteById(workId,"1",groupId);
			otherStoryPageService.deleteByWorkId(workId,"1",groupId);
		}
	}
	
	/**
     * 返回父界面
     */
    public void leftBtnClickFriend(View view){
    	// Stops the cover chain before the screen closes.
    	isMyFriendCheckContinue = false;
    	this.finish();
    }
    
    /**
	 * 下载封面
	 */
    @SuppressLint("SdCardPath") 
    public void downloadCover(){
    	if(isMyFriendCheckContinue){
    		if(COVERNUM<otherStories.size()){
    			otherStoryBooks=otherStories.get(COVERNUM).otherStoryBooks;
    			downloadCoverItem();
    		}else{
    			COVERNUM=0;
    		}
    	}
    }
    
    /**
     * Inner loop over one entry's books. If the database reports the image exists, the book is
     * marked loaded and the next one is checked by direct recursion; otherwise any old file is
     * deleted and a download is requested, continuing in the callback. After the last book it
     * moves to the next entry.
     */
    @SuppressLint("SdCardPath")
	public void downloadCoverItem(){
    	if(isMyFriendCheckContinue){
    		if(COVERNUM_ITEM<otherStoryBooks.size()){
    			OtherStoryBook otherStoryBook=otherStoryBooks.get(COVERNUM_ITEM);
    			String folderPath=SystemData.DOWNLOAD_COVER+"/"+groupId+"/";
    			File file = new File(folderPath);
    			if(!file.exists()){
    				file.mkdirs();
    			}
    			// The file name is the URL text after the last "/", so ".../x/a1.jpg" is saved as
    			// DOWNLOAD_COVER/groupId/a1.jpg.
    			String name = otherStoryBook.work_pic.substring(otherStoryBook.work_pic.lastIndexOf("/") + 1, otherStoryBook.work_pic.length());
    			otherStoryBooks.get(COVERNUM_ITEM).coverLocalPath=folderPath+name;
    			otherStories.get(COVERNUM).otherStoryBooks.get(COVERNUM_ITEM).coverLocalPath=folderPath+name;
    			if("true".equals(otherStoryBookService.isImgExit(otherStoryBook.work_id,"1",groupId))){
    				otherStoryBooks.get(COVERNUM_ITEM).isLoad="1";
    				otherStories.get(COVERNUM).otherStoryBooks.get(COVERNUM_ITEM).isLoad="1";
    				userCenterCheckWorkAdapter.refreshAdapter(otherStories);
    				COVERNUM_ITEM++;
    				downloadCoverItem();
    			}else{
    				File files = new File(folderPath+name);
    				if(files.exists()){
						files.delete();
					}
    				centerInterfaceService.downloadFile(UserCenterCheckWorkActivity.this, otherStoryBook.work_pic, folderPath+name, SAVEMYSTORY_UPLOADPHOTO_COVER,false);
    			}
    		}else{
    			COVERNUM_ITEM=0;
    			COVERNUM++;
    			downloadCover();
    		}
    	}
    }
    
    /**
     * Opens a book. If StringUtils.isWifis returns "false", the book opens only when page 1's
     * image is already marked loaded; otherwise a toast is shown. In the other case, pages are
     * walked through PAGENUM, and each unloaded image is downloaded into
     * DOWNLOAD_ONEPAGE/groupId/work_id/.
     */
    @SuppressLint("SdCardPath")
	public void checkFriendsStory(OtherStoryBook other){
    	otherStoryBook=other;
		if("false".equals(StringUtils.isWifis(getApplicationContext()))){
			if("1".equals(otherStoryPageService.getOtherStoryPageByWorkId(other.work_id, 1, "1",groupId).isLoadImg)){
				isMyFriendCheckContinue=false;
				Intent intent = new Intent(UserCenterCheckWorkActivity.this, LibraryCheckActivity.class);
				intent.putExtra("oneBookId", otherStoryBook.work_id);
				intent.putExtra("intoName","checkGroupFriend");
				intent.putExtra("studentId",otherStoryBook.userId);
				intent.putExtra("groupId",groupId);
				startActivity(intent);
			}else{
				Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		}else{
			// The page list comes from the book's work_items when present, otherwise from the
			// database.
			otherStoryPages=otherStoryBook.work_items;
			if(otherStoryBook.work_items==null){
				otherStoryPages=otherStoryPageService.getAllOtherStoryPageByWorkId(other.work_id,"1",groupId);
			}
			if(PAGENUM<otherStoryPages.size()){
				// Stored page numbers start at 1, so list index PAGENUM is page PAGENUM+1.
				OtherStoryPage otherStoryPage=otherStoryPageService.getOtherStoryPageByWorkId(other.work_id, PAGENUM+1,"1",groupId);
				if("1".equals(otherStoryPage.isLoadImg)){
					PAGENUM++;
					checkFriendsStory(otherStoryBook);
				}else{
					// The dialog is stopped on a page failure or at the end of the brush step.
					StringUtils.startProgressDialog(getApplicationContext());
					String folderPath=SystemData.DOWNLOAD_ONEPAGE+"/"+groupId+"/"+otherStoryBook.work_id+"/";
					File file = new File(folderPath);
					if(!file.exists()){
						file.mkdirs();
					}
					String name = otherStoryPage.img.substring(otherStoryPage.img.lastIndexOf("/") + 1, otherStoryPage.img.length());
					otherStoryPages.get(PAGENUM).localPath=folderPath+name;
					centerInterfaceService.downloadFile(UserCenterCheckWorkActivity.this, otherStoryPages.get(PAGENUM).img, folderPath+name, SAVEMYSTORY_UPLOADPHOTO_PAGE,false);
				}
			}else{
				// All images are handled, so the audio pass begins with VOICENUM.
				PAGENUM=0;
				checkFriendsStoryVoice();
			}
		}
	}
    
    /**
     * Walks the pages by VOICENUM. Pages with no audio URL, or whose stored row is already marked
     * loaded, are skipped; the others are downloaded into DOWNLOAD_VOICE/groupId/work_id/, and the
     * callback moves VOICENUM forward.
     */
    @SuppressLint("SdCardPath")
	public void checkFriendsStoryVoice(){
		if(VOICENUM<otherStoryPages.size()){
			if(otherStoryPages.get(VOICENUM).audio==null||"".equals(otherStoryPages.get(VOICENUM).audio)){
				VOICENUM++;
				checkFriendsStoryVoice();
			}else{
				OtherStoryPage otherStoryPage=otherStoryPageService.getOtherStoryPageByWorkId(otherStoryBook.work_id, VOICENUM+1,"1",groupId);
				if("1".equals(otherStoryPage.isLoadAudio)){
					VOICENUM++;
					checkFriendsStoryVoice();
				}else{
					String folderPath=SystemData.DOWNLOAD_VOICE+"/"+groupId+"/"+otherStoryBook.work_id+"/";
					File file = new File(folderPath);
					if(!file.exists()){
						file.mkdirs();
					}
					String name = otherStoryPage.audio.substring(otherStoryPage.audio.lastIndexOf("/") + 1, otherStoryPage.audio.length());
					otherStoryPages.get(VOICENUM).localAudio=folderPath+name;
					centerInterfaceService.downloadFile(UserCenterCheckWorkActivity.this, otherStoryPages.get(VOICENUM).audio, folderPath+name, SAVEMYSTORY_UPLOADPHOTO_VOICE,false);
				}
			}
		}else{
			VOICENUM=0;
			checkFriendsStoryBrush();
		}
	}
    
    /**
     * Brush files are fetched only when the book's userId equals the logged-in user's; any other
     * book goes straight to LibraryCheckActivity. For each page, a missing notation record, one
     * already marked downloaded, or one with an empty serverPath is skipped; the rest are saved
     * under ROTATION/work_id/pageId/.
     */
    @SuppressLint("SdCardPath")
	public void checkFriendsStoryBrush(){
    	if(otherStoryBook.userId.equals(user.userId)){
			StringUtils.startProgressDialog(getApplicationContext());
			if(NOTATIONBRUSH<otherStoryPages.size()){
				String isExist=notationBrushService.isNotationExit(otherStoryBook.work_id,""+otherStoryPages.get(NOTATIONBRUSH).onePageId);
				if("true".equals(isExist)){
					notationBrush=notationBrushService.getNotationBrush(otherStoryBook.work_id,""+otherStoryPages.get(NOTATIONBRUSH).onePageId);
					if("1".equals(notationBrush.isDownLoad)){
						NOTATIONBRUSH++;
						checkFriendsStoryBrush();
					}else if(notationBrush.serverPath!=null&&!"".equals(notationBrush.serverPath)){
						String folderPath=SystemData.ROTATION+
								"/"
								+otherStoryBook.work_id
								+"/"
								+otherStoryPages.get(NOTATIONBRUSH).onePageId
								+"/";
						File fileburshPath=new File(folderPath);
						if(!fileburshPath.exists()){
							fileburshPath.mkdirs();
						}
						String name = notationBrush.serverPath.substring(notationBrush.serverPath.lastIndexOf("/") + 1, notationBrush.serverPath.length());
						notationBrush.brushPath=folderPath+name;
						centerInterfaceService.downloadFile(UserCenterCheckWorkActivity.this, notationBrush.serverPath, folderPath+name, SAVEMYSTORY_UPLOADPHOTO_BRUSH,false);
					}else{
						NOTATIONBRUSH++;
						checkFriendsStoryBrush();
					}
				}else{
					NOTATIONBRUSH++;
					checkFriendsStoryBrush();
				}
			}else{
				// Last step of opening a book: reset the counter, stop the dialog and the cover
				// chain, then pass the book id, owner id and group to LibraryCheckActivity.
				NOTATIONBRUSH=0;
				StringUtils.stopProgressDialog();
				isMyFriendCheckContinue=false;
				Intent intent = new Intent(UserCenterCheckWorkActivity.this, LibraryCheckActivity.class);
				intent.putExtra("oneBookId", otherStoryBook.work_id);
				intent.putExtra("intoName","checkGroupFriend");
				intent.putExtra("studentId",otherStoryBook.userId);
				intent.putExtra("groupId",groupId);
				startActivity(intent);
			}
		}else{
			NOTATIONBRUSH=0;
			StringUtils.stopProgressDialog();
    		isMyFriendCheckContinue=false;
    		Intent intent = new Intent(UserCenterCheckWorkActivity.this, LibraryCheckActivity.class);
			intent.putExtra("oneBookId", otherStoryBook.work_id);
			intent.putExtra("intoName","checkGroupFriend");
			intent.putExtra("studentId",otherStoryBook.userId);
			intent.putExtra("groupId",groupId);
			startActivity(intent);
    	}
	}
    
    /**
     * Clearing the flag makes downloadCover and downloadCoverItem request nothing more once the
     * activity is gone.
     */
    @Override
	protected void onDestroy() {
    	isMyFriendCheckContinue=false;
		super.onDestroy();
	}

    
    /**
     * When the login screen returns RESULT_OK with result "true", the user is reloaded, so later
     * brush ownership checks use the new login.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == USERLOGIN && resultCode == RESULT_OK){
			String result=data.getStringExtra("result");
			if("true".equals(result)){
				user=userService.getLoginUser();
			}
		}
	}
}
