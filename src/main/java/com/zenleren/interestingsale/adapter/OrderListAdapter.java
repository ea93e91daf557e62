/*
 * Shows the user's orders in a vlayout-backed list, and shows one placeholder row when there are
 * none. bindItem fills each order card and nests an OrderProductAdapter for that order's products.
 * It also chooses which action buttons appear from the order's status code, and the click handlers
 * use the same status to cancel, pay, track the shipment, confirm receipt or show a
 * not-yet-available toast. Cancel, pay and confirm each post the order id through RetrofitClient
 * while a LoadingDialog is shown, and both callbacks dismiss the dialog. After a successful cancel
 * or confirm, removeAt drops the row, or the OnListEmptyListener is told if it was the last order.
 * Payment passes the server's prepay fields to the WeChat SDK.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.ExpressActivity;
import com.zenleren.interestingsale.activity.OrderDetailActivity;
import com.zenleren.interestingsale.entity.AddOrder;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.entity.OrderList;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.LoadingDialog;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.zenleren.interestingsale.view.SparseViewHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListAdapter extends BaseVLayoutAdapter {

    /**
     * Optional; stays null unless setListener is called. It is notified only when a successful
     * cancel or confirm acts on the single remaining order.
     */
    private OnListEmptyListener listener;
    /**
     * The two view types keep the placeholder row apart from order rows, and getLayoutId maps each
     * one to its layout.
     */
    private int emptyViewType=100;
    private int orderViewType=101;
    /**
     * Created once per adapter from the app id in AppConfig. launchPay reuses it for every payment
     * request.
     */
    private final IWXAPI wxApi;

    public OrderListAdapter(Context context, com.alibaba.android.vlayout.LayoutHelper layoutHelper) {
        super(context, layoutHelper);
        wxApi = WXAPIFactory.createWXAPI(context, AppConfig.wxAppId);
    }

    @Override
    public int getLayoutId(int viewType) {
        return viewType==emptyViewType ? R.layout.empty_layout : R.layout.order_item;
    }

    @Override
    public int getItemCount() {
        // With zero orders the count is 1, not 0. getItemViewType marks that single row as the empty
        // placeholder.
        return items.size()==0 ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether items is empty, not on position. With no items, the
        // single row from getItemCount gets emptyViewType, and every row otherwise gets
        // orderViewType.
        return items.size()==0 ? emptyViewType : orderViewType;
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void bindItem(SparseViewHolder holder, final int position) {
        if(getItemViewType(position)==orderViewType){
            //这里返回的是orderViewType
            final OrderList.ListBean order=(OrderList.ListBean) items.get(position);
            TextView btn1=holder.getView(R.id.btn_1);
            TextView btn2=holder.getView(R.id.btn_2);
            TextView btn3=holder.getView(R.id.btn_3);
            TextView tvNumber=holder.getView(R.id.order_number);
            TextView tvTotal=holder.getView(R.id.tv_total);
            tvNumber.setText("订单号："+order.getOrder_number());
            tvTotal.setText("合计：￥"+order.getReal_price_str());
            RecyclerView recyclerView=holder.getView(R.id.recyclerView);
            // Focus and nested scrolling are switched off so the inner product list does not take
            // focus or scroll on its own inside the outer order list.
            recyclerView.setFocusable(false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A new adapter and layout manager are built on each bind, so the products always
            // match the order bound to this recycled view.
            OrderProductAdapter productAdapter=new OrderProductAdapter(context);
            productAdapter.addAll(order.getProducts());
            recyclerView.setAdapter(productAdapter);
            // Captured as final so the click listeners below act on the status the card was bound
            // with.
            final int status=order.getStatus();
            // Statuses 0, 20, 50 and 51 hide both action buttons, 10 shows cancel and pay, 25 and
            // 30 show tracking and confirm-receipt, and 40 shows only the review button.
            switch (status){
                case 0:
                case 50:
                case 51:
                    btn2.setVisibility(View.GONE);
                    btn3.setVisibility(View.GONE);
                    break;
                case 10:
                    btn2.setText("取消订单");
                    btn3.setText("去支付");
                    btn2.setVisibility(View.VISIBLE);
                    btn3.setVisibility(View.VISIBLE);
                    break;
                case 20:
                    btn2.setVisibility(View.GONE);
                    btn3.setVisibility(View.GONE);
                    break;
                case 25:
                case 30:
                    btn2.setText("查看物流");
                    btn3.setText("确认收货");
                    btn2.setVisibility(View.VISIBLE);
                    btn3.setVisibility(View.VISIBLE);
                    break;
                case 40:
                    btn3.setText("去评价");
                    btn2.setVisibility(View.GONE);
                    btn3.setVisibility(View.VISIBLE);
                    break;
            }

            // The details button is shown for every status and opens the detail screen with the
            // order id under "orderId".
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //订单详情
                    Intent intent=new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderId",order.getId());
                    context.startActivity(intent);
                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These branches match the switch above: 10 cancels and 25/30 open the
                    // tracking screen. For other statuses btn2 is hidden.
                    if(status==10){
                        //取消订单
                        cancelOrder(order.getId(),position);
                    }else if(status==30 || status==25){
                        //查看物流
                        Intent intent=new Intent(context, ExpressActivity.class);
                        intent.putExtra("orderId",order.getId());
                        context.startActivity(intent);
                    }
                }
            });

            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 10 starts payment, 25/30 confirm receipt and 40 only shows a toast.
                    // The button is hidden for the remaining statuses.
                    if(status==10){
                        //去支付
                        payOrder(order.getId());
                    }else if(status==30 || status==25){
                        //确认收货
                        confirmReceipt(order.getId(),position);
                    }else if(status==40){
                        //去评价
                        ToastUtils.showToast(context,"敬请期待~");
                    }
                }
            });

        }else{
            //这里返回的是emptyViewType
            ImageView iv=holder.getView(R.id.iv_top);
            TextView tv=holder.getView(R.id.tv_empty);
            // Both views are forced visible before the empty-state icon and message are set,
            // whatever state the recycled view was left in.
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            iv.setBackgroundResource(R.mipmap.ic_order_empty);
            tv.setText("您还没有此类订单");
        }
    }

    /**
     * Posts {"id": id} to addWxOrder. A body marked successful goes to launchPay, and an
     * unsuccessful one shows the server's message. A null body, which Retrofit returns for non-2xx
     * responses, only closes the dialog.
     */
    private void payOrder(int id) {
        LoadingDialog.create(context,"加载中...");
        LoadingDialog.show();
        RequestBody requestBody= RequestBuilder.create(context)
                .put("id",id)
                .build();
        RetrofitClient.getInstance(context).create(ApiService.class).addWxOrder(requestBody).enqueue(new Callback<AddOrder>() {
            @Override
            public void onResponse(Call<AddOrder> call, Response<AddOrder> response) {
                AddOrder addOrder=response.body();
                // Dismissed before branching so the dialog closes on every onResponse path,
                // including a null body.
                LoadingDialog.dismiss();
                if(addOrder!=null){
                    if(addOrder.isSuccess()){
                        launchPay(addOrder);
                    }else{
                        ToastUtils.showToast(context,addOrder.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<AddOrder> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showToast(context,"网络异常~~");
            }
        });
    }

    /**
     * Copies the server-supplied appid, partner id, prepay id, nonce, timestamp, package and sign
     * into a PayReq field for field, then sends it through wxApi.
     */
    private void launchPay(AddOrder addOrder) {
        PayReq request = new PayReq();
        request.appId =addOrder.getAppid();
        request.partnerId =addOrder.getPartnerid();
        request.prepayId= addOrder.getPrepay_id();
        request.nonceStr= addOrder.getNoncestr();
        request.timeStamp= addOrder.getTimestamp();
        request.packageValue= addOrder.getPackageX();
        request.sign= addOrder.getSign();
        wxApi.sendReq(request);
    }

    /**
     * Same flow as cancelOrder but posts to receiveOrder: {"id": id} is sent, and on success the
     * row is removed or the empty listener is notified.
     */
    private void confirmReceipt(int id, final int position) {
        LoadingDialog.create(context,"加载中...");
        LoadingDialog.show();
        RequestBody requestBody= RequestBuilder.create(context)
                .put("id",id)
                .build();

        RetrofitClient.getInstance(context).create(ApiService.class).receiveOrder(requestBody).enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Flag flag=response.body();
                if(flag!=null && flag.success){
                    // With a single order the adapter does not remove it itself and leaves that to
                    // the listener. For example, with 1 item onListEmpty fires and items still
                    // holds the order, while with 3 items removeAt(position) runs.
                    if(items.size()==1){
                        if(listener!=null){
                            listener.onListEmpty();
                        }
                    }else{
                        removeAt(position);
                    }
                    ToastUtils.showToast(context,"确认收货成功");
                }
                // Runs after the handling above, so the dialog closes even when the body is null
                // or success is false.
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showToast(context,"网络异常");
            }
        });


    }

    /**
     * Posts {"id": id} to cancelOrder. On success it updates the list the same way confirmReceipt
     * does; failures only show a network toast.
     */
    private void cancelOrder(int id, final int position) {
        LoadingDialog.create(context,"加载中...");
        LoadingDialog.show();
        RequestBody requestBody=RequestBuilder.create(context)
                .put("id",id)
                .build();
        RetrofitClient.getInstance(context).create(ApiService.class).cancelOrder(requestBody).enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Flag flag=response.body();
                if(flag!=null && flag.success){
                    if(items.size()==1){
                        if(listener!=null){
                            listener.onListEmpty();
                        }
                    }else{
                        removeAt(position);
                    }
                    ToastUtils.showToast(context,"取消订单成功");
                }
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showToast(context,"网络异常");
            }
        });
    }

    /**
     * Pass null to stop notifications; the callbacks check for null before calling.
     */
    public void setListener(OnListEmptyListener listener){
        this.listener=listener;
    }

    /**
     * Lets the owner react when the last order leaves the list, for example by reloading it or
     * showing its own empty state.
     */
    public interface OnListEmptyListener{
        void onListEmpty();
    }
}
