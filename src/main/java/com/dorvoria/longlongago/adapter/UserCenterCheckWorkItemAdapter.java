/*
 * Fills one story's grid with book covers. A cover is loaded from its local path when isLoad is
 * "1" and otherwise shows a placeholder. Tapping a cover hands that OtherStoryBook to the
 * activity's checkFriendsStory. Exceptions while binding a cell are reported through CrashTyCatch
 * and printed, and the cell is still returned.
 */
package com.dorvoria.longlongago.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.activity.UserCenterCheckWorkActivity;
import com.dorvoria.longlongago.entity.OtherStoryBook;
import com.dorvoria.longlongago.util.BitmapUtil;
import com.dorvoria.longlongago.util.CrashTyCatch;

import java.util.ArrayList;
import java.util.List;

public class UserCenterCheckWorkItemAdapter extends BaseAdapter {
    Context context;
    private List<OtherStoryBook> otherStoryBooks;
    private LayoutInflater layoutInflater;

    /**
     * The list is the caller's own object. The activity is kept because tapped books are forwarded
     * to it.
     */
    public UserCenterCheckWorkItemAdapter(UserCenterCheckWorkActivity act, Context context, List<OtherStoryBook> otherStoryBooks) {
        super();
        this.otherStoryBooks = new ArrayList<OtherStoryBook>();
        this.context = context;
        this.otherStoryBooks = otherStoryBooks;
        layoutInflater = LayoutInflater.from(context);
        this.userCenterCheckWorkActivity = act;
    }

    @Override
    public int getCount() {
        return this.otherStoryBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return this.otherStoryBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View conView, ViewGroup parent) {
        MainHolder holder = null;
        // A cell is inflated and its image cached in the tag only when no recycled view is handed
        // in.
        if (conView == null) {
            conView = layoutInflater.inflate(R.layout.usercentercheckwork_item_item, null);
            holder = new MainHolder();
            holder.usercentercheckwork_item_item_imageView2 = (ImageView) conView.findViewById(R.id.usercentercheckwork_item_item_imageView2);
            conView.setTag(holder);
        } else {
            holder = (MainHolder) conView.getTag();
        }
        try {
            // Only an exact "1" loads the cover file, decoded through BitmapUtil with scale
            // argument 4. Null or any other value shows ic_lookbook, so a recycled cell never
            // keeps an old cover.
            if ("1".equals(otherStoryBooks.get(position).isLoad)) {
                holder.usercentercheckwork_item_item_imageView2.setImageBitmap(BitmapUtil.getBitmapScale(otherStoryBooks.get(position).coverLocalPath, 4));
            } else {
                holder.usercentercheckwork_item_item_imageView2.setImageResource(R.drawable.ic_lookbook);
            }
            // The listener is set again on each bind so the captured position is that of the cell
            // now shown.
            holder.usercentercheckwork_item_item_imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The book is read from the list at tap time, so a refreshAdapter between bind
                    // and tap yields the entry now at that position.
                    userCenterCheckWorkActivity.checkFriendsStory(otherStoryBooks.get(position));
                }
            });
        } catch (Exception e) {
            CrashTyCatch.sendCrashToWeb(context, e);
            e.printStackTrace();
        }
        return conView;
    }

    public void refreshAdapter(List<OtherStoryBook> otherStoryBooks) {
        this.otherStoryBooks = otherStoryBooks;
        notifyDataSetChanged();
    }

    UserCenterCheckWorkActivity userCenterCheckWorkActivity;

    class MainHolder {
        public ImageView usercentercheckwork_item_item_imageView2;
    }

    public static int mpo = -1;


}
