/*
 * Binds a list of OtherStoryComments to recycled rows. getView inflates usercomments_item only
 * when no view is recycled, and caches the row's child views in a MainHolder tag. It then fills
 * the picture, name, text and reply-box visibility from the comment at that position. Reply state
 * lives in the static CureentPosition, so each click that changes it calls notifyDataSetChanged to
 * redraw every row. refreshAdapter swaps in a new list, which getCount, getItem and getItemId then
 * read.
 */
package com.dorvoria.longlongago.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.activity.UserCommentsActivity;
import com.dorvoria.longlongago.entity.OtherStoryComments;
import com.dorvoria.longlongago.util.BitmapUtil;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.widget.CircleImageView;

import java.util.List;

/**
 * Comment rows of UserCommentsActivity: the commenter's picture, name and text. A row's reply
 * button opens its reply box (one row at a time, CureentPosition); sending hands the text to the
 * activity's sendRepayMessage, or calls sendRepayMessageNull when it is empty.
 */
public class UserCommentsAdapter extends BaseAdapter {
	/**
	 * Static, so shared across instances: the row whose reply box is open, -1 for none.
	 * UserCommentsActivity resets it when it closes.
	 */
	public static int CureentPosition = -1;
	/**
	 * Holds the view last returned by getView.
	 */
	public View conViews;
	private Context context;
	private List<OtherStoryComments> otherStoryComments;
	private LayoutInflater layoutInflater;
	/**
	 * The send button's handler calls this activity's send methods directly.
	 */
	UserCommentsActivity userCommentsActivity;

	public UserCommentsAdapter(UserCommentsActivity act, Context context, List<OtherStoryComments> otherStoryComments) {
		this.userCommentsActivity = act;
		this.context = context;
		this.otherStoryComments = otherStoryComments;
		// Created once from the context and reused for every row inflation.
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return otherStoryComments.size();
	}

	@Override
	public Object getItem(int position) {
		return otherStoryComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids point at different comments after refreshAdapter
		// changes the list.
		return position;
	}

	@Override
	public View getView(final int position, View conView, ViewGroup parent) {
		conViews = conView;
		MainHolder holder = null;
		// A recycled view already carries the MainHolder set by setTag below, so findViewById runs
		// only once per inflated row.
		if (conViews == null) {
			conViews = layoutInflater.inflate(R.layout.usercomments_item, null);
			holder = new MainHolder();
			holder.usercomments_item_imageView = (CircleImageView) conViews.findViewById(R.id.usercomments_item_imageView);
			holder.usercomments_item_textView_name = (TextView) conViews.findViewById(R.id.usercomments_item_textView_name);
			holder.usercomments_item_textView_content = (TextView) conViews.findViewById(R.id.usercomments_item_textView_content);
			holder.usercomments_item_button_reply = (Button) conViews.findViewById(R.id.usercomments_item_button_reply);
			holder.usercomments_item_linearLayout_reply = (LinearLayout) conViews.findViewById(R.id.usercomments_item_linearLayout_reply);
			holder.usercomments_item_editText_reply = (EditText) conViews.findViewById(R.id.usercomments_item_editText_reply);
			holder.usercomments_item_button_send = (Button) conViews.findViewById(R.id.usercomments_item_button_send);
			conViews.setTag(holder);
		} else {
			holder = (MainHolder) conViews.getTag();
		}
		// Any failure while binding is reported through CrashTyCatch, and the view is still
		// returned, possibly with fields left from its previous row.
		try {
			final OtherStoryComments comment = otherStoryComments.get(position);
			// The picture shows once downloaded (isLoad "1"); before that the default head.
			if (comment.LocalPhoto != null && "1".equals(comment.isLoad)) {
				holder.usercomments_item_imageView.setImageBitmap(BitmapUtil.getBitmapScale(comment.LocalPhoto, 1));
			} else {
				holder.usercomments_item_imageView.setImageResource(R.drawable.btn_centre_friend);
			}
			// A reply names the user it answers.
			if (comment.reply_nick_name != null && !"".equals(comment.reply_nick_name)) {
				holder.usercomments_item_textView_name.setText(comment.nick_name + " 回复 " + comment.reply_nick_name);
			} else {
				holder.usercomments_item_textView_name.setText(comment.nick_name);
			}
			holder.usercomments_item_textView_content.setText(comment.content);
			// Visibility is set on every bind, because a recycled view could otherwise keep
			// another row's open box.
			holder.usercomments_item_linearLayout_reply.setVisibility(position == CureentPosition ? View.VISIBLE : View.GONE);
			// Listeners are attached again on each bind, so they capture this row's position and
			// comment and replace those of the view's earlier row.
			holder.usercomments_item_button_reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A second tap on the open row closes its box.
					CureentPosition = CureentPosition == position ? -1 : position;
					notifyDataSetChanged();
				}
			});
			// Captured as final so the send listener reads the EditText of this row's own view.
			final EditText replyText = holder.usercomments_item_editText_reply;
			holder.usercomments_item_button_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Trimmed, so a message of only spaces counts as empty. Such a message goes to
					// sendRepayMessageNull, and the box stays open with its text.
					String message = replyText.getText().toString().trim();
					if ("".equals(message)) {
						userCommentsActivity.sendRepayMessageNull();
					} else {
						// The reply goes to this row's commenter (comment.user_id). The box is
						// then emptied and closed for all rows.
						userCommentsActivity.sendRepayMessage(comment.user_id, message);
						replyText.setText("");
						CureentPosition = -1;
						notifyDataSetChanged();
					}
				}
			});
		} catch (Exception e) {
			CrashTyCatch.sendCrashToWeb(context, e);
			e.printStackTrace();
		}
		return conViews;
	}

	public void refreshAdapter(List<OtherStoryComments> otherStoryComments) {
		// The list is replaced, not copied, so later changes to the caller's list show on the next
		// redraw.
		this.otherStoryComments = otherStoryComments;
		notifyDataSetChanged();
	}

	/**
	 * Child views of one row, found once at inflation and kept as that row's tag.
	 */
	class MainHolder {
		public CircleImageView usercomments_item_imageView;
		public TextView usercomments_item_textView_name;
		public TextView usercomments_item_textView_content;
		public Button usercomments_item_button_reply;
		public LinearLayout usercomments_item_linearLayout_reply;
		public EditText usercomments_item_editText_reply;
		public Button usercomments_item_button_send;
	}
}
