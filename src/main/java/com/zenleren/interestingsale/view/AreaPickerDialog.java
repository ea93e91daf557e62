/*
 * Builds in code a dialog holding a title and three stacked lists, one per level, of which
 * showLevel keeps exactly one visible. Each list's click handler knows its level and passes it,
 * with the tapped position, to onAreaClick. For the first two levels onAreaClick calls the
 * listener and moves to the next list; for the last it submits and dismisses. The listener and the
 * adapters belong to the caller, and this class stores no selected positions of its own.
 */
package com.zenleren.interestingsale.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.AreaAdapter;
import com.zenleren.interestingsale.util.DisplayUtil;

/**
 * Bottom sheet picking province, city and district, one list at a time. A row tap reports its
 * position to the listener and moves on to the next list; the caller fills that list
 * asynchronously. After a district it calls onSubmit and closes. Call build before the setters and
 * show.
 */
public class AreaPickerDialog {

    /**
     * The levels double as indexes into listViews and as the order of the steps.
     */
    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_DISTRICT = 2;

    private Context context;
    private Dialog dialog;
    private Display display;
    /**
     * Entries stay null until build runs.
     */
    private ListView[] listViews = new ListView[3];
    private AreaPickerListener listener;

    public AreaPickerDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public AreaPickerDialog build() {
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);

        int padding = DisplayUtil.dpToPx(context, 15);
        TextView titleView = new TextView(context);
        titleView.setText("请选择所在地区");
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        rootView.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout listContainer = new FrameLayout(context);
        for (int i = 0; i < listViews.length; i++) {
            ListView listView = new ListView(context);
            // Copied into a final local so that each anonymous listener keeps its own level, since
            // the loop variable cannot be captured.
            final int level = i;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onAreaClick(level, position);
                }
            });
            listContainer.addView(listView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listViews[i] = listView;
        }
        // A height of 0 with weight 1 gives the lists all the height left under the title.
        rootView.addView(listContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        dialog = new Dialog(context, R.style.action_sheet_dialog);
        dialog.setContentView(rootView);

        Window dialogWindow = dialog.getWindow();
        // Full screen width and 60% of screen height, pinned to the bottom left.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = display.getWidth();
        // For example, a 2000 px tall display gives a 1200 px dialog; the width is the full
        // display width.
        lp.height = (int) (display.getHeight() * 0.6);
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        showLevel(LEVEL_PROVINCE);
        return this;
    }

    public void setAdapters(AreaAdapter provinceAdapter, AreaAdapter cityAdapter, AreaAdapter districtAdapter) {
        listViews[LEVEL_PROVINCE].setAdapter(provinceAdapter);
        listViews[LEVEL_CITY].setAdapter(cityAdapter);
        listViews[LEVEL_DISTRICT].setAdapter(districtAdapter);
    }

    public void setAreaPickerListener(AreaPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Always opens on the province list; the adapters keep the earlier selection highlighted.
     */
    public void show() {
        // build already shows provinces; repeating it here means a dialog closed while on the city
        // or district list reopens at provinces.
        showLevel(LEVEL_PROVINCE);
        dialog.show();
    }

    /**
     * setAreaPickerListener must have been called before the first tap, since the listener is
     * called without a null check.
     */
    private void onAreaClick(int level, int position) {
        if (level == LEVEL_PROVINCE) {
            listener.onProvinceSelected(position);
            showLevel(LEVEL_CITY);
        } else if (level == LEVEL_CITY) {
            listener.onCitySelected(position);
            showLevel(LEVEL_DISTRICT);
        } else {
            // The district position reaches the listener before onSubmit, so onSubmit can rely on
            // all three levels having been reported.
            listener.onDistrictSelected(position);
            listener.onSubmit();
            dialog.dismiss();
        }
    }

    private void showLevel(int level) {
        for (int i = 0; i < listViews.length; i++) {
            listViews[i].setVisibility(i == level ? View.VISIBLE : View.GONE);
        }
        // Scrolls the newly shown list back to its first row, so a city list refilled after a new
        // province starts at the top.
        listViews[level].setSelection(0);
    }

    /**
     * Each position is the tapped row's index in the adapter of that level.
     */
    public interface AreaPickerListener {
        void onProvinceSelected(int position);

        void onCitySelected(int position);

        void onDistrictSelected(int position);

        void onSubmit();
    }
}
