/*
 * Write-side wrapper for IC card data. Each setter stores one value as a String extra of the
 * wrapped Intent under its own key, and the receiver reads it back by that key. Calling a setter
 * twice overwrites the earlier value.
 */
package com.tormerix.define;

import android.content.Intent;

/**
 * Card data read from an IC card, handed to OnPBOCListener.onConfirmCardInfo.
 */
public class OutputCardInfoData extends BaseDecoration {

	public static final String PAN_FLAG = "PAN";
	public static final String MASKED_PAN_FLAG = "maskedPAN";
	public static final String EXPIRED_DATE_FLAG = "expiredDate";
	public static final String CARD_SN_FLAG = "cardSN";
	/**
	 * TRACK_FLAG and TRACK_HEX_FLAG are different keys, so the plain and the hex form of track 2
	 * can both be set on one Intent.
	 */
	public static final String TRACK_FLAG = "track2";
	public static final String TRACK_HEX_FLAG = "track2HexString";

	public OutputCardInfoData(Intent intent) {
		super(intent);
	}

	public void setPAN(String PAN) {
		intent.putExtra(PAN_FLAG, PAN);
	}

	public void setMaskedPAN(String maskedPAN) {
		intent.putExtra(MASKED_PAN_FLAG, maskedPAN);
	}

	/**
	 * MMYY, or null when the card has no expiry date.
	 */
	public void setExpiredDate(String expiredDate) {
		intent.putExtra(EXPIRED_DATE_FLAG, expiredDate);
	}

	public void setCardSN(String cardSN) {
		intent.putExtra(CARD_SN_FLAG, cardSN);
	}

	public void setTrack(String track) {
		intent.putExtra(TRACK_FLAG, track);
	}

	public void setTrackHexString(String track) {
		intent.putExtra(TRACK_HEX_FLAG, track);
	}
}
