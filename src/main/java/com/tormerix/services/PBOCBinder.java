/*
 * Connects a caller's card-transaction requests to singleton EMV and card components.
 * startTransfer stores the amount, type and card settings in the application's current transaction
 * record, registers the caller's listener with PbocCallbackHandler, and starts card reading. Later
 * steps post numbered messages to the PbocAppActivity handler or call its EMV object directly, and
 * most are refused unless mApp.CardType shows the matching card kind. The NeedGoTo flag links
 * startTransfer to setAmount, which supplies an amount that was missing at start. writeAid and
 * writeCapk turn hex text into packed bytes and hand them to the parameter loader.
 */
package com.tormerix.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.tormerix.aidl.OnPBOCListener;
import com.tormerix.base.application.BaseApplication;
import com.tormerix.define.InputPBOCInitData;
import com.tormerix.log.LogUtil;
import com.tormerix.pboc.PbocAppActivity;
import com.tormerix.pboc.PbocCallbackHandler;
import com.tormerix.pboc.QPbocActivity;
import com.tormerix.pboc.comService;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.LoadParamManage;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.emvcore.PosEmvCoreManager;

public class PBOCBinder {
	private int cardtype;
	private Context mContext;

	private PbocAppActivity pboc;
	private QPbocActivity qpboc;

	private comService comServiceInstance;
	private BaseApplication mApp;

	/**
	 * Set by each startTransfer call to record whether the start amount was missing or not
	 * positive; setAmount reads it to decide whether to resume or abort the waiting flow.
	 */
	private boolean NeedGoTo;

	/**
	 * Picks up the shared singletons once, so every method below works on the same EMV, card and
	 * application state.
	 */
	public PBOCBinder(Context context) {
		pboc = PbocAppActivity.getInstance();
		qpboc = QPbocActivity.getInstance();
		comServiceInstance = comService.getInstance();
		mApp = BaseApplication.getApp();
		NeedGoTo = false;
		LogUtil.e(PBOCBinder.this.getClass(), "获取一次PBOC_SERVICE！！！");
		mContext = context;
	}

	@SuppressLint("NewApi")
	public void startTransfer(int pbocType, Intent intent,
			OnPBOCListener rPBOCListener) throws Exception {

		// Transaction-wide setup runs first, and stopTransfer pairs it with AppUtil.TransEnd.
		AppUtil.TransStart();

		InputPBOCInitData inPBOCInitData = new InputPBOCInitData(intent);
		LogUtil.i(PBOCBinder.this.getClass(), ">>PBOC开始金额为 " + inPBOCInitData.getAmount());
		// The listener is registered before card reading starts, so later results reach the
		// caller; refreshListener can replace it mid-flow.
		PbocCallbackHandler.getInstence().initCallBack(rPBOCListener);
		qpboc.setPosApplication(mApp);
		mApp.mCurrTran.setType(pbocType);
		mApp.mCurrTran.setAmt(String.valueOf(inPBOCInitData.getAmount()));
		mApp.mCurrTran.setCardDevice(inPBOCInitData);
		LogUtil.i(PBOCBinder.this.getClass(), ">>是否支持EC交易 " + inPBOCInitData.isECSupport());
		mApp.mCurrTran.setbSupportEc(inPBOCInitData.isECSupport());

		LogUtil.i(PBOCBinder.this.getClass(), "PBOC开始金额为 " + mApp.mCurrTran.getAmt());
		// without a positive amount the flow waits for setAmount()
		if (mApp.mCurrTran.getAmt() == null
				|| mApp.mCurrTran.getAmt().isEmpty()
				|| Integer.parseInt(mApp.mCurrTran.getAmt()) <= 0) {
			NeedGoTo = true;
		} else {
			NeedGoTo = false;
		}

		// Resets the shared listener lock and closes any open card session before the new read
		// command is sent.
		comService.ListenerLock = false;
		PosCardManager.getDefault().close();
		comServiceInstance.SendMagCardInitCmd();

	}

	public void refreshListener(OnPBOCListener rPboclistener) {
		PbocCallbackHandler.getInstence().initCallBack(rPboclistener);
	}

	public void stopTransfer() throws Exception {
		PosCardManager.getDefault().close();
		comServiceInstance.releaseDev();
		AppUtil.TransEnd();
	}

	public void selectApplication(int AIDindex) throws Exception {
		// The thrown messages tie CardType 258 to magnetic-stripe cards and 259 to IC cards; most
		// IC-only steps below reject anything but 259.
		if (mApp.CardType == 258) {
			throw new Exception("磁条卡流程直接不需要走selectApplication接口，请直接联机");
		}

		LogUtil.i(PBOCBinder.this.getClass(), "selectApplication " + AIDindex);
		// Callers pass a 1-based index, so 1 selects entry 0 in the EMV application list.
		pboc.setIUserSel((AIDindex) - 1);
		pboc.getHandler().sendEmptyMessage(2);
	}

	public void cancelPinpad() throws Exception {

	}

	public void comfirmPinpad(byte[] pinblock) throws Exception {

		LogUtil.i(PBOCBinder.this.getClass(), "进入comfirmPinpad");

		if (mApp.CardType != 259) {
			throw new Exception("非IC卡不能走comfirmPinpad接口");
		}

		// Reports the online PIN result, then posts message 11 after 100 ms.
		PbocAppActivity.mPosEmv.EmvSetOnlinePinResult(0);

		pboc.getHandler().sendEmptyMessageDelayed(11, 100);
	}

