/*
 * Shows the home topic grid in vlayout with an icon and title per entry, and routes taps by the
 * title text. 每日签到 shows an extra label, and a tap opens WinCountActivity for a logged-in user or
 * WXLoginActivity otherwise. Every other title opens ActiveActivity with the entry's url and
 * title. Only the 趣教程 entry shows a dot marker.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.bumptech.glide.Glide;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.ActiveActivity;
import com.zenleren.interestingsale.activity.WXLoginActivity;
import com.zenleren.interestingsale.activity.WinCountActivity;
import com.zenleren.interestingsale.entity.Topic;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.view.SparseViewHolder;

public class TopicAdapter extends BaseVLayoutAdapter<Topic.TopicItem> {

    public TopicAdapter(Context context, LayoutHelper layoutHelper) {
        super(context, layoutHelper);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.topic_item;
    }


    @Override
    public void bindItem(SparseViewHolder viewHolder, int position) {
        Topic.TopicItem topicItem = items.get(position);

        ImageView topicImageView = viewHolder.getView(R.id.topic_image);
        TextView topicNameTextView = viewHolder.getView(R.id.topic_name);
        ImageView dotImageView = viewHolder.getView(R.id.iv_dot);
        TextView textView = viewHolder.getView(R.id.text_1);

        topicNameTextView.setText(topicItem.getTitle());
        Glide.with(context).load(topicItem.getIcon()).into(topicImageView);

        // Visibility is set in both branches, so a recycled view never keeps the dot or label from
        // another topic.
        if ("趣教程".equals(topicItem.getTitle())) {
            dotImageView.setVisibility(View.VISIBLE);
        } else {
            dotImageView.setVisibility(View.GONE);
        }

        if ("每日签到".equals(topicItem.getTitle())) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type.
        return 3;
    }

    @Override
    public void onItemClick(int index) {
        final Topic.TopicItem topicItem = items.get(index);
        // An exact title match decides the route; any other title, even one close to it, falls
        // through to the ActiveActivity branch.
        if ("每日签到".equals(topicItem.getTitle())) {

            if (isLoggedIn()) {
                Intent intent = new Intent(context, WinCountActivity.class);
                context.startActivity(intent);
            } else {
                goToLogin();
            }

        } else {
            Intent intent = new Intent(context, ActiveActivity.class);
            intent.putExtra("url", topicItem.getUrl());
            intent.putExtra("title", topicItem.getTitle());
            context.startActivity(intent);
        }

    }

    /**
     * Logged in means a non-empty token stored under AppConfig.tokenKey. A missing token defaults
     * to null, which TextUtils.isEmpty treats as empty.
     */
    public boolean isLoggedIn() {
        String value = PreferenceUtils.getString(context, AppConfig.tokenKey, null);
        return !TextUtils.isEmpty(value);
    }

    private void goToLogin() {
        // No extra is passed, so the login screen gets no hint of which topic was tapped.
        Intent intent = new Intent(context, WXLoginActivity.class);
        context.startActivity(intent);
    }
}
