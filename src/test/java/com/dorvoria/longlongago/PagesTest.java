/*
 * Robolectric tests that start three small activities straight from intents and read back what
 * each one finishes with through its activity shadow. The homework chooser test saves two class
 * groups in the local UserGroupService store and checks which row is marked, and the groupId and
 * result extras given on confirm and on cancel. The dialog test walks the PAGES table. For each
 * pageName it checks the title, the button texts and the edit field, then clicks a button or
 * presses back and compares the result code and extras. The last test checks that
 * PhoneNotUseActivity finishes the same way on each of its three exits.
 */
package com.dorvoria.longlongago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvoria.longlongago.activity.DeletePageActivity;
import com.dorvoria.longlongago.activity.PhoneNotUseActivity;
import com.dorvoria.longlongago.activity.SendHomeWorkActivity;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.entity.UserGroup;
import com.dorvoria.longlongago.server.UserGroupService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The small pages: choosing a class for homework, the confirm dialogs, the network page. */
public class PagesTest extends AppTestBase {

	@Test
	public void sendHomeWorkReturnsTheChosenClassOrFalseOnCancel() throws Exception {
		User user = loggedInUser("13600000001");
		// The groups as SaveMyStoryActivity's getGroups request stores them before it starts this page.
		List<UserGroup> groups = new ArrayList<UserGroup>();
		for (String name : new String[] { "一班", "二班" }) {
			UserGroup g = new UserGroup();
			// The ids come from backend.addGroup, so the groupId the page returns can be matched
			// against ids the backend knows.
			g.groupId = backend.addGroup(name, "", user.userId);
			g.groupName = name;
			g.userId = user.userId;
			groups.add(g);
		}
		new UserGroupService(context).save(groups);
		// The page gets nothing but userId, so the two rows it lists have to come from the store
		// saved just above.
		Intent start = new Intent().putExtra("userId", user.userId);

		SendHomeWorkActivity page = Robolectric.buildActivity(SendHomeWorkActivity.class, start).setup().get();
		ListView list = page.findViewById(R.id.sendhomework_listView);
		assertEquals(2, list.getAdapter().getCount());
		// getView with a null convertView builds a fresh row for index 1, which is the second
		// group added.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("二班", ((TextView) row.findViewById(R.id.sendhomwwork_item_textView)).getText());
		// Clicking the choose image of row 1 marks it. The loop rebuilds both rows so it reads
		// adapter state, not a stale view: row 0's mark stays GONE and row 1's is VISIBLE.
		row.findViewById(R.id.sendhomwwork_item_imagView2).performClick();
		for (int n = 0; n < 2; n++) {
			assertEquals(n == 1 ? View.VISIBLE : View.GONE, list.getAdapter().getView(n, null, list)
					.findViewById(R.id.sendhomwwork_item_imagView3).getVisibility());
		}
		page.findViewById(R.id.sendhomework_button).performClick();
		assertTrue(page.isFinishing());
		ShadowActivity shadow = shadowOf(page);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("true", shadow.getResultIntent().getStringExtra("result"));
		// The returned groupId is the backend id of the chosen second group, not its name.
		assertEquals(groups.get(1).groupId, shadow.getResultIntent().getStringExtra("groupId"));

		// A fresh page from the same intent, so cancel is tested with nothing chosen. Cancel still
		// gives RESULT_OK, but with result "false".
		page = Robolectric.buildActivity(SendHomeWorkActivity.class, start).setup().get();
		page.findViewById(R.id.sendhomework_imageView_cancle).performClick();
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("false", shadowOf(page).getResultIntent().getStringExtra("result"));
	}

	/**
	 * Each pageName: title, first and second button texts (null: hidden), the "result" each button
	 * gives ("-": closes without a result, null: stays open) and the extra echoed with it.
	 */
	private static final String[][] PAGES = {
			{ "delete", "", "OK", "Cancel", "true", "false", null },
			{ "group", "添加分组", "添加", "取消", "true", "false", "groupName" },
			{ "addGroup", "输入班级号", "添加", "取消", "true", "false", "groupId" },
			{ "return", "确定退出吗?", "确定", "取消", "true", "false", null },
			{ "showCompetition", "现在还没开赛哦！", "确定", null, "-", null, null },
			{ "sendhomework", "还没有加入班级哦( ˃ ⌑ ˂ഃ )", "确定", null, "-", null, null },
			{ "noNetSave", "未检测到网络，点击跳过保存到本地", "确定", "去设置", "jump", "setting", null },
			{ "sendworkFail", "(╥﹏╥)上传失败了", "取消", "再试一次", "false", "true", null },
			{ "speaks", "M", "确定", null, "-", null, null },
			{ "systemError", "M", "确定", null, "-", null, null },
			{ "noUpload", "还没有上传的作品别人是评论不了的，确认上传么？", "确定", "取消", "true", "false", null },
			{ "isDeleteOrder", "确定要删除该订单么？", "确定", "取消", "true", "false", "orderId" },
			{ "isDownloadVersion", "有新版本了,快去下载吧！", "确定", null, "true", null, "Message" },
			{ "deleteBooks", "确定删除吗？", "确定", "取消", "true", "false", "Message" },
			{ "stopdownloadApk", "确定要取消下载吗？", "确定", "取消", "true", "false", "Message" },
			{ "paySuccess", "支付成功，请耐心等候哦(\u02f6\u203e\u1dc4 \u207b\u032b \u203e\u1dc5\u02f5)", "确定", null, "true", null, null },
			{ "loginToken", "您的账号在异地登录,非本人操作请及时修改密码！", "确定", null, "-", null, null },
			{ "myOrder", "敬请期待", "确定", null, "-", null, null } };

