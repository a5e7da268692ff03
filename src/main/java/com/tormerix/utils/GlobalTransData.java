/*
 * Keeps terminal transaction settings in the private SharedPreferences file "global_data"; only
 * the KSN value is read and written. One shared object is reached through getInstance, and init
 * must be called on it with a Context before setKsn or getKsn, since both use the preferences and
 * editor that init stores.
 */
package com.tormerix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalTransData {
	private static final String TAG = "GlobalTransData";
	private static final String PREFERENCES = "global_data";
	private static final String TRACE_NO = "trace_no";
	private static final String BATCH_NO = "batch_no";
	private static final String TPDU = "TPDU";
	private static final String MERCHANT_ID = "merchant_id";
	private static final String TERMINAL_ID = "terminal_id";
	private static final String MERCHANT_NAME = "merchant_name";
	private static final String KSNPARAM = "ksn_param";

	private static GlobalTransData instance = null;
	private Context mContext;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	private GlobalTransData() {
	}

	public void init(Context context) {
		if (instance == null) {
			instance = new GlobalTransData();
		}
		this.mContext = context;
		this.mPrefs = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		this.mEditor = mPrefs.edit();
	}

	public static GlobalTransData getInstance() {
		if (instance == null) {
			instance = new GlobalTransData();
		}

		return instance;
	}

	public void setKsn(String ksn) {
		mEditor.putString(KSNPARAM, ksn);
		// commit writes synchronously before returning.
		mEditor.commit();
	}

	public String getKsn() {
		// When nothing is stored, returns a default of 32 '1' characters.
		String ksn = mPrefs.getString(KSNPARAM, "11111111111111111111111111111111");
		return ksn;
	}

}
