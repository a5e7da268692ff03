/*
 * Write-side wrapper for the online request. Each setter puts one ARQC-stage value into the
 * wrapped Intent as an extra, and the receiver reads it back by the key constants.
 */
package com.tormerix.define;

import android.content.Intent;

/**
 * Data of a transaction the card sends online (ARQC), handed to OnPBOCListener.onAARequestOnlineProcess.
 */
public class OutputPBOCAAData extends BaseDecoration {

	public static final String TC_DATA_FLAG = "tcData";
	public static final String AA_RESULT_FLAG = "aaResult";
	public static final String CARD_SEQ_NUM_FLAG = "cardSeqNum";
	/**
	 * The key text is "icData", the same as InputPBOCOnlineData.IC_DATA_FLAG. This Intent carries
	 * the terminal's field 55 out to the host, and that one carries the host's data back.
	 */
	public static final String FIELD_55_FLAG = "icData";
	public static final String MASKED_PAN_FLAG = "maskedPAN";
	public static final String REVERSAL_DATA_FLAG = "reversalData";

	public OutputPBOCAAData(Intent intent) {
		super(intent);
	}

	public void setTCData(String tcData) {
		intent.putExtra(TC_DATA_FLAG, tcData);
	}

	public void setAAResult(byte aaResult) {
		// Stored as a byte extra, so read it with getByteExtra. Intent getters for other types
		// return their default for this key.
		intent.putExtra(AA_RESULT_FLAG, aaResult);
	}

	public void setCardSeqNum(String cardSeqNum) {
		intent.putExtra(CARD_SEQ_NUM_FLAG, cardSeqNum);
	}

	/**
	 * Field 55 to send to the host, as hex text.
	 */
	public void setICData(String field55) {
		intent.putExtra(FIELD_55_FLAG, field55);
	}

	public void setMaskedPAN(String maskedPAN) {
		intent.putExtra(MASKED_PAN_FLAG, maskedPAN);
	}

	public void setReversalData(String reversalData) {
		intent.putExtra(REVERSAL_DATA_FLAG, reversalData);
	}
}
