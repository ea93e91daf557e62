/*
 * Runs a product option picker shown as a bottom sheet. build inflates it, bind fills it from a
 * ProductDetail, and SpecAdapter reports each change of the chosen property values through
 * onSelected and onDeselected. Those callbacks keep selectedSku, the price, the image and the spec
 * summary in step with the choice. The confirm button then acts by mode: 0 posts the chosen SKU
 * and quantity to the cart, and 1 opens FillOrderActivity. Mode 2 asks the server whether the free
 * item is already owned, opening the order page if so and GameActivity otherwise.
 */
package com.zenleren.interestingsale.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.SpecAdapter;
import com.zenleren.interestingsale.activity.FillOrderActivity;
import com.zenleren.interestingsale.activity.GameActivity;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.LoadingDialog;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.entity.ProductDetail;
import com.zenleren.interestingsale.entity.SkuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductFilterDialog implements View.OnClickListener, SpecAdapter.SelectionListener {
    private Context context;

    private Dialog dialog;
    private RecyclerView recyclerView;
    private TextView priceView;
    private TextView specView;
    private RoundedImageView productImage;
    private TextView numberView;
    private TextView ensureButton;
    private TextView noteView;
    private LinearLayout ruleLayout;
    private LinearLayout contentLayout;
    private Display display;
    private NestedScrollView scrollView;

    // 0：加入购物车，1：填写订单，2：免费拿
    private int mode;
    /**
     * Prompt listing every property name. bind builds it, and onDeselected shows it again when
     * nothing is chosen.
     */
    private StringBuilder hintText;
    private StringBuilder selectedText = null;
    private List<SkuItem> skuItems;

    /**
     * Only the SKUs offered in this mode; bind fills it and onSelected searches it.
     */
    private final List<ProductDetail.SkuListBean> skus;
    private List<ProductDetail.SkuPropertiesBean> skuProperties;

    private ProductDetail.ProductBean product;
    /**
     * Set only when every property has a value and a matching SKU was found. confirm refuses to
     * act while it is null.
     */
    private ProductDetail.SkuListBean selectedSku;

    public ProductFilterDialog(Context context, int mode) {
        this.context = context;
        this.mode = mode;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        skus = new ArrayList<>();
    }

    public ProductFilterDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.product_filter_dialog, null);
        scrollView = view.findViewById(R.id.scrollView);
        RelativeLayout layout = view.findViewById(R.id.rl_ensure);
        contentLayout = view.findViewById(R.id.ll_content);
        // The rule area stays hidden until a free SKU that has rules is chosen in mode 2.
        contentLayout.setVisibility(View.GONE);

        ruleLayout = view.findViewById(R.id.ll_rule);

        ensureButton = view.findViewById(R.id.btn_ensure);
        noteView = view.findViewById(R.id.tv_right);
        TextView subBtn = view.findViewById(R.id.tv_sub);
        TextView addBtn = view.findViewById(R.id.tv_add);
        ImageView closeBtn = view.findViewById(R.id.iv_close);

        priceView = view.findViewById(R.id.price);
        specView = view.findViewById(R.id.spec);

        productImage = view.findViewById(R.id.image);
        numberView = view.findViewById(R.id.tv_number);

        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The list does not take focus, and its scrolling is left to the surrounding scroll view.
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);

        layout.setOnClickListener(this);
        subBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        view.setMinimumWidth(display.getWidth());
        dialog = new Dialog(context, R.style.action_sheet_dialog);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = display.getWidth();
        // Full display width, 80% of display height, anchored bottom-left.
        lp.height = (int) (display.getHeight() * 0.8);

        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * Must run after build, because it writes into the views build looked up. It must also run
     * before any selection callback, since those read skus and hintText.
     */
    public void bind(ProductDetail detail) {
        this.product = detail.getProduct();

        List<ProductDetail.SkuListBean> skuBeans = detail.getSku_list();

        // In free mode only SKUs flagged free are offered, so neither the adapter nor the later
        // match sees paid ones.
        if (mode == 2) {
            for (int i = 0; i < skuBeans.size(); i++) {
                ProductDetail.SkuListBean skuListBean = skuBeans.get(i);
                if (skuListBean.isIs_free()) {
                    skus.add(skuListBean);
                }
            }
        } else {
            skus.addAll(detail.getSku_list());
        }

        skuProperties = detail.getSku_properties();

        if (product != null) {
            if (product.getImage_list() != null && product.getImage_list().size() > 0) {
                Glide.with(context).load(detail.getProduct().getImage_list().get(0)).into(productImage);
            }

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // Only the first character, the currency sign, gets the 38px size; the amount keeps
            // the view's own text size.
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(38);

            spannableStringBuilder.append("￥" + product.getPrice());
            spannableStringBuilder.setSpan(absoluteSizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            priceView.setText(spannableStringBuilder);

            // Free mode shows a free-take label and no reward note; the other modes show how many
            // rewards the product grants on payment.
            if (mode == 2) {
                ensureButton.setText("免费拿");
                noteView.setText("");
            } else {
                ensureButton.setText("确定");
                noteView.setText("(支付完成送" + product.getAward_count() + "次)");
            }
        }

        hintText = new StringBuilder("请选择：");

        for (int i = 0; i < skuProperties.size(); i++) {
            ProductDetail.SkuPropertiesBean propertiesBean = skuProperties.get(i);
            String property = propertiesBean.getProperty();
            // Puts a space between property names but none after the last one: properties 颜色 and
            // 尺码 give 请选择：颜色 尺码.
            if (i == skuProperties.size() - 1) {
                hintText.append(property);
            } else {
                hintText.append(property + " ");
            }
        }

        specView.setText(hintText.toString());

        // The adapter receives the mode-filtered skus list and this dialog as its listener for
        // selection changes.
        SpecAdapter specAdapter = new SpecAdapter(context, skuProperties, skus);
        specAdapter.setListener(this);

        recyclerView.setAdapter(specAdapter);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_sub: {
                // The quantity exists only as the tv_number text, parsed again on each tap; minus
                // stops at 1.
                int number = Integer.parseInt(numberView.getText().toString());
                if (number != 1) {
                    numberView.setText(String.valueOf(number - 1));
                }
                break;
            }
            case R.id.tv_add: {
                // Free mode never raises the quantity and shows a toast instead.
                if (mode == 2) {
                    ToastUtils.showToast(context, "最多只能免费拿1个");
                } else {
                    int number = Integer.parseInt(numberView.getText().toString());
                    numberView.setText(String.valueOf(number + 1));
                }
                break;
            }
            case R.id.rl_ensure: {
                confirm();
                break;
            }
        }
    }

    private void confirm() {
        // Nothing is sent until a full SKU is chosen. A mode outside 0 to 2 does nothing.
        if (selectedSku == null) {
            ToastUtils.showToast(context, "请选择商品属性");
        } else {
            if (mode == 0) {
                addToCart();
            } else if (mode == 1) {
                // Ordinary orders pass 0 as the free id.
                goToFillOrder(0);
            } else if (mode == 2) {
                submitFree();
            }
        }
    }

    private void submitFree() {
        RequestBody requestBody = RequestBuilder.create(context)
                .put("free_id", selectedSku.getFree_id())
                .build();

        RetrofitClient.getInstance(context).create(ApiService.class).isFreeOwned(requestBody)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {
                        Flag body = response.body();
                        // A null body, as Retrofit returns for a non-2xx response, is ignored with
                        // no message, and the sheet stays open.
                        if (body != null) {
                            if (body.success) {
                                // If the server reports the free item as already held, the user
                                // goes straight to the order page with that free id. Otherwise
                                // GameActivity opens with the product and the chosen SKU.
                                if (body.has) {
                                    goToFillOrder(selectedSku.getFree_id());
                                } else {
                                    openGame();
                                }
                            } else {
                                ToastUtils.showToast(context, body.message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {
                        ToastUtils.showToast(context, "网络异常~~");
                    }
                });
    }

    private void openGame() {
        // The first product image is passed only when the list has one. The SKU bean travels as an
        // intent extra.
        List<String> imageList = product.getImage_list();

        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra("product_id", product.getId());
        intent.putExtra("reward", "free");
        if (imageList != null && imageList.size() > 0) {
            intent.putExtra("imageUrl", imageList.get(0));
        }
        intent.putExtra("skuBean", selectedSku);
        context.startActivity(intent);
        dismiss();
    }

    private void goToFillOrder(int freeId) {
        // Builds a one-item list holding the chosen SKU id and the quantity from tv_number, sends
        // it as a Serializable extra, then closes the sheet. skuItems is replaced on every call.
        skuItems = new ArrayList<>();
        SkuItem skuItem = new SkuItem();
        skuItem.sku_id = selectedSku.getId();
        skuItem.count = Integer.valueOf(numberView.getText().toString());

        skuItems.add(skuItem);

        Intent intent = new Intent(context, FillOrderActivity.class);
        intent.putExtra("skuList", (Serializable) skuItems);
        intent.putExtra("free_id", freeId);
        context.startActivity(intent);

        dismiss();
    }

    private void addToCart() {
        // Both callbacks dismiss the loading dialog. After any server response the sheet closes,
        // whether or not the add succeeded; after a network failure the sheet stays open.
        LoadingDialog.create(context, "加载中...");
        LoadingDialog.show();

        String number = numberView.getText().toString();

        RequestBody requestBody = RequestBuilder
                .create(context)
                .put("seller_id", product.getSeller_id())
                .put("shop_id", product.getShop_id())
                .put("product_id", product.getId())
                .put("sku_id", selectedSku.getId())
                .put("number", Integer.valueOf(number))
                .put("free_id", selectedSku.getFree_id())
                .build();

        RetrofitClient.getInstance(context).create(ApiService.class).addShopCar(requestBody)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {
                        LoadingDialog.dismiss();
                        Flag flag = response.body();
                        if (flag != null && flag.success) {
                            ToastUtils.showToast(context, "加入购物车成功");
                        } else {
                            ToastUtils.showToast(context, "加入购物车失败");
                        }
                        dismiss();
                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {
                        LoadingDialog.dismiss();
                        ToastUtils.showToast(context, "网络异常~~");
                    }
                });
    }

    @Override
    public void onSelected(String[] selected) {
        // Empty slots in selected are skipped in the summary and counted as unchosen. Each filled
        // value is followed by a space, so 红 and L give 已选：红 L with a trailing space.
        selectedText = new StringBuilder("已选：");

        int selectedNumber = 0;
        for (int i = 0; i < selected.length; i++) {
            if (!TextUtils.isEmpty(selected[i])) {
                selectedNumber++;
            }
            selectedText.append(TextUtils.isEmpty(selected[i]) ? "" : selected[i] + " ");
        }

        specView.setText(selectedText.toString());

        // The SKU search runs only once every slot is filled.
        if (selectedNumber != selected.length) {
            return;
        }

        List<String> selectedKeys = Arrays.asList(selected);

        // 查找所有属性都被选中的规格
        for (int i = 0; i < skus.size(); i++) {
            ProductDetail.SkuListBean skuListBean = skus.get(i);
            List<ProductDetail.SkuListBean.PropertiesBean> skuProps = skuListBean.getProperties();
            int skuPropsNum = 0;
            for (int j = 0; j < skuProps.size(); j++) {
                String keyName = skuProps.get(j).getProperty_value_name();
                if (selectedKeys.contains(keyName)) {
                    skuPropsNum++;
                }
            }
            if (skuPropsNum == skuProps.size()) {
                selectedSku = skuListBean;
                Glide.with(context).load(selectedSku.getCover_img()).into(productImage);

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // The chosen SKU's price uses a 40px currency sign, compared with the 38px sign
                // bind uses for the product price.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(40);

                spannableStringBuilder.append("￥" + selectedSku.getPrice());
                spannableStringBuilder.setSpan(absoluteSizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceView.setText(spannableStringBuilder);

                Log.e("select", selectedSku.getId() + "");

                // In free mode the rule list is rebuilt for the chosen SKU, with one inflated
                // TextView per rule in order. The rule area is shown only when there is at least
                // one rule.
                if (mode == 2) {
                    final List<String> freeRules = selectedSku.getFree_rules();
                    if (freeRules != null && freeRules.size() > 0) {
                        ruleLayout.removeAllViews();
                        for (int j = 0; j < freeRules.size(); j++) {
                            TextView ruleView = (TextView) LayoutInflater.from(context).inflate(R.layout.rule_layout, null);
                            ruleView.setText(freeRules.get(j));
                            ruleLayout.addView(ruleView, j);
                        }

                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onDeselected(String[] selected) {
        // Any deselection clears the chosen SKU and hides the rules, so confirm refuses until a
        // full match is made again.
        selectedSku = null;

        contentLayout.setVisibility(View.GONE);

        selectedText = new StringBuilder("已选：");

        int selectedNumber = 0;
        for (int i = 0; i < selected.length; i++) {
            if (!TextUtils.isEmpty(selected[i])) {
                selectedNumber++;
            }
            selectedText.append(TextUtils.isEmpty(selected[i]) ? "" : selected[i] + " ");
        }

        // With nothing chosen, the summary falls back to the property prompt built in bind.
        if (selectedNumber > 0) {
            specView.setText(selectedText.toString());
        } else {
            specView.setText(hintText.toString());
        }
    }
}
