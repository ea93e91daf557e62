/*
 * Shows one product's detail page, whose id comes from the launching intent. Two requests start
 * together: one fills a rotating overlay of short entries, the other fills the page and closes the
 * loading dialog. The page stays hidden until the detail reply arrives; showProductDetail then
 * stores it in productDetail, which every buy, share, coupon, store and follow handler reads.
 * Those handlers assume the reply has already come back. The first product image is scaled into a
 * thumbnail for sharing. onDestroy stops the overlay timer and releases the web view and the
 * thumbnail.
 */
package com.zenleren.interestingsale.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.CommentAdapter;
import com.zenleren.interestingsale.entity.CommentItem;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.entity.ProductDetail;
import com.zenleren.interestingsale.entity.ScreenList;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.LoadingDialog;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.zenleren.interestingsale.util.WxShareHelper;
import com.zenleren.interestingsale.view.GlideImageLoader;
import com.zenleren.interestingsale.view.ProductFilterDialog;
import com.zenleren.interestingsale.view.TagImageSpan;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.util.List;

import okhttp3.RequestBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Click handlers here take a View and are public with no other callers in the class, so they are
 * reached through the layout.
 */
public class ProductDetailActivity extends BaseActivity {

    /**
     * Read from the "productId" extra, which defaults to 0 when absent. It is sent as product_id
     * with every request.
     */
    private int productId;

    private LinearLayout contentLayout;
    private LinearLayout bottomLayout;
    private Banner bannerView;
    private RelativeLayout floatLayout;
    private TextView productTitleView;
    private TextView priceView;
    private TextView originPriceView;
    private TextView followView;
    private WebView webView;
    private TextView buyInCarButton;
    private TextView buyTakeButton;
    private ImageView ruleImage;
    private RelativeLayout couponContainer;
    private LinearLayout couponLayout;
    private RecyclerView recyclerView;
    private TextView judgeView;
    private TextView allCommentView;
    private TextView freeGetView;
    private TextView shopNameView;
    private TextView shopNumView;
    private TextView descView;
    private RoundedImageView userImage;
    private RoundedImageView shopImage;


    /**
     * Filled by loadScreens; the overlay handler reads it only after a non-empty list has arrived.
     */
    private List<ScreenList.Screen> screens;
    /**
     * Index of the overlay entry on show, wrapping to 0 after the last one.
     */
    private int screenIndex = 0;
    /**
     * Null until the detail reply is shown; the handlers below dereference it without checking.
     */
    private ProductDetail productDetail;

    /**
     * Null until the first product image loads; recycled in onDestroy.
     */
    private Bitmap shareBitmap;

    // 100 shows the current screen entry, 101 hides it and moves on to the next one
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ScreenList.Screen screen = screens.get(screenIndex);
                    floatLayout.setVisibility(View.VISIBLE);

