package com.dorvoria.longlongago.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.activity.LibraryCheckActivity;
import com.dorvoria.longlongago.entity.SaveText;
import com.dorvoria.longlongago.util.BitmapUtil;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.util.StringUtils;

import java.io.File;
import java.util.List;

/**
 * Pages of LibraryCheckActivity's ViewPager: page i is listViews[i] (an inflated
 * librarycheck_view) bound to libraryCheckList[i]: picture, caption, voice button, comment button
 * and the notes overlay, as LibraryCheckAdapter2 binds them for the paged view.
 */
public class LibraryCheckAdapter extends PagerAdapter {
	/**
	 * Static and shared, set by LibraryCheckActivity before the adapter is built. When isHidden is
	 * true the notes overlay stays hidden whatever isShows holds.
	 */
	public static boolean isShows = false;
	public static boolean isHidden = false;
	/** The page shown, kept by LibraryCheckActivity's page listener. */
	public static int mpo = 0;
	/** The ViewPager the pages were last added to. */
	public ViewGroup containers;
	private Context context;
	private List<View> listViews;
	private List<SaveText> libraryCheckList;
	String intoName;
	LibraryCheckActivity libraryCheckActivity;

	private static final int[] BACK_COLORS = { R.color.textbackwhite, R.color.textbackblack,
			R.color.textbackgreen, R.color.textbackcaramle, R.color.textbackblue,
			R.color.textbackdeepblue, R.color.textbackbluegreen, R.color.textbackpurple };
	private static final int[] TEXT_COLORS = { R.color.textwhite, R.color.textblack,
			R.color.textblue, R.color.textgreen, R.color.textorange, R.color.textdeeporange,
			R.color.textred, R.color.textpurple };

	public LibraryCheckAdapter(Activity act, Context context, List<View> listViews,
			List<SaveText> libraryCheckList, String intoName) {
		this.libraryCheckActivity = (LibraryCheckActivity) act;
		this.context = context;
		this.listViews = listViews;
		this.libraryCheckList = libraryCheckList;
		this.intoName = intoName;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		containers = container;
		View view = listViews.get(position);
		bindPage(view, position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** Every page is rebuilt on refresh, so the flags apply to pages already shown. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void refreshAdapter() {
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	private void bindPage(View view, final int position) {
		ImageView imageView = (ImageView) view.findViewById(R.id.librarycheckView_imageView1);
		ImageView closeView = (ImageView) view.findViewById(R.id.librarycheckView_imageView2);
		ImageView voiceView = (ImageView) view.findViewById(R.id.librarycheck_text_voice_imageView1);
		ImageView commentView = (ImageView) view.findViewById(R.id.librarycheck_text_voice_imageView2);
		ImageView notesView = (ImageView) view.findViewById(R.id.usercomments_check_imageView);
		TextView captionView = (TextView) view.findViewById(R.id.librarycheck_text_voice_editText);
		LinearLayout captionBox = (LinearLayout) view.findViewById(R.id.librarycheck_text_voice_relativeLayout);
		try {
			SaveText saveText = libraryCheckList.get(position);
			// The comment button is hidden for one's own work when comments are off ("noWork"),
			// or "false" with no comment stored.
			if ("checkMyself".equals(intoName) && ("noWork".equals(libraryCheckActivity.isShowComment)
					|| ("false".equals(libraryCheckActivity.isShowComment) && !libraryCheckActivity.isExistComment))) {
				commentView.setVisibility(View.GONE);
			} else {
				commentView.setVisibility(View.VISIBLE);
				commentView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						libraryCheckActivity.startComment();
					}
				});
			}
			closeView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					libraryCheckActivity.finish();
				}
			});
			// Touching the picture reads the book aloud from this page on.
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					libraryCheckActivity.AutoPlayFunction(position);
				}
			});
			// A backimg without a dot is a built-in picture number, anything else a file path.
			if (!saveText.backimg.contains(".")) {
				imageView.setImageBitmap(BitmapUtil.getResourceBitmapScale(context, Integer.parseInt(saveText.backimg), 2));
			} else {
				imageView.setImageBitmap(BitmapUtil.getBitmapScale(saveText.backimg, 1));
			}
			boolean hasCaption = saveText.caption != null && !"".equals(saveText.caption.trim());
			if (hasCaption) {
				captionBox.setVisibility(View.VISIBLE);
				setTextStyle(saveText, captionView, captionBox);
				captionView.setText(saveText.caption);
			} else {
				captionBox.setVisibility(View.GONE);
			}
			if (saveText.recordPath == null || "".equals(saveText.recordPath.trim())
					|| !new File(saveText.recordPath).exists()) {
				voiceView.setVisibility(View.GONE);
			} else {
				captionBox.setVisibility(View.VISIBLE);
				voiceView.setVisibility(View.VISIBLE);
				if (!hasCaption) {
					captionBox.setBackground(null);
					captionView.setText("");
				}
				voiceView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						libraryCheckActivity.startPlay(position);
					}
				});
			}
			if (isHidden) {
				notesView.setVisibility(View.GONE);
			} else {
				libraryCheckActivity.getImageView(notesView);
				try {
					if (saveText.notationPath != null) {
						notesView.setBackground(BitmapUtil.getImageDrawable(saveText.notationPath));
					} else {
						notesView.setBackground(null);
					}
				} catch (Exception e) {
					CrashTyCatch.sendCrashToWeb(context, e);
					notesView.setBackground(null);
					e.printStackTrace();
				}
				notesView.setVisibility(isShows ? View.VISIBLE : View.GONE);
			}
		} catch (Exception e) {
			CrashTyCatch.sendCrashToWeb(context, e);
			e.printStackTrace();
		}
	}

	/**
	 * Font (1 sans serif, 2 and 3 the asset fonts), size (1 small, 2 large) and the 1-8 colour
	 * tags of caption background and text, as LibraryCheckAdapter2 reads them.
	 */
	private void setTextStyle(SaveText saveText, TextView captionView, LinearLayout captionBox) {
		if (saveText.captionFontStyle != null) {
			int style = Integer.parseInt(saveText.captionFontStyle);
			if (style == 2) {
				captionView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/HappyZcool.ttf"));
			} else if (style == 3) {
				captionView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/huxiaobo-gdh.ttf"));
			} else if (style == 1) {
				captionView.setTypeface(Typeface.SANS_SERIF);
			}
		}
		if (saveText.captionFontSizeIndex != null) {
			int size = Integer.parseInt(saveText.captionFontSizeIndex);
			if (size == 2) {
				captionView.setTextSize(28f);
			} else if (size == 1) {
				captionView.setTextSize(18f);
			}
		}
		if (saveText.captionBackgroundColorTag != null) {
			String tag = saveText.captionBackgroundColorTag;
			int colorTag = Integer.parseInt(tag.length() > 1 ? StringUtils.getTextBackColorToNum(tag) : tag);
			if (colorTag >= 1 && colorTag <= BACK_COLORS.length) {
				captionBox.setBackgroundColor(context.getResources().getColor(BACK_COLORS[colorTag - 1]));
			}
		}
		if (saveText.captionFontColorTag != null) {
			String tag = saveText.captionFontColorTag;
			int colorTag = Integer.parseInt(tag.length() > 1 ? StringUtils.getTextColorToNum(tag) : tag);
			if (colorTag >= 1 && colorTag <= TEXT_COLORS.length) {
				captionView.setTextColor(context.getResources().getColor(TEXT_COLORS[colorTag - 1]));
			}
		}
	}
}
