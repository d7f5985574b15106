/*
 * Shows a confirmation dialog for a printed story book order and then submits that order. The
 * order details arrive as intent extras. Without an order_id, the listed works are loaded from
 * local storage. Pending works are uploaded one at a time while on wifi, then the cover image is
 * uploaded, and then a print order is created. With an order_id, the existing order is settled
 * through balanceOrder instead. Server replies return through the OrderInterfaceService callback,
 * keyed by request code, and the login, cover, payment and barcode screens report back through
 * onActivityResult.
 */
package com.dorvoria.longlongago.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.constant.OSSConfig;
import com.dorvoria.longlongago.domain.CoverData;
import com.dorvoria.longlongago.domain.HandleResult;
import com.dorvoria.longlongago.domain.OrderTemp;
import com.dorvoria.longlongago.entity.BookOrder;
import com.dorvoria.longlongago.entity.SaveOneBookStory;
import com.dorvoria.longlongago.entity.User;
import com.dorvoria.longlongago.interfaceserver.OrderInterfaceService;
import com.dorvoria.longlongago.resourcedownorup.UploadStoryBook;
import com.dorvoria.longlongago.server.BookOrderService;
import com.dorvoria.longlongago.server.SaveBackGroundService;
import com.dorvoria.longlongago.server.SaveOneBookStoryService;
import com.dorvoria.longlongago.server.SaveOnePageStoryService;
import com.dorvoria.longlongago.server.SaveTextService;
import com.dorvoria.longlongago.server.UserService;
import com.dorvoria.longlongago.util.BitmapUtil;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The SimpleDateFormat suppression covers the pattern-only formatter in ossUploadCover, which
 * formats with the default locale.
 */
