/*
 * Shows one small confirm or notice dialog whose title, button labels and visible parts are picked
 * by the "pageName" intent extra, then reports the user's choice back to the caller. onCreate
 * reads pageName and Message, plus orderId in one case, and styles the views. DeletePageClick and
 * onKeyDown later branch on the same pageName to build the reply. Every reply that is sent uses
 * RESULT_OK with a "result" extra of "true" or "false", or "jump" and "setting" for the no-network
 * case, and some cases echo orderId or Message back.
 */
package com.dorvoria.longlongago.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvoria.longlongago.R;

public class DeletePageActivity extends MyActivity{
	/**
	 * Title and the two button texts; textView1 is the first, usually confirming, button and
	 * textView2 the second, which some cases hide together with the image.
	 */
	private TextView delete_page_textView_title,delete_page_textView1,delete_page_textView2;
	private EditText delete_page_editText;
	private ImageView delete_page_imageView;
	String pageName;//对话框的名字
	/**
	 * Message becomes the title for "speaks" and "systemError" and is echoed back for the version,
	 * book-delete and download-stop cases; orderId is read only for "isDeleteOrder".
	 */
	String Message,orderId;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_page);
		// A touch outside the dialog does not close it, so the caller hears back only through the
		// buttons or the back key.
		setFinishOnTouchOutside(false);
		
		delete_page_textView_title = (TextView) findViewById(R.id.delete_page_textView_title);
		delete_page_textView1 = (TextView) findViewById(R.id.delete_page_textView1);
		delete_page_textView2 = (TextView) findViewById(R.id.delete_page_textView2);
		delete_page_editText = (EditText) findViewById(R.id.delete_page_editText);
		delete_page_imageView = (ImageView) findViewById(R.id.delete_page_imageView);
		
	    // A null or unknown pageName matches no branch below, so the layout's own texts show and
	    // the first button does nothing; "delete" also has no setup branch here but is still
	    // answered by DeletePageClick.
	    pageName = getIntent().getStringExtra("pageName");
	    Message = getIntent().getStringExtra("Message");
	    
	    // Shared heights are set before the branches so that "systemError" can override the title
	    // height afterwards.
	    delete_page_textView_title.setHeight((int)getResources().getDimension(R.dimen.x25));
	    delete_page_textView1.setHeight((int)getResources().getDimension(R.dimen.x20));
	    delete_page_textView2.setHeight((int)getResources().getDimension(R.dimen.x20));
	    
	    // Each branch fills the title and button labels; hiding textView2 and the image together
	    // leaves a single-button notice.
	    if("group".equals(pageName)){
			delete_page_textView_title.setText("添加分组");
			delete_page_textView1.setText("添加");
			delete_page_textView2.setText("取消");
			delete_page_editText.setVisibility(View.VISIBLE);
		}else if("addGroup".equals(pageName)){
			delete_page_textView_title.setText("输入班级号");
			delete_page_textView1.setText("添加");
			delete_page_textView2.setText("取消");
			delete_page_editText.setVisibility(View.VISIBLE);
			delete_page_editText.setHint("班级号");
		}else if("return".equals(pageName)){
			delete_page_textView_title.setText("确定退出吗?");
			delete_page_textView1.setText("确定");
			delete_page_textView2.setText("取消");
		}else if("showCompetition".equals(pageName)){
			delete_page_textView_title.setText("现在还没开赛哦！");
			delete_page_textView1.setText("确定");
			delete_page_textView2.setVisibility(View.GONE);
			delete_page_imageView.setVisibility(View.GONE);
		}else if("sendhomework".equals(pageName)){
			delete_page_textView_title.setText("还没有加入班级哦( ˃ ⌑ ˂ഃ )");
			delete_page_textView1.setText("确定");
			delete_page_textView2.setVisibility(View.GONE);
			delete_page_imageView.setVisibility(View.GONE);
		}else if("noNetSave".equals(pageName)){
			delete_page_textView_title.setText("未检测到网络，点击跳过保存到本地");
			delete_page_textView1.setText("确定");
			delete_page_textView2.setText("去设置");
		}else if("sendworkFail".equals(pageName)){
			delete_page_textView_title.setText("(╥﹏╥)上传失败了");
			delete_page_textView1.setText("取消");
			delete_page_textView2.setText("再试一次");
		}else if("speaks".equals(pageName)){
			// The title comes straight from the intent extra with no fallback text.
			delete_page_textView_title.setText(Message);
			delete_page_textView1.setText("确定");
			delete_page_textView2.setVisibility(View.GONE);
			delete_page_imageView.setVisibility(View.GONE);
		}else if("systemError".equals(pageName)){
			delete_page_textView_title.setText(Message);
			delete_page_textView1.setText("确定");
			delete_page_textView2.setVisibility(View.GONE);
			delete_page_imageView.setVisibility(View.GONE);
			// Applied after the shared height above, so only system errors get this taller title.
			delete_page_textView_title.setHeight((int)getResources().getDimension(R.dimen.x50));
		}else if("noUpload".equals(pageName)){
			delete_page_textView_title.setText("还没有上传的作品别人是评论不了的，确认上传么？");
			delete_page_textView1.setText("确定");
			delete_page_textView2.setText("取消");
		}else if("isDeleteOrder".equals(pageName)){
			// Kept in a field so both buttons can hand the same order id back to the caller.
			orderId = getIntent().getStringExtra("orderId");
			delete_page_textView_title.setText("确定要删除该订单么？");
			delete_page_textView1.setText("确定");
			delete_page_textView2.setText("取消");
		}else if("isDownloadVersion".equals(pageName)){
			delete_page_textView_title.setText("有新版本了,快去下载吧！");
			delete_page_textView1.setText("确定");
			delete_page_textView2.setText("取消");
			// The label is set but the button is hidden, so only confirming is visible; refusing
			// goes through the back key in onKeyDown.
			delete_page_textView2.setVisibility(View.GONE);
			delete_page_imageView.setVisibility(View.GONE);
		}else if("deleteBooks".equals(pageName)){
			delete_page_textView_title.setText("确定删除吗？");
			delete_page_textView1.setText("确定");
			delete_page_textView2.setText("取消");
		}else if("stopdownloadApk".equals(pageName)){
			delete_page_textView_title.setText("确定要取消下载吗？");
			delete_page_textView1.setText("确定");
			delete_page_textView2.setText("取消");
		}else if("paySuccess".equals(pageName)){
			delete_page_textView_title.setText("支付成功，请耐心等候哦(\u02f6\u203e\u1dc4 \u207b\u032b \u203e\u1dc5\u02f5)");
			delete_page_textView1.setText("确定");
			delete_page_textView2.setVisibility(View.GONE);
			delete_page_imageView.setVisibility(View.GONE);
		}else if("loginToken".equals(pageName)){
			delete_page_textView_title.setText("您的账号在异地登录,非本人操作请及时修改密码！");
			delete_page_textView1.setText("确定");
			delete_page_textView2.setVisibility(View.GONE);
			delete_page_imageView.setVisibility(View.GONE);
		}else if("myOrder".equals(pageName)){
			delete_page_textView_title.setText("敬请期待");
			delete_page_textView1.setText("确定");
			delete_page_textView2.setVisibility(View.GONE);
			delete_page_imageView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Branches first on the clicked view's id, then on pageName; views other than the two buttons
	 * are ignored.
	 */
	public void DeletePageClick(View v){
		switch (v.getId()) {
		case R.id.delete_page_textView1:
			if("delete".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				setResult(RESULT_OK, intent);
				finish();
			}else if("group".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				// Trimmed but not checked, so an empty field comes back as an empty groupName.
				intent.putExtra("groupName", delete_page_editText.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}else if("addGroup".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				intent.putExtra("groupId", delete_page_editText.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}else if("return".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				setResult(RESULT_OK, intent);
				finish();
			}else if("showCompetition".equals(pageName)){
				// Notice-only cases finish without setResult, so the caller receives the platform
				// default RESULT_CANCELED with no data.
				finish();
			}else if("sendhomework".equals(pageName)){
				finish();
			}else if("noNetSave".equals(pageName)){
				// In the no-network prompt the first button means skip and save locally, reported
				// as "jump" instead of "true".
				Intent intent = new Intent();
				intent.putExtra("result", "jump");
				setResult(RESULT_OK, intent);
				finish();
			}else if("sendworkFail".equals(pageName)){
				// Here the first button carries the cancel label, so it replies "false"; the retry
				// button below replies "true".
				Intent intent = new Intent();
				intent.putExtra("result", "false");
				setResult(RESULT_OK, intent);
				finish();
			}else if("speaks".equals(pageName)){
				finish();
			}else if("systemError".equals(pageName)){
				finish();
			}else if("noUpload".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				setResult(RESULT_OK, intent);
				finish();
			}else if("paySuccess".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				setResult(RESULT_OK, intent);
				finish();
			}else if("isDeleteOrder".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				intent.putExtra("orderId", orderId);
				setResult(RESULT_OK, intent);
				finish();
			}else if("isDownloadVersion".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				intent.putExtra("Message", Message);
				setResult(RESULT_OK, intent);
				finish();
			}else if("deleteBooks".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				intent.putExtra("Message", Message);
				setResult(RESULT_OK, intent);
				finish();
			}else if("stopdownloadApk".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				intent.putExtra("Message", Message);
				setResult(RESULT_OK, intent);
				finish();
			}else if("loginToken".equals(pageName)){
				finish();
			}else if("myOrder".equals(pageName)){
				finish();
			}
			break;
        // The second button mostly mirrors the first with "false"; cases that hide it, such as
        // "showCompetition", never reach this branch.
        case R.id.delete_page_textView2:
        	if("delete".equals(pageName)){
        		Intent intent = new Intent();
				intent.putExtra("result", "false");
				setResult(RESULT_OK, intent);
				finish();
			}else if("group".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "false");
				setResult(RESULT_OK, intent);
				finish();
			}else if("addGroup".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "false");
				setResult(RESULT_OK, intent);
				finish();
			}else if("return".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "false");
				setResult(RESULT_OK, intent);
				finish();
			}else if("noNetSave".equals(pageName)){
				// The second button in the no-network prompt leads to settings, so it replies
				// "setting".
				Intent intent = new Intent();
				intent.putExtra("result", "setting");
				setResult(RESULT_OK, intent);
				finish();
			}else if("sendworkFail".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "true");
				setResult(RESULT_OK, intent);
				finish();
			}else if("noUpload".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "false");
				setResult(RESULT_OK, intent);
				finish();
			}else if("isDeleteOrder".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "false");
				intent.putExtra("orderId", orderId);
				setResult(RESULT_OK, intent);
				finish();
			}else if("isDownloadVersion".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "false");
				intent.putExtra("Message", Message);
				setResult(RESULT_OK, intent);
				finish();
			}else if("deleteBooks".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "false");
				intent.putExtra("Message", Message);
				setResult(RESULT_OK, intent);
				finish();
			}else if("stopdownloadApk".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "false");
				intent.putExtra("Message", Message);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is caught; repeats and other keys go to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			// The version prompt shows no cancel button, so back answers it with "false" and the
			// Message, as the hidden second button would.
			if("isDownloadVersion".equals(pageName)){
				Intent intent = new Intent();
				intent.putExtra("result", "false");
				intent.putExtra("Message", Message);
				setResult(RESULT_OK, intent);
				finish();
			}
			// Returning here without calling super.onKeyDown keeps the base class's back handling
			// out of this event for every pageName.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
