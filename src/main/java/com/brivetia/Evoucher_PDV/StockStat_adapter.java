/*
 * Adapts a list of products to stock rows: each row shows the product name, its amount, the
 * current stock quantity read from the database by product ID, and a logo chosen from the name.
 * Row count, items and IDs all come from the product list; the stock list is stored but not read
 * when drawing.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.Helper.DatabaseHelper;
import com.brivetia.Evoucher_PDV.model.produit;
import com.brivetia.Evoucher_PDV.model.stock_tpe;

import java.util.List;

public class StockStat_adapter extends BaseAdapter {

	Context context;
	List<stock_tpe> rowItems;
	List<produit> prod_list;
	/**
	 * Helper opened in the constructor and queried once for each row drawn in getView.
	 */
	DatabaseHelper dbHelper;
	

	public StockStat_adapter(Context context, List<stock_tpe> items,List<produit> p) {
		this.context = context;
		this.rowItems = items;
		this.prod_list = p;
		dbHelper = new DatabaseHelper(context);
	}

	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("position:",position+" "+prod_list.size());
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// New rows inflate list_row and cache their child views in a ViewHolder tag; recycled rows
		// reuse that holder and skip the lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_row, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtDesc = (TextView) convertView
					.findViewById(R.id.desciption);
			holder.date_time = (TextView) convertView
					.findViewById(R.id.date_time);
			
			holder.prod_logo = (ImageView) convertView
					.findViewById(R.id.figure_img);
			
			holder.statut_img = (ImageView) convertView
					.findViewById(R.id.statut_img);

			
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		
		holder.txtTitle.setText(prod_list.get(position).getNAME_PRODUIT());
		
		// The quantity is queried on every draw rather than taken from rowItems, so it shows what
		// the database holds at that moment.
		holder.txtDesc.setText("Montant : "+prod_list.get(position).getMONTANT()+"  Quantité : "+dbHelper.Get_Stock_tpe_By_ID_prod(prod_list.get(position).getID_PRODUIT()).getSTOCK_AMOUNT());
		holder.date_time.setText("");
		
	
	      //logo operateur
	 	 
	 	 if(prod_list.get(position).getNAME_PRODUIT().toLowerCase().contains("idoom")){
	 		   if(prod_list.get(position).getNAME_PRODUIT().toLowerCase().contains("adsl")){
	        		 holder.prod_logo.setImageResource(R.drawable.idoomadsl);
	        	 }else{
	        		 holder.prod_logo.setImageResource(R.drawable.idoomfixe); 
	        	 }
	         }else if(prod_list.get(position).getNAME_PRODUIT().toLowerCase().contains("imadrassa")){
	        	 holder.prod_logo.setImageResource(R.drawable.imadrassa);
	         }else if(prod_list.get(position).getNAME_PRODUIT().toLowerCase().contains("sosousted")){
	        	 holder.prod_logo.setImageResource(R.drawable.sosousted);
	         }else if(prod_list.get(position).getNAME_PRODUIT().toLowerCase().contains("djezzy")){
	        	 holder.prod_logo.setImageResource(R.drawable.djezzyl);
	         }else if(prod_list.get(position).getNAME_PRODUIT().toLowerCase().contains("mobilis")){
	        	 holder.prod_logo.setImageResource(R.drawable.mobilisl);
	         }else if(prod_list.get(position).getNAME_PRODUIT().toLowerCase().contains("ooredoo")){
	        	 holder.prod_logo.setImageResource(R.drawable.ooredoo);
	         }else if(prod_list.get(position).getNAME_PRODUIT().toLowerCase().contains("4g")){
	        	 holder.prod_logo.setImageResource(R.drawable.algerietelecom);
	         }else{
	        	 // Clearing the image for unmatched names stops a recycled row from keeping the
	        	 // previous row's logo.
	        	 holder.prod_logo.setImageDrawable(null);
	         }
	         
	         holder.statut_img.setImageResource(R.drawable.update_alert);
	         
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

		// indexOf returns the first equal entry, so a product equal to an earlier one gets that
		// earlier index rather than its own position.
		return prod_list.indexOf(getItem(position));
	}

	private class ViewHolder {
		TextView txtDesc,date_time;
		TextView txtTitle;
		ImageView prod_logo,statut_img;
	}

}
