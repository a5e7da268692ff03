/*
 * Write-side wrapper for a swiped card. Each setter puts one value into the wrapped Intent as a
 * String, String[] or boolean[] extra, depending on the setter, and the listener reads it back by
 * the key constants. Nothing here checks that the values agree with each other.
 */
package com.tormerix.define;

import android.content.Intent;

/**
 * Magnetic stripe data, handed to OnPBOCListener.onFindingCard with card type 258.
 */
public class OutputMagCardInfo extends BaseDecoration {

	public static final String HAS_TRACKS_FLAG = "hasTracks";
	/**
	 * Same key text as OutputCardInfoData.TRACK_HEX_FLAG, so a reader using either constant finds
	 * the track 2 hex string.
	 */
	public static final String TRACK2_HEX_FLAG = "track2HexString";
	public static final String TRACK3_HEX_FLAG = "track3HexString";
	public static final String SERVICE_CODE_FLAG = "serviceCode";
	public static final String EXPIRED_DATE_FLAG = "expiredDate";
	public static final String PAN_FLAG = "PAN";
	public static final String MASKED_PAN_FLAG = "maskedPAN";
	public static final String TRACKS_FLAG = "tracks";

	public OutputMagCardInfo(Intent intent) {
		super(intent);
	}

	/**
	 * Index 0 tells whether track 2 was read, index 1 whether track 3 was read.
	 */
	public void setHasTracks(boolean[] hasTracks) {
		// A two-element array. For example, {true, false} means track 2 was read and track 3 was
		// not.
		intent.putExtra(HAS_TRACKS_FLAG, hasTracks);
	}

	public void setTrack2HexString(String track2) {
		intent.putExtra(TRACK2_HEX_FLAG, track2);
	}

	public void setTrack3HexString(String track3) {
		intent.putExtra(TRACK3_HEX_FLAG, track3);
	}

	public void setServiceCode(String serviceCode) {
		intent.putExtra(SERVICE_CODE_FLAG, serviceCode);
	}

	public void setExpiredDate(String expiredDate) {
		intent.putExtra(EXPIRED_DATE_FLAG, expiredDate);
	}

	public void setPAN(String PAN) {
		intent.putExtra(PAN_FLAG, PAN);
	}

	public void setMaskedPAN(String maskedPAN) {
		intent.putExtra(MASKED_PAN_FLAG, maskedPAN);
	}

	public void setTracks(String[] tracks) {
		intent.putExtra(TRACKS_FLAG, tracks);
	}
}
