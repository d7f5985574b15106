/*
 * Builds the JSON params of the comment requests for one work and hands each one to post with an
 * API function name, the caller's what value, dialog flag and login request code. The two fetches
 * pass a Parser that turns the reply's data array into the result: first the comment ids, then the
 * comments for a chosen set of those ids, which are also saved to the local DB. Sending a comment
 * and replying pass a null parser, so nothing in their reply is read here.
 */
package com.dorvoria.longlongago.interfaceserver;

import android.app.Activity;

import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.entity.OtherStoryComments;
import com.dorvoria.longlongago.server.OtherStoryCommentsService;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.DownloadAsyncTask.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.dorvoria.longlongago.util.DownloadAsyncTask.ok;

/**
 * Requests of a work's comments (UserCommentsActivity): comment ids, comments (stored in the
 * local DB), sending a comment or a reply, and the commenters' pictures. Every outcome goes to
 * handlerLoginInfo with the caller's what value.
 */
public abstract class UserCommentsInterfaceService extends InterfaceService {

	/**
	 * 获取评论ids (getCommentIds): the ids in getOtherStroyCommentsIds().
	 */
	public void getCommentIdsData(Activity act, String oneBookId, int what, boolean showDialog, int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("work_id", oneBookId);
		} catch (JSONException e) {
			// A failing put is only reported with sendCrashToWeb; the request still goes out with
			// the params built so far.
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "getCommentIds", params, what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				// ok(reply) builds the result from the reply's status and the ids are added to it.
				// A reply without a data array makes getJSONArray throw, so parse fails.
				HandleResult hr = ok(reply);
				JSONArray data = reply.getJSONArray("data");
				List<String> ids = new ArrayList<String>();
				for (int i = 0; i < data.length(); i++) {
					ids.add(data.getString(i));
				}
				hr.setOtherStroyCommentsIds(ids);
				return hr;
			}
		});
	}

	/**
	 * 获取评论 (getCommentByIds): ids as the caller writes a list ("[3, 5]") or comma-separated;
	 * the comments are stored and in getOtherStoryComments().
	 */
	public void getCommentByIdsData(final Activity act, String oneBookId, String ids, int what, boolean showDialog,
			int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("work_id", oneBookId);
			// Strips brackets and spaces so that a list's toString, such as "[3, 5]", and a spaced
			// comma list, such as "3, 5", both become "3,5".
			params.put("comment_ids", ids.replace("[", "").replace("]", "").replace(" ", ""));
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "getCommentByIds", params, what, showDialog, USERLOGIN, new Parser() {
			@Override
			public HandleResult parse(JSONObject reply) throws JSONException {
				HandleResult hr = ok(reply);
				JSONArray data = reply.getJSONArray("data");
				List<OtherStoryComments> comments = new ArrayList<OtherStoryComments>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.getJSONObject(i);
					OtherStoryComments comment = new OtherStoryComments();
					// These six fields are read with getString, so a comment missing any of them
					// makes the whole parse throw.
					comment.commentId = obj.getString("comment_id");
					comment.workId = obj.getString("work_id");
					comment.user_id = obj.getString("user_id");
					comment.nick_name = obj.getString("nick_name");
					comment.content = obj.getString("content");
					comment.create_time = obj.getString("create_time");
					// The reply fields and the photo are optional: optString gives "" when they
					// are absent.
					comment.reply_user_id = obj.optString("reply_user_id");
					comment.reply_nick_name = obj.optString("reply_nick_name");
					comment.CommentPhoto = obj.optString("photo");
					comment.LocalPhoto = "";
					comment.isLoad = "0";
					comments.add(comment);
				}
				// The comments are saved inside parse, before the result is returned, so the local
				// copy is written whenever the reply parses.
				new OtherStoryCommentsService(act).save(comments);
				hr.setOtherStoryComments(comments);
				return hr;
			}
		});
	}

	/**
	 * 发表评论 (addComment)
	 */
	public void addCommentData(Activity act, String oneBookId, String content, int what, boolean showDialog,
			int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("work_id", oneBookId);
			params.put("content", content);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		// No parser is passed; unlike the two fetches, nothing in the reply is read here.
		post(act, "addComment", params, what, showDialog, USERLOGIN, null);
	}

	/**
	 * 回复评论 (replyComment): content in reply to the user replyUserId.
	 */
	public void replyCommentData(Activity act, String oneBookId, String content, String replyUserId, int what,
			boolean showDialog, int USERLOGIN) {
		JSONObject params = new JSONObject();
		try {
			params.put("work_id", oneBookId);
			params.put("content", content);
			// The same params as addCommentData plus reply_user_id, sent to replyComment.
			params.put("reply_user_id", replyUserId);
		} catch (JSONException e) {
			CrashTyCatch.sendCrashToWeb(act, e);
		}
		post(act, "replyComment", params, what, showDialog, USERLOGIN, null);
	}
}
