/*
 * Shows the user's coupons in three swipeable tabs: unused, used and expired. A
 * FragmentPagerAdapter builds one CouponListFragment per tab, passing the tab position. The tab
 * strip takes its labels from the adapter's getPageTitle. loadData does nothing here.
 */
package com.zenleren.interestingsale.activity;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.fragment.CouponListFragment;

/**
 * 描述 ：优惠券
 */
public class CouponActivity extends BaseFragmentActivity{

    private ViewPager viewPager;
    private XTabLayout tabLayout;

    /**
     * Array order sets the tab count and the position each fragment receives: 0 unused, 1 used, 2
     * expired.
     */
    private String[] tabTitles = {"未使用","已使用","已过期"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    public void initViews() {
        titleView.setText("我的优惠券");
        // setElevation exists from API 21; dropping the shadow joins the toolbar visually to the
        // tab strip below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0f);
        }
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        initViewPager();
    }

    @Override
    public void loadData() {

    }

    private void initViewPager() {
        CouponPagerAdapter pagerAdapter = new CouponPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Runs after setAdapter so the tab layout can read the adapter's count and titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Inner so it can read tabTitles from the activity.
     */
    class CouponPagerAdapter extends FragmentPagerAdapter{

        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position exists in the
            // manager yet.
            return CouponListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
