package com.dorvoria.longlongago;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvoria.longlongago.activity.UserCommentsActivity;
import com.dorvoria.longlongago.entity.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** UserCommentsActivity and its UserCommentsAdapter: a work's comments, a new one, a reply. */
public class CommentsTest extends AppTestBase {

	@Test
	public void listsSendsAndReplies() throws Exception {
		User classmate = loggedInUser("13800000002");
		// Registered second, so its login is the one saved last and the screen's requests go out
		// as this account.
		User me = loggedInUser("13800000001");
		// Both accounts join one group, and the work below is saved under that group id.
		String group = backend.addGroup("Class 1", "", me.userId, classmate.userId);
		api("saveWork", me.token, new JSONObject().put("work_id", "w1").put("title", "The fox").put("type", "2")
				.put("group_id", group).put("pages", new JSONArray().put(new JSONObject().put("desc", "A fox"))
						.put(new JSONObject().put("desc", "A hen"))));
		// The classmate comments first and the owner second, so the owner's comment is the newer
		// one and lands on row 0.
		api("addComment", classmate.token, new JSONObject().put("work_id", "w1").put("content", "What a fox!"));
		api("addComment", me.token, new JSONObject().put("work_id", "w1").put("content", "Thank you"));

		// As LibraryCheckActivity.startCommentOK starts it.
		Intent intent = new Intent(context, UserCommentsActivity.class).putExtra("oneBookId", "w1")
				.putExtra("commentContext", "");
		UserCommentsActivity act = Robolectric.buildActivity(UserCommentsActivity.class, intent).setup().get();
		ListView list = act.findViewById(R.id.usercomments_listView);
		// The rows exist only once the screen's fetch has finished; before that the list has no
		// children.
		waitUntil("two comments", () -> list.getChildCount() == 2);
		assertRow(list, 0, "13800000001", "Thank you");
		assertRow(list, 1, "13800000002", "What a fox!");

		// A blank comment is refused before anything is sent; a real one is sent and listed.
		TextView edit = act.findViewById(R.id.usercomments_editText);
		View send = act.findViewById(R.id.usercomments_button_send);
		edit.setText("   ");
		send.performClick();
		assertEquals("请输入评论！", ShadowToast.getTextOfLatestToast());
		edit.setText("See you tomorrow");
		send.performClick();
		waitUntil("the new comment listed", () -> list.getChildCount() == 3);
		// The newest comment goes to the top, pushing the classmate's comment from row 1 to row 2.
		assertRow(list, 0, "13800000001", "See you tomorrow");
		assertEquals("", edit.getText().toString());

		// Reply to the classmate through the row's reply control; an empty reply is refused.
		list.getChildAt(2).findViewById(R.id.usercomments_item_button_reply).performClick();
		// The reply box on that row opens after the click, so the test waits for it before using
		// its send control.
		waitUntil("reply box open",
				() -> list.getChildAt(2).findViewById(R.id.usercomments_item_linearLayout_reply).getVisibility() == View.VISIBLE);
		list.getChildAt(2).findViewById(R.id.usercomments_item_button_send).performClick();
		assertEquals("请输入回复评论！", ShadowToast.getTextOfLatestToast());
		((TextView) list.getChildAt(2).findViewById(R.id.usercomments_item_editText_reply)).setText("Thanks, fox fan");
		list.getChildAt(2).findViewById(R.id.usercomments_item_button_send).performClick();
		waitUntil("the reply listed", () -> list.getChildCount() == 4);
		// A reply is shown with the replier's name joined to the addressee's name, and as the
		// newest entry it sits on row 0.
		assertRow(list, 0, "13800000001 回复 13800000002", "Thanks, fox fan");
		// After sending, the replied-to row, now on row 3, has its reply box hidden again.
		assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.usercomments_item_linearLayout_reply).getVisibility());

		// The stand-in holds the four comments, the reply addressed to the classmate.
		JSONArray ids = api("getCommentIds", me.token, new JSONObject().put("work_id", "w1")).getJSONArray("data");
		// JSONArray.join quotes string ids, giving "a","b" for ids a and b, so the quotes are
		// stripped to build the plain a,b list.
		JSONArray all = api("getCommentByIds", me.token, new JSONObject().put("work_id", "w1")
				.put("comment_ids", ids.join(",").replace("\"", ""))).getJSONArray("data");
		assertEquals(4, all.length());
		assertEquals("See you tomorrow", all.getJSONObject(2).getString("content"));
		// The fourth stored comment is the reply, and it names the classmate's account as the one
		// replied to.
		assertEquals(classmate.userId, all.getJSONObject(3).getString("reply_user_id"));
	}

	/**
	 * Checks the name and content text of the i-th child row of the list.
	 */
	private static void assertRow(ListView list, int i, String name, String content) {
		View row = list.getChildAt(i);
		assertEquals(name, ((TextView) row.findViewById(R.id.usercomments_item_textView_name)).getText().toString());
		assertEquals(content, ((TextView) row.findViewById(R.id.usercomments_item_textView_content)).getText().toString());
	}
}
