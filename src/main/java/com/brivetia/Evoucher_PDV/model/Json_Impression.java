/*
 * Turns impression objects into org.json objects, arrays and strings. toJSONObject is the one
 * place that maps fields to keys, and toJSON, toJSONs and toJSONs_Array all build on it, so a key
 * added there shows up in every output. It writes four keys: idImpression, nbVoucher and idProduct
 * as decimal strings, and dateImpression as the raw date string. The key-name fields are also
 * exposed through getters so other code can use the same names.
 */
package com.brivetia.Evoucher_PDV.model;

import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_Impression
{


	/**
	 * Key names are instance constants, so each Json_Impression holds its own copy, but the values
	 * never change.
	 */
	private final  String idImpression = "idImpression";
	private final  String nbVoucher = "nbVoucher";
	private final  String dateImpression = "dateImpression";
	private final  String idProduct = "idProduct";
	private final  String idVoucherStart = "idVoucherStart";
	private final  String idVoucherEnd = "idVoucherEnd";
	private final  String status = "status";
	private final   String TAG_IMPRESSION = "IMPRESSION";

	public String toJSON(impression impr) {

		return toJSONObject(impr).toString();


	}

	/**
	 * Each put is inside one try, so a JSONException is printed and swallowed and the caller gets
	 * an object without the keys that follow. String.valueOf on a boxed id gives its decimal text,
	 * for example ID_IMPRESSION 12 becomes "12", and a null Integer becomes the text "null".
	 */
	public JSONObject toJSONObject(impression impr) {
		JSONObject json = new JSONObject();

		try
		{
			json.put(idImpression, String.valueOf(impr.getID_IMPRESSION()));
			json.put(nbVoucher, String.valueOf(impr.getNB_VOUCHER()));
			json.put(dateImpression, impr.getDATE_IMP());
			json.put(idProduct, String.valueOf(impr.getID_produit()));

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return json;


	}


	/**
	 * Each element is cast to impression, so a Vector holding any other type throws
	 * ClassCastException; an empty Vector gives "[]".
	 */
	public String toJSONs(Vector imprs) {

		JSONArray imprsArray = new JSONArray();

		for (int i = 0; i < imprs.size(); i++)
		{
			impression impr = (impression) imprs.elementAt(i);
			JSONObject jsonObject = toJSONObject(impr);
			imprsArray.put(jsonObject);
		}


		return imprsArray.toString();


	}

	/**
	 * Wraps one impression in a one-element array after removing every space from its date.
	 * setDATE_IMP writes the stripped value back into the object passed in, so the caller's
	 * impression keeps it. A null date throws NullPointerException at replace.
	 */
	public JSONArray toJSONs_Array(impression imprs) {

		JSONArray imprsArray = new JSONArray();

			impression impr = imprs;
			//Modifier format de date
			String datmod = imprs.getDATE_IMP().replace(" ", "");


			Log.e("Affiche Date impression", "  ############################### " + (impr.getDATE_IMP()) + "  " + datmod);

			impr.setDATE_IMP(datmod);


			JSONObject jsonObject = toJSONObject(impr);
			imprsArray.put(jsonObject);


		return imprsArray;


	}


	public String getIdImpression() {
		return idImpression;
	}

	public String getNbVoucher() {
		return nbVoucher;
	}

	public String getDateImpression() {
		return dateImpression;
	}

	public String getIdVoucherStart() {
		return idVoucherStart;
	}

	public String getIdVoucherEnd() {
		return idVoucherEnd;
	}

	public String getStatus() {
		return status;
	}

	public String getTAG_IMPRESSION() {
		return TAG_IMPRESSION;
	}

	public String getIdProduct() {
		return idProduct;
	}
}
