/*
 * Binds JSON report rows to three text fields: transaction date, an amount and a product label.
 * The amount is read under a key chosen by the caller, grouped into thousands by Utilitaire and
 * wrapped in the given prefix and suffix, so one adapter can show different figures. Rows without
 * a product name fall back to the vendor id.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailRapportVente_Adapter extends BaseAdapter {

    Utilitaire util = new Utilitaire();
    Context context;
    ArrayList<JSONObject> rowItems;
    String prefix;
    String suffix;
    /**
     * Key of the figure shown in the amount column; getString throws JSONException if a row lacks
     * it.
     */
    String JSON_KEY_VALUE;
    JSONArray prod_list;
    private static String JSON_KEY_PRODUCT_ID = "ID_PRODUCT";
    private static String JSON_KEY_PRODUCT_NAME = "PRODUCT_NAME";
    private static String JSON_KEY_CA = "CA_VENTE_SOLDE";
    private static String JSON_KEY_DATE_TRANS = "DATE_TRANS";
    private static String JSON_KEY_QUANTITY = "QUANTITY";
    private static String JSON_KEY_ID_VENDOR = "ID_UNDER_VENDOR_FK";

    public DetailRapportVente_Adapter(Context context, ArrayList<JSONObject> items,String JSON_KEY_VALUE,String prefix,String suffix) {
        this.context = context;
        this.rowItems = items;
        this.JSON_KEY_VALUE = JSON_KEY_VALUE;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /*private view holder class*/
    private class ViewHolder {

        TextView montant;
        TextView date;
        TextView produit;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_rapport_vente, null);
            holder = new ViewHolder();

            holder.montant = (TextView) convertView
                    .findViewById(R.id.montant);
            holder.date = (TextView) convertView
                    .findViewById(R.id.date);
            holder.produit = (TextView) convertView.findViewById(R.id.produit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Blanking the date when it is absent matters because a recycled view would otherwise
            // keep the previous row's date.
            if(rowItems.get(position).has(JSON_KEY_DATE_TRANS)){
                holder.date.setText(rowItems.get(position).getString(JSON_KEY_DATE_TRANS));
            }else{
                holder.date.setText("");
            }
            holder.montant
                    .setText(prefix
                            + util.separationParMilliers(rowItems.get(position).getString(JSON_KEY_VALUE) )+ suffix);
            if(rowItems.get(position).has(JSON_KEY_PRODUCT_NAME)){
                holder.produit
                        .setText(rowItems.get(position).getString(JSON_KEY_PRODUCT_NAME));

            }else{
                // Reached only when PRODUCT_NAME is missing; if the vendor key is missing as well,
                // getString throws and the label keeps its old text.
                holder.produit
                        .setText("ID VENDOR : " + rowItems.get(position).getString(JSON_KEY_ID_VENDOR));
            }
        } catch (JSONException e) {
            // The exception is only printed; fields not yet set keep whatever the recycled view
            // held, and the row is still returned.
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public JSONObject getItem(int i) {
        return rowItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return rowItems.indexOf(getItem(i));
    }
}
