/*
 * Holds a contactless transaction's card result as string extras on a wrapped Intent, with one key
 * per field: TC data, card sequence number, PAN, masked PAN, IC data, track 2, expiry, EC balance,
 * payment date and payment time. The setters return nothing, so calls cannot be chained, and each
 * getter returns null for a field that was never set. setICData and set55Field write the same
 * "icData" key, so either getter reads what either setter stored.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputQPBOCResult extends BaseDecoration {

	public OutputQPBOCResult(Intent intent) {
		super(intent);
	}

	public static final String TC_DATA_FLAG = "tcData";
	public static final String CARD_SEQ_NUM_FLAG = "cardSeqNum";
	public static final String MASKED_PAN_FLAG = "maskedPAN";
	public static final String PAN_FLAG = "PAN";
	public static final String FIELD_55_FLAG = "icData";
	public static final String TRACK2_FLAG = "track2";
	public static final String EXPIRED_DATE_FLAG = "expiredDate";
	public static final String EC_BALANCE = "ec_balance";
	public static final String PAYMENT_DATE = "payment_date";
	public static final String PAYMENT_TIME = "payment_time";

	public void setTCData(String tcData) {
		intent.putExtra(TC_DATA_FLAG, tcData);
	}
	public String getTCData() {
		return intent.getStringExtra(TC_DATA_FLAG);
	}

	public void setCardSeqNum(String cardSeqNum) {
		intent.putExtra(CARD_SEQ_NUM_FLAG, cardSeqNum);
	}
	/**
	 * Reads the value that setCardSeqNum wrote.
	 */
	public String getCardSN() {
		return intent.getStringExtra(CARD_SEQ_NUM_FLAG);
	}
	public void setMaskedPAN(String maskedPAN) {
		intent.putExtra(MASKED_PAN_FLAG, maskedPAN);
	}
	public String getMaskedPan() {
		return intent.getStringExtra(MASKED_PAN_FLAG);
	}
	public void setPAN(String PAN) {
		intent.putExtra(PAN_FLAG, PAN);
	}
	public String getPAN() {
		return intent.getStringExtra(PAN_FLAG);
	}
	public void set55Field(String field55) {
		intent.putExtra(FIELD_55_FLAG, field55);
	}
	public void setICData(String field55) {
		// Delegates to set55Field, so both names share one stored value.
		set55Field(field55);
	}

	public String get55Field() {
		return intent.getStringExtra(FIELD_55_FLAG);
	}

	public String getICData() {
		return get55Field();
	}

	public void setTrack(String track) {
		// Stored under the track2 key, so getTrack returns what was passed here.
		intent.putExtra(TRACK2_FLAG, track);
	}
	public String getTrack() {
		return intent.getStringExtra(TRACK2_FLAG);
	}
	public void setExpiredDate(String expiredDate) {
		intent.putExtra(EXPIRED_DATE_FLAG, expiredDate);
	}
	public String getExpiredDate() {
		return intent.getStringExtra(EXPIRED_DATE_FLAG);
	}
	public void setECBalance(String balance) {
		intent.putExtra(EC_BALANCE, balance);
	}
	public String getECBalance() {
		return intent.getStringExtra(EC_BALANCE);
	}
	public void setDate(String date) {
		intent.putExtra(PAYMENT_DATE, date);
	}
	public String getDate() {
		return intent.getStringExtra(PAYMENT_DATE);
	}
	public void setTime(String time) {
		intent.putExtra(PAYMENT_TIME, time);
	}
	public String getTime() {
		return intent.getStringExtra(PAYMENT_TIME);
	}

}
