/*
 * Retrofit interface declaring the server endpoints. Each method POSTs a prebuilt RequestBody to a
 * path relative to the base URL set in RetrofitClient. It returns a Call whose JSON reply Gson
 * maps onto the named entity type. Callers build the body with RequestBuilder and get an
 * implementation from RetrofitClient.getInstance(...).create(ApiService.class). They then enqueue
 * the call. Whatever the entity type, every reply also passes through RetrofitClient's
 * interceptor, which inspects its "code" field.
 */
package com.zenleren.interestingsale.network;

import com.zenleren.interestingsale.entity.AddOrder;
import com.zenleren.interestingsale.entity.AddressItem;
import com.zenleren.interestingsale.entity.AddressList;
import com.zenleren.interestingsale.entity.AllAwardList;
import com.zenleren.interestingsale.entity.Area;
import com.zenleren.interestingsale.entity.Banner;
import com.zenleren.interestingsale.entity.CommentList;
import com.zenleren.interestingsale.entity.CountList;
import com.zenleren.interestingsale.entity.CountRecordList;
import com.zenleren.interestingsale.entity.CouponList;
import com.zenleren.interestingsale.entity.DailyNew;
import com.zenleren.interestingsale.entity.DefaultAddress;
import com.zenleren.interestingsale.entity.ExpressDetail;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.entity.MessageList;
import com.zenleren.interestingsale.entity.MyFollow;
import com.zenleren.interestingsale.entity.OrderCoupon;
import com.zenleren.interestingsale.entity.OrderDetail;
import com.zenleren.interestingsale.entity.OrderList;
import com.zenleren.interestingsale.entity.PreOrder;
import com.zenleren.interestingsale.entity.Product;
import com.zenleren.interestingsale.entity.ProductDetail;
import com.zenleren.interestingsale.entity.RewardList;
import com.zenleren.interestingsale.entity.ScreenList;
import com.zenleren.interestingsale.entity.ShopCarList;
import com.zenleren.interestingsale.entity.StoreInfo;
import com.zenleren.interestingsale.entity.Topic;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths have no leading slash, so Retrofit appends them to the path of the base URL instead of
 * replacing it.
 */
public interface ApiService {

    /*微信授权登录*/
    @POST("api/v1/login/wechat")
    Call<Flag> loginWechat(@Body RequestBody body);

    /*普通手机登录*/
    @POST("api/v1/login/mobile")
    Call<Flag> login(@Body RequestBody body);

    /*获取验证码*/
    @POST("api/v1/login/verify_code")
    Call<Flag> getVerify(@Body RequestBody body);

    /**
     * The award list fragment calls this with page and page_size fields and reads success and list
     * from the AllAwardList reply.
     */
    @POST("api/v1/sales/dynamic/list")
    Call<AllAwardList> getAwardDynamicList(@Body RequestBody body);

    @POST("api/v1/information/list")
    Call<MessageList> getMessageList(@Body RequestBody body);

    /**
     * These two paths share the free-account prefix and both parse into RewardList, so they have
     * to return the same reply shape.
     */
    @POST("api/v1/user/account/free/freeCanList")
    Call<RewardList> getFreeCanList(@Body RequestBody body);

    @POST("api/v1/user/account/free/acquisitionList")
    Call<RewardList> getAcquisitionList(@Body RequestBody body);

    /**
     * The order paths below parse into different entity types, so a change to one reply does not
     * affect the others.
     */
    @POST("api/v1/order/list/status")
    Call<OrderList> getOrderList(@Body RequestBody body);

    @POST("api/v1/order/cancel")
    Call<Flag> cancelOrder(@Body RequestBody body);

    @POST("api/v1/order/receive")
    Call<Flag> receiveOrder(@Body RequestBody body);

    @POST("api/v1/order/express/details")
    Call<ExpressDetail> getExpressDetail(@Body RequestBody body);

    @POST("api/v1/order/details")
    Call<OrderDetail> getOrderDetail(@Body RequestBody body);

    @POST("api/v1/order/pre")
    Call<PreOrder> preOrder(@Body RequestBody body);

    /**
     * The two add paths return the same AddOrder shape, so a caller can read either reply with the
     * same code.
     */
    @POST("api/v1/order/add")
    Call<AddOrder> addOrder(@Body RequestBody body);

    @POST("api/v1/order/add_wx")
    Call<AddOrder> addWxOrder(@Body RequestBody body);

    @POST("api/v1/wechatpay/query/result")
    Call<Flag> queryWechatPayResult(@Body RequestBody body);

    /**
     * CouponPage calls this with page 1, page_size 100, status and the pre_order_sku array, and
     * reads isSuccess and getData from OrderCoupon.
     */
    @POST("api/v1/order/coupon/list")
    Call<OrderCoupon> getOrderCouponList(@Body RequestBody body);

