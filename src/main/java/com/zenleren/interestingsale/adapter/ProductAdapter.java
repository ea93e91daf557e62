/*
 * Binds a single product row inside a shop-cart group, filling in the image, name, SKU,
 * struck-through market price and platform price, then wiring the row's controls. The adapter
 * changes no cart state itself. Minus, plus, checkbox and delete clicks go to the registered
 * ProductItemListener as requests, and the listener decides what happens. Only a tap on the row
 * body acts directly, by opening the product detail screen.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.entity.ShopCarList.ListBean.ProductsBean;
import com.zenleren.interestingsale.view.SparseViewHolder;

public class ProductAdapter extends BaseRecyclerAdapter {
    /**
     * Receives the row events; while it is null, every control except the row body ignores clicks.
     */
    private ProductItemListener listener;

    /**
     * Callbacks for a row's controls. The position is the index within this child list, fixed when
     * the row was bound.
     */
    interface ProductItemListener {
        void onCheckChanged(int position, boolean isChecked);

        void onDelete(int position);

        void onNumberChanged(int position, int number);
    }

    public ProductAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.shop_car_child_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, final int position) {
        // Items are cast to ProductsBean, so only cart product beans may be added to this adapter.
        ProductsBean bean = (ProductsBean) this.items.get(position);
        CheckBox check = holder.getView(R.id.checkbox);
        RoundedImageView picture = holder.getView(R.id.product_img);
        RelativeLayout product_item = holder.getView(R.id.rl_orderChild);
        TextView tv_product_name = holder.getView(R.id.title);
        TextView tv_specs = holder.getView(R.id.tv_sku);
        TextView tv_origin_price = holder.getView(R.id.origin_price);
        TextView tv_price = holder.getView(R.id.price);
        TextView tv_sub = holder.getView(R.id.tv_sub);
        TextView tv_add = holder.getView(R.id.tv_add);
        TextView tv_delete = holder.getView(R.id.btn_delete);
        final TextView tv_num = holder.getView(R.id.tv_number);
        // Recycled rows are forced visible here, so the quantity controls and checkbox show on
        // every bind, whatever state the view was in before.
        holder.getView(R.id.rl_add_sub).setVisibility(View.VISIBLE);
        check.setVisibility(View.VISIBLE);
        if (bean.isCheck()) {
            check.setChecked(true);
        } else {
            check.setChecked(false);
        }
        // Glide loads the main image asynchronously into the rounded view, keyed to this adapter's
        // context.
        Glide.with(this.context).load(bean.getImage_main()).into(picture);
        tv_product_name.setText(bean.getProduct_name());
        tv_specs.setText(bean.getSku());
        tv_origin_price.setText("￥" + bean.getMarket_price_str());
        // Strike-through with anti-aliasing for the original price
        tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        SpannableStringBuilder builder = new SpannableStringBuilder("￥" + bean.getPlatform_price_str());
        // Only index 0 to 1, the "￥" sign, is set to 40 px.
        builder.setSpan(new AbsoluteSizeSpan(40), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_price.setText(builder);
        // Shows the quantity held in the bean. It only changes after the listener updates the bean
        // and the list is rebound.
        tv_num.setText(String.valueOf(bean.getNumber()));
        tv_sub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Asks for one less than the current quantity and leaves the count unchanged.
                    // At quantity 1 this sends 0, so the listener receives zero and must handle
                    // it.
                    listener.onNumberChanged(position, bean.getNumber() - 1);
                }
            }
        });
        tv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Asks for one more than the current quantity, e.g. 3 becomes a request for 4.
                    // No upper limit is applied here.
                    listener.onNumberChanged(position, bean.getNumber() + 1);
                }
            }
        });
        check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A CheckBox toggles before its click listener runs, so isChecked() is the new
                    // state. The bean's check flag is not written here; that is left to the
                    // listener.
                    listener.onCheckChanged(position, check.isChecked());
                }
            }
        });
        tv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position);
                }
            }
        });
        // Tapping the row body opens the detail screen with the product id, and this works even
        // when no listener is set.
        product_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("productId", bean.getProduct_id());
                context.startActivity(intent);
            }
        });
    }

    public void setListener(ProductItemListener listener) {
        this.listener = listener;
    }
}
