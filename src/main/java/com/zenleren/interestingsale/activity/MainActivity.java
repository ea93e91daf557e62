/*
 * Hosts the four main tabs (home, follow, cart, mine) in one container and switches between them
 * with hide/show instead of replacing fragments, so each tab keeps its instance. The RadioGroup
 * drives onCheckedChanged, which maps the checked id to an index from 0 to 3 and calls switchTab.
 * switchTab creates that tab's fragment on first use, hides the others and commits.
 * onAttachFragment picks up fragments the FragmentManager restores after recreation, so they are
 * reused rather than added again. A "goHome" string posted on EventBus selects the home tab, and
 * Back must be pressed twice within two seconds to exit.
 */
package com.zenleren.interestingsale.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.fragment.CartFragment;
import com.zenleren.interestingsale.fragment.FollowFragment;
import com.zenleren.interestingsale.fragment.HomeFragment;
import com.zenleren.interestingsale.fragment.MineFragment;
import com.zenleren.interestingsale.util.AnalyticsUtils;
import com.zenleren.interestingsale.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    /**
     * Cached tab fragments. Each stays null until its tab is first shown or the FragmentManager
     * re-attaches it; hideAllFragments skips null ones.
     */
    private Fragment homeFragment, followFragment, shopCartFragment, mineFragment;
    /**
     * Selected tab index: 0 home, 1 follow, 2 cart, 3 mine. It defaults to 0, so the first
     * switchTab call from initView shows home.
     */
    private int currentTab;
    /**
     * Starts at -1, which matches no tab index, so the first switchTab call always runs.
     */
    private int lastTab = -1; //同一item 不进行重复操作
    private FragmentManager fragmentManager;
    //防误触
    private boolean exitPending = false;
    /**
     * Clears the exit flag when the delayed message 100 from onBackPressed arrives, which closes
     * the two-second window for the second press.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    exitPending = false;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        initView();
        registerEventBus();
    }

    private void registerEventBus(){
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Receives String events on the main thread. Priority 100 delivers them here before
     * lower-priority String subscribers. Only the exact string "goHome" acts, and checking the
     * radio button fires onCheckedChanged, which performs the switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onDataSynEvent(String action){
        if(!TextUtils.isEmpty(action) && TextUtils.equals(action, "goHome")){
            radioGroup.check(R.id.tab_home);
        }
    }

    private void initView() {
        radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        // currentTab is still 0 here, so home is shown without any radio check event.
        switchTab();
    }

    /**
     * Called for each fragment the FragmentManager attaches, including ones restored after the
     * activity is recreated. Storing them in the empty fields stops switchTab from adding a second
     * copy of a tab. Fields that are already set are left unchanged.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {

        if(homeFragment == null && fragment instanceof HomeFragment){

            homeFragment = fragment;
        }

        if(followFragment == null && fragment instanceof FollowFragment){

            followFragment = fragment;
        }

        if(shopCartFragment == null && fragment instanceof CartFragment){

            shopCartFragment = fragment;
        }

        if(mineFragment == null && fragment instanceof MineFragment){

            mineFragment = fragment;
        }
    }

    @Override
    public void onBackPressed() {

        // The first press arms the flag and schedules its reset in 2000 ms. A second press before
        // then finishes the activity and ends the process.
        if (!exitPending) {
            exitPending = true;
            ToastUtils.showToast(getBaseContext(), "再按一次退出程序");
            //两秒钟之后
            handler.sendEmptyMessageDelayed(100, 2000);
        } else {

            finish();
            System.exit(0);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Ids not listed here leave the current tab unchanged.
        switch (checkedId) {
            case R.id.tab_follow:
                currentTab = 1;
                switchTab();
                break;
            case R.id.tab_home:
                currentTab = 0;
                switchTab();
                break;
            case R.id.tab_mine:
                currentTab = 3;
                switchTab();
                break;
            case R.id.tab_shopcar:
                currentTab = 2;
                switchTab();
                break;
        }
    }

    private void switchTab() {

        // Re-selecting the shown tab does nothing. lastTab is updated before the transaction, so a
        // repeated call is skipped.
        if (currentTab == lastTab) return;
        lastTab = currentTab;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every existing fragment is hidden first, so only the chosen one is visible after commit.
        hideAllFragments(transaction);

        if (currentTab == 0) {
            // Created and added only on the first visit; later visits show the same instance.
            if (homeFragment == null) {
                homeFragment = HomeFragment.newInstance();
                transaction.add(R.id.fragment_content, homeFragment);
            }
            transaction.show(homeFragment);
        } else if (currentTab == 1) {

            if (followFragment == null) {
                followFragment = FollowFragment.newInstance();
                transaction.add(R.id.fragment_content, followFragment);
            }
            transaction.show(followFragment);
        } else if (currentTab == 2) {

            if (shopCartFragment == null) {
                shopCartFragment = CartFragment.newInstance();
                transaction.add(R.id.fragment_content, shopCartFragment);
            }
            transaction.show(shopCartFragment);
        } else if (currentTab == 3) {

            if (mineFragment == null) {
                mineFragment = MineFragment.newInstance();
                transaction.add(R.id.fragment_content, mineFragment);
            }
            transaction.show(mineFragment);
        }
        // commit() is applied on a later pass of the main thread, not immediately.
        transaction.commit();
    }

    private void hideAllFragments(FragmentTransaction transaction) {

        if (homeFragment != null) transaction.hide(homeFragment);
        if (followFragment != null) transaction.hide(followFragment);
        if (shopCartFragment != null) transaction.hide(shopCartFragment);
        if (mineFragment != null) transaction.hide(mineFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.resumeActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.pauseActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerEventBus in onCreate, so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }
}
