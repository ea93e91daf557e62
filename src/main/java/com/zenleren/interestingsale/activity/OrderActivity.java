/*
 * Shows the user's orders as five swipeable tabs: all, awaiting payment, awaiting shipment,
 * awaiting receipt and awaiting review. Each page is an OrderFragment that the pager adapter
 * creates with the status code getStatusByTab gives for its position. The tab strip is tied to the
 * pager, so its titles come from tabTitles. The starting page is read from the "position" intent
 * extra and defaults to 0.
 */
package com.zenleren.interestingsale.activity;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.fragment.OrderFragment;

public class OrderActivity extends BaseFragmentActivity {

    /**
     * The order of titles must match the position-to-status mapping in getStatusByTab, and their
     * count sets the number of pages.
     */
    private String[] tabTitles = new String[]{"全部", "待付款", "待发货", "待收货", "待评价"};
    private ViewPager viewPager;
    private XTabLayout tabLayout;
    private int initialPosition; //打开时定位的位置

    @Override
    public int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    public void initViews() {

        titleView.setText("我的订单");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // setElevation exists only from API 21 on, hence the version check.
            toolbar.setElevation(1.6F);
        }
        //设置初始位置
        initialPosition = getIntent().getIntExtra("position", 0);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        initViewPager();
    }

    @Override
    public void loadData() {
    }

    /**
     *  初始化
     */
    private void initViewPager() {

        OrderPagerAdapter adapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Runs after the adapter and tabs are wired, so the tab indicator follows the page.
        // ViewPager clamps a position outside 0–4 to the nearest valid page.
        viewPager.setCurrentItem(initialPosition);
    }

    //-1 全部 10 待付款 20 待发货 30 待收货 40 待评价
    private int getStatusByTab(int position) {

        // The default -1 ("all") also covers any position above 4. For example, position 2 returns
        // 20 (awaiting shipment).
        int status = -1;
        switch (position) {
            case 0:
                status = -1;
                break;
            case 1:
                status = 10;
                break;
            case 2:
                status = 20;
                break;
            case 3:
                status = 30;
                break;
            case 4:
                status = 40;
                break;
        }
        return status;
    }

    //viewPager
    class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * FragmentPagerAdapter calls this only for a page that has no fragment yet; pages already
         * created are reused from the FragmentManager.
         */
        @Override
        public Fragment getItem(int position) {
            return OrderFragment.newInstance(getStatusByTab(position));
        }
    }
}
