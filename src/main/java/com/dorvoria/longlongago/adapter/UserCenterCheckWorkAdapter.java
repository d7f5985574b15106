/*
 * Lists OtherStory entries, each row titled with its storyTime and holding a non-scrolling grid of
 * that story's books. The grid of each row is served by a UserCenterCheckWorkItemAdapter built
 * during getView. The activity handed to this adapter is passed on to that inner adapter, so taps
 * on book covers reach it. Exceptions during binding are not caught here and reach the caller.
 */
package com.dorvoria.longlongago.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvoria.longlongago.R;
import com.dorvoria.longlongago.activity.UserCenterCheckWorkActivity;
import com.dorvoria.longlongago.entity.OtherStory;
import com.dorvoria.longlongago.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class UserCenterCheckWorkAdapter extends BaseAdapter {
    UserCenterCheckWorkActivity centerCheckWorkActivity;
    Context context;
    private List<OtherStory> otherStories;
    private LayoutInflater layoutInflater;

    /**
     * Keeps the caller's list object rather than a copy.
     */
    public UserCenterCheckWorkAdapter(UserCenterCheckWorkActivity act, Context context, List<OtherStory> otherStories) {
        super();
        this.otherStories = new ArrayList<OtherStory>();
        this.otherStories = otherStories;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.centerCheckWorkActivity = act;
    }

    @Override
    public int getCount() {
        return this.otherStories.size();
    }

    @Override
    public Object getItem(int position) {
        return this.otherStories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View conView, ViewGroup parent) {
        MainHolder holder = null;
        // A row is inflated and its title and grid cached in the tag only when no recycled view is
        // given.
        if (conView == null) {
            conView = layoutInflater.inflate(R.layout.usercentercheckwork_item, null);
            holder = new MainHolder();
            holder.usercentercheckwork_item_textView_title = (TextView) conView.findViewById(R.id.usercentercheckwork_item_textView_title);
            holder.usercentercheckwork_item_gridView = (NoScrollGridView) conView.findViewById(R.id.usercentercheckwork_item_gridView);
            conView.setTag(holder);
        } else {
            holder = (MainHolder) conView.getTag();
        }
        holder.usercentercheckwork_item_textView_title.setText(this.otherStories.get(position).storyTime);
        // A new inner adapter is built on every bind because a recycled grid may still hold the
        // books of another story. The field keeps only the one created last.
        userCenterCheckWorkItemAdapter = new UserCenterCheckWorkItemAdapter(centerCheckWorkActivity, context, this.otherStories.get(position).otherStoryBooks);
        holder.usercentercheckwork_item_gridView.setAdapter(userCenterCheckWorkItemAdapter);
        return conView;
    }

    /**
     * Replaces the list and redraws the rows; each rebind builds new inner grid adapters from the
     * new entries.
     */
    public void refreshAdapter(List<OtherStory> otherStories) {
        this.otherStories = otherStories;
        notifyDataSetChanged();
    }

    class MainHolder {
        public TextView usercentercheckwork_item_textView_title;
        public NoScrollGridView usercentercheckwork_item_gridView;
    }

    public static int mpo = -1;
    UserCenterCheckWorkItemAdapter userCenterCheckWorkItemAdapter;

}