	@Test
	public void deletePageShowsEachPageNamesTextsAndGivesItsResult() {
		for (String[] p : PAGES) {
			// Each row runs twice, once per button. Each pass uses a new page, because a click may
			// finish the page.
			for (int button = 0; button < 2; button++) {
				DeletePageActivity page = deletePage(p[0]);
				TextView b1 = page.findViewById(R.id.delete_page_textView1);
				TextView b2 = page.findViewById(R.id.delete_page_textView2);
				// pageName is passed as the assertion message, so a failure names the row that
				// broke.
				assertEquals(p[0], p[1], ((TextView) page.findViewById(R.id.delete_page_textView_title)).getText());
				assertEquals(p[0], p[2], b1.getText());
				assertEquals(p[0], p[3] == null ? View.GONE : View.VISIBLE, b2.getVisibility());
				if (p[3] != null) {
					assertEquals(p[0], p[3], b2.getText());
				}
				// Only the rows whose echoed extra starts with "group" show the edit field:
				// "group" gives back groupName and "addGroup" gives back groupId.
				boolean edit = p[6] != null && p[6].startsWith("group");
				EditText text = page.findViewById(R.id.delete_page_editText);
				assertEquals(p[0], edit ? View.VISIBLE : View.GONE, text.getVisibility());
				// The text is padded with spaces on every page, even where the field is hidden.
				// The echoed value is expected as "3班", so this also shows the page trims it.
				text.setText(" 3班 ");
				// button 0 reads p[4] and button 1 reads p[5]. For example, "noNetSave" gives
				// "jump" and then "setting".
				String result = p[4 + button];
				if (result != null) {
					(button == 0 ? b1 : b2).performClick();
				} else {
					// In place of the hidden button, the back key: only isDownloadVersion answers it.
					page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					// A null result means the page must still be open after the back key.
					result = "isDownloadVersion".equals(p[0]) ? "false" : null;
				}
				// Any non-null result finishes the page, including "-", which finishes without
				// setting a result.
				assertEquals(p[0], result != null, page.isFinishing());
				Intent reply = shadowOf(page).getResultIntent();
				if (result == null || "-".equals(result)) {
					// RESULT_CANCELED is what an activity reports when setResult was never called.
					// It covers both the pages left open and those closed with "-".
					assertEquals(p[0], Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
					continue;
				}
				assertEquals(p[0], Activity.RESULT_OK, shadowOf(page).getResultCode());
				assertEquals(p[0], result, reply.getStringExtra("result"));
				// The echo is checked on button 0 always, and on button 1 only for pages without
				// the edit field. For example, "isDeleteOrder" still returns orderId "O" on
				// cancel.
				if (p[6] != null && (button == 0 || !edit)) {
					assertEquals(p[0], p[6].startsWith("group") ? "3班" : p[6].equals("orderId") ? "O" : "M",
							reply.getStringExtra(p[6]));
				}
			}
		}
		assertEquals("班级号", ((EditText) deletePage("addGroup").findViewById(R.id.delete_page_editText)).getHint());
	}

	/**
	 * Every page gets Message "M" and orderId "O". This is why the "speaks" and "systemError" rows
	 * expect the title "M", and why echoed extras read "M" or "O".
	 */
	private static DeletePageActivity deletePage(String pageName) {
		return Robolectric.buildActivity(DeletePageActivity.class, new Intent().putExtra("pageName", pageName)
				.putExtra("Message", "M").putExtra("orderId", "O")).setup().get();
	}

	@Test
	public void phoneNotUseGivesAnEmptyOkResultOnEitherButtonAndBack() {
		// way 0 and way 1 click the two buttons, and way 2 presses back. All three must finish
		// with RESULT_OK and a result intent that has no extras.
		for (int way = 0; way < 3; way++) {
			PhoneNotUseActivity page = Robolectric.buildActivity(PhoneNotUseActivity.class).setup().get();
			if (way < 2) {
				page.findViewById(way == 0 ? R.id.phonenotuser_button1 : R.id.phonenotuser_button2).performClick();
			} else {
				page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			assertTrue(page.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
			assertNull(shadowOf(page).getResultIntent().getExtras());
		}
	}
}
