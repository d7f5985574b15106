/*
 * Lists groups so a person can be placed into one of them. Each row shows the group name and a
 * mark when in_group is not "false". The row at the static mpo has a grey background and the
 * others a framed one. A tap stores the position and hands mailPosition plus the tapped index to
 * the activity, choosing the method by the intoname given at construction. It then redraws all
 * rows. clearChoose resets the selection to -1. Exceptions during binding are not caught here.
 */
package com.dorvoria.longlongago.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.activity.UserCenterActivity;
import com.dorvoria.longlongago.entity.UserGroup;
import com.dorvoria.longlongago.server.MyFriendService;

import java.util.ArrayList;
import java.util.List;

public class UserCenterManagerAddFriendAdapter extends BaseAdapter {
    private Context context;
    /**
     * Fixed at construction and passed back unchanged with every tap, next to the tapped group's
     * index.
     */
    public final int mailPosition;
    private List<UserGroup> userCenterManager;
    private LayoutInflater layoutInflater;
    private String userId, loginId;

    /**
     * intoname decides which activity method handles a tap. The list is the caller's own object.
     */
    public UserCenterManagerAddFriendAdapter(UserCenterActivity act, Context context, List<UserGroup> userCenterManager, String userId, int mailPosition, String intoname, String loginId) {
        super();
        this.userCenterManager = new ArrayList<UserGroup>();
        this.userCenterManager = userCenterManager;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.userCenterActivity = act;
        this.mailPosition = mailPosition;
        this.userId = userId;
        this.loginId = loginId;
        this.myFriendService = new MyFriendService(context);
        this.intoname = intoname;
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

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View conView, ViewGroup parent) {
        MainHolder holder = null;
        // A row is inflated and its views cached in the tag only when no recycled view is handed
        // in.
        if (conView == null) {
            conView = layoutInflater.inflate(R.layout.usercenter_usermanager_addfriend_item, null);
            holder = new MainHolder();
            holder.usercenter_usermanager_addfriend_item_LinearLayout = (RelativeLayout) conView.findViewById(R.id.usercenter_usermanager_addfriend_item_LinearLayout);
            holder.usercenter_usermanager_addfriend_item_textView = (TextView) conView.findViewById(R.id.usercenter_usermanager_addfriend_item_textView);
            holder.usercenter_usermanager_addfriend_item_imageView = (ImageView) conView.findViewById(R.id.usercenter_usermanager_addfriend_item_imageView);
            conView.setTag(holder);
        } else {
            holder = (MainHolder) conView.getTag();
        }
        if (position == mpo) {
            // The selected colour is read from resources on each bind. Both branches set a
            // background so recycled rows lose an old highlight.
            holder.usercenter_usermanager_addfriend_item_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.usermanagerbackgray));
        } else {
            holder.usercenter_usermanager_addfriend_item_LinearLayout.setBackgroundResource(R.drawable.textview_frame_glay);
        }
        // Only the exact string "false" hides the mark; null or any other value shows it.
        if ("false".equals(userCenterManager.get(position).in_group)) {
            holder.usercenter_usermanager_addfriend_item_imageView.setVisibility(View.GONE);
        } else {
            holder.usercenter_usermanager_addfriend_item_imageView.setVisibility(View.VISIBLE);
        }
        // A null groupName skips setText, so the TextView keeps whatever text it already shows.
        if (userCenterManager.get(position).groupName != null) {
            holder.usercenter_usermanager_addfriend_item_textView.setText(userCenterManager.get(position).groupName);
        }
        holder.usercenter_usermanager_addfriend_item_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is stored before the activity call and the refresh, so the redraw
                // marks the tapped row.
                mpo = position;
                // For example, with intoname "addfriend", mailPosition 5 and a tap on row 1,
                // addUserManagerFriendGroup(5, 1) runs. With "myfriends" the call goes to
                // addUserManagerMyFriendGroup instead. Any other intoname only moves the
                // selection.
                if ("addfriend".equals(intoname)) {
                    userCenterActivity.addUserManagerFriendGroup(mailPosition, position);
                } else if ("myfriends".equals(intoname)) {
                    userCenterActivity.addUserManagerMyFriendGroup(mailPosition, position);
                }
                refreshAdapter(userCenterManager);
            }
        });
        return conView;
    }

    public void refreshAdapter(List<UserGroup> userCenterManager) {
        this.userCenterManager = userCenterManager;
        notifyDataSetChanged();
    }

    class MainHolder {
        public TextView usercenter_usermanager_addfriend_item_textView;
        public ImageView usercenter_usermanager_addfriend_item_imageView;
        public RelativeLayout usercenter_usermanager_addfriend_item_LinearLayout;
    }

    /**
     * Static, so all instances share it, and -1 leaves every row unselected.
     */
    public static int mpo = -1;
    UserCenterActivity userCenterActivity;
    MyFriendService myFriendService;
    String intoname;

    /**
     * Resets the shared selection and redraws so every row returns to the framed background.
     */
    public void clearChoose() {
        this.mpo = -1;
        refreshAdapter(userCenterManager);
    }
}
