/*
 * Shows coupons in a bottom sheet with two swipeable tabs, available and unavailable, each backed
 * by a CouponPage built from the same JSON array. Callers construct it, call build once, then call
 * show; show and dismiss both use the dialog that build creates. A coupon picked on the available
 * page reaches onSelect, which passes the id to the registered listener and closes the sheet.
 */
package com.zenleren.interestingsale.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.androidkun.xtablayout.XTabLayout;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.fragment.CouponPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CouponDialog implements View.OnClickListener, CouponPage.OnCouponSelectListener {
    private final Context context;
    private final Display display;
    private final JSONArray coupons;

    private Dialog dialog;
    /**
     * The pager takes its tab count and titles from this array, so its order has to match the page
     * order set in setupTabs.
     */
    private String[] tabTitles = {"可用优惠券", "不可用优惠券"};
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private OnCouponSelectedListener listener;
    private List<CouponPage> pages;

    public CouponDialog(Context context, JSONArray coupons) {
        this.context = context;

        this.coupons = coupons;

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public CouponDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.coupon_dialog, null);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        view.findViewById(R.id.iv_close).setOnClickListener(this);

        setupTabs();

        view.setMinimumWidth(display.getWidth());
        dialog = new Dialog(context, R.style.action_sheet_dialog);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // The sheet spans the full display width and 80% of its height, anchored at the
        // bottom-left. On a 1080x1920 display that is 1080x1536.
        lp.width = display.getWidth();
        lp.height = (int) (display.getHeight() * 0.8);

        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    private void setupTabs() {
        pages = new ArrayList<>();
        // The first page is built with the value 1 and is the only page given this dialog as its
        // listener. The second page, built with 0, gets no listener, so nothing it does reaches
        // onSelect.
        CouponPage avail = new CouponPage(context, 1, coupons);
        avail.setOnCouponSelectListener(this);
        pages.add(avail);
        pages.add(new CouponPage(context, 0, coupons));

        CouponPagerAdapter adapter = new CouponPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onSelect(int couponId) {
        // Without a listener the selection is dropped and the sheet stays open.
        if (listener != null) {
            listener.onCouponSelected(couponId);
            dismiss();
        }
    }

    public interface OnCouponSelectedListener {
        void onCouponSelected(int couponId);
    }

    public void setOnCouponSelectedListener(OnCouponSelectedListener listener) {
        this.listener = listener;
    }

    public class CouponPagerAdapter extends PagerAdapter {
        private final List<CouponPage> pages;

        public CouponPagerAdapter(List<CouponPage> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // Reports the page count from the title array, not from the page list, so both must
            // hold the same number of entries.
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page's prebuilt root view is itself the page object, which is why
            // isViewFromObject compares by identity. Android requires that a view has no parent
            // when it is added here.
            View view = pages.get(position).rootView;
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
