package com.tormerix.define;

import android.content.Intent;

/**
 * Read-side wrapper over the host's answer that the caller hands to PBOCBinder.inputOnlineProcessResult.
 * Every getter returns null for a key that was never set.
 */
public class InputPBOCOnlineData extends BaseDecoration {

	public static final String RESPONSE_CODE_FLAG = "responseCode";
	public static final String AUTH_CODE_FLAG = "authCode";
	public static final String IC_DATA_FLAG = "icData";

	public InputPBOCOnlineData(Intent intent) {
		super(intent);
	}

	/**
	 * ISO 8583 field 39, e.g. "00".
	 */
	public String getResponseCode() {
		return intent.getStringExtra(RESPONSE_CODE_FLAG);
	}

	public String getAuthCode() {
		return intent.getStringExtra(AUTH_CODE_FLAG);
	}

	/**
	 * Issuer field 55 (authentication data, scripts) as hex text.
	 */
	public String getICData() {
		return intent.getStringExtra(IC_DATA_FLAG);
	}
}
