/*
 * Renders preparation-state records as list rows. getView inflates list_row_etat_prepa only when
 * no recycled row is given, and caches its text views in a ViewHolder stored as the view's tag. It
 * then fills the title, merchant and date/status lines from the item at the given position.
 * getCount and getItem read the same list object passed to the constructor.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class etat_preparation_adapter extends BaseAdapter {
 
    Context context;
    List<etat_prepa_item> prod_list;
    /**
     * Holds the last decoded status; it is shared by all rows and overwritten each time getView
     * runs.
     */
    String stat;
 
    public etat_preparation_adapter(Context context,List<etat_prepa_item> p) {
        this.context = context;
        
        this.prod_list = p;
    }
 
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are looked up once; otherwise the holder saved in the tag skips the findViewById
        // calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_row_etat_prepa, null);
            holder = new ViewHolder();
           
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.desciption);
            holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
            holder.monster = (ImageView) convertView.findViewById(R.id.monster_img);   
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
 
        
        etat_prepa_item prod = prod_list.get(position);
        
        try {
        	// Turns each character of the status back into one byte as ISO-8859-1 and decodes
        	// those bytes as UTF-8, so UTF-8 text that was read as Latin-1 is restored; for
        	// example "Ã©" (bytes C3 A9) becomes "é".
        	stat = new String (prod.getStatus().getBytes("ISO-8859-1"),"UTF-8");
         } catch (UnsupportedEncodingException e1) {
        	 e1.printStackTrace();
         }
        
        holder.txtTitle.setText("\n ID préparation: "+prod.getIdpreparation()+"\n Fournisseur: "+prod.getFourniseur());
        holder.txtDesc.setText("Commercant : "+prod.getCommercant());
        holder.date_time.setText("Date:"+prod.getDate()+" Statut : "+stat);
 
        return convertView;
    }
 
    private class ViewHolder {
        ImageView monster;
        TextView txtDesc;
        TextView txtTitle,date_time;
        
    }
    @Override
    public int getCount() {
        return prod_list.size();
    }
 
    @Override
    public Object getItem(int pos) {
        return prod_list.get(pos);
    }
 
    @Override
    public long getItemId(int pos) {
       
        // Returns the index of the first element equal to the one at pos, which equals pos unless
        // an earlier element is equal to it.
        return prod_list.indexOf(getItem(pos));
       
    }
}
