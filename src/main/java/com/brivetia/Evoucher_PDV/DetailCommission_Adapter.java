/*
 * List adapter that renders each commission entry as two lines: the amount with thousands spacing
 * and a DA suffix, and its date below. The rows are raw lists read by index and converted with
 * toString, so any element type that prints correctly will do. Views are reused through a
 * ViewHolder stored in the row's tag.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivetia.Utilitaire;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per commission entry of Commission: [0] the commission, [1] its date.
 */
public class DetailCommission_Adapter extends BaseAdapter {

    Utilitaire util = new Utilitaire();
    Context context;
    /**
     * Each row needs at least two elements; a row with fewer makes getView throw
     * IndexOutOfBoundsException.
     */
    List<ArrayList> rowItems;

    public DetailCommission_Adapter(Context context, List<ArrayList> items) {
        this.context = context;
        this.rowItems = items;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView commission;
        TextView date;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated and its two TextViews are cached once; later recycled rows get
        // them back from the tag without a findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, null);
            holder = new ViewHolder();
            holder.commission = (TextView) convertView.findViewById(android.R.id.text1);
            holder.date = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An amount of "15000" shows as "Commission : 15 000 DA"; a value that is not a number is
        // shown unchanged.
        holder.commission.setText("Commission : " + util.separationParMilliers(rowItems.get(position).get(0).toString()) + " DA");
        holder.date.setText(rowItems.get(position).get(1).toString());
        return convertView;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int i) {
        return rowItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions.
        return i;
    }
}
