/*
 * Shows a list of UserGroup rows, each with a name, an avatar and a selection marker, where one
 * group can be picked. The picked index is kept in the static mpo. Tapping a row's second image
 * stores that row's position and refreshes, so every visible row is redrawn against the new value,
 * and clearChoose resets it to -1. Rows are recycled through a MainHolder tag. Any exception while
 * binding a row is reported through CrashTyCatch and printed rather than thrown.
 */
package com.dorvoria.longlongago.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.entity.UserGroup;
import com.dorvoria.longlongago.util.BitmapUtil;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SendHomeWorkAdapter extends BaseAdapter {
    Context context;
    private List<UserGroup> userGroups;
    private LayoutInflater layoutInflater;
    /**
     * Static, so every instance of this class shares one value and it outlives the adapter. The
     * start value 0 marks the first row as picked, and -1 matches no row because positions start
     * at 0.
     */
    public static int mpo = 0;

    /**
     * Keeps the caller's list object itself, so later changes to that list appear once
     * notifyDataSetChanged runs.
     */
    public SendHomeWorkAdapter(Context context, List<UserGroup> userGroups) {
        super();
        this.userGroups = new ArrayList<UserGroup>();
        this.context = context;
        this.userGroups = userGroups;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.userGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return this.userGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View conView, ViewGroup parent) {
        MainHolder holder = null;
        // A row is inflated and its child views cached in the tag only when no recycled view is
        // handed in; reused rows skip the findViewById lookups.
        if (conView == null) {
            conView = layoutInflater.inflate(R.layout.sendhomework_item, null);
            holder = new MainHolder();
            holder.sendhomwwork_item_imagView1 = (CircleImageView) conView.findViewById(R.id.sendhomwwork_item_imagView1);
            holder.sendhomwwork_item_imagView2 = (ImageView) conView.findViewById(R.id.sendhomwwork_item_imagView2);
            holder.sendhomwwork_item_imagView3 = (ImageView) conView.findViewById(R.id.sendhomwwork_item_imagView3);
            holder.sendhomwwork_item_textView = (TextView) conView.findViewById(R.id.sendhomwwork_item_textView);
            conView.setTag(holder);
        } else {
            holder = (MainHolder) conView.getTag();
        }
        try {
            // Both branches set the marker because a recycled view still carries the state of the
            // row it showed before.
            if (mpo == position) {
                holder.sendhomwwork_item_imagView2.setBackgroundResource(R.drawable.bg_choice_class_activiacted);
                holder.sendhomwwork_item_imagView3.setVisibility(View.VISIBLE);
            } else {
                holder.sendhomwwork_item_imagView2.setBackgroundResource(R.drawable.bg_choice_class_normal);
                holder.sendhomwwork_item_imagView3.setVisibility(View.GONE);
            }
            holder.sendhomwwork_item_textView.setText(this.userGroups.get(position).groupName);
            // The avatar source follows isLoad. With "1" and a photo, photo is a path decoded by
            // BitmapUtil. With "-1", photo must hold a drawable id in decimal, and a non-numeric
            // value throws NumberFormatException, which is caught below. Anything else, including
            // "1" with a null photo, falls back to the default drawable.
            if (userGroups.get(position).photo != null && "1".equals(userGroups.get(position).isLoad)) {
                holder.sendhomwwork_item_imagView1.setImageBitmap(BitmapUtil.getBitmapScale(userGroups.get(position).photo, 1));
            } else if ("-1".equals(userGroups.get(position).isLoad)) {
                holder.sendhomwwork_item_imagView1.setImageResource(Integer.parseInt(userGroups.get(position).photo));
            } else {
                holder.sendhomwwork_item_imagView1.setImageResource(R.drawable.btn_centre_friend);
            }
            // The listener is set again on every bind so the captured position matches the row now
            // shown.
            holder.sendhomwwork_item_imagView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mpo is set before the refresh so the redraw marks the tapped row.
                    mpo = position;
                    refreshAdapter(userGroups);
                }
            });
        } catch (Exception e) {
            CrashTyCatch.sendCrashToWeb(context, e);
            e.printStackTrace();
        }
        return conView;
    }

    public void refreshAdapter(List<UserGroup> userGroups) {
        this.userGroups = userGroups;
        notifyDataSetChanged();
    }

    class MainHolder {
        public CircleImageView sendhomwwork_item_imagView1;
        public ImageView sendhomwwork_item_imagView2;
        public ImageView sendhomwwork_item_imagView3;
        public TextView sendhomwwork_item_textView;
    }

    /**
     * With mpo at -1 no position matches, so after the refresh every row shows the normal
     * background and a hidden marker.
     */
    public void clearChoose() {
        this.mpo = -1;
        refreshAdapter(this.userGroups);
    }
}
