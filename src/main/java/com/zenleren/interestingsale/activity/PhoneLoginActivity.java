/*
 * Logs a user in with a mobile number and an SMS verification code. getVerify checks the number
 * against phonePattern, starts a 60-second countdown on the verify button through
 * CountDownButtonTimer and posts the number to the server. login repeats the number check,
 * requires a code, adds the location captured by loadData when there is one, and posts the request
 * behind a loading dialog. A successful login stores the returned token and uid in preferences,
 * closes any tracked WXLoginActivity and finishes this screen. onDestroy cancels a running
 * countdown.
 */
package com.zenleren.interestingsale.activity;

import android.location.Location;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.util.ActivityStack;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.LoadingDialog;
import com.zenleren.interestingsale.util.LocationHelper;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneLoginActivity extends BaseActivity {

    /**
     * Matches eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. For example,
     * 13812345678 matches, while 12812345678 (second digit 2) and 1381234567 (ten digits) do not.
     */
    private static final String phonePattern = "^[1][34578]\\d{9}$";
    private EditText phoneEdit;
    private EditText verifyEdit;
    private TextView verifyButton;
    /**
     * Read once in loadData and not refreshed afterwards. It is null when the helper returns no
     * location, and then login sends no coordinates.
     */
    private Location location;
    /**
     * Kept so onDestroy can cancel a running countdown. Each time getVerify passes validation it
     * replaces this with a new timer.
     */
    private CountDownButtonTimer timer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_login;
    }

    @Override
    public void initViews() {
        titleView.setText("手机登录");

        phoneEdit = findViewById(R.id.edit_phone);
        verifyEdit = findViewById(R.id.edit_verify);
        verifyButton = findViewById(R.id.get_verify);
    }

    @Override
    public void loadData() {
        location = LocationHelper.getInstance(this).getLocation();
    }

    /**
     * Checks the phone first and then the code, stopping at the first failure with a toast. Only
     * after both pass does it show the dialog and send the request. The View argument is not used.
     */
    public void login(View view) {
        String phone = phoneEdit.getText().toString().trim();
        String verify = verifyEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "手机号不能为空");
            return;
        } else if (!phone.matches(phonePattern)) {
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(verify)) {
            ToastUtils.showToast(this, "请输入验证码");
            return;
        }

        LoadingDialog.create(this, "登录中...");
        LoadingDialog.show();
        RequestBuilder builder = RequestBuilder.create(getBaseContext());
        builder.put("time", System.currentTimeMillis());
        builder.put("mobile", phone);
        builder.put("authcode", verify);
        // Coordinates are left out of the body entirely, rather than sent as zeros, when no
        // location was obtained.
        if (location != null) {
            builder.put("lat", location.getLatitude());
            builder.put("lng", location.getLongitude());
        }
        RequestBody body = builder.build();
        RetrofitClient.getInstance(getBaseContext()).create(ApiService.class)
                .login(body)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {
                        Flag flag = response.body();
                        // Dismissed before the null check so the dialog closes even when the body
                        // is null. In that case nothing else is shown to the user.
                        LoadingDialog.dismiss();
                        if (flag == null) {
                            return;
                        }
                        if (flag.success) {
                            // Any WXLoginActivity tracked by ActivityStack is closed before the
                            // token and uid are saved and this screen finishes.
                            ActivityStack.getInstance().finishActivity(WXLoginActivity.class);
                            PreferenceUtils.putString(getBaseContext(), AppConfig.tokenKey, flag.token);
                            PreferenceUtils.putInt(getBaseContext(), AppConfig.uidKey, flag.uid);
                            finish();
                        } else {
                            // When success is false, the server's own message is shown unchanged.
                            ToastUtils.showToast(getBaseContext(), flag.message);
                        }
                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {
                        LoadingDialog.dismiss();
                        ToastUtils.showToast(getBaseContext(), "网络异常");
                    }
                });
    }

    /**
     * The countdown starts before the request is sent, so the button stays disabled for the full
     * 60 seconds even when the request fails or returns success=false.
     */
    public void getVerify(View view) {
        String phone = phoneEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "手机号不能为空");
            return;
        } else if (!phone.matches(phonePattern)) {
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }

        // Runs for 60 * 1000 ms in total, with a tick every 1000 ms.
        timer = new CountDownButtonTimer(60 * 1000, 1000);
        timer.start();

        RequestBody body = RequestBuilder.create(getBaseContext())
                .put("time", System.currentTimeMillis())
                .put("mobile", phone).build();
        RetrofitClient.getInstance(getBaseContext()).create(ApiService.class)
                .getVerify(body)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {
                        Flag flag = response.body();
                        if (flag == null) {
                            return;
                        }
                        if (flag.success) {
                            ToastUtils.showToast(getBaseContext(), "验证码已发送，注意查收");
                        } else {
                            ToastUtils.showToast(getBaseContext(), flag.message);
                        }
                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {
                        ToastUtils.showToast(getBaseContext(), "网络异常");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish callbacks, which would otherwise keep
        // updating verifyButton after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    // Disables the verify button and shows the remaining seconds until it can be used again
    class CountDownButtonTimer extends CountDownTimer {

        public CountDownButtonTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The button is locked from the moment the timer is constructed, before start is
            // called.
            verifyButton.setClickable(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 59400 ms remaining shows "59s重新获取".
            verifyButton.setText(millisUntilFinished / 1000 + "s重新获取");
        }

        @Override
        public void onFinish() {
            verifyButton.setText("重新获取");
            // Makes the button clickable again so getVerify can be triggered once more.
            verifyButton.setClickable(true);
        }
    }
}
