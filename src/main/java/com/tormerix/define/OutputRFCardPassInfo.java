/*
 * Passes a contactless card type as an int extra on a wrapped Intent.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputRFCardPassInfo extends BaseDecoration {

	private static final String CARD_TYPE_FLAG = "cardType";

	public OutputRFCardPassInfo(Intent intent) {
		super(intent);
	}


	public void setRFCardType(int cardType) {
		intent.putExtra(CARD_TYPE_FLAG, cardType);
	}
	public int getRFCardType() {
		// Returns -1 when no card type was set.
		return intent.getIntExtra(CARD_TYPE_FLAG, -1);
	}
}
