/*
 * Turns voucher objects into org.json objects, arrays and strings. toJSONObject writes only two
 * keys, idVoucher as a decimal string and impressionDate as the raw string, and toJSON, toJSONs
 * and toJSONs_Array all go through it. toJSONs_Array also rewrites each voucher's date in place
 * before serializing it. The key-name fields are exposed through getters so other code can reuse
 * the same names.
 */
package com.brivetia.Evoucher_PDV.model;

import android.util.Log;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_Voucher_Telecollect
{


	private final  String idVoucher = "idVoucher";

	private final  String rechargeCode = "rechargeCode";

	private final  String serialNumber = "serialNumber";

	private final  String expirationDate = "expirationDate";



	private final  String idPCT = "idPCT";


	private final  String idImpression = "idImpression";

	private final  String idCommandeTpe = "idCommandeTpe";

	private final  String impressionDate = "impressionDate";

	private final  String statusVoucher = "statusVoucher";


	private final   String TAG_VOUCHER_TELECOLLECT = "VOUCHER_TELECOLLECT";


	public String toJSON(voucher vouch) {

		return toJSONObject(vouch).toString();


	}

	/**
	 * A JSONException is printed and swallowed, so the returned object may be missing keys.
	 * ID_VOUCHER 7 becomes "7", and a null id becomes the text "null".
	 */
	public JSONObject toJSONObject(voucher vouch) {
		JSONObject json = new JSONObject();

		try
		{
			json.put(idVoucher, String.valueOf(vouch.getID_VOUCHER()));
			json.put(impressionDate, vouch.getDATE_IMPRESSION_V());


		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return json;


	}

	/**
	 * Elements are cast to voucher, so any other type in the Vector throws ClassCastException; an
	 * empty Vector gives "[]".
	 */
	public String toJSONs(Vector vouchers) {

		JSONArray vouchersArray = new JSONArray();

		for (int i = 0; i < vouchers.size(); i++)
		{
			voucher v = (voucher) vouchers.elementAt(i);
			JSONObject jsonObject = toJSONObject(v);
			vouchersArray.put(jsonObject);
		}


		return vouchersArray.toString();


	}

	/**
	 * Changes every voucher in the list: spaces are removed from its date, the result is stored
	 * back with setDATE_IMPRESSION_V, and then the voucher is serialized. Calling it twice changes
	 * nothing more, because no spaces remain. The log prints the date before stripping. A null
	 * date is logged as "null" and then throws NullPointerException at replace. An empty list
	 * gives an empty array.
	 */
	public JSONArray toJSONs_Array(List<voucher> vouchers) {

		JSONArray vouchersArray = new JSONArray();

		for (int i = 0; i < vouchers.size(); i++)
		{
			voucher v = vouchers.get(i);
//Modifier format de date
			Log.e("Affiche Date voucher", "  ############################### " + (v.getDATE_IMPRESSION_V()));
			String datmod = v.getDATE_IMPRESSION_V().replace(" ","");


			v.setDATE_IMPRESSION_V(datmod);

			JSONObject jsonObject = toJSONObject(v);
			vouchersArray.put(jsonObject);
		}


		return vouchersArray;


	}


	public String getIdVoucher() {
		return idVoucher;
	}

	public String getRechargeCode() {
		return rechargeCode;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public String getIdImpression() {
		return idImpression;
	}

	public String getIdCommandeTpe() {
		return idCommandeTpe;
	}

	public String getImpressionDate() {
		return impressionDate;
	}

	public String getStatusVoucher() {
		return statusVoucher;
	}

	public String getTAG_VOUCHER_TELECOLLECT() {
		return TAG_VOUCHER_TELECOLLECT;
	}

	public String getIdPCT() {
		return idPCT;
	}
}
