/*
 * Shows the logged-in user's groups and opens the works of the one chosen. onCreate lists the
 * groups already stored in UserGroupService at once, then asks the backend for fresh ones. A
 * "true" reply re-reads the store and refreshes the adapter. If the request leads to a new login,
 * onActivityResult reloads the user and asks again. Rows call back into showManagerGroupBackground
 * with their position.
 */
package com.dorvoria.longlongago.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.adapter.UserCenterManagerAdapter;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.entity.UserGroup;
import com.dorvoria.longlongago.interfaceserver.UserCenterInterfaceService;
import com.dorvoria.longlongago.server.UserGroupService;
import com.dorvoria.longlongago.server.UserService;

import java.util.List;

/**
 * 用户中心: the logged-in user's class groups, fetched from the backend into UserGroupService and
 * listed; choosing one opens its works in UserCenterCheckWorkActivity.
 */
public class UserCenterActivity extends MyActivity {

	public static final int USERCENTER_GET_GROUPS = 0x6101;
	public static final int USERLOGIN = 0x6102;

	private ListView usercenter_listView;
	UserCenterManagerAdapter userCenterManagerAdapter;
	UserCenterInterfaceService userCenterInterfaceService;
	UserGroupService userGroupService;
	UserService userService;
	User user;
	List<UserGroup> userGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter);
		usercenter_listView = (ListView) findViewById(R.id.usercenter_listView);
		userService = new UserService(getApplicationContext());
		userGroupService = new UserGroupService(getApplicationContext());
		user = userService.getLoginUser();
		// mpo is a static field of the adapter, shared by every instance, so it is reset to -1
		// before a new adapter is built.
		UserCenterManagerAdapter.mpo = -1;
		// Stored groups show at once, before the backend fetch below replies.
		userGroups = userGroupService.getAllUserGroup(user.userId);
		userCenterManagerAdapter = new UserCenterManagerAdapter(this, getApplicationContext(), userGroups);
		usercenter_listView.setAdapter(userCenterManagerAdapter);
		userCenterInterfaceService = new UserCenterInterfaceService() {
			public void handlerLoginInfo(HandleResult hr, int what) {
				// Only the getGroupsData reply is handled.
				if (what != USERCENTER_GET_GROUPS) {
					return;
				}
				if ("true".equals(hr.getIsDownloaduccess())) {
					// The groups are read back from UserGroupService, not from hr. The field is
					// replaced so that row positions match the refreshed list.
					userGroups = userGroupService.getAllUserGroup(user.userId);
					userCenterManagerAdapter.refreshAdapter(userGroups);
				} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
					Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
				} else if ("errors".equals(hr.getIsDownloaduccess())) {
					Toast.makeText(getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
				} else {
					// Other outcomes toast the text the reply carries in groupName.
					Toast.makeText(getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG).show();
				}
			}
		};
		userCenterInterfaceService.getGroupsData(this, USERCENTER_GET_GROUPS, false, USERLOGIN);
	}

	/**
	 * Called by UserCenterManagerAdapter when a group row is chosen.
	 */
	public void showManagerGroupBackground(int position) {
		// Indexes userGroups, which the refresh replaces together with the adapter's data, so a
		// row position picks its group.
		UserGroup userGroup = userGroups.get(position);
		Intent intent = new Intent(this, UserCenterCheckWorkActivity.class);
		intent.putExtra("groupId", userGroup.groupId);
		intent.putExtra("groupName", userGroup.groupName);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The token had expired and the user logged in again: fetch the groups once more.
		if (requestCode == USERLOGIN && resultCode == RESULT_OK
				&& "true".equals(data.getStringExtra("result"))) {
			// The user is read again, since a new login may have stored a different one.
			user = userService.getLoginUser();
			userCenterInterfaceService.getGroupsData(this, USERCENTER_GET_GROUPS, false, USERLOGIN);
		}
	}
}
