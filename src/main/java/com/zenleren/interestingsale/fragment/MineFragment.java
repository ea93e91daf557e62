/*
 * Renders a profile screen whose state depends on whether a non-empty token is stored in
 * preferences. onResume checks this again on every resume. With a token, it fetches the avatar,
 * nickname and game count and shows the logout button. Without one, it shows the default avatar,
 * the login text and a zero count. Each click target except balance and logout checks the token
 * and sends a signed-out user to the login activity. Logout clears the token and uid, so the next
 * onResume shows the signed-out state.
 */
package com.zenleren.interestingsale.fragment;

import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.AddressActivity;
import com.zenleren.interestingsale.activity.CouponActivity;
import com.zenleren.interestingsale.activity.OrderActivity;
import com.zenleren.interestingsale.activity.RewardActivity;
import com.zenleren.interestingsale.activity.WXLoginActivity;
import com.zenleren.interestingsale.activity.WinCountActivity;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.zenleren.interestingsale.view.NoticeDialog;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView gameCountView;
    private TextView logoutButton;
    private NoticeDialog logoutDialog;


    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView(View view) {
        // setElevation exists only from API 21, hence the version check. Setting it to 0 removes
        // the elevation shadow of base_t.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View v = view.findViewById(R.id.base_t);
            v.setElevation(0);
        }

        avatarView = view.findViewById(R.id.user_img);
        nameView = view.findViewById(R.id.user_name);
        gameCountView = view.findViewById(R.id.tv_gameCount);

        ((TextView) view.findViewById(R.id.tv_title)).setText("个人中心");

        // All click targets share this fragment as their listener and are told apart by view id in
        // onClick.
        view.findViewById(R.id.all_order).setOnClickListener(this);
        view.findViewById(R.id.order_wait_pay).setOnClickListener(this);
        view.findViewById(R.id.order_wait_ship).setOnClickListener(this);
        view.findViewById(R.id.order_wait_receive).setOnClickListener(this);
        view.findViewById(R.id.order_wait_evaluate).setOnClickListener(this);
        view.findViewById(R.id.rl_address).setOnClickListener(this);
        view.findViewById(R.id.tv_coupon).setOnClickListener(this);
        view.findViewById(R.id.tv_reward).setOnClickListener(this);
        view.findViewById(R.id.tv_balance).setOnClickListener(this);
        view.findViewById(R.id.tv_win_count).setOnClickListener(this);

        logoutButton = view.findViewById(R.id.tv_logOut);
        logoutButton.setOnClickListener(this);
        view.findViewById(R.id.ll_user).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * The header is set here rather than in initData, so it is refreshed whenever the fragment
     * resumes, for example after returning from the login activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isLoggedIn()) {
            loadUserInfo();
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            Glide.with(getContext())
                    .load(R.mipmap.ic_default_avatar)
                    .into(avatarView);
            nameView.setText("去登录");
            setGameCount(0);
            logoutButton.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the count into the label and colours only its digits. The span ends at the count's
     * decimal length plus 2, so for a count of 12 it covers indexes 2 to 4, exactly the two
     * digits.
     */
    public void setGameCount(int count) {
        SpannableString spannableString = new SpannableString("您有" + count + "次PK机会");
        // Highlight the number that follows the two leading characters
        spannableString.setSpan(new ForegroundColorSpan(0xffee272b), 2, String.valueOf(count).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gameCountView.setText(spannableString);
    }

    /**
     * A transport failure or success false changes nothing, so the header keeps whatever onResume
     * or an earlier response set.
     */
    private void loadUserInfo() {
        RequestBody body = RequestBuilder.create(getContext())
                .build();
        RetrofitClient.getInstance(getContext()).create(ApiService.class).getMyInfo(body).enqueue(new Callback<Flag>() {
            @Override
            public void onResponse(Call<Flag> call, Response<Flag> response) {
                Flag flag = response.body();
                if (flag != null) {
                    if (flag.success) {
                        // A null or empty avatar loads the default mipmap instead of a URL.
                        Glide.with(getContext())
                                .load(TextUtils.isEmpty(flag.avatar) ? R.mipmap.ic_default_avatar : flag.avatar)
                                .into(avatarView);
                        nameView.setText(flag.nickname);
                        setGameCount(flag.game_chance);
                    }
                }

            }

            @Override
            public void onFailure(Call<Flag> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Order entries pass a tab index as the "position" extra: 0 for all orders, and 1 to 4
            // for the four status entries in the order of these cases.
            case R.id.all_order:
                if (isLoggedIn())
                    openOrder(0);
                else {
                    openLogin();
                }
                break;
            // A signed-in user tapping the user area gets no action.
            case R.id.ll_user:
                if (!isLoggedIn())
                    openLogin();
                break;
            case R.id.order_wait_pay:
                if (isLoggedIn())
                    openOrder(1);
                else {
                    openLogin();
                }
                break;
            case R.id.order_wait_ship:
                if (isLoggedIn())
                    openOrder(2);
                else {
                    openLogin();
                }
                break;
            case R.id.order_wait_receive:
                if (isLoggedIn())
                    openOrder(3);
                else {
                    openLogin();
                }
                break;
            case R.id.order_wait_evaluate:
                if (isLoggedIn())
                    openOrder(4);
                else {
                    openLogin();
                }
                break;
            case R.id.rl_address:
                if (isLoggedIn()) {
                    openAddress();
                } else {
                    openLogin();
                }
                break;
            case R.id.tv_coupon:
                if (isLoggedIn()) {
                    openCoupon();
                } else {
                    openLogin();
                }
                break;
            case R.id.tv_reward:
                if (isLoggedIn())
                    openReward();
                else {
                    openLogin();
                }
                break;
            case R.id.tv_win_count:
                if (isLoggedIn())
                    openWinCount();
                else {
                    openLogin();
                }
                break;
            // Balance is not gated by login and only shows a toast.
            case R.id.tv_balance:
                ToastUtils.showToast(getContext(), "敬请期待~");
                break;
            case R.id.tv_logOut:
                showLogoutDialog();
                break;
        }
    }

    /**
     * The dialog is built on the first call and reused afterwards. Only the left button has an
     * action.
     */
    private void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = new NoticeDialog(getActivity())
                    .build()
                    .setContent("确定退出本次登录？")
                    .setLeftButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the token makes isLoggedIn false, and the uid is set to -1
                            // alongside it before the login activity opens.
                            PreferenceUtils.putString(getContext(), AppConfig.tokenKey, null);
                            PreferenceUtils.putInt(getContext(), AppConfig.uidKey, -1);
                            openLogin();
                        }
                    })
                    .setRightButton("取消", null);
        }
        logoutDialog.show();
    }

    private void openWinCount() {
        startActivity(new Intent(getContext(), WinCountActivity.class));
    }

    private void openReward() {
        startActivity(new Intent(getContext(), RewardActivity.class));
    }

    private void openCoupon() {
        startActivity(new Intent(getContext(), CouponActivity.class));
    }

    private void openAddress() {
        startActivity(new Intent(getContext(), AddressActivity.class));
    }

    private void openOrder(int position) {
        Intent intent = new Intent(getContext(), OrderActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void openLogin() {
        startActivity(new Intent(getContext(), WXLoginActivity.class));
    }


    /**
     * Checks only that a non-empty token is stored locally. A null or empty token counts as signed
     * out, and the server is not asked.
     */
    public boolean isLoggedIn() {
        String token = PreferenceUtils.getString(getContext(), AppConfig.tokenKey, null);
        return !TextUtils.isEmpty(token);
    }
}
