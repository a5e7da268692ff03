/*
 * Shows a list of strings as menu options, one text field per row. Recycled rows keep their
 * looked-up TextView in a ViewHolder tag, so findViewById runs only when a row is first inflated.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> p;

    public MenuAdapter(Context context, ArrayList<String> p) {
        this.context = context;
        this.p = p;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView txtTitle;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.menu_adapter, null);
            holder = new ViewHolder();

            holder.txtTitle = (TextView) convertView
                    .findViewById(R.id.optionMenu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtTitle.setText(p.get(position).toString());

        return convertView;
    }

    @Override
    public int getCount() {
        return p.size();
    }

    @Override
    public Object getItem(int i) {
        return p.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf returns the first match, so two equal titles both get the first one's index as
        // their id.
        return p.indexOf(getItem(i));
    }
}
