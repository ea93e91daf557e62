/*
 * Lists area names for a picker and colours one chosen row red and every other row black. The
 * selection lives only in selectedPosition and changes only through setSelectedPosition, which
 * redraws the whole list.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.Area;

import java.util.List;

/**
 * @description: 地区Adapter
 *
 */
public class AreaAdapter extends BaseAdapter {
    private final Context context;

    private List<Area.AreaBean> areas;
    /**
     * -1 matches no row, so no area is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    /**
     * The raw List is kept by reference, not copied. Its elements must be Area.AreaBean, or
     * getView fails with a ClassCastException when it reads them.
     */
    public AreaAdapter(Context context, List areas) {
        this.areas = areas;
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is inflated and tagged only for a new row; recycled rows reuse the holder
        // stored in the tag. The colour is always reset, so a recycled row never keeps an old
        // highlight.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.area_list_item, parent, false);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Area.AreaBean area = areas.get(position);
        holder.nameView.setText(area.getName());
        if (selectedPosition == position) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_red));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_black));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
    }
}
