package com.tormerix.pboc;

import android.content.Intent;

import com.tormerix.base.application.BaseApplication;
import com.tormerix.define.OutputPBOCAAData;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDHelper;
import com.pos.sdk.emvcore.PosEmvCoreManager;

/**
 * Contactless (qPBOC) flow on the shared EMV kernel, run by comService once a contactless card is
 * found. Not an Activity: a singleton like PbocAppActivity, whose result step (message 9999) and
 * field 55 builder it reuses.
 */
public class QPbocActivity {
	private static QPbocActivity instance = null;
	private BaseApplication mApp = null;
	private PosEmvCoreManager mPosEmv = PosEmvCoreManager.getDefault();

	public static QPbocActivity getInstance() {
		if (instance == null) {
			instance = new QPbocActivity();
		}
		return instance;
	}

	public void setPosApplication(BaseApplication app) {
		mApp = app;
	}

	/**
	 * Hands the amount to the kernel before the full flow.
	 */
	public int DoPreProc(String amount) {
		int ret = mPosEmv.EmvPreProc(AppUtil.transAmtFormat2(amount));
		LogUtil.i(getClass(), "EmvPreProc ret = " + ret);
		return ret;
	}

	/**
	 * Reads the card only: first application, processing options, records. 0 when the card was read.
	 */
	public int DoQPbocSimpleFlow() {
		int ret = mPosEmv.EmvCreateAppList(0);
		if (ret >= 0) {
			ret = mPosEmv.EmvSelectApp(0, 0);
		}
		if (ret == 0) {
			ret = mPosEmv.EmvGetProcOpt();
		}
		if (ret == 0) {
			ret = mPosEmv.EmvReadRecordData();
		}
		LogUtil.i(getClass(), "DoQPbocSimpleFlow ret = " + ret);
		return ret < 0 ? ret : 0;
	}

	/**
	 * Full contactless transaction after DoPreProc. An online request goes to the listener as
	 * onAARequestOnlineProcess; any other outcome is reported by PbocAppActivity's result step.
	 */
	public void DoQPbocFlowWithoutHandler() {
		PbocAppActivity pboc = PbocAppActivity.getInstance();
		int ret = DoQPbocSimpleFlow();
		if (ret == 0) {
			ret = mPosEmv.EmvCardAuth();
		}
		if (ret == 0) {
			ret = mPosEmv.EmvProcRestric();
		}
		if (ret >= 0) {
			mPosEmv.EmvRiskManagement();
			ret = mPosEmv.EmvTransProc();
		}
		LogUtil.i(getClass(), "DoQPbocFlowWithoutHandler ret = " + ret);
		if (ret == -31) {
			pboc.setF55_BILL();
			OutputPBOCAAData out = new OutputPBOCAAData(new Intent());
			byte[] tc = mPosEmv.EmvGetTlvData(0x9F26);
			out.setTCData(BCDHelper.bcdToString(tc, 0, tc.length));
			out.setICData(BCDHelper.bcdToString(mApp.mSendField[55].content, 0, mApp.mSendField[55].contentLen));
			PbocCallbackHandler.getInstence().notifyResult(PbocCallbackHandler.onAARequestOnlineProcess, out.getIntent());
		} else {
			mApp.mCurrTran.setIcResult(pboc.ProcErr(ret));
			mApp.mCurrTran.setIcResultRsp(ret);
			pboc.getHandler().sendEmptyMessage(9999);
		}
	}
}
