/*
 * Adapter that shows online stock items as list rows, with the product name as title, the quantity
 * as description, a blank date and a fixed status image. The logo comes from substring checks on
 * the name, run in a fixed order where the first match wins. Views are looked up once per inflated
 * row and cached in a ViewHolder kept in the row's tag.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.model.stock_online_item;

import java.util.List;

public class stock_online_adapter extends BaseAdapter {

  Context context;
  /**
   * Sole data source for the count, the items and the rows; the stock screen passes a new list
   * with a new adapter each time its filters change.
   */
  List<stock_online_item> prod_list;
  
  public stock_online_adapter(Context context, List<stock_online_item> p) {
      this.context = context;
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
      
      
      
      
      
      stock_online_item prod = prod_list.get(position);

      holder.txtTitle.setText(prod.getNom_produit());
      holder.txtDesc.setText("Quantité : "+ prod.getQuantite());
      // Set to a space rather than left alone, so a recycled row does not keep another row's date.
      holder.date_time.setText(" ");
      // Cleared so that a name with no matching rule shows no logo instead of a recycled one.
      holder.monster.setImageDrawable(null);
          
      // The first three checks ignore case; any name containing "idoom" gets the idoomadsl image,
      // with or without "adsl".
      if(prod.getNom_produit().toLowerCase().contains("idoom")) 
      {
	      if(prod.getNom_produit().toLowerCase().contains("adsl") ) 
	      {
	          holder.monster.setImageResource(R.drawable.idoomadsl);
	      }
	     else {
	    	 holder.monster.setImageResource(R.drawable.idoomadsl);
	      } 
      }
       else if(prod.getNom_produit().toLowerCase().contains("imadrassa")) 
      {
          holder.monster.setImageResource(R.drawable.imadrassa);
      }
      else if(prod.getNom_produit().toLowerCase().contains("sosousted")) 
      {
          holder.monster.setImageResource(R.drawable.sosousted);
      }
      else if(prod.getNom_produit().contains("Djezzy"))
       {
           // From the Djezzy check on, the tests are case-sensitive, and "4G" comes last: "Djezzy
           // 4G" gets the Djezzy logo, while "DJEZZY" alone gets none.
           holder.monster.setImageResource(R.drawable.djezzyl);
       }
        else if (prod.getNom_produit().contains("Mobilis")) {
           holder.monster.setImageResource(R.drawable.mobilisl);
        }
       else if(prod.getNom_produit().contains("Ooredoo")) {
           holder.monster.setImageResource(R.drawable.ooredoo);
       }
       else if(prod.getNom_produit().contains("4G")) {
           holder.monster.setImageResource(R.drawable.algerietelecom);
       }        
     
       holder.statut_img.setImageResource(R.drawable.down);

      return convertView;
  }

  @Override
  public int getCount() {     
      return prod_list.size();
  }

  @Override
  public Object getItem(int position) {
      
      return prod_list.get(position);
  }

  @Override
  public long getItemId(int position) {
      
      // indexOf gives the first equal element, so duplicate items share the id of the earliest
      // one.
      return prod_list.indexOf(getItem(position));
  }

}
