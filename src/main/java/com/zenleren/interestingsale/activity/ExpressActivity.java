/*
 * Shows shipping details for one order whose id comes from the "orderId" extra. On load it
 * requests the express detail for that id. A successful reply fills the product image, carrier
 * info, delivery address and a step list of tracking events. The content area stays invisible
 * until that reply has been applied.
 */
package com.zenleren.interestingsale.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.qing.stepviewlib.StepView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.AddressItem;
import com.zenleren.interestingsale.entity.ExpressBean;
import com.zenleren.interestingsale.entity.ExpressDetail;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：物流详情
 */

public class ExpressActivity extends BaseActivity {
    private LinearLayout  contentLayout;
    private RoundedImageView productImage;
    private TextView expressNameText,expressNumberText,expressPhoneText,addressText;
    private StepView stepView;
    /**
     * Defaults to 0 when the extra is absent, and is sent as is.
     */
    private int orderId;
    @Override
    public int getLayoutId() {
        return R.layout.activity_express;
    }

    @Override
    public void initViews() {
        titleView.setText("物流详情");
        orderId = getIntent().getIntExtra("orderId",0);
        contentLayout = findViewById(R.id.ll_content);
        productImage = findViewById(R.id.product_img);
        expressNameText = findViewById(R.id.express_name);
        expressNumberText = findViewById(R.id.express_number);
        expressPhoneText = findViewById(R.id.express_phone);
        addressText = findViewById(R.id.tv_address);
        stepView = findViewById(R.id.stepView);
        // Turning off focus and nested scrolling lets the outer page scroll the step list as part
        // of its content.
        stepView.setFocusable(false);
        stepView.setNestedScrollingEnabled(false);
        // INVISIBLE keeps the layout's space but hides the empty labels until showExpress reveals
        // them.
        contentLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void loadData() {
        loadExpress();
    }

    private void loadExpress() {
        // The order id is sent under the key "id".
        RequestBody body = RequestBuilder.create(this)
                .put("id",orderId)
                .build();
        RetrofitClient.getInstance(this)
                .create(ApiService.class)
                .getExpressDetail(body)
                .enqueue(new Callback<ExpressDetail>() {
                    @Override
                    public void onResponse(Call<ExpressDetail> call, Response<ExpressDetail> response) {
                        ExpressDetail detail = response.body();
                        // Non-success replies are dropped silently, so the page stays blank. A
                        // failure shows a toast.
                        if (detail != null && detail.isSuccess()) {
                            showExpress(detail);
                        }
                    }

                    @Override
                    public void onFailure(Call<ExpressDetail> call, Throwable t) {
                        ToastUtils.showToast(getBaseContext(), "网络异常");
                    }
                });
    }

    /**
     * Each section is filled only when present; a missing one keeps whatever the layout shows. The
     * content is made visible at the end in every case, unless the screen is already destroyed.
     */
    private void showExpress(ExpressDetail detail) {
        // A reply that comes after onDestroy is dropped: Glide takes no destroyed activity.
        if (isDestroyed()) {
            return;
        }
        // icon
        Glide.with(this).load(detail.getIcon()).into(productImage);
        // 物流信息
        ExpressDetail.Express express = detail.getExpress();
        if (express != null) {
            expressNameText.setText("物流公司："+express.getName());
            expressNumberText.setText("运单编号："+express.getNumber());
            expressPhoneText.setText("物流电话："+express.getTel());
        }

        // 地址信息
        AddressItem addressItem = detail.getAddress();
        if (addressItem != null) {
            addressText.setText(addressItem.getAddress_xq());
        }

        // 物流状态列表
        final List<ExpressBean> order_express = detail.getOrder_express();
        if (order_express != null) {
            stepView.setDatas(order_express);
            stepView.setBindViewListener(new StepView.BindViewListener() {
                @Override
                public void onBindView(int position, TextView statusView, TextView timeView, Object data) {
                    ExpressBean expressBean = (ExpressBean) data;
                    statusView.setText(expressBean.getStatus());
                    timeView.setText(expressBean.getTime());
                    statusView.setTextSize(15);
                    timeView.setTextSize(13);
                    if (position == 0) {
                        statusView.setTextColor(0xffee272b);
                        timeView.setTextColor(0xffee272b);
                    }else{
                        statusView.setTextColor(0xff777777);
                        timeView.setTextColor(0xff777777);
                    }


                }
            });
        }

        // Reached whether or not any section was filled, so a reply with no sections still shows
        // the laid-out page.
        contentLayout.setVisibility(View.VISIBLE);
    }


}
