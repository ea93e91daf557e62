/*
 * Base class for toolbar screens. onCreate registers the activity with ActivityStack, inflates the
 * layout from getLayoutId and sets up the toolbar. It then calls initViews, then loadData.
 * Subclasses rely on this order: titleView is ready in initViews, and views exist by loadData. The
 * toolbar's up arrow finishes the activity through goBack. Analytics tracking starts in onResume
 * and ends in onPause.
 */
package com.zenleren.interestingsale.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.util.ActivityStack;
import com.zenleren.interestingsale.util.AnalyticsUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Both are looked up by fixed ids, so every subclass layout needs R.id.toolbar and
     * R.id.tv_title; a missing toolbar fails at setNavigationIcon.
     */
    public Toolbar toolbar;
    public TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        setContentView(getLayoutId());
        initToolbar();
        initViews();
        loadData();
    }

    private void initToolbar(){
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_title);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back);
        setSupportActionBar(toolbar);
        // Blanks the action bar title so only titleView shows text.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void loadData();

    /**
     * 点击返回
     */
    public void goBack() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
        }
        // Returns true for every item, so all menu selections are consumed here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with endActivityTracking in onPause for each visible period.
        AnalyticsUtils.startActivityTracking(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsUtils.endActivityTracking(this);
    }
}