                    descView.setText(screen.title);
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.mipmap.ic_default_avatar);
                    Glide.with(getBaseContext())
                            .load(screen.url)
                            .apply(options)
                            .into(userImage);

                    messageHandler.sendEmptyMessageDelayed(101, 5000);

                    break;
                case 101:
                    floatLayout.setVisibility(View.GONE);
                    // Both branches post the next show after 5 s; only the index differs,
                    // advancing or wrapping to 0.
                    if (screenIndex < screens.size() - 1) {
                        screenIndex++;
                        messageHandler.sendEmptyMessageDelayed(100, 5000);
                    } else {
                        screenIndex = 0;
                        messageHandler.sendEmptyMessageDelayed(100, 5000);
                    }
                    break;
            }
        }
    };

    private SimpleTarget bitmapTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // Forced to 300×240 whatever the source aspect ratio, so a 600×600 image is stretched
            // to 5:4.
            shareBitmap = Bitmap.createScaledBitmap(resource, 300, 240, true);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_detail;
    }

    @Override
    public void initViews() {
        // Content is made INVISIBLE rather than GONE so it keeps its layout space until the detail
        // is shown; the bottom bar takes no space until then.
        productId = getIntent().getIntExtra("productId", 0);
        titleView.setText("商品详情");

        contentLayout = findViewById(R.id.ll_content);
        bottomLayout = findViewById(R.id.bottom_layout);
        contentLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.GONE);

        bannerView = findViewById(R.id.banner);
        floatLayout = findViewById(R.id.rl_float);

        webView = findViewById(R.id.webView);

        productTitleView = findViewById(R.id.title);
        priceView = findViewById(R.id.price);

        buyInCarButton = findViewById(R.id.btn_buy_incar);
        buyTakeButton = findViewById(R.id.btn_buy_take);

        originPriceView = findViewById(R.id.origin_price);
        followView = findViewById(R.id.tv_follow);
        freeGetView = findViewById(R.id.free_get);
        ruleImage = findViewById(R.id.iv_rule);

        couponContainer = findViewById(R.id.rl_coupon);

        couponLayout = findViewById(R.id.ll_coupon);
        recyclerView = findViewById(R.id.recyclerView);

        judgeView = findViewById(R.id.product_jude);
        allCommentView = findViewById(R.id.all_comment);

        descView = findViewById(R.id.tv_desc);
        userImage = findViewById(R.id.user_img);

        shopImage = findViewById(R.id.shop_img);

        shopNameView = findViewById(R.id.shop_name);
        shopNumView = findViewById(R.id.shop_num);

        // Nested scrolling is turned off on the comment list and the web view so they don't scroll
        // on their own. The web view call is guarded because View.setNestedScrollingEnabled only
        // exists from API 21.
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);

        webView.setFocusable(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
           webView.setNestedScrollingEnabled(false);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public void loadData() {
        // Only the detail callbacks dismiss this dialog; the overlay request can finish either way
        // without touching it.
        LoadingDialog.create(this, "加载中...");
        LoadingDialog.show();

        // Both requests are asynchronous, so either reply may arrive first.
        loadScreens();

        loadProductDetail();
    }

    private void loadScreens() {
        // Asks for up to 20 overlay entries for this product.
        RequestBody body = RequestBuilder.create(this)
                .put("length", 20)
                .put("product_id", productId)
                .build();

        Call<ScreenList> call = RetrofitClient.getInstance(this).create(ApiService.class)
                .getLiveRecordList(body);
        call.enqueue(new retrofit2.Callback<ScreenList>() {
            @Override
            public void onResponse(Call<ScreenList> call, Response<ScreenList> response) {
                ScreenList value = response.body();
                // Any failure or empty list here just leaves the carousel hidden, with no message
                // to the user. A reply that comes after onDestroy starts no carousel.
                if (value != null && value.success) {
                    screens = value.list;
                    if (screens != null && screens.size() > 0 && !isDestroyed()) {
                        messageHandler.sendEmptyMessage(100);
                    }
                }
            }

            @Override
            public void onFailure(Call<ScreenList> call, Throwable t) {

            }
        });
    }

    private void loadProductDetail() {
        RequestBody body = RequestBuilder.create(this)
                .put("product_id", productId)
                .build();

        Call<ProductDetail> call = RetrofitClient.getInstance(this).create(ApiService.class)
                .getProductDetail(body);
        call.enqueue(new retrofit2.Callback<ProductDetail>() {
            @Override
            public void onResponse(Call<ProductDetail> call, Response<ProductDetail> response) {
                ProductDetail detail = response.body();
                // A failed reply with a body shows the server message, while a reply with no body
                // shows nothing. The dialog is dismissed in every onResponse case.
                if (detail != null && detail.isSuccess()) {
                    showProductDetail(detail);
                } else if (detail != null) {
                    ToastUtils.showToast(getBaseContext(), detail.getMessage());
                }
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ProductDetail> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showToast(getBaseContext(), "网络异常");
            }
        });
    }

    private void showProductDetail(ProductDetail response) {
        // A reply that comes after onDestroy is dropped: Glide takes no destroyed activity.
        if (isDestroyed()) {
            return;
        }
        productDetail = response;

        // has_free switches the rule image, and below it the two bottom buttons, between the
        // free-take set and the add-to-cart set.
        if (response.isHas_free()) {
            ruleImage.setImageResource(R.mipmap.ic_product_get_rule);
        } else {
            ruleImage.setImageResource(R.mipmap.ic_coupon_get_rule);
        }

        if (response.isIs_followed()) {
            setFollowState(1);
        } else {
            setFollowState(0);
        }

        if (productDetail.isHas_free()) {
            buyInCarButton.setText("立即购买");
            buyTakeButton.setText("免费拿");
        } else {
            buyInCarButton.setText("加入购物车");
            buyTakeButton.setText("立即购买");
        }

        ProductDetail.ProductBean bean = response.getProduct();

        // With no product bean, the content and bottom bar stay hidden, though coupons, comments
        // and shop info are still filled below.
        if (bean != null) {
            contentLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            List<String> imageList = bean.getImage_list();
            // The first image, if any, becomes the share thumbnail.
            if (imageList != null && imageList.size() > 0) {
                Glide.with(this).asBitmap()
                        .load(imageList.get(0))
                        .into(bitmapTarget);
            }

            bannerView.setImageLoader(new GlideImageLoader());
            // Receives imageList even when it is null or empty.
            bannerView.setImages(imageList);
            bannerView.setDelayTime(5000);
            bannerView.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
            bannerView.start();

            // 标题处理
            String preString = "送" + bean.getAward_count() + "次";
            SpannableStringBuilder ssb = new SpannableStringBuilder(preString + " " + bean.getName());

            TagImageSpan span = new TagImageSpan(this,
                    R.drawable.ic_red_stroke_bg, Color.RED,
                    38, 15, true);
            AbsoluteSizeSpan size = new AbsoluteSizeSpan(32);

            // Both spans cover only the prefix, so the tag background and the 32 px size stop
            // before the space and the name.
            ssb.setSpan(span, 0, preString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(size, 0, preString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            productTitleView.setText(ssb);

            SpannableStringBuilder priceSsb = new SpannableStringBuilder();
            AbsoluteSizeSpan signSize = new AbsoluteSizeSpan(42);
            priceSsb.append("￥" + bean.getPrice());
            // The 42 px span covers index 0 only, the currency sign. For example, "￥19.9" enlarges
            // the sign and leaves "19.9" at the view's size.
            priceSsb.setSpan(signSize, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(priceSsb);

            originPriceView.setText("￥" + bean.getOrigin_price());
            // Replaces the paint flags outright, so only strike-through and anti-aliasing remain
            // set.
            originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // 图文内容
            String htmlData = bean.getContent();
            htmlData = fixImageWidth(htmlData);

            // The HTML is loaded with no base URL, so only absolute image and link URLs resolve.
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
        }

        List<String> couponList = response.getCoupons();
        // One inflated row is added per coupon string. With no coupons, the whole coupon area is
        // removed from the layout.
        if (couponList != null && couponList.size() > 0) {
            for (int i = 0; i < couponList.size(); i++) {
                View itemView = LayoutInflater.from(this)
                        .inflate(R.layout.product_small_coupon_item, null);

                TextView couponTextView = itemView.findViewById(
                        R.id.textView);
                couponTextView.setText(couponList.get(i));

                couponLayout.addView(itemView);
            }
        } else {
            couponContainer.setVisibility(View.GONE);
        }

        if (!response.isHas_free_comment()) {
            // INVISIBLE keeps the entry's space so the surrounding layout does not shift.
            freeGetView.setVisibility(View.INVISIBLE);
        }

        judgeView.setText("商品评价(" + response.getComment_count() + ")");
        // The count in the heading comes from comment_count, while the list shows whatever
        // comments came with the reply. With a count of 0, the link to all comments is removed.
        if (response.getComment_count() > 0) {
            List<CommentItem> commentList = response.getComments();
            CommentAdapter adapter = new CommentAdapter(this, 0);
            recyclerView.setAdapter(adapter);
            adapter.addAll(commentList);
        } else {
            allCommentView.setVisibility(View.GONE);
        }

        // 店铺信息
        ProductDetail.ShopBean shop = response.getShop();
        if (shop != null) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.mipmap.ic_default_avatar);

            Glide.with(this)
                    .load(shop.getLogo())
                    .apply(options)
                    .into(shopImage);

            shopNameView.setText(shop.getName());
            shopNumView.setText("商品数量：" + shop.getProduct_count());
        }
    }

    /**
     * Parses the HTML and sets width "100%" and height "auto" on each img, so images scale to the
     * web view's width. The result is the reserialized full document. If parsing or serializing
     * throws, the input is returned unchanged.
     */
    public static String fixImageWidth(String htmlData) {
        try {
            Document document = Jsoup.parse(htmlData);
            for (Element element : document.select("img")) {
                element.attr("width", "100%")
                        .attr("height", "auto");
            }

            htmlData = document.toString();
        } catch (Exception e) {
            // Ignore
        }

        return htmlData;
    }

    /**
     * 1 means followed and any other value means not followed. The icon is only set from API 21,
     * because Context.getDrawable(int) exists from there.
     */
    private void setFollowState(int state) {
        if (state == 1) {
            followView.setText("已关注");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                followView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getDrawable(R.mipmap.ic_detail_followed),
                        null, null);
            }
        } else {
            followView.setText("关注");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                followView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getDrawable(R.mipmap.ic_detail_unfollow),
                        null, null);
            }
        }
    }

    public void doGetCoupon(View v) {
        // Passes the product's shop id along with this product id to the coupon screen.
        ProductDetail.ProductBean item = productDetail.getProduct();
        Intent intent = new Intent(this, ProductCouponActivity.class);
        intent.putExtra("shop_id", item.getShop_id());
        intent.putExtra("product_id", productId);
        startActivity(intent);

    }

    public void goHome(View v) {
        finish();
    }

    public void doShare(View v) {
        // For example, product id 42 gives "pages/product/detail?product_id=42". shareBitmap is
        // passed as is, null if the first image hasn't loaded yet.
        String path = "pages/product/detail?product_id=" + productDetail.getProduct().getId();
        String title = productDetail.getProduct().getName();

        WxShareHelper.getInstance(this)
                .shareMiniProgram(path, title, shareBitmap);
    }

    public void showCustom(View v) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("客服微信号：demo_service")
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .create();
        // AlertDialog builds its views on show(), so the message view and button can only be found
        // and restyled after this call.
        alertDialog.show();
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setTextSize(18);
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setTextSize(16);
        button.setTextColor(Color.parseColor("#EE272B"));
    }

    /**
     * Purchase dialog types follow the button labels set in showProductDetail. This button means
     * "buy now" (1) for free-take products and "add to cart" (0) otherwise.
     */
    public void doBuyOrInCar(View v) {
        if (isLoggedIn()) {
            if (productDetail.isHas_free()) {
                showPurchaseDialog(1);
            } else {
                showPurchaseDialog(0);
            }
        } else {
            goToLogin();
        }
    }

    /**
     * This button means "free take" (2) for free-take products and "buy now" (1) otherwise. Both
     * buttons send users who are not logged in to the login screen first.
     */
    public void doBuyOrTake(View v) {
        if (isLoggedIn()) {
            if (productDetail.isHas_free()) {
                showPurchaseDialog(2);
            } else {
                showPurchaseDialog(1);
            }
        } else {
            goToLogin();
        }
    }

    private void showPurchaseDialog(int type) {
        // The dialog is bound to the stored detail before it is shown.
        ProductFilterDialog dialog = new ProductFilterDialog(this, type).build();
        dialog.bind(productDetail);

        dialog.show();
    }

    public void goAllComment(View v) {
        openCommentList(1);
    }

    public void showFreeGet(View v) {
        openCommentList(2);
    }

    /**
     * type 1 opens all comments and type 2 the free-take comments, both for this product.
     */
    private void openCommentList(int type) {
        Intent intent = new Intent(this, AllCommentActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("product_id", productId);
        startActivity(intent);
    }

    public void goStore(View v) {
        ProductDetail.ShopBean shopBean = productDetail.getShop();
        // Does nothing when the reply had no shop.
        if (shopBean == null) {
            return;
        }

        Intent intent = new Intent(this, StoreActivity.class);
        intent.putExtra("shopId", shopBean.getId());
        startActivity(intent);
    }

    public void doClickFollow(View v) {
        if (isLoggedIn()) {
            // Sends type 2 with this product id. The reply's flag.type, not the old state, decides
            // what the follow view shows next: 1 is followed, anything else is not. A failed
            // request changes nothing and shows nothing.
            RequestBody body = RequestBuilder.create(this)
                    .put("type", 2)
                    .put("product_id", productId)
                    .build();
            Call<Flag> call = RetrofitClient
                    .getInstance(this)
                    .create(ApiService.class)
                    .addFollow(body);

            call.enqueue(new retrofit2.Callback<Flag>() {
                @Override
                public void onResponse(Call<Flag> call, Response<Flag> response) {
                    Flag flag = response.body();

                    if (flag != null && flag.success) {
                        if (flag.type == 1) {
                            ToastUtils.showToast(getBaseContext(), "已关注");
                        } else {
                            ToastUtils.showToast(getBaseContext(), "已取消关注");
                            setFollowState(0);
                        }
                        setFollowState(flag.type);
                    }
                }

                @Override
                public void onFailure(Call<Flag> call, Throwable t) {

                }
            });
        } else {
            goToLogin();
        }
    }

    public boolean isLoggedIn() {
        // Logged in means a non-empty stored token; a missing token reads as null, which counts as
        // logged out.
        String token = PreferenceUtils.getString(this, AppConfig.tokenKey, null);
        return !TextUtils.isEmpty(token);
    }

    private void goToLogin() {
        Intent intent = new Intent(this, WXLoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.destroy();
        }

        if (messageHandler != null) {
            // Dropping every queued message stops the overlay loop, which would otherwise keep
            // posting itself after the activity is gone.
            messageHandler.removeCallbacksAndMessages(null);

        }

        if (shareBitmap != null) {
            // Recycled and cleared so a later share cannot pass a recycled bitmap.
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }
}