@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class ConfirmBookOrderActivity extends MyActivity {

	private ImageView confirmbookorder_imageView_bookPhoto;
	private TextView confirmbookorder_textView_name, confirmbookorder_textView_address,
			confirmbookorder_textView_phone,
			confirmbookorder_textView_bookpage, confirmbookorder_textView_bookSize,
			confirmbookorder_textView_bookExpress,
			confirmbookorder_textView_price;

	// Each service is built in initView over the application context, so none of them holds this
	// activity.
	BookOrderService bookOrderService;
	SaveOneBookStoryService oneBookStoryService;
	SaveOneBookStory saveOneBookStory;
	SaveOnePageStoryService saveOnePageStoryService;
	SaveTextService saveTextService;
	SaveBackGroundService saveBackGroundService;
	UserService userService;
	// A null userId is treated as logged out; the field is reloaded only after a successful login
	// result.
	User user;
	// Every value here comes in as a string extra, including numeric ones such as price and num. A
	// null order_id selects the new-order path everywhere in this class.
	String work_ids, goods_id, order_id, name, address, phone, price, num, total_price,
			page_number,
			bookMessage, bookOrderId, bookSize, localPic;
	CoverData mCoverData;
	// Stays empty until a cover upload succeeds, so an order created without a chosen cover is
	// sent with an empty cover_pic.
	String serverPath = "";
	UploadStoryBook uploadStoryBook;

	// Built only on the new-order path; initData reads its size only on that path too.
	List<String> oneBookIds;
	public List<SaveOneBookStory> saveOneBookStoryList;
	// The subset of saveOneBookStoryList that still has to be uploaded, rebuilt on each confirm
	// click.
	public List<SaveOneBookStory> saveOneBookStorieUpload;
	OrderInterfaceService orderInterfaceService;
	// Filled from a successful create or balance response and read by isBarCode for the payment
	// URL and order id.
	OrderTemp mOrderTemp;
	// These codes serve both as startActivityForResult request codes and as the what argument of
	// the service callbacks, so they must stay distinct.
	public static final int BOOKORDER_DATA = 0x4001;
	public static final int BOOKORDER_UPLOAD_DATA = 0x4002;
	public static final int COVER_PAGE = 0x4010;
	public static final int USERLOGIN = 0x4009;
	public static final int MYBOOKDELETE = 0x4008;
	public static final int BARCODE_PAY = 0x4011;
	public static final int SAVEMYSTORY_UPLOADPHOTO_COVER = 0x4012;
	public static final int BOOKORDER_DATA_MYBOOK = 0x4013;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmbookorder);
		StringUtils.updataScreenOrder(this, 0.92f, 0.48f);
		// Touching outside the dialog does not close it, so a submission in progress stays on
		// screen.
		setFinishOnTouchOutside(false);

		// initView must run first: initData reads the views, the cover data and the story list
		// that initView sets up.
		initView();
		initData();
	}

	private void initView() {
		confirmbookorder_textView_name = (TextView) findViewById(R.id.confirmbookorder_textView_name);
		confirmbookorder_textView_address = (TextView) findViewById(R.id.confirmbookorder_textView_address);
		confirmbookorder_textView_phone = (TextView) findViewById(R.id.confirmbookorder_textView_phone);
		confirmbookorder_textView_bookpage = (TextView) findViewById(R.id.confirmbookorder_textView_bookpage);
		confirmbookorder_textView_bookSize = (TextView) findViewById(R.id.confirmbookorder_textView_bookSize);
		confirmbookorder_imageView_bookPhoto = (ImageView) findViewById(R.id.confirmbookorder_imageView_bookPhoto);
		confirmbookorder_textView_bookExpress = (TextView) findViewById(R.id.confirmbookorder_textView_bookExpress);
		confirmbookorder_textView_price = (TextView) findViewById(R.id.confirmbookorder_textView_price);
		
		bookOrderService = new BookOrderService(getApplicationContext());
		oneBookStoryService = new SaveOneBookStoryService(getApplicationContext());
		userService = new UserService(getApplicationContext());
		saveOnePageStoryService = new SaveOnePageStoryService(getApplicationContext());
		saveTextService = new SaveTextService(getApplicationContext());
		saveBackGroundService = new SaveBackGroundService(getApplicationContext());

		user = userService.getLoginUser();

		work_ids = getIntent().getStringExtra("work_ids");
		goods_id = getIntent().getStringExtra("goods_id");
		name = getIntent().getStringExtra("name");
		address = getIntent().getStringExtra("address");
		phone = getIntent().getStringExtra("phone");

		bookSize = getIntent().getStringExtra("bookSize");
		num = getIntent().getStringExtra("num");
		price = getIntent().getStringExtra("price");
		total_price = getIntent().getStringExtra("total_price");
		page_number = getIntent().getStringExtra("page_number");
		bookMessage = getIntent().getStringExtra("bookMessage");
		order_id = getIntent().getStringExtra("order_id");

		localPic = getIntent().getStringExtra("localPic");

		mCoverData = new CoverData();
		// The page count text is still set in initData but is never shown.
		confirmbookorder_textView_bookpage.setVisibility(View.GONE);
		// work_ids is a comma-separated id list, e.g. "12,15" gives ids "12" and "15", each looked
		// up in local storage in that order. A null work_ids would throw here.
		if (order_id == null) {
			saveOneBookStoryList = new ArrayList<SaveOneBookStory>();
			oneBookIds = new ArrayList<String>();
			String[] idTemp = work_ids.split(",");
			for (int i = 0; i < idTemp.length; i++) {
				oneBookIds.add(idTemp[i]);
				SaveOneBookStory saveOneBookStory = oneBookStoryService.getSaveOneBookStoryId(
						idTemp[i]);
				saveOneBookStoryList.add(saveOneBookStory);
			}
		}

		// Each reply carries an outcome string: "true" for success, "errors" for a failed request,
		// "Nullfalse" for no server connection, and anything else shows the server message from
		// getGroupName.
		orderInterfaceService = new OrderInterfaceService() {

			@Override
			public void handlerLoginInfo(HandleResult hr, int what) {
				switch (what) {
				case MYBOOKDELETE:
					if ("true".equals(hr.getIsDownloaduccess())) {

					} else if ("errors".equals(hr.getIsDownloaduccess())) {
						StringUtils.stopProgressDialog();
						Toast.makeText(getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
					} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "链接服务器失败，请检查网络！", Toast.LENGTH_LONG).show();
						StringUtils.stopProgressDialog();
					} else {
						Toast.makeText(getApplicationContext(), hr.getGroupName(), Toast.LENGTH_LONG)
								.show();
						StringUtils.stopProgressDialog();
					}
					break;
				// On success, getGroupName carries the server path of the uploaded cover, which
				// startCreatPrintOrder puts into the order.
				case SAVEMYSTORY_UPLOADPHOTO_COVER:
					if ("true".equals(hr.getIsDownloaduccess())) {
						serverPath = hr.getGroupName();
						startCreatPrintOrder();
					} else if ("errors".equals(hr.getIsDownloaduccess())) {
						StringUtils.stopProgressDialog();
						Toast.makeText(getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
					} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
						StringUtils.stopProgressDialog();
						Toast.makeText(getApplicationContext(), "链接服务器失败！", Toast.LENGTH_SHORT).show();
					} else {
						StringUtils.stopProgressDialog();
						Toast.makeText(getApplicationContext(), hr.getGroupName(), Toast.LENGTH_SHORT)
								.show();
					}
					break;
				// The progress dialog is stopped before branching, so every outcome of create or
				// balance ends it.
				case BOOKORDER_UPLOAD_DATA:
					StringUtils.stopProgressDialog();
					if ("true".equals(hr.getIsDownloaduccess())) {
						mOrderTemp = hr.getOrderTemp();
						// A pay_status of "2" returns "true" to the caller without opening
						// payment; any other status opens the barcode payment page. The success
						// toast still shows, because finish does not end this method.
						if ("2".equals(mOrderTemp.pay_status)) {
							Intent intent = new Intent();
							intent.putExtra("result", "true");
							setResult(RESULT_OK, intent); // 此处的RESULT_OK是系统自定义得一个常量
							finish();
						} else {
							isBarCode();
						}
						Toast.makeText(getApplicationContext(), "提交订单成功！",
								Toast.LENGTH_SHORT).show();
					} else if ("noGrade".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), hr.getGroupName(), Toast.LENGTH_SHORT)
								.show();
					} else if ("errors".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "数据请求失败！", Toast.LENGTH_SHORT).show();
					} else if ("Nullfalse".equals(hr.getIsDownloaduccess())) {
						Toast.makeText(getApplicationContext(), "链接服务器失败！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), hr.getGroupName(), Toast.LENGTH_SHORT)
								.show();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	// Exceptions are reported through CrashTyCatch and swallowed, so the dialog can stay open with
	// only some fields filled.
	private void initData() {
		try {
			confirmbookorder_textView_name.setText("姓名：" + name);
			confirmbookorder_textView_address.setText("地址：" + address);
			confirmbookorder_textView_phone.setText("电话：" + phone);

			confirmbookorder_textView_bookpage.setText("您要印刷的故事书共" + page_number +
					"页");
			// Only "3" gives a square cover; "2", null and any other value all show A4.
			if ("2".equals(bookSize)) {
				confirmbookorder_textView_bookSize.setText("封面尺寸：A4");
			} else if ("3".equals(bookSize)) {
				confirmbookorder_textView_bookSize.setText("封面尺寸：正方形");
			} else {
				confirmbookorder_textView_bookSize.setText("封面尺寸：A4");
			}
			confirmbookorder_textView_bookExpress.setText("快递方式：普通快递方式预计7个工作人送达");
			confirmbookorder_textView_price.setText("商品总价：￥" + total_price);
			if (order_id == null) {
				// A single work supplies its own saved cover. With several works a placeholder is
				// shown, and tapping it opens CoverActivity; mCoverData stays empty until that
				// screen returns a cover.
				if (oneBookIds.size() == 1) {
					mCoverData.cover_pic = saveOneBookStoryList.get(0).coverId;
					mCoverData.cover_name = saveOneBookStoryList.get(0).coverName;
					mCoverData.cover_title = saveOneBookStoryList.get(0).storyTitle;
					mCoverData.cover_author = saveOneBookStoryList.get(0).storyAuthor;
					confirmbookorder_imageView_bookPhoto
							.setImageBitmap(BitmapUtil.getBitmapScale(mCoverData.cover_pic, 5));
				} else {
					confirmbookorder_imageView_bookPhoto.setImageResource(R.drawable.bg_editpage_addpage);
					confirmbookorder_imageView_bookPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intoCoverPage();
						}
					});
				}
			} else {
				// An existing order previews the local picture passed in as localPic.
				confirmbookorder_imageView_bookPhoto
						.setImageBitmap(BitmapUtil.getBitmapScale(localPic, 5));
			}
		} catch (Exception ex) {
			CrashTyCatch.sendCrashToWeb(getApplicationContext(), ex);
			ex.printStackTrace();
		}
	}

	// The chosen cover comes back in the COVER_PAGE branch of onActivityResult.
	private void intoCoverPage() {
		Intent intent = new Intent(this, CoverActivity.class);
		intent.putExtra("intoName", "printPage");
		startActivityForResult(intent, COVER_PAGE);
	}

	// Differs from IntoPayMethodPage only in payPath "paybymyOrder" and in being started with the
	// BOOKORDER_DATA_MYBOOK request code.
	private void intoPaymentMethod() {
		Intent intent = new Intent(this, PaymentMethodActivity.class);
		intent.putExtra("order_id", bookOrderId);
		intent.putExtra("bookSize", "" + bookSize);
		intent.putExtra("total_price", total_price);
		intent.putExtra("payPath", "paybymyOrder");
		startActivityForResult(intent, BOOKORDER_DATA_MYBOOK);
	}

	// Reached through OpenPaymentMethod. A RESULT_OK under BOOKORDER_DATA closes this dialog as
	// well.
	private void IntoPayMethodPage() {
		Intent intent = new Intent(this, PaymentMethodActivity.class);
		intent.putExtra("order_id", bookOrderId);
		intent.putExtra("bookSize", "" + bookSize);
		intent.putExtra("total_price", total_price);
		intent.putExtra("payPath", "paybyOrder");
		startActivityForResult(intent, BOOKORDER_DATA);
	}

	// Requires mOrderTemp, so it may only follow a successful BOOKORDER_UPLOAD_DATA reply.
	public void isBarCode() {
		Intent intent = new Intent(this, EditpageResourceBarCodePayActivity.class);
		intent.putExtra("pay_url", mOrderTemp.pay_url);
		intent.putExtra("order_id", mOrderTemp.orderId);
		startActivityForResult(intent, BARCODE_PAY);
	}

	// A logged-out user is only sent to login and nothing is submitted; after login the user must
	// tap again. The progress dialog starts before either submit path, and the callback branches
	// stop it.
	public void ConfirmBookOrderClick(View v) {
		// 提交订单
		if (user.userId == null) {
			// 登录
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("intopage", "otherPage");
			startActivityForResult(intent, USERLOGIN);
		} else {
			StringUtils.startProgressDialog(getApplicationContext());
			if (order_id == null) {
				UploadBooks();
			} else {
				balanceOrder();
			}
		}
	}

	// Selects stories with isUpload "0" whose progress is not "2". For example, with isUpload
	// values "0", "1", "0" and a progress of "2" on the third, only the first story is queued.
	private void UploadBooks() {
		// 先逐个上传尚未上传的故事，再上传封面
		UPLOAD_DATA = 0;
		saveOneBookStorieUpload = new ArrayList<SaveOneBookStory>();
		for (int i = 0; i < saveOneBookStoryList.size(); i++) {
			if ("0".equals(saveOneBookStoryList.get(i).isUpload) &&
					!"2".equals(saveOneBookStoryList.get(i).progress)) {
				saveOneBookStorieUpload.add(saveOneBookStoryList.get(i));
			}
		}
		isUpload();
	}

	public int UPLOAD_DATA = 0;

	// Uploads stories only on wifi; off wifi, the stories are skipped and the chain goes straight
	// to the cover. UPLOAD_DATA indexes the next queued story, e.g. with two queued, indices 0 and
	// 1 upload and index 2 moves on to the cover.
	public void isUpload() {
		if ("true".equals(StringUtils.isWifis(getApplicationContext()))) {
			if (UPLOAD_DATA < saveOneBookStorieUpload.size()) {
				UploadStoryBookOpen(saveOneBookStorieUpload.get(UPLOAD_DATA));
			} else {
				UPLOAD_DATA = 0;
				ossUploadCover();
			}
		} else {
			UPLOAD_DATA = 0;
			ossUploadCover();
		}
	}

	/**
	 * 上传封面图片
	 */
	public void ossUploadCover() {
		try {
			// The key is time-stamped to the second, so two covers uploaded within the same second
			// get the same object key.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
			String objectKey = OSSConfig.UPLOADOBJECT_COVER() + df.format(new Date()) + ".jpg";

			// A missing cover, either null or the literal string "null", skips the upload and
			// creates the order with serverPath as it stands.
			if (mCoverData.cover_pic == null || "null".equals(mCoverData.cover_pic)) {
				startCreatPrintOrder();
			} else {
				orderInterfaceService.uploadFile(this, objectKey, mCoverData.cover_pic,
						SAVEMYSTORY_UPLOADPHOTO_COVER, false);
			}
		} catch (Exception e) {
			StringUtils.stopProgressDialog();
			CrashTyCatch.sendCrashToWeb(getApplicationContext(), e);
			e.printStackTrace();
		}
	}

	// Sends the uploaded server path as cover_pic, not the local path in mCoverData. The whole
	// comma list work_ids goes out as oneBookId, and the reply arrives as BOOKORDER_UPLOAD_DATA.
	private void startCreatPrintOrder() {
		BookOrder bookOrder = new BookOrder();
		bookOrder.oneBookId = work_ids;
		bookOrder.realName = name;
		bookOrder.address = address;
		bookOrder.phone = phone;
		bookOrder.bookSize = bookSize;
		bookOrder.bookNum = num;
		bookOrder.bookPrice = price;
		bookOrder.booktotal_price = total_price;
		bookOrder.page_number = page_number;
		bookOrder.bookMessage = bookMessage;
		bookOrder.bookExpress = "普通快递方式预计7个工作人送达";
		bookOrder.isFinish = "0";
		bookOrder.loginId = user.userId;
		bookOrder.cover_pic = serverPath;
		bookOrder.cover_name = mCoverData.cover_name;
		bookOrder.cover_title = mCoverData.cover_title;
		bookOrder.cover_author = mCoverData.cover_author;
		bookOrder.goods_id = goods_id;
		orderInterfaceService.createPrintOrder(this, bookOrder, BOOKORDER_UPLOAD_DATA, false, USERLOGIN);
	}

	// Uses the same reply code as order creation, so settling an existing order is handled by the
	// same callback branch.
	private void balanceOrder() {
		orderInterfaceService.balanceOrder(this, order_id, BOOKORDER_UPLOAD_DATA, false, USERLOGIN);
	}

	// Each story gets a new UploadStoryBook, tagged with this screen's intoName and the login
	// request code. That upload begins with the story's cover.
	private void UploadStoryBookOpen(SaveOneBookStory saveOneBookStory) {
		uploadStoryBook = new UploadStoryBook(this, getApplicationContext(), saveOneBookStory.oneBookId);
		uploadStoryBook.initData(saveOneBookStory.oneBookId);
		uploadStoryBook.USERLOGIN = USERLOGIN;
		uploadStoryBook.intoName = "confirmBookorderActivity";
		uploadStoryBook.ossUploadCover();
	}

	// Shows the upload success toast and opens payment with the "paybyOrder" path.
	public void OpenPaymentMethod() {
		Toast.makeText(getApplicationContext(), "上传数据成功！", Toast.LENGTH_SHORT).show();
		IntoPayMethodPage();
	}

	// Results that carry no intent make data null. The resulting exception from getStringExtra is
	// caught below and only printed.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// BOOKORDER_DATA is used by both the payment page and the success page, and an OK from
			// either closes this dialog.
			if (requestCode == BOOKORDER_DATA && resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				this.finish();
			} else if (requestCode == BOOKORDER_DATA_MYBOOK && resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				if ("true".equals(result)) {
					Intent intent = new Intent();
					intent.putExtra("result", "true");
					setResult(RESULT_OK, intent); // 此处的RESULT_OK是系统自定义得一个常量
					this.finish();
				}
			} else if (requestCode == USERLOGIN &&
					resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				if ("true".equals(result)) {
					user = userService.getLoginUser();
				}
			} else if (requestCode == BARCODE_PAY &&
					resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				if ("true".equals(result)) {
					if (order_id == null) {
						Intent intent = new Intent(this, BookOrderSuccessActivity.class);
						intent.putExtra("choiceNum", "0");
						intent.putExtra("price", total_price);
						startActivityForResult(intent, BOOKORDER_DATA);
					} else {
						Intent intent = new Intent();
						intent.putExtra("result", "true");
						setResult(RESULT_OK, intent); // 此处的RESULT_OK是系统自定义得一个常量
						this.finish();
					}
				}
			} else if (requestCode == COVER_PAGE &&
					resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				if ("true".equals(result)) {

					mCoverData.cover_pic = data.getStringExtra("cover_pic");
					mCoverData.cover_name = data.getStringExtra("cover_name");
					mCoverData.cover_title = data.getStringExtra("cover_title");
					mCoverData.cover_author = data.getStringExtra("cover_author");

					confirmbookorder_imageView_bookPhoto
							.setImageBitmap(BitmapUtil.getBitmapScale(mCoverData.cover_pic, 5));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
