package com.tormerix.aidl;

import android.os.RemoteException;

/**
 * Events of an online PIN entry started by PinpadBinder.inputOnlinePin.
 */
public interface OnPinInputListener {

	/**
	 * pinBlock is the encrypted PIN block as ASCII hex, or null with isNonePin true when the PIN was skipped.
	 */
	void onConfirm(byte[] pinBlock, boolean isNonePin) throws RemoteException;

	void onPinpadShow(byte[] keys) throws RemoteException;

	void onInput(int key, int reserved) throws RemoteException;

	void onCancel() throws RemoteException;

	void onError(int errorCode) throws RemoteException;
}
