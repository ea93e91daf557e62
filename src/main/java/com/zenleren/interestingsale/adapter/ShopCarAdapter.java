/*
 * Shows the shopping cart as one row per shop. Each shop row holds a nested list of its products,
 * driven by a fresh ProductAdapter on every bind. When the list is empty, a single placeholder row
 * appears instead, which depends on whether a login token is stored. Product events reach
 * ProductEventBridge, which either updates check flags locally or calls the cart API to change a
 * quantity or delete an item. The local beans change only after the server reports success. After
 * any change, recalculateTotal walks every checked product and reports the price total, item
 * count, multi-shop flag and selected SKUs to the SelectionListener.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.StoreActivity;
import com.zenleren.interestingsale.activity.WXLoginActivity;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.entity.ShopCarList.ListBean;
import com.zenleren.interestingsale.entity.ShopCarList.ListBean.ProductsBean;
import com.zenleren.interestingsale.entity.SkuItem;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.LoadingDialog;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.view.NoticeDialog;
import com.zenleren.interestingsale.view.SparseViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopCarAdapter extends BaseVLayoutAdapter {
    /**
     * The two view types are told apart only by whether the item list is empty, never by position.
     */
    private int emptyViewType = 100;
    private int productViewType = 101;
    /**
     * Rebuilt by each recalculateTotal call. The listener receives this same list object, which
     * the next recalculation clears and refills.
     */
    private List<SkuItem> selectedSkus = new ArrayList<>();

    public ShopCarAdapter(Context context, com.alibaba.android.vlayout.LayoutHelper layoutHelper) {
        super(context, layoutHelper);
    }

    // An empty cart still shows one placeholder row
    @Override
    public int getItemCount() {
        return this.items.size() == 0 ? 1 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With no items the single row is the placeholder; otherwise every position is a shop row.
        return this.items.size() == 0 ? this.emptyViewType : this.productViewType;
    }

    @Override
    public int getLayoutId(int viewType) {
        return viewType == this.emptyViewType ? R.layout.empty_layout : R.layout.shop_car_item;
    }

    public boolean isLoggedIn() {
        // Logged in means a non-empty token string is stored in preferences; a missing token
        // yields null, which counts as empty.
        return !TextUtils.isEmpty(PreferenceUtils.getString(this.context, AppConfig.tokenKey, null));
    }

    @Override
    public void bindItem(SparseViewHolder holder, final int position) {
        // The placeholder shows the empty-cart image when logged in, or the not-logged-in image
        // plus a login link when not.
        if (getItemViewType(position) == this.emptyViewType) {
            TextView tv_login = holder.getView(R.id.tv_login);
            ImageView iv_top = holder.getView(R.id.iv_top);
            iv_top.setVisibility(View.VISIBLE);
            if (isLoggedIn()) {
                tv_login.setVisibility(View.GONE);
                iv_top.setBackgroundResource(R.mipmap.ic_shopcar_empty);
            } else {
                iv_top.setBackgroundResource(R.mipmap.ic_no_login);
                tv_login.setVisibility(View.VISIBLE);
            }
            tv_login.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WXLoginActivity.class);
                    context.startActivity(intent);
                }
            });
            return;
        }
        final ListBean bean = (ListBean) this.items.get(position);
        TextView shop_name = holder.getView(R.id.shop_name);
        CheckBox checkBox = holder.getView(R.id.checkbox);
        if (bean.isCheck()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        shop_name.setText(bean.getBusiness_name());
        RecyclerView recyclerView = holder.getView(R.id.recyclerView);
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        // A new layout manager and a new child adapter are built on every bind, so the nested list
        // always reflects the current product beans, and no child state survives a rebind.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        ProductAdapter childAdapter = new ProductAdapter(this.context);
        recyclerView.setAdapter(childAdapter);
        childAdapter.addAll(bean.getProducts());
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shop checkbox click copies its new state to the shop bean and to all of its
                // products. setAllProductsChecked triggers a full rebind before the totals are
                // recomputed.
                boolean checked = checkBox.isChecked();
                bean.setCheck(checked);
                setAllProductsChecked(bean.getProducts(), checked);
                recalculateTotal();
            }
        });
        // The bridge captures this shop bean and its position, so that child events can find the
        // shop they belong to.
        childAdapter.setListener(new ProductEventBridge(bean, position));
        shop_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreActivity.class);
                intent.putExtra("shopId", bean.getShop_id());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Deletion happens only through the left button of this dialog. The right button has a null
     * listener and only closes the dialog.
     */
    private void showDeleteConfirm(final ListBean bean, final int shopPosition, final int productPosition) {
        new NoticeDialog(this.context).build().setCancelable(true).setContent("确定要删除此商品？").setRightButton("取消", null).setLeftButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteProduct(bean, shopPosition, productPosition);
            }
        }).show();
    }

    /**
     * Sends the product's cart id under "ids" to the delete endpoint and shows a loading dialog.
     * The dialog is dismissed in every callback path, including when the response body is null.
     */
    private void deleteProduct(final ListBean bean, final int shopPosition, final int productPosition) {
        LoadingDialog.create(this.context, "加载中...");
        LoadingDialog.show();
        // The id is read now, using the child position from bind time, before the request goes
        // out.
        final int id = bean.getProducts().get(productPosition).getId();
        RequestBody body = RequestBuilder.create(this.context).put("ids", String.valueOf(id)).build();
        RetrofitClient.getInstance(this.context).create(ApiService.class).deleteShopCar(body).enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Flag flag = response.body();
                if (flag != null) {
                    if (flag.success) {
                        // The local product is removed only after the server reports success. A
                        // failed flag shows the server message and leaves the cart unchanged.
                        bean.getProducts().remove(productPosition);
                        // Drop the whole shop once its last product is gone
                        if (bean.getProducts().size() == 0) {
                            removeAt(shopPosition);
                        } else {
                            notifyDataSetChanged();
                        }
                        recalculateTotal();
                    } else {
                        ToastUtils.showToast(context, flag.message);
                    }
                }
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                ToastUtils.showToast(context, "操作失败");
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Sends the product's cart id and its new quantity to the update endpoint. The bean's number
     * is set only when the server reports success.
     */
    private void updateNumber(final ListBean bean, final int productPosition, final int number) {
        LoadingDialog.create(this.context, "加载中...");
        LoadingDialog.show();
        final ProductsBean product = bean.getProducts().get(productPosition);
        RequestBody body = RequestBuilder.create(this.context).put("id", product.getId()).put("number", number).build();
        RetrofitClient.getInstance(this.context).create(ApiService.class).updateShopCar(body).enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Flag flag = response.body();
                if (flag != null) {
                    if (flag.success) {
                        product.setNumber(number);
                        // A full rebind recreates every child adapter, so the nested quantity text
                        // picks up the new number.
                        notifyDataSetChanged();
                        recalculateTotal();
                    } else {
                        ToastUtils.showToast(context, flag.message);
                    }
                }
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                ToastUtils.showToast(context, "操作失败");
                LoadingDialog.dismiss();
            }
        });
    }

    // Checking a product checks its shop only when every product of that shop is checked
    private void setProductChecked(ListBean bean, int position, boolean isChecked) {
        List<ProductsBean> products = bean.getProducts();
        products.get(position).setCheck(isChecked);
        if (isChecked) {
            // Counts the checked products after this one was set. For example, with 3 products and
            // 2 already checked, checking the third gives a count of 3, which equals the size, so
            // the shop becomes checked.
            int checkCount = 0;
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).isCheck() == isChecked) {
                    checkCount = 1 + checkCount;
                }
            }
            if (checkCount == products.size()) {
                bean.setCheck(isChecked);
            }
        } else {
            // Unchecking any product always unchecks its shop.
            bean.setCheck(isChecked);
        }
    }

    private void setAllProductsChecked(List<ProductsBean> products, boolean isChecked) {
        for (int i = 0; i < products.size(); i++) {
            products.get(i).setCheck(isChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * Walks every shop and product. For each checked product it adds price times quantity to sum,
     * adds the quantity to amount and records a SkuItem. For example, a checked product at 50 with
     * quantity 2 in one shop and one at 30 with quantity 1 in another give sum 130, amount 3 and
     * checkShopCount 2. The multi-shop flag is then true.
     */
    public void recalculateTotal() {
        int amount = 0;
        this.selectedSkus.clear();
        int sum = 0;
        int checkShopCount = 0;
        for (int i = 0; i < this.items.size(); i++) {
            boolean childChecked;
            int j;
            ListBean bean = (ListBean) this.items.get(i);
            childChecked = false;
            for (j = 0; j < bean.getProducts().size(); j++) {
                ProductsBean childBean = bean.getProducts().get(j);
                if (childBean.isCheck()) {
                    // childChecked makes sure each shop is counted once, however many of its
                    // products are checked.
                    if (!childChecked) {
                        checkShopCount++;
                        childChecked = true;
                    }
                    sum += childBean.getPlatform_price() * childBean.getNumber();
                    amount += childBean.getNumber();
                    SkuItem skuItem = new SkuItem();
                    skuItem.sku_id = childBean.getSku_id();
                    skuItem.count = childBean.getNumber();
                    this.selectedSkus.add(skuItem);
                }
            }
        }
        // Without a listener the totals are still computed, and selectedSkus is still rebuilt.
        if (this.selectionListener != null) {
            boolean multipleShops;
            if (checkShopCount > 1) {
                multipleShops = true;
            } else {
                multipleShops = false;
            }
            selectionListener.onSelectionChanged(sum, amount, multipleShops, this.selectedSkus);
        }
    }

    private SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionChanged(int sum, int amount, boolean multipleShops, List<SkuItem> selectedSkus);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Adapts one shop's child-row events into operations on that shop's bean, using the shop
     * position captured at bind.
     */
    class ProductEventBridge implements ProductAdapter.ProductItemListener {
        private final ListBean bean;
        private final int position;

        public ProductEventBridge(ListBean bean, int position) {
            this.bean = bean;
            this.position = position;
        }

        @Override
        public void onCheckChanged(int childPosition, boolean isChecked) {
            setProductChecked(this.bean, childPosition, isChecked);
            // A full rebind is needed so that the shop checkbox shows the state that
            // setProductChecked derived for it.
            notifyDataSetChanged();
            recalculateTotal();
        }

        @Override
        public void onNumberChanged(int childPosition, int number) {
            // A quantity of 0 comes from pressing minus at 1. It is turned into a delete
            // confirmation instead of an update request.
            if (number == 0) {
                showDeleteConfirm(this.bean, this.position, childPosition);
            } else {
                updateNumber(this.bean, childPosition, number);
            }
        }

        @Override
        public void onDelete(int childPosition) {
            showDeleteConfirm(this.bean, this.position, childPosition);
        }
    }
}
