/*
 * Sends a typed invite code to the server and shows the outcome in a dialog. doEnsure checks the
 * field, builds a request body with the code under the key "code" and posts it asynchronously. The
 * callback turns the returned Flag into dialog text through showResultDialog, while a network
 * failure only raises a toast.
 */
package com.zenleren.interestingsale.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 输入邀请码 领取游戏机会
 */
public class InviteCodeActivity extends BaseActivity {

    /**
     * Bound in initViews, so doEnsure relies on initViews having run first.
     */
    private EditText etInvite;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_code;
    }

    @Override
    public void initViews() {

        titleView.setText("输入邀请码");
        etInvite = findViewById(R.id.et_invite);
    }

    @Override
    public void loadData() {

    }

    /**
     * Validates and submits the code. An empty field stops here with a toast and sends no request.
     * Whitespace-only input counts as non-empty and is sent as typed.
     */
    public void doEnsure(View view) {

        String invite = etInvite.getText().toString();
        if (TextUtils.isEmpty(invite)) {
            ToastUtils.showToast(this, "请输入邀请码");
            return;
        }

        RequestBody requestBody = RequestBuilder.create(this)
                .put("code", invite)
                .build();
        RetrofitClient.getInstance(this).create(ApiService.class)
                .useInviteCode(requestBody)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {

                        // Retrofit gives a null body for a non-2xx response, and that case
                        // produces no feedback at all.
                        Flag flag = response.body();
                        if (flag != null) {

                            if (flag.success) {

                                // On success, data is shown as the number of chances gained; for
                                // example, data 3 gives "+3次游戏机会".
                                String tip = "+" + flag.data + "次游戏机会";
                                showResultDialog(tip);
                            } else {

                                showResultDialog(flag.message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {
                        ToastUtils.showToast(getBaseContext(), "网络异常");
                    }
                });
    }

    /**
     * Shows a non-cancelable dialog whose single confirm button only closes it. Text sizes and the
     * button colour are set after show(), because the message view and buttons exist only once the
     * dialog has been shown.
     */
    private void showResultDialog(String message) {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .create();
        dialog.show();

        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setTextSize(17);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(17);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#EE272B"));
    }
}
