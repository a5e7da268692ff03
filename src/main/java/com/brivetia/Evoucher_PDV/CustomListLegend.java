/*
 * Adapts a list of items into chart legend rows, each showing the item's text and a checkbox
 * coloured from a cycling colour array. The checkbox state is read from and written to the static
 * array RapportDesVentes.LineDisplayedList, indexed by row position, so the chart screen and this
 * legend share one record of which lines are shown. For a "pie" chart the box is disabled and
 * given a fixed drawable, so it acts only as a colour swatch.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brivetia.Utilitaire;

import java.util.List;

import lecho.lib.hellocharts.util.ChartUtils;

public class CustomListLegend extends BaseAdapter {
    Context context;
    Utilitaire util = new Utilitaire();
    List rowItems;
    int[] colorArray;
    String typeChart;

    public CustomListLegend(Context context, List items, int[] colorArray, String typeChart) {
        this.context = context;
        this.rowItems = items;
        this.colorArray = colorArray;
        this.typeChart = typeChart;
    }

    /**
     * Takes a ChartUtils colour value, not a row position, and maps the five known ones to
     * platform colours; any other value falls back to black.
     */
    public int getColor(int index){
        if (index == ChartUtils.COLOR_RED)
            return Color.RED;
        else if (index == ChartUtils.COLOR_VIOLET)
            return Color.rgb(102,15,130);
        else if (index == ChartUtils.COLOR_BLUE)
            return Color.BLUE;
        else if (index== ChartUtils.COLOR_GREEN)
            return Color.GREEN;
        else if (index == ChartUtils.COLOR_ORANGE)
            return Color.rgb(255,102,0);
        else
            return Color.BLACK;
    }
    /*private view holder class*/
    private class ViewHolder {

        TextView productName;
        CheckBox chk;
        /**
         * Refreshed on every bind, because the listeners are attached once at inflation and must
         * act on whichever row the recycled view now shows.
         */
        int position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_list_legend, null);
            holder = new ViewHolder();
            holder.productName = (TextView) convertView.findViewById(R.id.productName);
            holder.chk = (CheckBox) convertView.findViewById(R.id.chk);
            final ViewHolder holder1 = holder;
            holder.productName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inverts the shared array entry rather than the box, so the array stays the
                    // record of truth.
                    holder1.chk.setChecked(!RapportDesVentes.LineDisplayedList[holder1.position]);
                    RapportDesVentes.LineDisplayedList[holder1.position] = holder1.chk.isChecked();
                }
            });

            // Set before the change listener exists, since holder.position is still 0 here and a
            // listener would write this value into entry 0.
            holder.chk.setChecked(RapportDesVentes.LineDisplayedList[position]);
            holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    RapportDesVentes.LineDisplayedList[holder1.position] = holder1.chk.isChecked();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Must precede the setChecked below, which can fire the change listener that writes at
        // holder.position.
        holder.position = position;
        holder.chk.setChecked(RapportDesVentes.LineDisplayedList[position]);
        // Assign the proper value to text view
        holder.productName.setText(rowItems.get(position).toString());
        if(typeChart.equals("pie")){
            holder.chk.setEnabled(false);
            holder.chk.setButtonDrawable(R.drawable.t);
        }else{
            holder.chk.setEnabled(true);
        }
        // Modulo cycles colours when rows outnumber them: with 5 colours, row 6 uses
        // colorArray[1]. LineDisplayedList must hold at least getCount() entries, or the lookups
        // above throw.
        holder.chk.setBackgroundColor(getColor(colorArray[position%colorArray.length]));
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
        // indexOf returns the first equal element, so duplicate items share the earliest one's id.
        return rowItems.indexOf(getItem(i));
    }
}