    /**
     * List, add, update and delete for the shopping cart. Only the list returns a full entity; the
     * other three parse into Flag.
     */
    @POST("api/v1/shopping/cart/list")
    Call<ShopCarList> getShopCarList(@Body RequestBody body);

    @POST("api/v1/shopping/cart/add")
    Call<Flag> addShopCar(@Body RequestBody body);

    @POST("api/v1/shopping/cart/update")
    Call<Flag> updateShopCar(@Body RequestBody body);

    @POST("api/v1/shopping/cart/del")
    Call<Flag> deleteShopCar(@Body RequestBody body);

    /**
     * These three paths share one prefix but parse into three different types: Flag, CountList and
     * CountRecordList.
     */
    @POST("api/v1/user/game/num/total")
    Call<Flag> getGameNumTotal(@Body RequestBody body);

    @POST("api/v1/user/game/num/rule")
    Call<CountList> getGameNumRule(@Body RequestBody body);

    @POST("api/v1/user/game/num/record")
    Call<CountRecordList> getGameNumRecord(@Body RequestBody body);

    @POST("api/v1/user/account/free/is_owned")
    Call<Flag> isFreeOwned(@Body RequestBody body);

    @POST("api/v1/adv/video")
    Call<Flag> advVideo(@Body RequestBody body);

    @POST("api/v1/my/info")
    Call<Flag> getMyInfo(@Body RequestBody body);

    @POST("api/v1/sign/in")
    Call<Flag> signIn(@Body RequestBody body);

    @POST("api/v1/invitecode/use")
    Call<Flag> useInviteCode(@Body RequestBody body);

    /**
     * The home-screen paths each have their own reply type. Two of them, index list and business
     * index list, share the Product type.
     */
    @POST("api/v1/banner/list")
    Call<Banner> getBannerList(@Body RequestBody body);

    @POST("api/v1/index/topic")
    Call<Topic> getTopic(@Body RequestBody body);

    @POST("api/v1/index/daily_new")
    Call<DailyNew> getDailyNew(@Body RequestBody body);

    @POST("api/v1/index/list")
    Call<Product> getIndexList(@Body RequestBody body);

    @POST("api/v1/product/detail")
    Call<ProductDetail> getProductDetail(@Body RequestBody body);

    @POST("api/v1/sales/liveRecord/list")
    Call<ScreenList> getLiveRecordList(@Body RequestBody body);

    @POST("api/v1/comment/list")
    Call<CommentList> getCommentList(@Body RequestBody body);

    @POST("api/v1/follow/add")
    Call<Flag> addFollow(@Body RequestBody body);

    /**
     * Both coupon lists, here and below, parse into the same CouponList type. Only the user list
     * is called from CouponListFragment.
     */
    @POST("api/v1/product/coupon/list")
    Call<CouponList> getProductCouponList(@Body RequestBody body);

    @POST("api/v1/business/info")
    Call<StoreInfo> getBusinessInfo(@Body RequestBody body);

    @POST("api/v1/follow/get")
    Call<Flag> getFollow(@Body RequestBody body);

    @POST("api/v1/business/index/list")
    Call<Product> getBusinessIndexList(@Body RequestBody body);

    /**
     * CouponListFragment calls this with page, page_size and status fields and reads isSuccess and
     * getData from the reply.
     */
    @POST("api/v1/user/coupon/list")
    Call<CouponList> getUserCouponList(@Body RequestBody body);

    /**
     * Address add and update both parse into AddressItem. Set-default and delete parse into Flag.
     */
    @POST("api/v1/address/list")
    Call<AddressList> getAddressList(@Body RequestBody body);

    @POST("api/v1/address/set/default")
    Call<Flag> setDefaultAddress(@Body RequestBody body);

    @POST("api/v1/address/add")
    Call<AddressItem> addAddress(@Body RequestBody body);

    @POST("api/v1/address/update")
    Call<AddressItem> updateAddress(@Body RequestBody body);

    @POST("api/v1/address/delete")
    Call<Flag> deleteAddress(@Body RequestBody body);

    @POST("api/v1/address/get")
    Call<DefaultAddress> getDefaultAddress(@Body RequestBody body);

    /**
     * Both area paths parse into the same Area type.
     */
    @POST("api/v1/area/province")
    Call<Area> getProvince(@Body RequestBody body);

    @POST("api/v1/area/cityOrDistrict")
    Call<Area> getCityOrDistrict(@Body RequestBody body);

    /**
     * The follow list parses into MyFollow, while follow add and get parse into Flag.
     */
    @POST("api/v1/follow/list")
    Call<MyFollow> getFollowList(@Body RequestBody body);

}
