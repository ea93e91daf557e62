/*
 * Builds the SKU picker: one row per property, each row a FlowLayoutView of value chips, with the
 * user's choice for each row kept in selectedValues. Every bind and every chip tap restyles all
 * rows in three passes, in a fixed order. First all chips are reset to disabled grey, then the
 * chips that some SKU still allows, given the other rows' choices, are enabled, and finally the
 * selected chips are painted red. Taps go through ValueClickListener, which updates the selection,
 * reports the whole array to the SelectionListener and reruns the three passes.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.ProductDetail;
import com.zenleren.interestingsale.view.FlowLayoutView;
import com.zenleren.interestingsale.view.SparseViewHolder;

import java.util.List;

public class SpecAdapter extends BaseRecyclerAdapter {

    private android.support.v4.util.SimpleArrayMap<Integer, String> selections; // selected value index per property

    /**
     * Modes for ValueClickListener: tapping an enabled chip selects it, and tapping a selected
     * chip clears it.
     */
    private final int selectMode = 0x100;
    private final int deselectMode = 0x101;

    /**
     * Each row starts as an empty array and is filled when it binds, so the style passes can loop
     * over every row before all rows have been bound.
     */
    private TextView[][] valueViews; // [propertyIndex][valueIndex]
    private String[] selectedValues; // [propertyIndex]

    private final List<ProductDetail.SkuPropertiesBean> skuProperties;
    private final List<ProductDetail.SkuListBean> skuList;


    private SelectionListener listener;

    public SpecAdapter(Context context, List<ProductDetail.SkuPropertiesBean> skuProperties,List<ProductDetail.SkuListBean> skuList) {
        super(context);
        this.skuProperties = skuProperties;
        this.skuList = skuList;
        selections = new android.support.v4.util.SimpleArrayMap<>();
        valueViews = new TextView[skuProperties.size()][0];
        // Every row starts at "", meaning nothing chosen. The passes call equals on these entries,
        // so none may be null.
        selectedValues = new String[skuProperties.size()];
        for (int i = 0; i < skuProperties.size(); i++) {
            selectedValues[i] = "";
        }
    }


    @Override
    public int getLayoutId(int viewType) {
        return R.layout.spect_flow_layout;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        ProductDetail.SkuPropertiesBean skuPropertiesBean=skuProperties.get(position);
        final FlowLayoutView flowLayout=holder.getView(R.id.flowLayout);
        TextView tvTitle=holder.getView(R.id.title);
        tvTitle.setText(skuPropertiesBean.getProperty());

        List<ProductDetail.SkuPropertiesBean.ValuesBean> ppValues=skuPropertiesBean.getValues();
        TextView tvViews[]=new TextView[ppValues.size()];
        // The row's chips are rebuilt from scratch on each bind. The new views replace the row's
        // entry in valueViews, so chips from an earlier bind of this row are no longer styled.
        flowLayout.removeAllViews();
        for (int j = 0; j < ppValues.size(); j++) {
            ProductDetail.SkuPropertiesBean.ValuesBean valuesBean=ppValues.get(j);
            TextView tvValue = (TextView) inflater.inflate(R.layout.item_flow,flowLayout,false);
            tvValue.setText(valuesBean.getValue());
            tvValue.setTextColor(ContextCompat.getColor(context,R.color.color_touch));
            tvValue.setBackgroundResource(R.drawable.grey_bg_radius_10);
            tvViews[j]= tvValue;
            flowLayout.addView(tvValue);
        }
        valueViews[position] = tvViews;

        // valueViews[propertyIndex][valueIndex] initialized !!!
        /****************************************** INITIAL TEXTVIEW STYLES ******************************************/
        resetValueStyles();

        /****************************************** SET AVAILABLE PROPERTY VALUES STYLES ******************************************/
        enableAvailableValues(); // AVAILABLE && NOT AVAILABLE VALUES SETUP

        /****************************************** SET SELECTED PROPERTY VALUES STYLES ******************************************/
        highlightSelectedValues(); // SELECTED VALUES HIGHLIGHT + MAYBE OVERWRITE 'AVAILABILITY STATUS'
    }

    @Override
    public int getItemCount() {
        return skuProperties.size();
    }

    /**
     * First pass: every chip becomes disabled and grey. Only the later passes turn chips back on.
     */
    private void resetValueStyles(){
        for (int i = 0; i < valueViews.length; i++) {
            for (int j = 0; j < valueViews[i].length; j++) {
                TextView tv = valueViews[i][j];
                tv.setEnabled(false);
                tv.setBackgroundResource(R.drawable.grey_bg_radius_10);
                tv.setTextColor(ContextCompat.getColor(context,R.color.color_touch));
            }
        }
    }

    /**
     * Second pass. For row i, a SKU counts as compatible when it agrees with every other row's
     * non-empty choice; row i's own choice is ignored, so its alternatives stay pickable. Each
     * chip whose text equals a compatible SKU's value for row i is enabled in black with a select
     * listener. Example: with SKUs red-S and blue-M and red chosen, the size row enables only S,
     * while both colours stay enabled because size is unchosen.
     */
    private void enableAvailableValues() {
        for (int i = 0; i < valueViews.length; i++) {
            for (int ii = 0; ii < skuList.size(); ii++) {
                List<ProductDetail.SkuListBean.PropertiesBean> options = skuList.get(ii).getProperties();
                boolean okay = true;
                for(int p=0;p<selectedValues.length;p++){
                    if (i != p && !TextUtils.isEmpty(selectedValues[p])) {
                        // Properties are compared by index, so each SKU must list a value for
                        // every property, in skuProperties order.
                        if (!selectedValues[p].equals(options.get(p).getProperty_value_name())) {
                            okay = false;
                            break;
                        }
                    }
                }
                if (!okay)
                    continue;
                // ENABLE THE AVAILABLE VALUES ONLY && CHANGED TEXTVIEW COLOR TO BLACK
                for (int j = 0; j < valueViews[i].length; j++) {
                    TextView tv = valueViews[i][j];
                    String s = tv.getText().toString();
                    String value=options.get(i).getProperty_value_name();
                    if (value.equals(s)) {
                        tv.setEnabled(true);
                        tv.setBackgroundResource(R.drawable.grey_bg_radius_10);
                        tv.setTextColor(ContextCompat.getColor(context,R.color.color_black));
                        //set event-handler
                        tv.setOnClickListener(new ValueClickListener(selectMode, i, j));
                    }
                }
            }
        }
    }

    /**
     * Matching is by text against the selection of the view's own row.
     */
    private void highlightSelectedValues(){
        // Third pass, run last, so selected chips end up red with a deselect listener, replacing
        // any select listener the second pass set. Only k equal to i can match, so each chip is
        // checked against its own row's choice.
        for (int i = 0; i < valueViews.length; i++) {
            for (int j = 0; j < valueViews[i].length; j++) {
                TextView tv = valueViews[i][j];
                String s = tv.getText().toString();
                for (int k = 0; k < selectedValues.length; k++) {
                    if (k == i && selectedValues[k].equals(s)) {
                        // HIGHLIGHT THE SELECTED VALUES
                        tv.setBackgroundResource(R.drawable.red_bg_radius_10);
                        tv.setTextColor(ContextCompat.getColor(context,R.color.color_white));
                        //set event-handler
                        tv.setOnClickListener(new ValueClickListener(deselectMode, i, j));
                    }
                }
            }
        }
    }

    /**
     * Stores the chip's row and column and looks the view up in valueViews on each tap, so it acts
     * on whichever chip currently fills that slot.
     */
    private class ValueClickListener implements View.OnClickListener{
        private int mode;
        private int row,column;
        public ValueClickListener(int mode,int row,int column){
            this.mode=mode;
            this.row=row;
            this.column=column;
        }
        @Override
        public void onClick(View v) {
            TextView tv = valueViews[row][column];
            String s = tv.getText().toString();
            switch (mode){
                case selectMode:
                    // selectedValues[row] is overwritten, so choosing another chip in a row drops
                    // that row's earlier choice.
                    selections.put(row, "" + column);
                    selectedValues[row] = s;
                    // The listener receives the live array, not a copy, so it also sees later
                    // changes.
                    listener.onSelected(selectedValues);
                    break;
                case deselectMode:
                    selections.put(row, "");
                    // Clears the tapped view's own row.
                    for (int i = 0; i < selectedValues.length; i++) {
                        if (i == row && selectedValues[i].equals(s)) {
                            selectedValues[i] = "";
                            break;
                        }
                    }
                    listener.onDeselected(selectedValues);
                    break;
            }
            // INITIAL TEXTVIEW STYLES
            resetValueStyles();
            // SET AVAILABLE PROPERTY VALUES STYLES
            enableAvailableValues(); // AVAILABLE && NOT AVAILABLE VALUES SETUP
            highlightSelectedValues(); // SELECTED VALUES HIGHLIGHT + MAYBE OVERWRITE 'AVAILABILITY STATUS'
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks get the full per-row selection, with "" in rows where nothing is chosen.
     */
    public interface SelectionListener {
        void onSelected(String[] selectedValues);

        void onDeselected(String[] selectedValues);
    }


}
