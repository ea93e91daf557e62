// Stand-in for StepView (com.github.qing.stepviewlib): a vertical list of steps, each a message and a date, filled by a listener.
package com.github.qing.stepviewlib;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StepView extends RecyclerView {

    public interface BindViewListener {
        void onBindView(int position, TextView itemMsg, TextView itemDate, Object data);
    }

    private List datas = new ArrayList();
    private BindViewListener bindViewListener;
    private final StepAdapter adapter = new StepAdapter();

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    /** The steps are shown in the order given. */
    public void setDatas(List datas) {
        this.datas = datas;
        adapter.notifyDataSetChanged();
    }

    public void setBindViewListener(BindViewListener bindViewListener) {
        this.bindViewListener = bindViewListener;
        adapter.notifyDataSetChanged();
    }

    private static class StepHolder extends ViewHolder {
        final TextView itemMsg;
        final TextView itemDate;

        StepHolder(LinearLayout row, TextView itemMsg, TextView itemDate) {
            super(row);
            this.itemMsg = itemMsg;
            this.itemDate = itemDate;
        }
    }

    private class StepAdapter extends Adapter<StepHolder> {

        @Override
        public StepHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding, padding, 0);
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            TextView itemMsg = new TextView(context);
            TextView itemDate = new TextView(context);
            row.addView(itemMsg);
            row.addView(itemDate);
            return new StepHolder(row, itemMsg, itemDate);
        }

        @Override
        public void onBindViewHolder(StepHolder holder, int position) {
            if (bindViewListener != null) {
                bindViewListener.onBindView(position, holder.itemMsg, holder.itemDate, datas.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
}
