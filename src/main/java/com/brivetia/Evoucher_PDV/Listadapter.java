/*
 * Single-choice list of produit offers with a radio button per row. The choice lives in
 * selectedPosition, selectedProdId and selectedProdName, which the hosting activity reads when the
 * user confirms. Tapping either the radio or the row updates all three and calls
 * notifyDataSetChanged, so every visible row rebinds and only the selected one stays checked.
 */
package com.brivetia.Evoucher_PDV;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.model.produit;

import java.util.ArrayList;

public class Listadapter extends BaseAdapter
{
    ArrayList<produit> packageList;
    Activity context;
    /**
     * Defaults to 0, so the first row shows as checked before any tap; OperatorOfferActivity seeds
     * the id and name to match.
     */
    int selectedPosition;
    String selectedProdId;
    String selectedProdName;
    boolean[] itemChecked;

    public Listadapter(Activity context, ArrayList<produit> packageList)
    {
        super();
        this.context = context;
        this.packageList = packageList;
        itemChecked = new boolean[packageList.size()];
    }

    private class ViewHolder
    {
        ListView lv;
        TextView productName;
        TextView productId;
        RadioButton ck1;
    }

    @Override
    public int getCount()
    {
        return packageList.size();
    }
    @Override
    public Object getItem(int position)
    {
        return packageList.get(position);
    }
    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        LayoutInflater inflater = context.getLayoutInflater();
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.costum_list_offers, parent, false);

            holder = new ViewHolder();
            holder.productName = (TextView) convertView.findViewById(R.id.tv);
            holder.productId = (TextView) convertView.findViewById(R.id.idProd);
            holder.ck1 = (RadioButton ) convertView.findViewById(R.id.checkBox1);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.productId.setText(String.valueOf(packageList.get(position).getID_PRODUIT()));

        // Drops the first three underscore-separated parts and joins the rest with no separator,
        // so "A_B_C_Sim_100" shows as "Sim100"; a name with three or fewer parts shows as empty.
        String[] pna = packageList.get(position).getNAME_PRODUIT().split("_");
        String pn = "";
        for (int i=3;i<pna.length; i++){
            pn += pna[i];
        }
        holder.productName.setText(pn);
        // Runs on every bind, so a recycled radio never carries a stale check from another row.
        holder.ck1.setChecked(position == selectedPosition);
        holder.ck1.setTag(position);

        final ViewHolder holder1 = holder;

        holder.ck1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is captured at bind time, so after recycling the listener refers to
                // the row currently shown.
                selectedPosition = position;
                selectedProdId = String.valueOf(packageList.get(position).getID_PRODUIT());
                selectedProdName = packageList.get(position).getNAME_PRODUIT();
                holder1.ck1.setChecked(position == selectedPosition);
                holder1.ck1.setTag(position);
                // The radios sit in separate rows and do not clear each other, so rebinding every
                // visible row is what unchecks the previous choice.
                notifyDataSetChanged();
            }
        });
        // Makes the whole row a tap target with the same effect as tapping the radio.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectedPosition = position;
                selectedProdId = String.valueOf(packageList.get(position).getID_PRODUIT());
                selectedProdName = packageList.get(position).getNAME_PRODUIT();
                holder1.ck1.setChecked(position == selectedPosition);
                holder1.ck1.setTag(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
