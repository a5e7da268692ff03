/*
 * Callback pair where onSuccess receives the card's response bytes and status word bytes.
 */
package com.tormerix.interfaces;

import com.pos.sdk.utils.PosByteArray;

/**
 * Answer of CardBinder.transmitApduToCard.
 */
public interface OnApduCmdListener {

	void onSuccess(PosByteArray resp, byte[] sw);

	void onError();
}
