/*
 * Adapter that turns command records into list rows, pairing each command with the product at the
 * same position in a second list. The product supplies the title, amount and logo, the command
 * supplies the quantity and date, and every row gets the same status image. Views are looked up
 * once per inflated row and cached in a ViewHolder stored as the row's tag.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.model.command_tpe;
import com.brivetia.Evoucher_PDV.model.produit;

import java.util.List;

public class stock_adapter extends BaseAdapter {

  Context context;
  List<command_tpe> rowItems;
  /**
   * Read at the same position as rowItems, so it needs at least as many entries; a shorter list
   * makes get throw IndexOutOfBoundsException.
   */
  List<produit> prod_list;
  
  public stock_adapter(Context context, List<command_tpe> item ,List<produit> p) {
      this.context = context;
      this.rowItems = item;
      this.prod_list = p;
  }

  /*private view holder class*/
  private class ViewHolder {
      TextView txtTitle;
      TextView txtDesc ;
      TextView date_time ;
      ImageView monster;
      ImageView statut_img;  
  }

  public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      LayoutInflater mInflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      if (convertView == null) {
          convertView = mInflater.inflate(R.layout.list_row, null);
          holder = new ViewHolder();

          holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
          holder.txtDesc = (TextView) convertView.findViewById(R.id.desciption);
          holder.date_time = (TextView) convertView.findViewById(R.id.date_time);
          holder.monster = (ImageView) convertView.findViewById(R.id.figure_img);
          holder.statut_img = (ImageView) convertView.findViewById(R.id.statut_img);
          
          convertView.setTag(holder);
      } else
          holder = (ViewHolder) convertView.getTag();
      
      
      
      command_tpe rowItem = (command_tpe) getItem(position);
      
      produit prod = prod_list.get(position);

      holder.txtTitle.setText(prod.getNAME_PRODUIT());
      holder.txtDesc.setText("Montant : "+prod.getMONTANT() +"  Quantité : "+ rowItem.getQUANTITE());
      holder.date_time.setText(rowItem.getDATE_CMD());
      // Cleared first so that a recycled row whose name matches no operator does not keep the
      // previous row's logo.
      holder.monster.setImageDrawable(null);
          
      // Case-sensitive, and the first match wins: a name containing both "Djezzy" and "Allo" gets
      // the Djezzy logo.
      if(prod.getNAME_PRODUIT().contains("Djezzy")) 
      {
          holder.monster.setImageResource(R.drawable.djezzyl);
      }
       else if (prod.getNAME_PRODUIT().contains("Mobilis")) {
          holder.monster.setImageResource(R.drawable.mobilisl);
       }
      else if(prod.getNAME_PRODUIT().contains("Ooredoo")) {
          holder.monster.setImageResource(R.drawable.ooredoo);
      }
      else if(prod.getNAME_PRODUIT().contains("Allo")) {
          holder.monster.setImageResource(R.drawable.allo);
      }        
     
       holder.statut_img.setImageResource(R.drawable.down);

      return convertView;
  }

  @Override
  public int getCount() {     
      // Row count comes from rowItems alone; prod_list is never counted.
      return rowItems.size();
  }

  @Override
  public Object getItem(int position) {
      
      return rowItems.get(position);
  }

  @Override
  public long getItemId(int position) {
      
      // indexOf returns the first equal element, so with equal items at positions 0 and 3 both
      // rows report id 0.
      return rowItems.indexOf(getItem(position));
  }

}
