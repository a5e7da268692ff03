package com.tormerix.interfaces;

/**
 * Outcome of one CardBinder detect call.
 */
public interface OnDetectListener {

	void onSuccess(int cardType);

	/**
	 * reason 1 is a search timeout.
	 */
	void onError(int reason, String msg);
}
