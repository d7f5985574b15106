/*
 * Fetches the latest material images and material types from the server and merges them into the
 * local tables; it also uploads and downloads single files. Each network method builds a
 * DownloadAsyncTask whose doInBackground does the request and returns -1 on a null or empty reply,
 * and whose onPostExecute passes a HandleResult to the subclass's handlerLoginInfo with the
 * caller's what. getImg and getImgType send their version as a JSON "params" pair. They then sort
 * each returned record into new or existing by comparing it with what the local service already
 * holds, save or update in bulk, and report the highest version seen in groupName.
 */
package com.dorvoria.longlongago.interfaceserver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.dorvoria.longlongago.constant.Server_Cofig;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.entity.MagicResourcesImgs;
import com.dorvoria.longlongago.entity.MagicResourcesImgsType;
import com.dorvoria.longlongago.server.MagicResourcesImgsService;
import com.dorvoria.longlongago.server.MagicResourcesImgsTypeService;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.DownloadAsyncTask;
import com.dorvoria.longlongago.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MagicResourcesImgsInterfaceService {
	/**
	 * Reassigned on every getImg or getImgType call, and read later when the task's success runs,
	 * so the task uses whichever instance the field holds at that moment.
	 */
	private MagicResourcesImgsService magicResourcesImgsService;
	private MagicResourcesImgsTypeService magicResourcesImgsTypeService;
	
	Gson gson= new Gson();
	/**
	 * 获取最新素材图片
	 * 
	 * @param act
	 * @param version
	 * @param what
	 * @param showDialog
	 */
	@SuppressLint("NewApi")
	public void getImg(final Activity act, String version, final int what,
			boolean showDialog, final int USERLOGIN) {
		// Must be set before the task starts, because success reads this field rather than a local
		// copy.
		magicResourcesImgsService=new MagicResourcesImgsService(act);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("image_version", version);
		// The server receives a single form pair named "params" whose value is the JSON text, for
		// example {"image_version":"12"}.
		list.add(new BasicNameValuePair("params", new JSONObject(map).toString()));
		final String urlStr = Server_Cofig.geturlStr(act, act, "getImg");
		DownloadAsyncTask dat = new DownloadAsyncTask(act, showDialog) {
			// Starts as an empty result so that onPostExecute always has an object to mark, even
			// when doInBackground returns -1 before assigning it.
			HandleResult hr=new HandleResult();
			@Override
			protected Integer doInBackground(Integer... params) {
				resultGroup = downloadDB(urlStr, list);
				// A null or empty body counts as a network failure; onPostExecute reports it as
				// "Nullfalse".
				if (resultGroup == null || resultGroup.equals("")) {
					return -1;
				}else{
					// The USERLOGIN value goes to processByCode with the raw reply, and the
					// HandleResult it returns replaces the empty default.
					hr=processByCode(resultGroup, act, USERLOGIN);
					return 1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 1) {
					// Hands the result on unchanged, so the caller sees the "true" or "errors"
					// status set in success.
					handlerLoginInfo(hr,what);
				} else {
					hr.setIsDownloaduccess("Nullfalse");
					handlerLoginInfo(hr,what);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public HandleResult success(JSONObject reply) {
				// A fresh local result, separate from the task's hr field; it becomes visible to
				// onPostExecute only through what processByCode returns.
				HandleResult hr=new HandleResult();
				try {							
					JSONArray data = reply.getJSONArray("data");
					List<MagicResourcesImgs> magicResourcesImgs=new ArrayList<MagicResourcesImgs>();
					List<MagicResourcesImgs> newImgs=new ArrayList<MagicResourcesImgs>();
					List<MagicResourcesImgs> updatedImgs=new ArrayList<MagicResourcesImgs>();
					List<MagicResourcesImgs> imgs =magicResourcesImgsService
							.getAllMagicResourcesImgs();
					// Used only as a set of the stored image names. The "0" value is never read,
					// and a name stored twice is entered once.
					Map<String,String> map =new HashMap<String,String>();
					for (int i = 0; i < imgs.size(); i++) {
						MagicResourcesImgs storedImg=imgs.get(i);
						if(!map.containsKey(storedImg.img_name)){
							map.put(storedImg.img_name, "0");
						}
					}
					
					boolean isExist;
					int lengths=data.length();
					int magicResourceVersion = 0;
					long startTime=System.currentTimeMillis();
					for (int i = 0; i < lengths; i++) {
						MagicResourcesImgs magicResourcesImg = new MagicResourcesImgs();
						JSONObject obj = data.getJSONObject(i);
						magicResourcesImg.img_name=obj.getString("img_name");
						magicResourcesImg.resources_type=obj.getString("resources_type");
						magicResourcesImg.resources_name=obj.getString("resources_name");
						magicResourcesImg.group_f_type=obj.getString("group_f_type");
						magicResourcesImg.group_f_name=obj.getString("group_f_name");
						magicResourcesImg.group_s_type=obj.getString("group_s_type");
						magicResourcesImg.group_s_name=obj.getString("group_s_name");	
						magicResourcesImg.type_id=obj.getString("type_id");
						// The server does not send a third group level or local file names, so
						// these start empty on every record, whether new or updated.
						magicResourcesImg.group_t_type="";
						magicResourcesImg.group_t_name="";
						magicResourcesImg.low_img_name=obj.getString("low_img_name");
						magicResourcesImg.small_img_name=obj.getString("small_img_name");
						magicResourcesImg.LoaclLow_img_name="";
						magicResourcesImg.LoaclSmall_img_name="";
						magicResourcesImg.img_order=obj.getString("img_sort");
						magicResourcesImg.img_static=obj.getString("img_status");
						magicResourcesImg.version=obj.getString("version");
						isExist=false;
						// Matching is by img_name alone; a record whose name is already stored
						// goes to the update list even if every other field changed.
						if(map.containsKey(obj.getString("img_name"))){
							isExist=true;
						}
						
						// Only records of type "cover" carry font and color fields; for other
						// types the four fields stay at their defaults.
						if("cover".equals(obj.getString("resources_type"))){
							magicResourcesImg.title_font=obj.getString("title_font");
							magicResourcesImg.title_color=obj.getString("title_color");
							magicResourcesImg.author_font=obj.getString("author_font");
							magicResourcesImg.author_color=obj.getString("author_color");
						}
						
						if(isExist){
							//update
							updatedImgs.add(magicResourcesImg);
						}else{
							// Only new records get these four "0" flags; existing records do not
							// have them set here.
							magicResourcesImg.isLocalPhoto="0";
							magicResourcesImg.isLow_img_nameLoad="0";
							magicResourcesImg.isSmall_img_nameLoad="0";
							magicResourcesImg.isCollection="0";
							newImgs.add(magicResourcesImg);
						}
						magicResourcesImgs.add(magicResourcesImg);
						// Tracks the largest version across all records. For versions 3, 7 and 5
						// it ends at 7, and groupName becomes "7".
						if (magicResourceVersion < obj.getInt("version")) {
							magicResourceVersion = obj.getInt("version");
						}
					}
					long endTime=System.currentTimeMillis();
					Log.e("magicResourceImgs","num8:"+(endTime-startTime));
					// Saving happens only after the whole array has parsed. A JSONException on any
					// record therefore skips both the save and the update, leaving the local table
					// unchanged.
					if(newImgs.size()!=0){
						magicResourcesImgsService.save(newImgs);
					}
					if(updatedImgs.size()!=0){
						magicResourcesImgsService.updateMagicResourcesImgs(updatedImgs);
					}			
					hr.setMagicResourcesImgs(magicResourcesImgs);
					// If the array is empty or every version is 0, groupName is set to "" instead
					// of "0".
					if (magicResourceVersion != 0) {
						hr.setGroupName(magicResourceVersion+"");
					}else{
						hr.setGroupName("");
					}
					hr.setIsDownloaduccess("true");
				} catch (JSONException e) {
					CrashTyCatch.sendCrashToWeb(act, e);
					e.printStackTrace();
					// The result still carries whatever was set before the failure, but its status
					// is "errors", so callers should not trust its lists.
					hr.setIsDownloaduccess("errors");
				}
				return hr;
			}
		};
		dat.execute(1);
	}

	
	/**
	 * 获取最新素材类型图片
	 * 
	 * @param act
	 * @param typeVersion
	 * @param what
	 * @param showDialog
	 */
	@SuppressLint("NewApi")
	public void getImgType(final Activity act, String typeVersion, final int what,
			boolean showDialog, final int USERLOGIN) {
		// Both services are needed: deletions and saves go to the type table, and updated types
		// also rename entries in the image table.
		magicResourcesImgsTypeService=new MagicResourcesImgsTypeService(act);
		magicResourcesImgsService=new MagicResourcesImgsService(act);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		Map<String, Object> map = new HashMap<String, Object>();
		// Same request shape as getImg, but keyed as "type_version", for example
		// {"type_version":"4"}.
		map.put("type_version", typeVersion);
		list.add(new BasicNameValuePair("params", new JSONObject(map).toString()));
		final String urlStr = Server_Cofig.geturlStr(act, act, "getImgType");
		DownloadAsyncTask dat = new DownloadAsyncTask(act, showDialog) {
			HandleResult hr=new HandleResult();
			@Override
			protected Integer doInBackground(Integer... params) {
				resultGroup = downloadDB(urlStr, list);
				if (resultGroup == null || resultGroup.equals("")) {
					return -1;
				}else{
					hr=processByCode(resultGroup, act, USERLOGIN);
					return 1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 1) {
					handlerLoginInfo(hr,what);
				} else {
					hr.setIsDownloaduccess("Nullfalse");
					handlerLoginInfo(hr,what);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public HandleResult success(JSONObject reply) {
				HandleResult hr=new HandleResult();
				try {							
					JSONArray data = reply.getJSONArray("data");
					List<MagicResourcesImgsType> magicResourcesImgsTypes=new ArrayList<MagicResourcesImgsType>();
					List<MagicResourcesImgsType> newTypes=new ArrayList<MagicResourcesImgsType>();
					List<MagicResourcesImgsType> updatedTypes=new ArrayList<MagicResourcesImgsType>();
					List<MagicResourcesImgsType> imgs =magicResourcesImgsTypeService
							.getAllMagicResourcesImgsType();
					int magicResourceVersion = 0;
					// Keyed by type_id, not by image name as in getImg; the value "0" is never
					// read.
					Map<String,String> map =new HashMap<String,String>();
					for (int i = 0; i < imgs.size(); i++) {
						MagicResourcesImgsType magicResourcesImgsType=imgs.get(i);
						map.put(magicResourcesImgsType.type_id, "0");

					}
					boolean isExist;
					int lengths=data.length();
					for (int i = 0; i < lengths; i++) {
						JSONObject obj = data.getJSONObject(i);
						// A type_status of "1" removes the row by id. The record is not added to
						// the returned list, but its version still counts toward the highest
						// version.
						if("1".equals(obj.getString("type_status"))){
							//表示被删除
							magicResourcesImgsTypeService.deleteById(obj.getString("id"));
							if (magicResourceVersion < obj.getInt("version")) {
								magicResourceVersion = obj.getInt("version");
							}
						}else{
							MagicResourcesImgsType magicResourcesImgsType=new MagicResourcesImgsType();
							magicResourcesImgsType.type_id=obj.getString("id");
							magicResourcesImgsType.resources_type=obj.getString("resources_type");
							magicResourcesImgsType.resources_name=obj.getString("resources_name");
							magicResourcesImgsType.group_f_type=obj.getString("group_f_type");
							magicResourcesImgsType.group_f_name=obj.getString("group_f_name");
							magicResourcesImgsType.group_s_type=obj.getString("group_s_type");
							magicResourcesImgsType.group_s_name=obj.getString("group_s_name");						
							magicResourcesImgsType.group_t_type=obj.getString("group_t_type");
							magicResourcesImgsType.group_t_name=obj.getString("group_t_name");
							String type_img=obj.getString("type_img");
							// Takes the text after the last "/" and drops the extension. For
							// "x/y/tree.png", img_name becomes "tree.png" and then "tree". Without
							// a "/" the whole string is used. The name must contain a ".", or
							// substring(0, -1) throws.
							String img_name=type_img.substring(type_img.lastIndexOf("/")+1,type_img.length());
							magicResourcesImgsType.img_name=img_name.substring(0, img_name.lastIndexOf("."));
							magicResourcesImgsType.type_status=obj.getString("type_status");
							magicResourcesImgsType.type_price=obj.getString("type_price");
							if("2".equals(obj.getString("type_status"))){
								Log.d("mian","type_price"+obj.getString("type_price"));
							}
							magicResourcesImgsType.limit_fraction=obj.getString("limit_fraction");
							// Android's JSONObject.getString turns a JSON null into the text
							// "null". That case, and only that case, maps to -1 instead of calling
							// getInt.
							if(obj.getString("group_f_order")!=null&&!"null".equals(obj.getString("group_f_order"))){
								magicResourcesImgsType.group_f_order=obj.getInt("group_f_order");
							}else{
								magicResourcesImgsType.group_f_order=-1;
							}
							if(obj.getString("group_s_order")!=null&&!"null".equals(obj.getString("group_s_order"))){
								magicResourcesImgsType.group_s_order=obj.getInt("group_s_order");
							}else{
								magicResourcesImgsType.group_s_order=-1;
							}
							
							// The third level order is always -1 because the server sends no order
							// for it.
							magicResourcesImgsType.group_t_order=-1;
							isExist=false;
							if(map.containsKey(obj.getString("id"))){
								isExist=true;
							}
							if(isExist){
								updatedTypes.add(magicResourcesImgsType);
							}else{
								// Only new types start with type_pay_status "0"; existing types do
								// not have the field set here, whatever their stored payment
								// state.
								magicResourcesImgsType.type_pay_status="0";
								newTypes.add(magicResourcesImgsType);
							}		
							magicResourcesImgsTypes.add(magicResourcesImgsType);
							if (magicResourceVersion < obj.getInt("version")) {
								magicResourceVersion = obj.getInt("version");
							}	
						}
					}
					if(newTypes.size()!=0){
						magicResourcesImgsTypeService.save(newTypes);
					}
					
					// Existing types are rewritten in the type table, and the same list is passed
					// to the image service so that images that refer to these types pick up the
					// new names.
					if(updatedTypes.size()!=0){
						magicResourcesImgsTypeService.updateMagicResourcesImgsType(updatedTypes);
						magicResourcesImgsService.updateTypeNames(updatedTypes);
					}
					// Deleted records count too. A reply that holds only a deletion with version 9
					// still reports groupName "9".
					if (magicResourceVersion != 0) {
						hr.setGroupName(magicResourceVersion+"");
					}else{
						hr.setGroupName("");
					}
					hr.setMagicResourcesImgsTypes(magicResourcesImgsTypes);
					hr.setIsDownloaduccess("true");
				} catch (JSONException e) {
					CrashTyCatch.sendCrashToWeb(act, e);
					e.printStackTrace();
					hr.setIsDownloaduccess("errors");
				}
				return hr;
			}
		};
		dat.execute(1);
	}
	
	/**
	 * 上传文件 ()
	 * 
	 * @param act
	 * @param objectKey
	 * @param uploadFilePath
	 * @param what
	 * @param showDialog
	 */
	public void uploadFile(final Activity act, final String objectKey, final String uploadFilePath, final int what,
			boolean showDialog) {
		DownloadAsyncTask dat = new DownloadAsyncTask(act, showDialog) {
			@Override
			protected Integer doInBackground(Integer... params) {
				// The returned string is passed on as the result. A non-empty value becomes
				// groupName on success, and null or empty becomes "Nullfalse".
				resultGroup = uploadOSSFiles(act, objectKey, uploadFilePath);
				if (resultGroup == null || resultGroup.equals("")) {
					return -1;
				}else{
					return 1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				HandleResult hr=new HandleResult();
				if (result == 1) {
					// The caller gets the upload's return text in groupName, not a parsed reply.
					hr.setGroupName(resultGroup);
					hr.setIsDownloaduccess("true");
					handlerLoginInfo(hr,what);
				} else {
					hr.setIsDownloaduccess("Nullfalse");
					handlerLoginInfo(hr,what);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public HandleResult success(JSONObject obj) {
				// Returns null; this task builds its result in onPostExecute and never fills it
				// from a JSON reply.
				return null;
			}
		};
		dat.execute(1);
	}
	
	
	/**
	 * 下载文件()
	 * 
	 * @param act
	 * @param url
	 * @param savePath
	 * @param what
	 * @param showDialog
	 */
	public void downloadFile(final Activity act, final String url,final String savePath, final int what,final boolean showDialog) {
		DownloadAsyncTask dat = new DownloadAsyncTask(act, showDialog) {
			@Override
			protected Integer doInBackground(Integer... params) {
				// This is the two-string downloadDB with the save path first and the URL second,
				// unlike the URL-and-pairs form used by getImg.
				resultGroup = downloadDB(savePath, url);
				if (resultGroup == null || resultGroup.equals("")) {
					return -1;
				}else{
					return 1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				HandleResult hr=new HandleResult();
				if (result == 1) {
					// Three outcomes: the text "true" means success; any other non-empty text
					// becomes "false"; null or empty becomes "Nullfalse" in the else branch.
					if("true".equals(resultGroup)){
						hr.setIsDownloaduccess("true");
					}else{
						hr.setIsDownloaduccess("false");
					}
					handlerLoginInfo(hr,what);
				} else {
					hr.setIsDownloaduccess("Nullfalse");
					handlerLoginInfo(hr,what);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public HandleResult success(JSONObject obj) {
				return null;
			}
		};
		dat.execute(1);
	}
	
	/**
	 * 在当前线程中下载文件()
	 * 
	 * @param act
	 * @param url
	 * @param savePath
	 * @param what
	 */
	public void downloadFiles(final Activity act,final String url,final String savePath,final int what) {
		// Runs on the calling thread and blocks it until the download ends, so it must not be
		// called from the UI thread.
		String resultGroup=HttpUtil.downLoadFile(act, savePath, url);
		HandleResult hr=new HandleResult();
			// Only "true" and "false" can come from here. A null result from downLoadFile is
			// reported as "false", not "Nullfalse" as in downloadFile.
			if("true".equals(resultGroup))
			 {
					hr.setIsDownloaduccess("true");
			}else
		    {
			    	hr.setIsDownloaduccess("false");
		     }
			// Called straight away on the same thread, unlike the other methods, which call
			// handlerLoginInfo from onPostExecute.
			handlerLoginInfo(hr,what);
	}
	/**
	 * Receives every outcome with the caller's what. The result strings used here are
	 * "true", "false", "errors" and "Nullfalse".
	 */
	public abstract void handlerLoginInfo(HandleResult hr,int what);
}
