/*
 * Dialog pinned to the top of the screen that lists the user's groups, loaded by UserGroupService
 * for the "userId" extra. The selected row is kept in the static SendHomeWorkAdapter.mpo, where -1
 * means none. Confirming returns result "true" with that group's groupId; cancelling returns
 * "false".
 */
package com.dorvoria.longlongago.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.adapter.SendHomeWorkAdapter;
import com.dorvoria.longlongago.entity.UserGroup;
import com.dorvoria.longlongago.server.UserGroupService;

import java.util.List;

/**
 * 发送给某个班级或班级组
 */
public class SendHomeWorkActivity extends MyActivity {

	ListView sendhomework_listView;
	
	SendHomeWorkAdapter sendHomeWorkAdapter;
	private List<UserGroup> userGroups;
	
	String userId;
	UserGroupService userGroupService;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendhomework);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// TOP gravity pins the window to the top of the screen, and it uses
		// the mystyle animations.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.TOP;
		getWindow().setAttributes(lp);
		getWindow().setWindowAnimations(R.style.mystyle);	
		
		
		sendhomework_listView = (ListView) this.findViewById(R.id.sendhomework_listView);
	
		//获取用户
		userId = getIntent().getStringExtra("userId");
		userGroupService = new UserGroupService(getApplicationContext());
		
		// The adapter gets this same list, so mpo is a valid index into userGroups.
		userGroups = userGroupService.getAllUserGroup(userId);
		sendHomeWorkAdapter = new SendHomeWorkAdapter(SendHomeWorkActivity.this, userGroups);
		sendhomework_listView.setAdapter(sendHomeWorkAdapter);
		
		
	}
	
	public void onSendHomeWorkClick(View v){
		
		switch (v.getId()) {
		case R.id.sendhomework_imageView_cancle:
			// i is declared here and reassigned in the next case, which works because switch cases
			// share one scope.
			Intent i = new Intent();
			i.putExtra("result", "false");
			setResult(RESULT_OK, i);
			finish();
			break;
		case R.id.sendhomework_button: 
			// With mpo still -1 only a toast appears and the dialog stays open.
			if(SendHomeWorkAdapter.mpo!=-1){
				i = new Intent();
				i.putExtra("result","true");
				i.putExtra("groupId",userGroups.get(SendHomeWorkAdapter.mpo).groupId);

				setResult(RESULT_OK, i);
				finish();
				break;
			}else{
				Toast.makeText(getApplicationContext(), "请选择发送的班级！",Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
}
