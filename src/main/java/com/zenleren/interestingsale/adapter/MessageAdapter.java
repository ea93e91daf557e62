/*
 * Binds each message to one row: an avatar loaded with Glide, a title, an update time and the
 * message body. There is no click handling and only one view type.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.MessageList;
import com.zenleren.interestingsale.view.SparseViewHolder;

public class MessageAdapter extends BaseRecyclerAdapter<MessageList.ListBean> {


    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.message_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        final MessageList.ListBean item = items.get(position);

        RoundedImageView userImg = holder.getView(R.id.user_img);
        TextView name = holder.getView(R.id.tv_name);
        TextView time = holder.getView(R.id.tv_time);
        TextView content = holder.getView(R.id.content);

        // The app icon fills the avatar slot while the image loads, so a recycled row does not
        // keep showing another sender's avatar in the meantime.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ic_app);
        Glide.with(context)
                .load(item.getAvatar())
                .apply(options)
                .into(userImg);

        name.setText(item.getTitle());
        time.setText(item.getUpdate_time());
        content.setText(item.getContent());
    }


}
