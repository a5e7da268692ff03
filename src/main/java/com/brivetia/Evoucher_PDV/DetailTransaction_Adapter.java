/*
 * Shows transaction history rows, each an ArrayList read by position: 0 is the transaction amount,
 * 1 the date, 2 the type, 3 the new balance and 4 the TPE id. Both amounts pass through
 * Utilitaire's thousands grouping and get a " DA" suffix.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.model.produit;
import com.brivetia.Utilitaire;

import java.util.ArrayList;
import java.util.List;

public class DetailTransaction_Adapter extends BaseAdapter {

    Utilitaire util = new Utilitaire();
    Context context;
    /**
     * Each inner list must have at least five elements in that order; a shorter row throws
     * IndexOutOfBoundsException when bound, and a null element throws on toString.
     */
    List<ArrayList> rowItems;
    List<produit> prod_list;

    public DetailTransaction_Adapter(Context context, List<ArrayList> items) {
        this.context = context;
        this.rowItems = items;
    }

    /*private view holder class*/
    private class ViewHolder {
        
        TextView typeTransaction;
        TextView montant;
        TextView montantTrasaction;
        TextView date;
        TextView id_tpe;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_transaction, null);
            holder = new ViewHolder();

            holder.montant = (TextView) convertView.findViewById(R.id.montant);
            holder.montantTrasaction = (TextView) convertView.findViewById(R.id.montantDeTransaction);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.typeTransaction = (TextView) convertView.findViewById(R.id.typeTransaction);
            holder.id_tpe = (TextView) convertView.findViewById(R.id.id_tpe);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Values are turned into text with toString, so a row may hold numbers or strings alike.
        holder.montantTrasaction.setText(util.separationParMilliers(rowItems.get(position).get(0).toString()) + " DA");
        holder.date.setText(rowItems.get(position).get(1).toString());
        holder.typeTransaction.setText(rowItems.get(position).get(2).toString());
            holder.montant.setText("Nouveau solde: " + util.separationParMilliers(rowItems.get(position).get(3).toString()) +
                    " DA");
        holder.id_tpe.setText("ID du TPE : " + rowItems.get(position).get(4).toString());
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
        // indexOf returns the first equal list, so two rows with equal contents get the same id.
        return rowItems.indexOf(getItem(i));
    }
}
