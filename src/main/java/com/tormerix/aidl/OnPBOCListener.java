package com.tormerix.aidl;

import android.content.Intent;
import android.os.RemoteException;

import java.util.List;

/**
 * Event sink of the PBOC/EMV flow; PbocCallbackHandler.notifyResult calls one method per event code.
 */
public interface OnPBOCListener {

	void onError(Intent result) throws RemoteException;

	/**
	 * cardType 258 magnetic stripe (OutputMagCardInfo), 259 IC (no data), 260 contactless (OutputRFCardPassInfo).
	 */
	void onFindingCard(int cardType, Intent data) throws RemoteException;

	void onStartPBOC() throws RemoteException;

	/**
	 * Application names in kernel order; the caller answers with PBOCBinder.selectApplication(index + 1).
	 */
	void onSelectApplication(List<String> appList) throws RemoteException;

	void onConfirmCertInfo(String certType, String certNo) throws RemoteException;

	void onConfirmCardInfo(Intent cardInfo) throws RemoteException;

	/**
	 * isOnlinePin false asks for a plaintext offline PIN, true for an online PIN.
	 */
	void onRequestInputPIN(boolean isOnlinePin, int retryTimes) throws RemoteException;

	void onAARequestOnlineProcess(Intent aaData) throws RemoteException;

	/**
	 * result 513 approved (OutputPBOCResult), 516 otherwise.
	 */
	void onTransactionResult(int result, Intent data) throws RemoteException;

	void onRequestAmount() throws RemoteException;

	void onReadECBalance(Intent ecBalance) throws RemoteException;

	void onReadCardOfflineRecord(Intent records) throws RemoteException;
}
