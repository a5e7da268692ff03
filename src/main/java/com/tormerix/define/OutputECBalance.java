package com.tormerix.define;

import android.content.Intent;

/**
 * Electronic cash balance, handed to OnPBOCListener.onReadECBalance.
 */
public class OutputECBalance extends BaseDecoration {

	public static final String CURRENCY_FLAG = "currency";
	public static final String EC_BALANCE_FLAG = "ec_balance";

	public OutputECBalance(Intent intent) {
		super(intent);
	}

	/**
	 * currency is the ISO 4217 numeric code, balance is in cents.
	 */
	public void setECBalance(String currency, int balance) {
		intent.putExtra(CURRENCY_FLAG, currency);
		intent.putExtra(EC_BALANCE_FLAG, balance);
	}
}
