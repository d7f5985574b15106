/*
 * Binds one page of a stored story, held as a SaveText entry, into a reusable page view for
 * PageWidget. Each page can show a background picture, an optional styled caption, an optional
 * voice-play icon, a comment button and an annotation overlay. getView reads flags from the owning
 * LibraryCheckActivity2 (isShowComment, isExistComment) and from this class's static isHidden and
 * isShows. It hands clicks back to the activity to comment, play or finish. Each bind also copies
 * PageWidget.currentPosition into the static mpo and passes it to setCurDot.
 */
package com.dorvoria.longlongago.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.activity.LibraryCheckActivity2;
import com.dorvoria.longlongago.entity.SaveText;
import com.dorvoria.longlongago.server.CoverService;
import com.dorvoria.longlongago.util.BitmapUtil;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.StringUtils;
import com.dorvoria.longlongago.widget.PageWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryCheckAdapter2 extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	CoverService coverService;
	private List<SaveText> libraryCheckList = new ArrayList<SaveText>();
	/**
	 * Always points at the view most recently returned from getView, so it is overwritten on every
	 * bind and belongs to no particular page.
	 */
	public View conViews;
	/**
	 * Static and shared by all instances; overwritten at the start of each bind and read by the
	 * play listener only when clicked, so playback uses the page current at click time rather than
	 * the page that was bound.
	 */
	public static int mpo = 0;
	boolean isShowVoiceBack = false;
	/**
	 * Per-bind flag set by the caption step and read by the voice step right after it, so those
	 * two steps must keep that order.
	 */
	boolean isShowTextBack = false;
	/**
	 * Static switches set outside this class; isHidden true hides the annotation overlay whatever
	 * isShows says, otherwise isShows decides its visibility.
	 */
	public static boolean isHidden = false;
	public static boolean isShows = false;
	String intoName;
	LibraryCheckActivity2 libraryCheckActivity;
	/**
	 * The activity argument is cast to LibraryCheckActivity2, so any other activity type throws
	 * ClassCastException here; the list is stored by reference.
	 */
	public LibraryCheckAdapter2(Activity act,Context context, List<SaveText> libraryCheckList,String intoName) {
		this.libraryCheckList = libraryCheckList;
		this.layoutInflater = LayoutInflater.from(context);
		this
		.context = context;
		this.coverService = new CoverService(context);
		this.libraryCheckActivity = (LibraryCheckActivity2) act;
		this.intoName = intoName;
	}

	public int getCount() {
		return libraryCheckList.size();
	}

	public Object getItem(int position) {
		return libraryCheckList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("NewApi")
	public View getView(final int position, View conView, ViewGroup parent) {
		// View-holder pattern: a new page is inflated with no parent and its child views are
		// looked up once and kept in the tag, while a reused view gets them back from the tag.
		// Steps below set visibility in every branch because a reused view still carries the state
		// of the page it showed before.
		MainHolder mainHolder = null;
		conViews = conView;
		if (conViews == null) {
			// 获得容器
			conViews = layoutInflater.inflate(R.layout.librarycheck_view, null);
			// 初始化组件
			mainHolder = new MainHolder();
			mainHolder.usercomments_check_imageView = (ImageView) conViews.findViewById(R.id.usercomments_check_imageView);
			mainHolder.librarycheckView_imageView1 = (ImageView) conViews.findViewById(R.id.librarycheckView_imageView1);
			mainHolder.librarycheckView_imageView2 = (ImageView) conViews.findViewById(R.id.librarycheckView_imageView2);
			mainHolder.librarycheck_text_voice_editText = (TextView) conViews.findViewById(R.id.librarycheck_text_voice_editText);
			mainHolder.librarycheck_text_voice_imageView1 = (ImageView) conViews.findViewById(R.id.librarycheck_text_voice_imageView1);
			mainHolder.librarycheck_text_voice_imageView2 = (ImageView) conViews.findViewById(R.id.librarycheck_text_voice_imageView2);
			mainHolder.librarycheck_text_voice_relativeLayout = (LinearLayout) conViews.findViewById(R.id.librarycheck_text_voice_relativeLayout);
			conViews.setTag(mainHolder);
		}else {
			mainHolder = (MainHolder) conViews.getTag();
		} 
		// Everything from here is in one try, so an exception such as a non-numeric style value is
		// sent to CrashTyCatch and the view is still returned with whatever was bound before the
		// failure.
		try {
			mpo = PageWidget.currentPosition;
			libraryCheckActivity.setCurDot(mpo);
			final SaveText saveText = libraryCheckList.get(position);
			// For intoName "checkMyself" the comment button is hidden when isShowComment is
			// "noWork", and shown only if isExistComment when it is "false". In every other case
			// it is shown and wired to startComment. When hidden, a listener from an earlier bind
			// may remain, but the button is GONE.
			if("checkMyself".equals(intoName) && "noWork".equals(libraryCheckActivity.isShowComment)){
				mainHolder.librarycheck_text_voice_imageView2.setVisibility(View.GONE);
			}else if("checkMyself".equals(intoName) && "false".equals(libraryCheckActivity.isShowComment)){
				if(!libraryCheckActivity.isExistComment){
					mainHolder.librarycheck_text_voice_imageView2.setVisibility(View.GONE);
				}else{
					mainHolder.librarycheck_text_voice_imageView2.setVisibility(View.VISIBLE);
					mainHolder.librarycheck_text_voice_imageView2.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							libraryCheckActivity.startComment();
						}
					});
				}
			}else{
				mainHolder.librarycheck_text_voice_imageView2.setVisibility(View.VISIBLE);
				mainHolder.librarycheck_text_voice_imageView2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						libraryCheckActivity.startComment();
					}
				});
			}
			mainHolder.librarycheckView_imageView2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					libraryCheckActivity.finish();
				}
			});
			// A backimg without a dot is parsed as an integer for BitmapUtil.getResourceBitmapScale, so a
			// non-numeric value throws NumberFormatException. Anything with a dot is treated as a
			// file path.
			if(!saveText.backimg.contains(".")){
				mainHolder.librarycheckView_imageView1.setImageBitmap(BitmapUtil.getResourceBitmapScale(context, Integer.parseInt(saveText.backimg), 2));
			}else{
				mainHolder.librarycheckView_imageView1.setImageBitmap(BitmapUtil.getBitmapScale(saveText.backimg, 1));
			}
			// A caption counts only if it has non-whitespace text, so "  " hides the caption box.
			// Styling runs before setText, so a style parse error leaves the reused view's
			// previous text in place.
			if(saveText.caption!=null && !"".equals(saveText.caption.trim())){
				mainHolder.librarycheck_text_voice_relativeLayout.setVisibility(View.VISIBLE);
				isShowTextBack = true;
				setTextStyle(saveText, mainHolder);
				mainHolder.librarycheck_text_voice_editText.setText(saveText.caption);
			}else{
				isShowTextBack = false;
				mainHolder.librarycheck_text_voice_relativeLayout.setVisibility(View.GONE);
			}
			// The play icon needs a non-blank recordPath naming an existing file. With a recording
			// but no caption, the caption box is still shown to host the icon, with its background
			// and text cleared.
			if(saveText.recordPath==null || "".equals(saveText.recordPath.trim()) || !new File(saveText.recordPath).exists()){
				mainHolder.librarycheck_text_voice_imageView1.setVisibility(View.GONE);
			}else{
				mainHolder.librarycheck_text_voice_relativeLayout.setVisibility(View.VISIBLE);
				mainHolder.librarycheck_text_voice_imageView1.setVisibility(View.VISIBLE);
				if(!isShowTextBack){
					mainHolder.librarycheck_text_voice_relativeLayout.setBackground(null);
					mainHolder.librarycheck_text_voice_editText.setText("");
				}
				mainHolder.librarycheck_text_voice_imageView1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						libraryCheckActivity.startPlay(mpo);
					}
				});
			}
			// The activity receives the overlay view before the annotation drawable is loaded from
			// notationPath. That load has its own try, so a bad file only clears the overlay
			// background and the visibility step still runs.
			if(isHidden){
				mainHolder.usercomments_check_imageView.setVisibility(View.GONE);
			}else{
				libraryCheckActivity.getImageView(mainHolder.usercomments_check_imageView);
				try {
					if(saveText.notationPath!=null){
						mainHolder.usercomments_check_imageView.setBackground(BitmapUtil.getImageDrawable(saveText.notationPath));
					}else{
						mainHolder.usercomments_check_imageView.setBackground(null);
					}
				} catch (Exception e) {
					CrashTyCatch.sendCrashToWeb(context, e);
					mainHolder.usercomments_check_imageView.setBackground(null);
					e.printStackTrace();
				}
				if(isShows){
					mainHolder.usercomments_check_imageView.setVisibility(View.VISIBLE);
				}else{
					mainHolder.usercomments_check_imageView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			CrashTyCatch.sendCrashToWeb(context, e);
			e.printStackTrace();
		}
		return conViews;
	}
	/**
	 * Applies font, size, background colour and text colour from numeric-string fields, skipping
	 * any that are null. A value outside the handled cases leaves the setting the reused view
	 * already had, and a non-numeric value makes Integer.parseInt throw into the caller's try.
	 */
	private void setTextStyle(SaveText saveText, MainHolder mainHolder) {
		//设置文字样式
		if(saveText.captionFontStyle!=null){
			// Styles 2 and 3 load a font file from assets on every bind; style 1 uses the system
			// sans-serif.
			if(Integer.parseInt(saveText.captionFontStyle) == 2){
				Typeface typeFace =Typeface.createFromAsset(context.getAssets(),"fonts/HappyZcool.ttf"); 
				mainHolder.librarycheck_text_voice_editText.setTypeface(typeFace);
			}else if(Integer.parseInt(saveText.captionFontStyle) == 3){
				Typeface typeFace =Typeface.createFromAsset(context.getAssets(),"fonts/huxiaobo-gdh.ttf"); 
				mainHolder.librarycheck_text_voice_editText.setTypeface(typeFace);
			}else if(Integer.parseInt(saveText.captionFontStyle) == 1){//黑体
				mainHolder.librarycheck_text_voice_editText.setTypeface(Typeface.SANS_SERIF); 
			}
		}
		//设置字体大小
		if(saveText.captionFontSizeIndex!=null){
			// setTextSize without a unit takes the value as scaled pixels (sp).
			if(Integer.parseInt(saveText.captionFontSizeIndex) == 2){//大字号
				mainHolder.librarycheck_text_voice_editText.setTextSize(28f);
			}else if(Integer.parseInt(saveText.captionFontSizeIndex) == 1){//小字号
				mainHolder.librarycheck_text_voice_editText.setTextSize(18f);
			}
		}
		//设置背景
		if(saveText.captionBackgroundColorTag!=null){
			// A tag longer than one character is first turned into a number string by
			// StringUtils.getTextBackColorToNum, while a single character is parsed directly, e.g.
			// "3" gives 3 and R.color.textbackgreen. Only 1 to 8 change the background.
			int colorTag = 0;
			if(saveText.captionBackgroundColorTag.length()>1){
				colorTag = Integer.parseInt(StringUtils.getTextBackColorToNum(saveText.captionBackgroundColorTag));
			}else{
				colorTag = Integer.parseInt(saveText.captionBackgroundColorTag);
			}
			switch (colorTag) {
			case 1://白色
				mainHolder.librarycheck_text_voice_relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.textbackwhite));
				break;
			case 2://黑色
				mainHolder.librarycheck_text_voice_relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.textbackblack));
				break;
			case 3://绿色
				mainHolder.librarycheck_text_voice_relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.textbackgreen));
				break;
			case 4://焦糖色
				mainHolder.librarycheck_text_voice_relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.textbackcaramle));
				break;
			case 5://淡蓝色
				mainHolder.librarycheck_text_voice_relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.textbackblue));
				break;
			case 6://蓝色
				mainHolder.librarycheck_text_voice_relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.textbackdeepblue));
				break;
			case 7://蓝绿色
				mainHolder.librarycheck_text_voice_relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.textbackbluegreen));
				break;
			case 8://紫色
				mainHolder.librarycheck_text_voice_relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.textbackpurple));
				break;
			}
		}
		//设置文字颜色
		if(saveText.captionFontColorTag!=null){
			// Text colour uses the same scheme with StringUtils.getTextColorToNum; e.g. "7"
			// selects R.color.textred.
			int colorTag = 0;
			if(saveText.captionFontColorTag.length()>1){
				colorTag = Integer.parseInt(StringUtils.getTextColorToNum(saveText.captionFontColorTag));
			}else{
				colorTag = Integer.parseInt(saveText.captionFontColorTag);
			}
			switch (colorTag) {
			case 1://白色
				mainHolder.librarycheck_text_voice_editText.setTextColor(context.getResources().getColor(R.color.textwhite));
				break;
			case 2://黑色
				mainHolder.librarycheck_text_voice_editText.setTextColor(context.getResources().getColor(R.color.textblack));
				break;
			case 3://蓝色
				mainHolder.librarycheck_text_voice_editText.setTextColor(context.getResources().getColor(R.color.textblue));
				break;
			case 4://绿色
				mainHolder.librarycheck_text_voice_editText.setTextColor(context.getResources().getColor(R.color.textgreen));
				break;
			case 5://橙色
				mainHolder.librarycheck_text_voice_editText.setTextColor(context.getResources().getColor(R.color.textorange));
				break;
			case 6://深橙色
				mainHolder.librarycheck_text_voice_editText.setTextColor(context.getResources().getColor(R.color.textdeeporange));
				break;
			case 7://红色
				mainHolder.librarycheck_text_voice_editText.setTextColor(context.getResources().getColor(R.color.textred));
				break;
			case 8://紫色
				mainHolder.librarycheck_text_voice_editText.setTextColor(context.getResources().getColor(R.color.textpurple));
				break;
			}
		}
	}
	
	/**
	 * Only asks the given PageWidget to refresh; this adapter's list is unchanged.
	 */
	public void refreshAdapter(PageWidget pageWidget){
		pageWidget.refreshAdapter();
	}
	/**
	 * Caches the child views of one inflated page so a reused view skips findViewById.
	 */
	class MainHolder {
		public ImageView librarycheckView_imageView1;
		public ImageView librarycheckView_imageView2;
		public ImageView librarycheck_text_voice_imageView1;
		public ImageView librarycheck_text_voice_imageView2;
		public ImageView usercomments_check_imageView;
		public TextView librarycheck_text_voice_editText;
		public LinearLayout librarycheck_text_voice_relativeLayout;
	}
}
