/*
 * Binds one review row per ordered product: image, name, a text box, a star rating and a
 * horizontal strip of attached pictures. Everything the user edits is written back into the
 * OrderProduct, so the items list holds the form's state and each rebind rebuilds the row from it.
 * Adding a picture is handed to the listener set by setEvaluateListener, along with the row
 * position. Removing a picture and changing the rating are handled here, each followed by a full
 * notifyDataSetChanged.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.OrderProduct;
import com.zenleren.interestingsale.view.SparseViewHolder;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.List;

/*
订单评论
 */
public class EvaluateAdapter extends BaseRecyclerAdapter<OrderProduct>{

    /**
     * Receives add-picture requests. While it is null, taps on the add cell do nothing.
     */
    private EvaluatePictureListener listener;

    public EvaluateAdapter(Context context){
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.evaluate_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, final int position) {
        // item is the live OrderProduct. Typing, rating changes and image removal write into it,
        // so they survive rebinding.
        final OrderProduct item=items.get(position);
        ImageView ivProduct=holder.getView(R.id.product_img);
        TextView tvName=holder.getView(R.id.product_name);
        EditText editText=holder.getView(R.id.evaluate_content);
        RecyclerView recyclerView=holder.getView(R.id.recyclerView);
        ScaleRatingBar ratingBar=holder.getView(R.id.ratingBar);

        Glide.with(context)
                .load(item.getImage_main())
                .into(ivProduct);

        tvName.setText(item.getProduct_name());
        // The text shown comes back from the item on every bind, and typing writes it into the
        // item. The watcher of the holder's earlier item goes first, so it keeps its own text.
        if (editText.getTag() instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }
        editText.setText(item.getEtContent());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.setEtContent(s.toString());
            }
        };
        editText.addTextChangedListener(watcher);
        editText.setTag(watcher);

        //rating star
        ratingBar.setRating(item.getGrade());
        ratingBar.setScrollable(false);

        //recyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
        // A fresh image adapter is built on every bind from the item's current list. A null list
        // leaves it empty, which still shows the single add cell.
        EvaluateImageAdapter imageAdapter=new EvaluateImageAdapter(context);
        List<String> images = item.getEvaluateList();
        if(images!=null){
            imageAdapter.clear();
            imageAdapter.addAll(images);
        }
        recyclerView.setAdapter(imageAdapter);


        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating) {
                // The grade is stored as an int, so a fractional rating such as 3.5 is truncated
                // to 3 before the rows are redrawn.
                item.setGrade((int)rating);
                notifyDataSetChanged();
            }
        });

        imageAdapter.setListener(new EvaluateImageAdapter.PictureListener() {
            @Override
            public void onAddClick() {
                if(listener!=null){
                    // The position captured at bind time tells the listener which product row the
                    // new picture belongs to.
                    listener.onAddPicture(position);
                }
            }

            @Override
            public void onDeleteClick(int index) {
                // Removes the picture from the item's own list at the index the image adapter
                // reports. The full rebind then rebuilds the strip from the shortened list.
                item.getEvaluateList().remove(index);
                notifyDataSetChanged();
            }
        });
    }

    public void setEvaluateListener(EvaluatePictureListener listener){
        this.listener=listener;
    }

    /**
     * Callback asking for a picture to be attached to the product at the given row.
     */
    public interface EvaluatePictureListener{
        void onAddPicture(int position);
    }
}
