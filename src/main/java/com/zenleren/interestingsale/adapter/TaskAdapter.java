/*
 * Lists tasks with a title, a description line showing the reward count, and a right-hand button
 * labelled from task.btn. Only that button, not the whole row, reports the task to the
 * TaskClickListener.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.TaskBean;
import com.zenleren.interestingsale.view.SparseViewHolder;

/**
 * @description: 任务Adapter
 *
 */
public class TaskAdapter extends BaseRecyclerAdapter<TaskBean> {

    private TaskClickListener listener;

    public TaskAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.task_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        final TaskBean task = items.get(position);

        TextView titleTextView = holder.getView(R.id.tv_title);
        TextView jifenTextView = holder.getView(R.id.tv_jifen);
        TextView rightTextView = holder.getView(R.id.tv_right);

        titleTextView.setText(task.title);
        rightTextView.setText(task.btn);
        // The span runs from the end of desc to just before the final 次. For desc 签到 and count 5,
        // the text 签到+5次 colours indices 2 to 3, which is "+5", in opaque red. desc must be
        // non-null, since its length is read.
        SpannableString string = new SpannableString(task.desc + "+" + task.count + "次");
        string.setSpan(new ForegroundColorSpan(0xFFEE272B), task.desc.length(), string.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        jifenTextView.setText(string);

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, button taps are ignored.
                if (listener != null) {
                    listener.onTaskClick(task);
                }
            }
        });
    }

    public void setListener(TaskClickListener listener) {
        this.listener = listener;
    }

    public interface TaskClickListener {
        void onTaskClick(TaskBean task);
    }
}
