/*
 * Shows a title bar over two tabs, each backed by a RewardFragment whose index matches the tab
 * position. It reuses the order screen's layout and loads nothing itself.
 */
package com.zenleren.interestingsale.activity;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.fragment.RewardFragment;

public class RewardActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private XTabLayout tabLayout;

    private String[] titles = {"未领取", "领取记录"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    public void initViews() {
        titleView.setText("我的奖品");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the toolbar shadow; setElevation only exists from API 21.
            toolbar.setElevation(0);
        }

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        initViewPager();
    }

    @Override
    public void loadData() {

    }

    /**
     * The tabs take their labels from the adapter's page titles, so titles sets both the tab count
     * and the tab text.
     */
    private void initViewPager() {
        RewardFragmentAdapter adapter = new RewardFragmentAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    class RewardFragmentAdapter extends FragmentPagerAdapter {

        public RewardFragmentAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the unclaimed page and position 1 the claim-history page.
            return RewardFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
