/*
 * Shows one countdown block for new arrivals, driven by the DailyNew reply passed to updateData.
 * bindItem turns the reply's update_time minus now into milliseconds. A positive offset starts a
 * CountDownHelper counting down, a negative one starts an ElapsedTimer counting up, and zero
 * starts neither. Timers live on the holder and tick into its hour, minute and second views
 * through CountdownListener, and the holder's tag records which reply they belong to.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.DailyNew;
import com.zenleren.interestingsale.listener.TimeListener;
import com.zenleren.interestingsale.util.CountDownHelper;
import com.zenleren.interestingsale.util.ElapsedTimer;
import com.zenleren.interestingsale.view.SparseViewHolder;

/*
新品上架倒计时
 */
public class NewArrivalAdapter extends BaseVLayoutAdapter<String> {

    /**
     * Latest reply. It stays null until updateData is called, which gives an offset of zero, so no
     * timer starts and the title is left unchanged.
     */
    private DailyNew dailyNew;

    public NewArrivalAdapter(Context context, com.alibaba.android.vlayout.LayoutHelper layoutHelper) {
        super(context, layoutHelper);
    }

    public void updateData(DailyNew data){
        dailyNew=data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A single fixed view type, since the block has only one layout.
        return 10;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.new_arrival_layout;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        TextView title=holder.getView(R.id.title);
        long intervalDuration = 0;
        if(dailyNew!=null){
            // Example: update_time 1000 and now 400 give 600000 ms, a ten-minute countdown.
            // Swapping the two gives -600000, and an elapsed timer started from 600000.
            intervalDuration= (dailyNew.update_time-dailyNew.now)*1000L;
        }
        Log.e("diff",""+intervalDuration);
        // A holder bound to an earlier reply drops that reply's timers, so the new one is timed.
        if (holder.itemView.getTag() != dailyNew) {
            // The comparison is by reference, so any new DailyNew object counts as a new reply,
            // even with equal values.
            holder.itemView.setTag(dailyNew);
            if (holder.countDown != null) {
                holder.countDown.cancel();
                holder.countDown = null;
            }
            if (holder.elapsedTimer != null) {
                holder.elapsedTimer.stop();
                holder.elapsedTimer = null;
            }
        }
        if (intervalDuration>0){
            title.setText("距上新还有");
            // A timer is created only once per reply. Later binds of the same reply keep it.
            if(holder.countDown == null) {
                holder.countDown = new CountDownHelper(intervalDuration);
                holder.countDown.setListener(new CountdownListener(holder));
                holder.countDown.start();
            }
        }else if(intervalDuration<0){
            title.setText("已上新");
            if(holder.elapsedTimer == null) {
                // The elapsed timer is given a positive duration, so the negative offset is
                // negated.
                holder.elapsedTimer = new ElapsedTimer(-intervalDuration);
                holder.elapsedTimer.setListener(new CountdownListener(holder));
                holder.elapsedTimer.start();
            }
        }
    }


    /**
     * Being a static class, it keeps no reference to the adapter, only to the holder. Each tick
     * writes the formatted number into the holder's matching view.
     */
    private static class CountdownListener implements TimeListener {

        private final SparseViewHolder holder;

        public CountdownListener(SparseViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onHourChanged(String numStr) {
            ((TextView) holder.getView(R.id.tv_hour)).setText(numStr);
        }

        @Override
        public void onMinuteChanged(String numStr) {
            ((TextView) holder.getView(R.id.tv_minute)).setText(numStr);
        }

        @Override
        public void onSecondChanged(String numStr) {
            ((TextView) holder.getView(R.id.tv_second)).setText(numStr);
        }


        /**
         * Nothing happens when a timer ends; the views keep their last values.
         */
        @Override
        public void onFinish() {

        }

    }
}
