/*
 * Adapter for a list of print records, where row n pairs impression n (counts and date) with
 * produit n (name and logo). Rows are inflated once and their child views are cached in a
 * ViewHolder stored as the view's tag. Row count, items and ids come from the impression list
 * only.
 */
package com.brivetia.Evoucher_PDV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetia.Evoucher_PDV.model.impression;
import com.brivetia.Evoucher_PDV.model.produit;

import java.util.List;

public class CustomBaseAdapter extends BaseAdapter {

	Context context;
	List<impression> rowItems;
	List<produit> prod_list;

	/**
	 * The two lists are matched by position, so prod_list must be at least as long as items or
	 * getView fails at the shorter end.
	 */
	public CustomBaseAdapter(Context context, List<impression> items, List<produit> p) {
		this.context = context;
		this.rowItems = items;
		this.prod_list=p;
	}

	/*private view holder class*/
	private class ViewHolder {
		ImageView figure;
		TextView txtTitle;
		TextView txtDesc;
		TextView date_time;
		ImageView statut_img;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;


		// A recycled row reuses the views cached in its tag, so the lookups run only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_row, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtDesc = (TextView) convertView.findViewById(R.id.desciption);
			holder.date_time=(TextView)convertView.findViewById(R.id.date_time);
			holder.figure = (ImageView) convertView.findViewById(R.id.figure_img);
			holder.statut_img=(ImageView)convertView.findViewById(R.id.statut_img);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		impression row_pos = rowItems.get(position);
		produit prod=prod_list.get(position);

		holder.txtTitle.setText(prod.getNAME_PRODUIT());
		holder.txtDesc.setText("Quantité :"+row_pos.getNB_VOUCHER_INIT()+"  imprimé : "+row_pos.getNB_VOUCHER());
		holder.date_time.setText(row_pos.getDATE_IMP());
		// Recycled rows keep their previous drawable, so the logo is cleared before a new one is
		// picked.
		holder.figure.setImageDrawable(null);

		// Brands are tested in this order with contains, so a name holding two brand words gets
		// the first match; a name with none leaves the logo empty.
		if(prod.getNAME_PRODUIT().contains("Djezzy")){
			holder.figure.setImageResource(R.drawable.djezzyl);
		}else{
			if(prod.getNAME_PRODUIT().contains("Mobilis")){
				holder.figure.setImageResource(R.drawable.mobilisl);
			}else{
				if(prod.getNAME_PRODUIT().contains("Ooredoo")){
					holder.figure.setImageResource(R.drawable.ooredoo);
				}else{
					if(prod.getNAME_PRODUIT().contains("Allo")){
						holder.figure.setImageResource(R.drawable.allo);
					}
				}
			}
		}
		// The status icon is always cleared, so a reused row never shows an earlier image.
		holder.statut_img.setImageResource(0);

		return convertView;
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal element's position, so equal impressions share the
		// lowest index as their id.
		return rowItems.indexOf(getItem(position));
	}

}
