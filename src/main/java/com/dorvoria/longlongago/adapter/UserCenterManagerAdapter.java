/*
 * Lists the user's groups in the user center with an avatar and a name for each. The row at the
 * static mpo gets a pressed background. Tapping a row stores its position in mpo, lets the
 * activity react through showManagerGroupBackground, and then redraws every row so only the tapped
 * one keeps the highlight. clearChoose sets mpo to -1 so no row is highlighted. Exceptions during
 * binding are reported through CrashTyCatch and printed.
 */
package com.dorvoria.longlongago.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.activity.UserCenterActivity;
import com.dorvoria.longlongago.entity.UserGroup;
import com.dorvoria.longlongago.util.BitmapUtil;
import com.dorvoria.longlongago.util.CrashTyCatch;
import com.dorvoria.longlongago.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class UserCenterManagerAdapter extends BaseAdapter {
    /**
     * Public field that holds the view from the most recent getView call. Each bind overwrites it,
     * so it tracks the last row bound, not a particular row.
     */
    public View conViews;
    private Context context;
    private List<UserGroup> userCenterManager;
    private LayoutInflater layoutInflater;
    private boolean isPress;

    /**
     * Keeps the caller's list object and the activity that is told about taps.
     */
    public UserCenterManagerAdapter(UserCenterActivity act, Context context, List<UserGroup> userCenterManager) {
        super();
        this.userCenterManager = new ArrayList<UserGroup>();
        this.isPress = false;
        this.userCenterManager = userCenterManager;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.userCenterActivity = act;
    }

    @Override
    public int getCount() {
        return this.userCenterManager.size();
    }

    @Override
    public Object getItem(int position) {
        return this.userCenterManager.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The lint annotation silences the API-level check for calls such as setBackground made here.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View conView, ViewGroup parent) {
        conViews = conView;
        MainHolder holder = null;
        // A row is inflated and its views cached in the tag only when no recycled view is given.
        if (conViews == null) {
            conViews = layoutInflater.inflate(R.layout.usercenter_usermanager_item, null);
            holder = new MainHolder();
            holder.usrcenter_usermanager_item_imageView = (CircleImageView) conViews.findViewById(R.id.usrcenter_usermanager_item_imageView);
            holder.usrcenter_usermanager_item_textView = (TextView) conViews.findViewById(R.id.usrcenter_usermanager_item_textView);
            holder.usrcenter_usermanager_item_linearLayout = (LinearLayout) conViews.findViewById(R.id.usrcenter_usermanager_item_linearLayout);
            conViews.setTag(holder);
        } else {
            holder = (MainHolder) conViews.getTag();
        }
        try {
            // The unselected branch clears the background so a recycled row that was highlighted
            // does not keep the pressed look.
            if (position == mpo) {
                holder.usrcenter_usermanager_item_linearLayout.setBackgroundResource(R.drawable.btn_centre_bg_pressed);
            } else {
                holder.usrcenter_usermanager_item_linearLayout.setBackground(null);
            }
            holder.usrcenter_usermanager_item_textView.setText(this.userCenterManager.get(position).groupName);
            // The avatar rule matches the group picker. "1" with a photo decodes that path. "-1"
            // parses photo as a drawable id, and a bad number is caught below. Any other case uses
            // btn_centre_friend.
            if (userCenterManager.get(position).photo != null && "1".equals(userCenterManager.get(position).isLoad)) {
                holder.usrcenter_usermanager_item_imageView.setImageBitmap(BitmapUtil.getBitmapScale(userCenterManager.get(position).photo, 1));
            } else if ("-1".equals(userCenterManager.get(position).isLoad)) {
                holder.usrcenter_usermanager_item_imageView.setImageResource(Integer.parseInt(userCenterManager.get(position).photo));
            } else {
                holder.usrcenter_usermanager_item_imageView.setImageResource(R.drawable.btn_centre_friend);
            }
            holder.usrcenter_usermanager_item_linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mpo must be set before the activity call and the refresh so both see the new
                    // selection. For example, tapping row 2 leaves mpo at 2, and after the redraw
                    // only row 2 keeps the pressed background.
                    mpo = position;
                    userCenterActivity.showManagerGroupBackground(position);
                    refreshAdapter(userCenterManager);
                }
            });
        } catch (Exception e) {
            CrashTyCatch.sendCrashToWeb(context, e);
            e.printStackTrace();
        }
        return conViews;
    }

    public void refreshAdapter(List<UserGroup> userCenterManager) {
        this.userCenterManager = userCenterManager;
        notifyDataSetChanged();
    }

    class MainHolder {
        public CircleImageView usrcenter_usermanager_item_imageView;
        public TextView usrcenter_usermanager_item_textView;
        public LinearLayout usrcenter_usermanager_item_linearLayout;
    }

    /**
     * Static, so all instances share it; the start value -1 means no row is highlighted.
     */
    public static int mpo = -1;
    UserCenterActivity userCenterActivity;

    /**
     * Resets the shared selection and redraws so every row loses the highlight.
     */
    public void clearChoose() {
        this.mpo = -1;
        refreshAdapter(this.userCenterManager);
    }

}
