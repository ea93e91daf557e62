/*
 * Shows the user's current win count, a server-loaded list of tasks that earn more, a banner ad
 * and a rewarded video. loadData starts the win count, the task list and the rewarded video in
 * parallel. When the video is ready, a watch-video task (type 8) is inserted as the second row; if
 * the list has not arrived yet, videoTaskPending makes loadCountList insert it afterwards. Tapping
 * a task dispatches on its type to sign-in, another screen, a mini-program share or the video. A
 * rewarded video reports its amount to the server, and both ads follow the activity's resume,
 * pause and destroy.
 */
package com.zenleren.interestingsale.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.TaskAdapter;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.WxShareHelper;
import com.zenleren.interestingsale.entity.CountList;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.entity.TaskBean;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WinCountActivity extends BaseActivity implements RewardedVideoAdListener, TaskAdapter.TaskClickListener {

    private RecyclerView recyclerView;
    private TextView countText;
    private TaskAdapter taskAdapter;
    private AdView adView;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * True when the video loaded while the task list was still empty, so the watch-video row could
     * not be placed yet; only insertTask sets it.
     */
    private boolean videoTaskPending;

    @Override
    public int getLayoutId() {
        return R.layout.activity_win_count;
    }

    @Override
    public void initViews() {
        // Mobile Ads is initialized before the banner and the rewarded instance below are used.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        titleView.setText("赢次数");
        recyclerView = findViewById(R.id.recyclerView);
        countText = findViewById(R.id.tv_count);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);

        adView = findViewById(R.id.adView);
        // The banner starts loading as soon as the views are set up.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The listener is set here, before loadData calls loadRewardedVideoAd(), so
        // onRewardedVideoAdLoaded cannot fire without it.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    // 加载激励视频广告
    private void loadRewardedVideoAd() {
        // Results arrive in the listener methods below. A successful load calls
        // onRewardedVideoAdLoaded, which adds the watch-video task.
        rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
    }

    // 任务列表中新增一个观看视频的任务
    public void insertTask(int position) {
        TaskBean taskBean = new TaskBean();
        taskBean.btn = "去观看";
        taskBean.count = 10;
        taskBean.type = 8;
        taskBean.title = "观看视频";
        taskBean.desc = "最高获得";
        List<TaskBean> list = taskAdapter.getItems();
        // While the list is empty the task waits for loadCountList to fill it. Otherwise position
        // must be at most the list size, or add throws IndexOutOfBoundsException.
        if (list.size() > 0) {
            list.add(position, taskBean);
        }
        // After a successful add the list is non-empty, so this clears the flag; with an empty
        // list it sets it.
        videoTaskPending = list.isEmpty();
        taskAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        // The adapter must exist before the requests start, since loadCountList and insertTask
        // both use it.
        taskAdapter = new TaskAdapter(this);
        taskAdapter.setListener(this);
        recyclerView.setAdapter(taskAdapter);
        loadWinCount();
        loadCountList();
        loadRewardedVideoAd();
    }

    // 获取任务列表
    private void loadCountList() {
        RequestBody requestBody = RequestBuilder.create(this)
                .build();
        RetrofitClient.getInstance(this).create(ApiService.class)
                .getGameNumRule(requestBody)
                .enqueue(new Callback<CountList>() {
                    @Override
                    public void onResponse(Call<CountList> call, Response<CountList> response) {
                        CountList countList = response.body();
                        if (countList != null && countList.success) {
                            List<TaskBean> list = countList.data;
                            if (list != null && list.size() > 0) {
                                taskAdapter.addAll(list);
                                // Covers the case where the video loaded first: the list is now
                                // non-empty, so insertTask(1) places the task and clears the flag.
                                if (videoTaskPending) {
                                    insertTask(1);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CountList> call, Throwable t) {

                    }
                });
    }

    // 获取当前赢次数
    private void loadWinCount() {
        RequestBody requestBody = RequestBuilder.create(this)
                .build();
        RetrofitClient.getInstance(this).create(ApiService.class)
                .getGameNumTotal(requestBody)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {
                        Flag flag = response.body();
                        if (flag != null && flag.success) {
                            // Joining with an empty string makes text, so a numeric value is shown
                            // as text and not taken as a string resource id.
                            countText.setText("" + flag.data);
                        }
                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {

                    }
                });
    }

    // 查看赢次数明细
    public void goCountRecord(View view) {
        Intent intent = new Intent(this, CountRecordActivity.class);
        startActivity(intent);
    }

    @Override
    public void onTaskClick(TaskBean taskItem) {
        // Types 0 to 8 each map to one action below; any other type does nothing.
        int type = taskItem.type;
        if (type == 0) { // 签到
            signIn();
        } else if (type == 1) { // 关注公众号
            Intent intent = new Intent(getBaseContext(), ActiveActivity.class);
            // The task's image field is passed on as the url extra.
            intent.putExtra("url", taskItem.image);
            intent.putExtra("title", "关注公众号");
            startActivity(intent);
        } else if (type == 2) { // 回到首页
            // Posts the "goHome" string on the default EventBus, then closes this screen.
            EventBus.getDefault().post("goHome");
            finish();
        } else if (type == 3 || type == 4) { // 分享小程序
            String desc;
            if (type == 3) {
                desc = "全场都能免费拿，快来挑战吧！";
            } else {
                desc = "邀请你免费拿全场！";
            }
            // Both share types open the same mini-program page with no thumbnail; only the text
            // differs.
            WxShareHelper.getInstance(this).shareMiniProgram("pages/index/index", desc, null);
        } else if (type == 5) {
            Intent intent = new Intent(getBaseContext(), RewardActivity.class);
            startActivity(intent);
        } else if (type == 6) {
            Intent intent = new Intent(getBaseContext(), OrderActivity.class);
            // Opens the order screen with a position extra of 4.
            intent.putExtra("position", 4);
            startActivity(intent);
        } else if (type == 7) { // 输入邀请码
            Intent intent = new Intent(getBaseContext(), InviteCodeActivity.class);
            startActivity(intent);
        } else if(type == 8) { // 观看视频
            // If the video has not loaded, the tap does nothing.
            if(rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
            }
        }
    }

    // 上报看完广告可以获得的次数
    private void reportVideoAd(int count) {
        // Sends the reward amount. The reply is ignored, and the count shown on screen is not
        // refreshed here.
        RequestBody requestBody = RequestBuilder.create(this)
                .put("count", count)
                .build();
        RetrofitClient.getInstance(this).create(ApiService.class)
                .advVideo(requestBody)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {

                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {

                    }
                });
    }

    // 用户签到
    private void signIn() {
        RequestBody requestBody = RequestBuilder.create(getBaseContext())
                .build();
        RetrofitClient.getInstance(getBaseContext()).create(ApiService.class)
                .signIn(requestBody)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {
                        Flag flag = response.body();
                        // A null body shows no dialog. A failed sign-in shows the server's
                        // message, and a successful one shows the number of extra plays from data.
                        if (flag != null) {
                            String message;
                            if (flag.success) {
                                message = "签到成功，+" + flag.data + "次游戏机会";
                                showDialog(message);
                            } else {
                                message = flag.message;
                                showDialog(message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {
                        showDialog("网络异常");
                    }
                });
    }

    private void showDialog(String msg) {
        // Not cancelable, so only the positive button closes it; that button has no listener and
        // just dismisses.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", null).create();
        // show() must come before findViewById and getButton, because the dialog's views exist
        // only after it is shown.
        alertDialog.show();
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setTextSize(17);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#EE272B"));
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.e("AdMob","onRewardedVideoAdLoaded");
        // Adds the watch-video row as the second task, or marks it pending if the list is still
        // empty.
        insertTask(1);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.e("AdMob","onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.e("AdMob","onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.e("AdMob","onRewardedVideoAdClosed");
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // The amount comes from the ad's reward item; this is the only place a reward is reported.
        reportVideoAd(reward.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.e("AdMob","onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e("AdMob","onRewardedVideoAdFailedToLoad err_code = " + errorCode);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.e("AdMob","onRewardedVideoCompleted");
    }

    @Override
    public void onResume() {
        // The ads are resumed before super.onResume, and are paused and destroyed before the
        // matching super calls.
        adView.resume();
        rewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        adView.pause();
        rewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        rewardedVideoAd.destroy(this);
        super.onDestroy();
    }
}