	public void confirmCardInfo() throws Exception {
		LogUtil.e(PBOCBinder.this.getClass(), "confirmCardInfo");
		if (mApp.CardType != 259) {
			throw new Exception("非IC卡不能走confirmCardInfo接口");
		}
		pboc.getHandler().sendEmptyMessage(5);
	}

	public void confirmCerInfo() throws Exception {
		if (mApp.CardType != 259) {
			throw new Exception("非IC卡不能走confirmCerInfo接口");
		}

		PbocAppActivity.mPosEmv.EmvSetCertVerifyResult(0);

		pboc.getHandler().sendEmptyMessage(11);
	}

	public void inputOnlineProcessResult(Intent respData) throws Exception {
		LogUtil.e(PBOCBinder.this.getClass(), "inputOnlineProcessResult");
		if (mApp.CardType != 259) {
			throw new Exception("非IC卡不能走inputOnlineProcessResult接口");
		}
		pboc.setRespData(respData);
		pboc.getHandler().sendEmptyMessage(9000);
	}

	public int inputOnlineProcessResultSyn(Intent onlineResp,
			Intent LastFinalResultData) throws Exception {

		if (mApp.CardType != 259) {
			throw new Exception("非IC卡不能走inputOnlineProcessResultSyn接口");
		}

		pboc.setRespData(onlineResp);
		// Runs the post-online step on the calling thread and returns 0; the asynchronous variant
		// above only posts message 9000.
		pboc.doAfterOnlineProcess(LastFinalResultData);

		return 0;
	}

	public boolean updateAID(int operation, String value) throws Exception {
		return writeAid(operation, value);
	}

	public boolean updateRID(int operation, String value) throws Exception {
		return writeCapk(operation, value);
	}

	public void setAmount(int amount) throws Exception {
		// A non-positive amount is not stored; if the flow was waiting for one, the listener is
		// told result 9 instead.
		if (amount <= 0) {
			LogUtil.i(PBOCBinder.this.getClass(), "setAmount---1");
			if (NeedGoTo)
				PbocCallbackHandler.getInstence().notifyResult(9);
			return;
		}

		// For example, 1500 is stored as "1500" and, when NeedGoTo is set, message 3 resumes the
		// waiting flow.
		String amt = String.format("%d", amount);

		LogUtil.i(PBOCBinder.this.getClass(), "设置进入的金额为 " + amt);

		mApp.mCurrTran.setAmt(amt);

		if (NeedGoTo)
			pboc.getHandler().sendEmptyMessage(3);

	}

	public boolean writeAid(int operation, String aid) {
		LogUtil.i(PBOCBinder.this.getClass(), "writeAid() >> ");

		int idx = 0;
		LoadParamManage loadparam = LoadParamManage.getInstance();
		String tram = aid;
		// Two hex characters pack into one byte, rounding up: "A00000" gives 3 bytes and a
		// 5-character string gives 3.
		int lLen = tram.length() / 2 + tram.length() % 2;
		byte buffer[] = new byte[lLen];
		BCDASCII.fromASCIIToBCD(tram.getBytes(), 0, tram.length(), buffer,
				0, false);

		LogUtil.i(PBOCBinder.this.getClass(), "AID[" + idx + "]"
				+ BCDASCII.bytesToHexString(buffer, lLen));

		// Success means the loader returned 0; any other code yields false.
		return loadparam.LoadAIDParam(buffer, lLen) == 0;
	}

	public boolean writeCapk(int operation, String rid) {
		LogUtil.i(PBOCBinder.this.getClass(), "writeCapk() >> ");

		int idx = 0;
		LoadParamManage loadparam = LoadParamManage.getInstance();
		String tram = rid;
		int lLen = tram.length() / 2 + tram.length() % 2;
		byte buffer[] = new byte[lLen];
		BCDASCII.fromASCIIToBCD(tram.getBytes(), 0, tram.length(), buffer,
				0, false);

		LogUtil.i(PBOCBinder.this.getClass(), "CAPK[" + idx + "]"
				+ BCDASCII.bytesToHexString(buffer, lLen));

		// Same packing as writeAid, but the bytes go to the CAPK loader.
		return loadparam.LoadCAPKParam(buffer, lLen) == 0;
	}

	// name
	public void setMerchantName(String merchantName) throws Exception {
		mApp.mTerm.setMerchantName(merchantName);
	}

	// merchantId
	public void setMerchantId(String merchantId) throws Exception {
		mApp.mTerm.setMerchantId(merchantId);
	}

	// terminalId
	public void setTerminalId(String terminalId) throws Exception {
		mApp.mTerm.setTermId(terminalId);
	}

	public byte[] getEmvTlvData(int tag) {
		return PosEmvCoreManager.getDefault().EmvGetTlvData(tag);
	}

	public int readEcBalance() {
		// Reads the electronic-cash balance from the EMV core and logs it before returning it.
		int balance=PosEmvCoreManager.getDefault().EmvReadEcBalance();
		LogUtil.i(PBOCBinder.this.getClass(), "读取电子现金余额:" + balance);
		return balance;
	}

	public byte[] getScriptResult() {
		return PosEmvCoreManager.getDefault().EmvGetScriptResult();
	}

}
