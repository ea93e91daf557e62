/*
 * Hosts three pages in a ViewPager linked to an XTabLayout, with tab titles taken from titles.
 * Positions 0, 1 and 2 build MyFollowFragment, AwardDynamicFragment and MessageFragment. All setup
 * happens in initView, and the pager opens on the middle tab.
 */
package com.zenleren.interestingsale.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.zenleren.interestingsale.R;

public class FollowFragment extends BaseFragment {

    private XTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * The order must match the positions in getItem, and its length sets the page count.
     */
    private String[] titles = {"我的关注", "获奖动态", "官方消息"};

    public static FollowFragment newInstance() {
        return new FollowFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_follow;
    }

    @Override
    public void initView(View view) {
        TextView title = view.findViewById(R.id.tv_title);
        title.setText("关注");

        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        setupTabs();
    }

    @Override
    public void initData() {

    }

    private void setupTabs() {
        // The child fragment manager is used because the pages are nested inside this fragment.
        FollowPagerAdapter adapter = new FollowPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Index 1 opens the second tab, the award list.
        viewPager.setCurrentItem(1);
    }

    class FollowPagerAdapter extends FragmentPagerAdapter {

        public FollowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Any position other than 0 or 1 falls through to the message page; with three titles
            // that is only position 2.
            if (position == 0) {
                fragment = MyFollowFragment.newInstance("");
            } else if (position == 1) {
                fragment = AwardDynamicFragment.newInstance("");
            } else {
                fragment = MessageFragment.newInstance("");
            }
            return fragment;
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
