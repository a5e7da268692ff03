/*
 * Drives a PBOC/EMV chip-card transaction against the PosEmvCoreManager kernel as a chain of
 * messages on one Handler bound to the main looper. ProcIcc sets terminal data and builds the
 * candidate application list. Each later step (application selection, processing options, record
 * reading, card authentication, cardholder verification, risk management, online result
 * processing) posts the next message code, and many failures end in message 9999, which reports
 * the final result. Results and requests for user input leave through
 * PbocCallbackHandler.notifyResult, and messages 1, 2, 5, 7 and 9000 are never posted by this
 * class itself, so they arrive through getHandler after the caller sets state with setIUserSel or
 * setRespData. The kernel, the singleton and the application object are static and created lazily;
 * per-transaction state is split between fields here and BaseApplication.mCurrTran, and helper
 * methods build field 55, reversal TLVs and ARPC strings from kernel tag values.
 */
package com.tormerix.pboc;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tormerix.base.application.BaseApplication;
import com.tormerix.define.ConstParam;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputECBalance;
import com.tormerix.define.OutputOfflineRecord;
import com.tormerix.define.OutputPBOCAAData;
import com.tormerix.define.OutputPBOCResult;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.DoCardInfoHelper;
import com.tormerix.utils.RWIniFile;
import com.tormerix.utils.StringUtil;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Single shared controller. The handler field is built on mApp's main looper when an object is
 * constructed, so mApp must already be set; getInstance guarantees that order, while a direct
 * constructor call with mApp still null would fail.
 */
public class PbocAppActivity {
	private static String TAG = "PbocAppActivity";
	private static String TESTTAG = "AIDLPBOC";
	
	/**
	 * Shared EMV kernel, created and initialised by getInstance or setEmvInstance. Every step of
	 * the message chain calls into this same object, so kernel state such as the selected
	 * application and tag values carries from one message to the next.
	 */
	public static PosEmvCoreManager mPosEmv = null;

	private static PbocAppActivity instance = null;

	/**
	 * Application object holding the current transaction (mCurrTran), terminal settings and the
	 * send/receive field arrays; it must be assigned before the handler field is initialised
	 * because that handler binds to its main looper.
	 */
	private static BaseApplication mApp=null;
	/**
	 * Index into the application list chosen by the user; message 2 passes it to EmvSelectApp or
	 * EmvSelectAppForLog.
	 */
	private int iUseSel;
	
	// 应用选择列表
	private String[] provinces = new String[32];

	// 当前处理的持卡人验证方法序号
	private int NowType = 0;
	/**
	 * Filled by EmvGetCvmList in message 5 and consumed one entry at a time by message 6, with
	 * NowType as the cursor.
	 */
	private byte[] pCvmType = new byte[32];
	byte Info1[] = new byte[512];
	byte Info2[] = new byte[512];
	byte Info3[] = new byte[512];
	byte pmagbuf[] = new byte[100];
	
	/**
	 * Zero until message 7 has run once after a CVM step; lets the first PIN prompt go out with
	 * empty text and later ones with a retry warning.
	 */
	private int TryFlag = 0;
	/**
	 * Outcome passed to EmvOnlineTrans: 0 when the host response code is accepted, 3 otherwise; a
	 * 3 also turns the final result code into -99.
	 */
	private int onlineResult = 0;
	/**
	 * Reset to 0 when a detail inquiry starts; message 3000 logs it before reading the card log.
	 */
	private int iLogIndex = 0;
	/**
	 * Terminal info fetched from the kernel on the first ProcIcc and kept between transactions;
	 * ProcIcc and message 3 modify it and push it back with EmvSetTermInfo.
	 */
	PosTermInfo termInfo = null;
	/**
	 * Set to 7 when message 7 runs and to 9000 when the kernel asks to go online in message 12.
	 */
	public int pintype=0;
	/**
	 * 1 for transaction type 281 (detail inquiry, per ProcIcc), 0 otherwise; passed to
	 * EmvCreateAppList and makes selection use EmvSelectAppForLog instead of EmvSelectApp.
	 */
	private int readlog = 0;
	/**
	 * Host response set through setRespData; message 9000 and doAfterOnlineProcess wrap it in
	 * InputPBOCOnlineData, so it has to be set before either runs.
	 */
	private Intent respData = null;
	/**
	 * True right after ProcIcc built the list, which lets doAppSel auto-select a lone application;
	 * a failed manual selection in message 2 clears it so the list is offered again.
	 */
	private boolean firstSel = false;
	
	public static int transtypeselect =0;
	public static String TransCash;	
	public static String BackCash;
	
	/**
	 * Creates, in this order, the application reference, the singleton and the initialised kernel;
	 * mApp must come first because constructing the object builds a Handler on mApp's main looper.
	 * Later calls return the same instance and do not run EmvEnvInit again.
	 */
	public static PbocAppActivity getInstance() {
		if (mApp==null) {
			LogUtil.i(PbocAppActivity.class, "获取posapplication");
			mApp=BaseApplication.getApp();
		}
		if (instance == null) {
			LogUtil.i(PbocAppActivity.class, "实例化PbocAppActivity");
			instance = new PbocAppActivity();
		}

		if (mPosEmv == null) {
			LogUtil.i(PbocAppActivity.class, "初始化emv内核");
			mPosEmv = PosEmvCoreManager.getDefault();
			mPosEmv.EmvEnvInit();
		}
		return instance;
	}
	
	/**
	 * A non-null kernel is adopted only when none is held yet. A null argument replaces whatever
	 * kernel is held with the default one and runs EmvEnvInit on it, even when a kernel was
	 * already set.
	 */
	public void setEmvInstance(PosEmvCoreManager posEmv){
		if(mPosEmv == null){
			mPosEmv = posEmv;
		}
		if (posEmv == null){
			mPosEmv = PosEmvCoreManager.getDefault();
			mPosEmv.EmvEnvInit();
		}

	}
	
	public void setRespData(Intent resp){
		respData = resp;
	}

	/**
	 * Negative indexes are stored as 0, so for example -1 selects the first application in the
	 * list.
	 */
	public void setIUserSel(int iUseSel){
		if (iUseSel >= 0)
			this.iUseSel = iUseSel;
		else
			this.iUseSel = 0;
		
	}

	/**
	 * Starts a chip transaction: pushes terminal settings and the merchant name to the kernel,
	 * runs pre-processing with the amount, then builds the candidate application list. It selects
	 * nothing itself; it posts 102 on success, 9998 for errors that allow a magnetic-stripe
	 * fallback, or 9999 for other errors.
	 */
	public void ProcIcc() {
		mPosEmv.EmvSetTransChannel(1);
		if (termInfo == null){
			termInfo = mPosEmv.EmvGetTermInfo();
		}

		// When electronic cash is supported the forced-online flag is cleared first, so the check
		// below writes bForcedOnline = 0.
		if(mApp.mCurrTran.isbSupportEc()){
			LogUtil.i(this.getClass(),"设置不强制联机");
			mApp.mCurrTran.setbForceOnline(false);
		}
		
		if (mApp.mCurrTran.isbForceOnline())
			termInfo.bForcedOnline = 1;
		else
			termInfo.bForcedOnline =0;
		
		// Defaults applied on every call before the type-specific override below; bTransType stays
		// 0x02 for transaction types not listed in the switch.
		termInfo.bTermEcSpt = 1;
		termInfo.bSurportPSESel = 1;
		termInfo.bBypassPIN = 1;
		termInfo.bTransType = 0x02;
		termInfo.bHolderConfirm = 1;
		
		switch(mApp.mCurrTran.getType()){
		case 261:
			termInfo.bTransType = (byte) 0x92;
			break;
		case 283:
			termInfo.bTransType = 0x10;
			break;
		case 287:
		case 290:
			termInfo.bTransType = (byte) 0x91;
			break;
		case 288:
			termInfo.bTransType = (byte) 0x93;
			break;
		case 289:
			termInfo.bTransType = (byte) 0x94;
			break;
		default:
			break;
		}
		
		LogUtil.i(this.getClass(),"设置到EMV内核的termInfo1:" + termInfo.toString());
		
		mPosEmv.EmvSetTermInfo(termInfo);
		
		LogUtil.i(this.getClass(),"终端参数1:" + mPosEmv.EmvGetTermInfo().toString());
		
		// Two capability bits are ORed into the kernel's terminal parameters, keeping the existing
		// bits, so repeated calls leave them unchanged after the first.
		PosEmvParam termParam = mPosEmv.EmvGetTermPara();
		termParam.ExCapability[3] |= 0x40;
		termParam.Capability[1] |= 0x20;
		// The merchant name is encoded in GB2312 and copied over the start of MerchName; bytes
		// past the name keep whatever the kernel returned. The parameters are written back only
		// when the encoding succeeds.
		String merchantName = mApp.mTerm.getMerchantName();
		try {
			byte[] nameStr = merchantName.getBytes("gb2312");
			System.arraycopy(nameStr, 0, termParam.MerchName,0, nameStr.length);
			mPosEmv.EmvSetTermPara(termParam);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		LogUtil.i(this.getClass()," >>11mApp.mCurrTran.isCashCollection() : "+mApp.mCurrTran.isCashCollection());
		// For cash-collection transactions the amount is replaced by
		// ConstParam.CashCollectionReturnAmt before pre-processing; message 1 applies the same
		// substitution before calling here.
		if (mApp.mCurrTran.isCashCollection()) {
			LogUtil.i(this.getClass(),
					"金额的为 ：" + ConstParam.CashCollectionReturnAmt);
			mApp.mCurrTran.setAmt(ConstParam.CashCollectionReturnAmt);
		}
		
		LogUtil.i(this.getClass()," 111 交易金额  mApp.mCurrTran.getAmt()  : "+mApp.mCurrTran.getAmt());
		
		// The amount is reformatted by AppUtil.transAmtFormat2 before EmvPreProc; the
		// pre-processing result is only logged and does not stop the flow.
		String amtAfterProc = AppUtil.transAmtFormat2(mApp.mCurrTran.getAmt());
		LogUtil.i(this.getClass(), "amtAfterProc : " + amtAfterProc);
		int iiret = mPosEmv.EmvPreProc(amtAfterProc);
		LogUtil.i(this.getClass(), "iiret  :" + iiret);
		// Reset on every transaction so a previous detail inquiry cannot leave log mode switched
		// on.
		readlog = 0;
		/**如果是明细查询的话*/
		if(mApp.mCurrTran.getType() == 281){
			readlog = 1;
			iLogIndex = 0;
		}
		LogUtil.i(this.getClass(), "readlog = " + readlog);
		LogUtil.i(this.getClass(), "EmvGetAppListNum() = " + mPosEmv.EmvGetAppListNum());
		int ret = mPosEmv.EmvCreateAppList(readlog);
		LogUtil.i(this.getClass(), "mPosEmv.EmvCreateAppList() >>>> ret :" + ret); 
		// A negative result ends the chip flow here: -1, -2, -4 and -6 mark the transaction for
		// fallback and go through 9998, while any other negative code goes through 9999 with the
		// raw code kept in icResultRsp.
		if (ret < 0 ) {
			if ((ret == -1) || (ret == -2)
					|| (ret == -6)|| (ret == -4)) {
				LogUtil.e(this.getClass(), "pls use the magcard");
				mApp.mCurrTran.setFallBack(true);
				mApp.mCurrTran.setIcResult(ProcErr(ret));
				handler1.sendEmptyMessage(9998);

			} else {
				mApp.mCurrTran.setIcResult(ProcErr(ret));
				mApp.mCurrTran.setIcResultRsp(ret);
				handler1.sendEmptyMessage(9999);
			}
		} else {
			// Marks the list as fresh so doAppSel may auto-select a single application.
			firstSel = true;
			handler1.sendEmptyMessage(102);
		}

	}

	//创建PBOC应用列表
    public void doAppSel() {
    	// Reads how many candidate applications the kernel built. With none, code 771 is reported
    	// at once; with exactly one and a fresh list, it is selected directly (log mode when
    	// readlog is 1) and the flow continues with message 100; otherwise the names go to the
    	// caller through notifyResult(3, ...), and the choice later returns as message 2.
    	int ret = -0;
    	int appnum = mPosEmv.EmvGetAppListNum();
        LogUtil.i(this.getClass(),"appnum = " + appnum);
         	
        byte appname[] = new byte[100];
        if (appnum == 0) {
			LogUtil.e(this.getClass(), "no app in Applist");
			mApp.mCurrTran.setIcResult("应用列表不存在");
			Intent result = new Intent();
			result.putExtra("state", "PBOC");
			result.putExtra("code", 771); // 应用列表不存在

			PbocCallbackHandler.getInstence().notifyResult(
					0, result,
					null);
		} else {
			// 只有一个应用且是首次选择时自动选择
			if (appnum == 1 && firstSel) {
				if (readlog == 0) {
					ret = mPosEmv.EmvSelectApp(0, 0);
				} else {
					ret = mPosEmv.EmvSelectAppForLog(0, 1, 0);
				}
				// A selection result of -4 and any other non-zero result are both reported to the
				// caller as code 771.
				if (ret == -4) {
					Intent outInfo = new Intent();
					outInfo.putExtra("state", "PBOC");
					outInfo.putExtra("code", 771);

					PbocCallbackHandler.getInstence()
							.notifyResult(
									0,
									outInfo, null);
				} else if(ret != 0){
					Intent outInfo = new Intent();
					outInfo.putExtra("state", "PBOC");
					outInfo.putExtra("code", 771);
					PbocCallbackHandler.getInstence()
							.notifyResult(
									0,
									outInfo, null);
				}
				else {
					handler1.sendEmptyMessage(100);
				}
			} else {
				// Counts ready applications whose first five AID bytes read A000000333, logging
				// each match.
				PosEmvAppList[] appList =  mPosEmv.EmvGetReadyAppList();
				
				int pbocAppcnt = 0;
				if (appList != null) {
					LogUtil.i(this.getClass(), "EMV_APPLIST-------1");
					String pbocApp = "A000000333";
					for (int i = 0; i < appList.length; i++) {
						String strAid = BCDHelper.bcdToString(appList[i].AID, 0, 5);
						if (pbocApp.equals(strAid)) {
							LogUtil.i(this.getClass(), "EMV_APPLIST(i = "	+ i + ")");
							pbocAppcnt++;
						}
					}
				}

				// All 32 slots are cleared first because getAppList and getAppList2 stop at the
				// first null; names left from a longer earlier list would otherwise be shown
				// again.
				for (int i = 0; i < 32; i++) {
					provinces[i] = null;
				}
				for (int i = 0; i < appnum; i++) {
					Arrays.fill(appname, (byte) 0);
					// Index i follows the kernel's list order, so the position the user picks can
					// be passed back unchanged to EmvSelectApp; a null name gets a default label
					// carrying the index.
					String strname = mPosEmv.EmvGetAppName(i);

					LogUtil.i(getClass(),
							"EmvGetAppName(i = " + i + ") name:" + strname);
					if (strname == null)
						provinces[i] = "默认设置:应用 " + Integer.toString(i);
					else {
						provinces[i] = strname;
					}
				}
				PbocCallbackHandler.getInstence().notifyResult(
						3,getAppList2());
			}
		}
    }
    
    /**
     * Returns the leading non-null names of provinces as a new array; names in slots 0 and 1 with
     * slot 2 null give a two-element array, and a full list gives all 32.
     */
    public String[] getAppList() {
        int j = 0;
        for (j = 0; j < provinces.length; j++) {
            if (provinces[j] == null)
                break;
        } 
        String[] strProvinces = new String[j];
        for (int k = 0; k < j; k++) {
            strProvinces[k] = provinces[k];
        } 
        return strProvinces;
    }
    
    /**
     * Same leading-non-null rule as getAppList but as a List; this is the form doAppSel passes to
     * notifyResult(3, ...).
     */
    public List<String> getAppList2(){
    	LogUtil.i(this.getClass(),"准备传递Applist---21");
    	List<String> ret = new ArrayList<String>();
    	int i = 0;
    	for(i = 0; i < provinces.length; i++){
    		if (provinces[i] == null)
                break;
    	}
    	LogUtil.i(this.getClass(),"准备传递Applist---22  i = " + i);
    	int n = i;
    	for(int j = 0; j < n; j++){
    		LogUtil.i(this.getClass(),"provinces[i] = " + provinces[j]);
    		ret.add(provinces[j]);
    	}
    	LogUtil.i(this.getClass(),"准备传递Applist---23");
    	return ret;
    }
    
	/**
	 * Reads card log entries with indexes 1 to 10, stopping at the first null or exception, so a
	 * card with three entries yields three strings. The list is stored on mCurrTran (after
	 * clearing it to null) and returned to message 3000.
	 */
	private List<String> getLastTenDetailInquiryInfo() {
		LogUtil.i(getClass(), "getLastTenDetailInquiryInfo() >>>>>");
		mApp.mCurrTran.setDetailInquiryInfo(null);
		List<String> listLog = new ArrayList<String>();
		String detailLog = null;
		for (int k = 1; k < 11; k++) {
			try {
				detailLog = mPosEmv.EmvReadCardLog(k);
			} catch (Exception e) {
				LogUtil.i(getClass(), "读取日志出现异常 = " + e.getMessage());
				detailLog = null;
			}
			System.out.println("%%%5pboc读取数据:"+detailLog);
			if (detailLog == null) {
				LogUtil.i(getClass(), "log is null ....");
				break;
			}
			listLog.add(detailLog);
		}
		mApp.mCurrTran.setDetailInquiryInfo(listLog);
		LogUtil.i(getClass(), "end getLastTenDetailInquiryInfo()");
		return listLog;
	}

	/**
	 * Maps kernel return codes to the Chinese result text stored as icResult. The text for 0 and
	 * 5, 批准, is what retResults and message 9999 compare against to decide approval, so changing
	 * it changes which transactions are reported as approved. Unlisted codes get the generic
	 * termination text.
	 */
	public String ProcErr(int ret) {
		LogUtil.e(this.getClass(), "in ProcErr,ret=" + ret);
		String sret = null;
		switch (ret) {
		case 0:
		case 5:
			sret = "批准";
			break;
		case -70022:
			sret = "余额不足，交易失败";
			break;
		case -70004:
			sret = "该卡被列入黑名单";
			break;
		case -29:
		case -9:
		case -4:
			LogUtil.i(getClass(), " %%%% 发生错误，交易终止");
			sret = "发生错误,交易终止";
			break;
		case -20:
			sret = "记录文件不存在";
			break;
		case -19:
			sret = "无交易日志";
			break;
		case -11:
			sret = "交易拒绝";
			break;
		case -10:
			sret = "交易不被接受,";
			break;
		case -8:
			sret = "超时,交易终止";
			break;
		case -7:
			sret = "交易被取消,交易终止";
			break;
		case -6:
			sret = "没有找到应用,请使用磁条卡进行操作";
			break;
		case -5:
			sret = "应用被锁定";
			break;
		case -3:
			sret = "IC 卡已被锁,交易终止";
			break;
		case -2:
			sret = "IC 卡命令错误,交易终止";
			break;
		case -1:
			sret = "读卡错误,请使用磁条卡进行操作";
			break;
		default:
			sret = "交易终止";
			break;
		}

		return sret;
	}

	/**
	 * Completes an online transaction from the host response in respData and writes the outcome
	 * into retIntent through retResults. It mirrors message 9000, but also adds the post-top-up
	 * balance to the print buffer, stores script results in the script-result and reversal files,
	 * and calls the ARPC save helpers; it does not post 9999.
	 */
	public void doAfterOnlineProcess(Intent retIntent) {
		InputPBOCOnlineData in = new InputPBOCOnlineData(respData);
		LogUtil.i(this.getClass(),"mApp.mCurrTran.getF39RetCode(): " + mApp.mCurrTran.getF39RetCode());
		String RspCode = in.getResponseCode();
		LogUtil.e(this.getClass(), "RspCode = " + RspCode);
		// Response codes 00, 10, 11, A2, A4, A5 and A6 count as accepted and are sent to the
		// kernel as 00; 01 also gives onlineResult 0 but is passed on as 01; anything else,
		// including a null code, gives onlineResult 3. Example: A4 reaches EmvOnlineTrans as the
		// bytes of "00" with onlineResult 0.
		if ("01".equals(RspCode)) {
			 byte[] pan = mPosEmv.EmvGetTlvData(0x5A);
			 new String(pan, 0,pan.length);
			onlineResult = 0;
		} else if ("00".equals(RspCode) || "10".equals(RspCode) || "11".equals(RspCode)) {
			onlineResult = 0;
			RspCode = "00";
		} 
		else if("A2".equals(RspCode)||"A4".equals(RspCode)||"A5".equals(RspCode)||"A6".equals(RspCode)){
			onlineResult = 0;
			RspCode = "00";
		}
		else {
			onlineResult = 3;
		}
		byte[] authCode = null;
		if (in.getAuthCode() != null) {
			authCode = in.getAuthCode().getBytes();
		}
		byte[] script = null;
		if (in.getICData() != null) {
			// The host's IC data string is converted with BCDHelper.stringToBcd and passed as the
			// script argument of EmvOnlineTrans.
			script = BCDHelper.stringToBcd(in.getICData(), in.getICData().length());
		}
		// A transfer without IC data from the host is declined with code -1 before EmvOnlineTrans
		// is called.
		if (script==null&&mApp.mCurrTran.isbTransfer()) {
			mApp.mCurrTran.setIcResult("交易拒绝");
			mApp.mCurrTran.setIcResultRsp(-1);
			retResults(retIntent);
			return;
		} else {
			int authCodelen = 0;
			int scriptlen = 0;
			if(authCode!=null){
				LogUtil.e(getClass(),"ARPC:"+BCDHelper.bcdToString(authCode, 0, authCode.length));
				authCodelen = authCode.length;
			}
			if(script!=null){
				LogUtil.e(getClass(),"Script:"+BCDHelper.bcdToString(script, 0, script.length));
				scriptlen = script.length;
			}
			byte[] rspCode = null;
			if(RspCode != null){
				rspCode = RspCode.getBytes();
			}
			// Reference data is passed empty with length 0; the kernel's return code drives the
			// branches below.
			int ret = mPosEmv.EmvOnlineTrans(onlineResult,rspCode,"".getBytes(), 0,authCode, authCodelen, script, scriptlen);
			LogUtil.i(this.getClass(), " mPosEmv.EmvOnlineTrans() >>>>> ret :" + ret);
			String icPrint = mApp.mCurrTran.getPrintbufExt();

			// After online processing the TVR (tag 95) may have changed, so field 55 in the stored
			// script-result and reversal files is patched: the first "9505" and its 10 hex digits
			// are cut out and "9505" plus the first 10 hex digits of the current TVR is appended.
			// Example: "9F270140" + "95050000000000" + "82027C00" becomes "9F27014082027C00" +
			// "9505" + new TVR.
			byte[] DataOut = mPosEmv.EmvGetTlvData(0x95);
	    	HashMap<String, String> rFMap  = new HashMap<String, String>();
	    	rFMap = RWIniFile.getOrgSendData("/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat");
	    	LogUtil.i(this.getClass(),">>>>>script data >>>>" + rFMap);
	    	if (rFMap != null) {
					LogUtil.i(this.getClass(),">>>>>script data f55>>>>");
					// 用新的TVR替换记录中55域的95标签
					String srcF55 = null;
					
					srcF55 = rFMap.get("field55");
					if(srcF55 != null){
						
						int iIndex = srcF55.indexOf("9505");
						if(iIndex >= 0){
							srcF55 = srcF55.substring(0, iIndex) + srcF55.substring(iIndex+14);
							srcF55 = srcF55 + "9505" + BCDHelper.bcdToString(DataOut, 0, DataOut.length).substring(0, 10);
							
							RWIniFile.updateOfflineRecord(0,"/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat","field55", srcF55) ;
						}
					}
					
				}
	    	if (rFMap!=null)
	    		rFMap.clear();
	    	
	    	rFMap = RWIniFile.getOrgSendData("/data/data/com.android.cuppos_aidl/reverse.dat");
	    	if (rFMap != null) {
	    		String srcF55 = null;
	    		srcF55 = rFMap.get("field55");
	    		if(srcF55 != null){
	    			int iIndex = srcF55.indexOf("9505");
	    			if(iIndex >= 0){
	    				srcF55 = srcF55.substring(0, iIndex) + srcF55.substring(iIndex+14);
	    				srcF55 = srcF55 + "9505" + BCDHelper.bcdToString(DataOut, 0, DataOut.length).substring(0, 10);
	    				RWIniFile.updateOfflineRecord(0,"/data/data/com.android.cuppos_aidl/reverse.dat","field55", srcF55) ;
	    			}
	    		}
	    	}
	    	// For a transfer the new electronic-cash balance is read from the card, stored on
	    	// mCurrTran and added to the print buffer.
	    	if (mApp.mCurrTran.isbTransfer()) {
			int ecBalance = mPosEmv.EmvReadEcBalance();
			mApp.mCurrTran.setBalance(ecBalance + "");
			icPrint +="充值后卡片余额:"+AppUtil.transAmtFormat(mApp.mCurrTran.getBalance())+"\r\n";
			}
			mApp.mCurrTran.setPrintbufExt(icPrint);
			// A script result from the kernel is wrapped as a DF31 TLV in a 256-byte buffer and
			// saved as hex to the script-result file, and also to the reversal file when
			// isRevoke() is true.
			byte[] scriptResult = mPosEmv.EmvGetScriptResult();
			if (scriptResult != null) {
				LogUtil.e(getClass(), "scriptresult: "+BCDHelper.bcdToString(scriptResult, 0, scriptResult.length));
			} else {
				LogUtil.e(getClass(), "criptresult  is null... ");
			}
			byte[] tlvResult = new byte[256];
			int len = 0;
			if (scriptResult != null) {
				len = AppUtil.TLVAppend((short) 0xDF31, scriptResult, 0, tlvResult, 0,
						scriptResult.length);

			}
			if (scriptResult != null) {
				RWIniFile.AddItemToICScriptResultFile("scriptresult",BCDHelper.bcdToString(tlvResult, 0, len));
					if(mApp.mCurrTran.isRevoke()){
					  RWIniFile.AddItemToReverseFile("scriptresult", BCDHelper.bcdToString(tlvResult, 0, len));
		    	}
			}
	    	// For transfers the TVR is read again: if bit 0x20 or 0x10 of its fifth byte is set
	    	// (in EMV, issuer script processing failed before or after the final GENERATE AC) the
	    	// transaction ends as failed with code -1, type 290 gets reverse flag 106, and the ATC
	    	// (9F36) goes to the reversal file when isRevoke() is true.
	    	if(mApp.mCurrTran.isbTransfer()){
	    		
	    		DataOut= mPosEmv.EmvGetTlvData(0x95);
	    		if(DataOut != null){
					if(((DataOut[4] & 0x20) == 0x20) || (DataOut[4] & 0x10) == 0x10){
						
						String sVouNo = new String(mApp.mRecvField[11].content);	
						LogUtil.i(this.getClass(),"Voucher: " + sVouNo);	
						
						if(mApp.mCurrTran.getType() == 290){
							mApp.mTran.setReverseFlag("106");
						}
						DataOut = mPosEmv.EmvGetTlvData(0x9F36);
							if(mApp.mCurrTran.isRevoke()){
							  RWIniFile.AddItemToReverseFile("atc","9F3602" +BCDHelper.bcdToString(DataOut, 0, DataOut.length));
				    	}
						
						mApp.mCurrTran.setIcResult("交易失败");
						mApp.mCurrTran.setIcResultRsp(-1);
						retResults(retIntent);
						
						return;
					}
				}
				
			}
			
			LogUtil.i(this.getClass(), "  ret :" + ret);

			// On kernel success a TC string of 9F26 and 9F27 TLVs is assembled; if bit 0x40 of the
			// fifth TVR byte is set (issuer authentication failed in EMV) SaveARPCFailSucBusi runs
			// and the string is rebuilt with 9F27 value 40, otherwise SaveARPCSucBusi runs.
			if (ret == 0) {
				String TcVal = "";
				String vouNo = null;
				if(mApp.mRecvField[11].content!=null){
					vouNo = new String(mApp.mRecvField[11].content);
				}
				DataOut = mPosEmv.EmvGetTlvData(0x9F26);
				if (DataOut != null) {
					TcVal += ("9F26" + "08");
					TcVal += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));
				}
				DataOut = mPosEmv.EmvGetTlvData(0x9F27);
				TcVal += ("9F27" + "01");
				TcVal += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));
				DataOut = mPosEmv.EmvGetTlvData(0x95);

				if (DataOut != null) {
					if ((DataOut[4] & 0x40) == 0x40) {
						SaveARPCFailSucBusi(vouNo);
						
						TcVal = "";//清空
						if(authCode!=null){
							TcVal += ("9F26" + "08");
							TcVal += (BCDHelper.bcdToString(authCode, 0, 8));
						}
						
						TcVal += ("9F27" + "01");
						TcVal += ("40");
					} else {
						SaveARPCSucBusi(vouNo);
					}
				}
			} else if(ret == -11){
				String sVouNo = new String(mApp.mSendField[11].content);
				if (onlineResult == 0) {
					if(mApp.mCurrTran.isRevoke()){
						DataOut = mPosEmv.EmvGetTlvData(0x9F36);
							if(null != DataOut){
								  RWIniFile.AddItemToReverseFile("atc","9F3602" +BCDHelper.bcdToString(DataOut, 0, DataOut.length));
							}
					}
					
					LogUtil.e(this.getClass(), "mApp.mCurrTran.getType():"+mApp.mCurrTran.getType());
					LogUtil.e(this.getClass(), "mApp.mCurrTran.isRevoke():"+mApp.mCurrTran.isRevoke());
					LogUtil.e(this.getClass(), "mApp.mCurrTran.isbEcBusiness():"+mApp.mCurrTran.isbEcBusiness());
					LogUtil.e(this.getClass(), "mApp.mCurrTran.isbTransfer():"+mApp.mCurrTran.isbTransfer());
					
						if (mApp.mCurrTran.isRevoke()
								&&(!mApp.mCurrTran.isbEcBusiness())) {
							mApp.mTran.setReverseFlag("106");
						}
	
						if( authCode == null )
						{
							mApp.mCurrTran.setIcResult("交易失败,请联系发卡行");
							mApp.mCurrTran.setIcResultRsp(-1);
							retResults(retIntent);
							return;
						}
						
						DataOut = mPosEmv.EmvGetTlvData(0x95);
						if( (null != DataOut ) && ((DataOut[4] &0x40)== 0x40 ) )
						{
							mApp.mCurrTran.setIcResult("交易失败,请联系发卡行");
							mApp.mCurrTran.setIcResultRsp(-1);
							retResults(retIntent);
							return;
									
						}
				}
				
			}

			// The ProcErr text of the kernel result becomes icResult, so a kernel 0 after online
			// processing is reported as approved.
			mApp.mCurrTran.setIcResult(ProcErr(ret));
			if(onlineResult == 3){
				// 联机拒绝时将错误码设置为 -99，以控制后续流程
				mApp.mCurrTran.setIcResultRsp(-99);
			}else{
			mApp.mCurrTran.setIcResultRsp(ret);
			}
		
			retResults(retIntent);
		}

	}
	
	/**
	 * Copies the TVR (first 5 bytes of tag 95) and TSI (first 2 bytes of 9B) to mCurrTran. Only
	 * when icResult is the approval text does it fill retIntent through OutputPBOCResult with
	 * result 0, the first 8 bytes of 9F26, the stored issuer script and the reversal TLVs from
	 * setReverseF55; other results leave retIntent untouched.
	 */
	public void retResults(Intent retIntent){
		String tvr = BCDHelper.bcdToString(mPosEmv.EmvGetTlvData(0x95), 0, 5);
		String tsi = BCDHelper.bcdToString(mPosEmv.EmvGetTlvData(0x9B), 0, 2);
		mApp.mCurrTran.setTvr(tvr);//tvr
		mApp.mCurrTran.setTsi(tsi);//tsi
		LogUtil.i(this.getClass(),"  ### ALVO ###   mApp.mCurrTran.getIcResult() :"+mApp.mCurrTran.getIcResult());
		if (mApp.mCurrTran.getIcResult().equals("批准")) {
			OutputPBOCResult out = new OutputPBOCResult(retIntent);
			out.setResult(0);// 批准
			out.setTCData(BCDHelper.bcdToString(mPosEmv.EmvGetTlvData(0x9F26), 0, 8));
			out.setScriptData(BCDHelper.bcdToString(mApp.mCurrTran.getIssuerScript(), 0, mApp.mCurrTran.getIssuerScript().length));
			RWIniFile.getOrgSendData("/data/data/com.android.cuppos_aidl/reverse.dat");
			byte[] resevreF55 = setReverseF55();
			// ASCII hex takes two characters per byte, hence the doubled length: 10 reversal bytes
			// become a 20-character string.
			byte[] assciiReseF55 = new byte[resevreF55.length*2];
			BCDASCII.fromBCDToASCII(resevreF55, 0, assciiReseF55, 0, assciiReseF55.length, true);
			out.setReversalData(new String(assciiReseF55, 0, assciiReseF55.length));
		}
	}
	
	/**
	 * Gives callers the handler so they can post the start message 1 and the resume messages 2, 5,
	 * 7 and 9000.
	 */
	public Handler getHandler(){
		return handler1;
	}
	
	/**
	 * Runs every step on mApp's main looper, one message at a time, so steps never overlap; each
	 * branch ends by posting the next message code or by notifying the caller and waiting.
	 */
	private Handler handler1 = new Handler(mApp.getMainLooper()) {		
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.i(this.getClass(), "msg.what = " + msg.what);
			try {
				 // Message 1 starts the chip flow: it applies the cash-collection amount, runs
				 // ProcIcc, then marks on mCurrTran that a card was used.
				 if (msg.what == 1) {
					 LogUtil.e(this.getClass(), "Begin Icc");
					 LogUtil.i(this.getClass()," >>22mApp.mCurrTran.isCashCollection() : "+mApp.mCurrTran.isCashCollection());
					 if (mApp.mCurrTran.isCashCollection()) {
						 LogUtil.i(this.getClass(),
								 "金额的为：" + ConstParam.CashCollectionReturnAmt);
						 mApp.mCurrTran.setAmt(ConstParam.CashCollectionReturnAmt);
					 }
					 LogUtil.i(this.getClass()," >>22mApp.mCurrTran.setAmt: "+mApp.mCurrTran.getAmt());
					 ProcIcc();
					 mApp.mCurrTran.setbHasUseCard(true);
				} else if(msg.what == 102){
					// Message 102 shows the application list or auto-selects a lone application.
					doAppSel();
				} else if (msg.what == 2) {
					// Message 2 applies the choice from setIUserSel. A kernel exception ends with
					// code -5; a non-zero result returns to 102 with firstSel cleared, so the list
					// is offered again even with one application; success continues with 100.
					LogUtil.i(this.getClass(), "选择的应用为 = " + iUseSel);
					int ret3 = 0;
					try {
						if (readlog == 0) {
							ret3 = mPosEmv.EmvSelectApp(iUseSel, 0);
						} else {
							ret3 = mPosEmv.EmvSelectAppForLog(iUseSel, 1, 0);
						}
					} catch (Exception e) {
						mApp.mCurrTran.setIcResult("IC卡交互异常");
						mApp.mCurrTran.setIcResultRsp(-5);
						handler1.sendEmptyMessage(9999);
						return;
					}
					if (ret3 != 0) {
						firstSel = false;
						handler1.sendEmptyMessage(102);
					} else {
						handler1.sendEmptyMessage(100);
					}
				} else if (msg.what == 100) {
					 // After selection, detail inquiries (type 281) go to the log read in 3000.
					 // Other types need a positive integer amount on mCurrTran to continue with 3,
					 // for example "100" continues while "0" or null sends notifyResult(9) and
					 // posts nothing.
					 LogUtil.e(this.getClass(), "mApp.mCurrTran.isbNeedAmt(): " + mApp.mCurrTran.isbNeedAmt());
					if (mApp.mCurrTran.getType() == 281) {
						handler1.sendEmptyMessage(3000);
					} else {
						if(mApp.mCurrTran.getAmt()!=null&&Integer.parseInt(mApp.mCurrTran.getAmt())>0){
							handler1.sendEmptyMessage(3);
						} else {
							PbocCallbackHandler.getInstence().notifyResult(9);
						}
						
					}
				} else if (msg.what == 3) {
					// Message 3 sets electronic-cash support for the selected application: on when
					// the transaction supports it, or when the selected AID (tag 4F) starts with
					// A000000333010106. curSelAID is only read in the second case, so when
					// isbSupportEc() is true it stays empty and neither the refusal check nor the
					// brand codes below apply.
					String curSelAID = "";
					termInfo.bTermEcSpt = 0;
					if(mApp.mCurrTran.isbSupportEc()){
						LogUtil.i(this.getClass(),"设置支持电子现金为1");
						termInfo.bTermEcSpt = 1;
					}
					else
					{
						byte[] DataOut = mPosEmv.EmvGetTlvData(0x4F);
						if(DataOut!= null){
							curSelAID = BCDHelper.bcdToString(DataOut, 0, DataOut.length);
							if(curSelAID.startsWith("A000000333010106")){
								LogUtil.e(this.getClass(), "Only Ec Business");
								termInfo.bTermEcSpt = 1;
							}
						}
					}
					LogUtil.i(this.getClass(),"设置到EMV内核的termInfo2:" + termInfo.toString());
					
					mPosEmv.EmvSetTermInfo(termInfo);					
					LogUtil.i(this.getClass(),"终端参数2:" + mPosEmv.EmvGetTermInfo().toString());
					// An AID exactly equal to A000000333010106 is refused with code -5 unless the
					// type is 258, 278 or 279 or the transaction is a transfer.
					if ("A000000333010106".equals(curSelAID) && mApp.mCurrTran.getType() != 258 &&
							mApp.mCurrTran.getType() != 279 && mApp.mCurrTran.getType() != 278 && !mApp.mCurrTran.isbTransfer()) {
						mApp.mCurrTran.setIcResult("不支持该应用");
						mApp.mCurrTran.setIcResultRsp(-5);
						handler1.sendEmptyMessage(9999);
					} else {
						// The card brand code comes from the AID prefix; the prefixes do not
						// overlap, so at most one applies.
						if (curSelAID.startsWith("A000000003")) {
							mApp.mCurrTran.setCreditCode("VIS");// visa
						}
						if (curSelAID.startsWith("A000000004")) {
							mApp.mCurrTran.setCreditCode("MCC");
						}
						if (curSelAID.startsWith("A000000005")) {
							mApp.mCurrTran.setCreditCode("MAE");
						}
						if (curSelAID.startsWith("A000000065")) {
							mApp.mCurrTran.setCreditCode("JCB");
						}
						if (curSelAID.startsWith("A000000333")) {
							mApp.mCurrTran.setCreditCode("CUP");
						}
							LogUtil.i(this.getClass(),"设置到EMV内核的金额为:" + AppUtil.transAmtFormat2(mApp.mCurrTran.getAmt()));
							// The amount is handed to the kernel and then cleared on mCurrTran, so
							// a later pass through message 100 in the same transaction finds no
							// amount.
							mPosEmv.EmvInputAmt(AppUtil.transAmtFormat2(mApp.mCurrTran.getAmt()), "");
							mApp.mCurrTran.setAmt(null);//清空金额

						LogUtil.i(this.getClass(),"终端参数3:" + mPosEmv.EmvGetTermInfo().toString());
						// Any non-zero result from EmvGetProcOpt ends through 9999, with -5 and
						// other codes handled alike; success goes to the electronic-cash balance
						// read (2000) for type 280, or to record reading (51) for the rest.
						int ret1 = mPosEmv.EmvGetProcOpt();
						LogUtil.i(this.getClass(), "EmvGetProcOpt() >>>>   ret : " + ret1);
						if (ret1 != 0) {
							if (ret1 == -5) {
								mApp.mCurrTran.setIcResult(ProcErr(ret1));
								mApp.mCurrTran.setIcResultRsp(ret1);
								handler1.sendEmptyMessage(9999);
							}else{
								mApp.mCurrTran.setIcResult(ProcErr(ret1));
								mApp.mCurrTran.setIcResultRsp(ret1);
								handler1.sendEmptyMessage(9999);
							} 

						} else {
							if (mApp.mCurrTran.getType() == 280) {
								handler1.sendEmptyMessage(2000);
							} else {
								LogUtil.i(this.getClass(),"终端参数4:" + mPosEmv.EmvGetTermInfo().toString());
								handler1.sendEmptyMessage(51);
							}

						}

					}
				} else if (msg.what == 51) {
					 // Message 51 reads the application records and sends card data to the caller
					 // with notifyResult(5, ...); the flow then waits for message 5.
					 LogUtil.e(this.getClass(), "goto PbocIccReadAppData ");
					 int ret3 = mPosEmv.EmvReadRecordData();
					 LogUtil.i(this.getClass(), " mPosEmv.EmvReadRecordData()  >>>> ret : " + ret3);
					 if(ret3 >= 0){
						 OutputCardInfoData out = new OutputCardInfoData(new Intent());
						 byte[] DataOut = null;
						 String cardNum = null;
						DataOut = mPosEmv.EmvGetTlvData(0x5A);//0x5A  应用主帐号PAN
						// Trailing F padding is removed from the PAN before it is stored, and a
						// masked copy is made for the output.
						cardNum = AppUtil.removeTailF(BCDHelper.bcdToString(DataOut, 0, DataOut.length));
						mApp.mCurrTran.setCardNumber(cardNum);
						out.setPAN(cardNum);
						out.setMaskedPAN(DoCardInfoHelper.formatCardNum(cardNum, true));
						 // 判断有电子现金授权码
						 DataOut = mPosEmv.EmvGetTlvData(0x9F74);
						 // Presence of tag 9F74 switches between electronic cash and normal IC:
						 // type 258 becomes 279 when it is present and 279 becomes 258 when it is
						 // absent; other types keep their value but still get the flag.
						 if (DataOut != null) {
							 LogUtil.i(this.getClass(), "有电子现金发卡行授权码");
							 mApp.mCurrTran.setbEcBusiness(true);
							 if (mApp.mCurrTran.getType() == 258) {
								 mApp.mCurrTran.setType(279);
							 }
						 } else {
							 LogUtil.i(this.getClass(), "没有电子现金发卡行授权码");
							 mApp.mCurrTran.setbEcBusiness(false);
							 if (mApp.mCurrTran.getType() == 279) {
								 mApp.mCurrTran.setType(258);
							 }
						 }
						 // Electronic-cash transactions turn on exception-file checking in the
						 // kernel before EmvCheckException; a non-zero result ends the flow
						 // through 9999.
						 if(mApp.mCurrTran.isbEcBusiness()){
							PosTermInfo termInfo = mPosEmv.EmvGetTermInfo();
							termInfo.bExceptionFile = 1;
							LogUtil.i(this.getClass(),"设置到EMV内核的termInfo3:" + termInfo.toString());
							
							mPosEmv.EmvSetTermInfo(termInfo);
							 ret3 = mPosEmv.EmvCheckException();
							 if(ret3 != 0){
								 LogUtil.e(getClass(), "readRecordAppData error:"+ret3);
								 mApp.mCurrTran.setIcResult(ProcErr(ret3));
								 mApp.mCurrTran.setIcResultRsp(ret3);
								 handler1.sendEmptyMessage(9999);
								 return;
							 }
						 }
						 byte[] date = mPosEmv.EmvGetTlvData(0x5F24);// 5F24 卡有效期
						 if(date != null)
							 LogUtil.e(this.getClass(), " "+BCDHelper.bcdToString(date, 0, date.length));
						
						 if(date != null)
							 mApp.mCurrTran.setCardExpDate(BCDHelper.bcdToString(date, 0, date.length));
				
						 // Tag 5F24 is stored as read, while the output gets its first two bytes
						 // swapped: bytes 25 12 31 store "251231" and output "1225". Fewer than
						 // two bytes or no tag give a null output date.
						 if(date!=null){
							 if(date.length>=2){
								 byte[] tmp = new byte[2];
								 tmp[0]=date[1];
								 tmp[1]=date[0];
								 out.setExpiredDate(BCDHelper.bcdToString(tmp, 0, tmp.length));
							 }else{
								 out.setExpiredDate(null);
							 }
						 }else{
							 out.setExpiredDate(null);
						 }
						 
						 // Card sequence number from 5F34, or null on both mCurrTran and the
						 // output when the card has none.
						 byte[] cardseqno = mPosEmv.EmvGetTlvData(0x5F34);// 5F34 卡片序列号
				
						 if(cardseqno != null){
							 LogUtil.e(this.getClass(), "  "+BCDHelper.bcdToString(cardseqno, 0, cardseqno.length));
							 mApp.mCurrTran.setCardSeqNo(BCDHelper.bcdToString(cardseqno, 0, cardseqno.length));
							 out.setCardSN(BCDHelper.bcdToString(cardseqno, 0, cardseqno.length));
						 }else{
							 mApp.mCurrTran.setCardSeqNo(null);
							 out.setCardSN(null);
						 }
						 // Track 2 equivalent data (tag 57) is stored in full, then trailing F
						 // characters are dropped for the output; "1234D2512F" becomes
						 // "1234D2512".
						 byte[] tr2data = mPosEmv.EmvGetTlvData(0x57);// 57 二磁道等效数据
						
						 String tr2 = BCDHelper.bcdToString(tr2data, 0, tr2data.length);
					
						 mApp.mCurrTran.setTrack2(tr2.getBytes());
	
						 // 去掉末尾的填充F
						 int i = tr2.length();
						 while (i > 0 && (tr2.charAt(i-1) == 'F')) {
							 i--;
						 }
						 String tr2_ = tr2.substring(0, i);
						 LogUtil.e(this.getClass(), "磁道数据长度为:"+tr2_.length());
						 out.setTrack(tr2_);
						 out.setTrackHexString(tr2_);
						 PbocCallbackHandler.getInstence().notifyResult(5,out.getIntent());
		
					 } else{
						 LogUtil.e(getClass(), "readRecordAppData error:"+ret3);
						 mApp.mCurrTran.setIcResult(ProcErr(ret3));
						 mApp.mCurrTran.setIcResultRsp(ret3);
						 // Read errors are also shown as a short toast before the 9999 result.
						 Toast.makeText(
								mApp.getApplicationContext(),
								mApp.mCurrTran.getIcResult(), Toast.LENGTH_SHORT).show();
						 handler1.sendEmptyMessage(9999);
					 }
				} else if(msg.what == 5){
					// Message 5 runs EmvCardAuth and then EmvProcRestric. A non-zero card-auth
					// result or a negative restriction result ends via 9999 (-11 is only logged
					// separately); otherwise the CVM list is loaded into pCvmType, the cursor
					// reset to 0, and message 6 starts cardholder verification.
					LogUtil.e(this.getClass(), "goto PbocIccCardAuth ");
					int ret2 = mPosEmv.EmvCardAuth();
					LogUtil.i(this.getClass(), " mPosEmv.EmvCardAuth()  >>>> ret : " + ret2);
					if(ret2 != 0){
						if(ret2 == -11){
							LogUtil.e(this.getClass(), "交易拒绝:" + ProcErr(ret2));
						}
						mApp.mCurrTran.setIcResult(ProcErr(ret2));
						mApp.mCurrTran.setIcResultRsp(ret2);
						handler1.sendEmptyMessage(9999);
						
					}else{
					 ret2 = mPosEmv.EmvProcRestric();
					 if (ret2 < 0) {
							if(ret2 == -11){
								LogUtil.e(this.getClass(), "交易拒绝:" + ProcErr(ret2));
							}
							mApp.mCurrTran.setIcResult(ProcErr(ret2));
							mApp.mCurrTran.setIcResultRsp(ret2);
							handler1.sendEmptyMessage(9999);
					 }else{
						 NowType = 0;
						 mPosEmv.EmvGetCvmList(pCvmType);
							handler1.sendEmptyMessage(6);
					}
					}
				} else if (msg.what == 6) {

					// Message 6 handles the next CVM entry: it reads pCvmType at NowType and
					// advances the cursor before acting, so each pass moves one entry down. Type
					// 288 posts 8 instead. Entries 0, 4, 30, 31 and the exempt PIN cases go to the
					// kernel verify step (11); unknown values loop back to 6; PIN and certificate
					// entries notify the caller and wait.
					LogUtil.e(this.getClass(), "bigin to PbocHolderVerifyInitial");
					LogUtil.e(this.getClass(), "NowType:"+NowType);
					LogUtil.e(this.getClass(), "pCvmType[NowType]:"+ pCvmType[NowType]);
					
					if(mApp.mCurrTran.getType() == 288){
						handler1.sendEmptyMessage(8);
					} else {
					// TryFlag is reset so the first message 7 after this step sets empty prompt
					// text.
					TryFlag = 0;
					switch (pCvmType[NowType++]) {
					case 0:  //失败
						handler1.sendEmptyMessage(11);
					  break; 
					// Plaintext PIN: types 287 and 290, and type 289 when getReadcount() is 1, are
					// answered with result 0x00 without prompting; other types notify 6 with false
					// and 3, then wait.
					case 1://明文pin
						if(mApp.mCurrTran.getType() == 287){
							mPosEmv.EmvSetPlainVerifyResult(0x00);
							handler1.sendEmptyMessage(11);
						}
						else if(mApp.mCurrTran.getType() == 290){
							mPosEmv.EmvSetPlainVerifyResult(0x00);
							handler1.sendEmptyMessage(11);
						}
						else if(mApp.mCurrTran.getType()==289&&mApp.mCurrTran.getReadcount()==1){
							mPosEmv.EmvSetPlainVerifyResult(0x00);
							handler1.sendEmptyMessage(11);
						}
						else {
							LogUtil.e(this.getClass(), "need plainverify!");
							PbocCallbackHandler.getInstence().notifyResult(6, Boolean.valueOf(false), Integer.valueOf(3));//需要密码
						}
						break;
					// Online PIN follows the same exemptions; the notification passes true instead
					// of false.
					case 2:// 在线密文pin
						if(mApp.mCurrTran.getType() == 287){
							mPosEmv.EmvSetOnlinePinResult(0x00);
							handler1.sendEmptyMessage(11);
						}
						else if(mApp.mCurrTran.getType() == 290){
							mPosEmv.EmvSetOnlinePinResult(0x00);
							handler1.sendEmptyMessage(11);
						}
						else if(mApp.mCurrTran.getType()==289&&mApp.mCurrTran.getReadcount()==1){
							mPosEmv.EmvSetOnlinePinResult(0x00);
							handler1.sendEmptyMessage(11);
						}
						else {
							LogUtil.e(this.getClass(), "need online pin verify!");
							PbocCallbackHandler.getInstence().notifyResult(6, Boolean.valueOf(true), Integer.valueOf(3));//需要密码
						}
						break;
				    // No prompt here: the kernel is given -1 as the plain verify result and
				    // verification continues with 11.
				    case 4:  //需要脱机密文PIN
					  LogUtil.e(this.getClass(), "需要脱机密文PIN!");
					  mPosEmv.EmvSetPlainVerifyResult(-1);
					  handler1.sendEmptyMessage(11);
					  break;
					case 30:
						 handler1.sendEmptyMessage(11);
						 break;
					case 31:
						 handler1.sendEmptyMessage(11);
						 break;
					// Cardholder ID check: certificate type 9F62 is read as BCD digits and parsed
					// (00 gives 0) and the number from 9F61; if either is missing the kernel gets
					// -1. Otherwise the caller gets a prompt naming the kind (0 to 5; other values
					// name none) and the number via notifyResult(4, ...), and the flow waits.
					case 32://持卡人证件验证
						  byte[] CertType = mPosEmv.EmvGetTlvData(0x9F62);
						  if (CertType == null) {
							  mPosEmv.EmvSetCertVerifyResult(-1);
							  handler1.sendEmptyMessage(11);
						  }
						  else
						  {
							  int type = Integer.parseInt(BCDHelper.bcdToString(CertType, 0, CertType.length));
							  byte[] cert = mPosEmv.EmvGetTlvData(0x9F61);
							  if(cert == null)
							  {
								  mPosEmv.EmvSetCertVerifyResult(-1);
								  handler1.sendEmptyMessage(11);
							  }
							  else 
							  {
								  String sCert = new String(cert,0,cert.length);
								  String confirm = "请核对证件, ";
								  switch(type)
								  {
								  case 0:
									  confirm += "身份证:";
									  break;
								  case 1:
									  confirm += "军官证:";
									  break;
								  case 2:
									  confirm += "护照:";
									  break;
								  case 3:
									  confirm += "入境证:";
									  break;
								  case 4:
									  confirm += "临时身份证:";
									  break;
								  case 5:
									  confirm += "其它证件:";
									  break;
								  default:
									  break;
								  }
								  PbocCallbackHandler.getInstence().notifyResult(4, confirm, sCert);
							  }
						  }
						  break;

					default:
						handler1.sendEmptyMessage(6);
						break;
					}
				}
			}
				else if (msg.what == 7) {
					pintype = 7;
					int cn = mPosEmv.EmvCheckPinCnt();
					String pwdMsg = "";
					LogUtil.e(getClass(), "pin cnt:" + cn);
					if (cn == 1) {
							mPosEmv.EmvSetPlainVerifyResult(-22);
							handler1.sendEmptyMessage(11);
					} else {
						if (TryFlag == 0) {
							TryFlag++;
						} else {
							if (cn == 2) {
								pwdMsg = "密码错误,请重新输入,这是最后一次机会";
							} else if (cn == 4) {
								pwdMsg = "请输入脱机Pin";
							} else
							pwdMsg = "密码错误,请重新输入";
						}
						LogUtil.e(getClass(), "go pboc.PbocVerifyPlainPin");
						mApp.mCurrTran.setPwdInputMsg(pwdMsg);
					}

				} 
				else if (msg.what == 11) {
					// Message 11 lets the kernel complete the current CVM: -99 means try the next
					// list entry (back to 6), other negative values end via 9999, and success
					// moves to risk management (12).
					LogUtil.e(this.getClass(), "begin to PbocHolderVerify");
					int ret5 = mPosEmv.EmvDoHolderVerify();
					if (ret5 == -99) {
						handler1.sendEmptyMessage(6);
					} else if(ret5 < 0){
						if(ret5 == -11){
							LogUtil.e(this.getClass(), "交易拒绝:" + ProcErr(ret5));
						}
						mApp.mCurrTran.setIcResult(ProcErr(ret5));
						mApp.mCurrTran.setIcResultRsp(ret5);
						handler1.sendEmptyMessage(9999);
					} else {
						LogUtil.e(this.getClass(), " PbocHolderVerify ok");
						handler1.sendEmptyMessage(12);
					}
				} else if (msg.what == 12) {
					 // Message 12 runs risk management and then EmvTransProc. A 0 result is an
					 // offline approval: a beep, F39 code 00 and the approval text, then 9999. A 6
					 // result only records pintype 9000. -31 prepares an online request; -11 and
					 // other codes end via 9999 with their ProcErr text.
					 mPosEmv.EmvRiskManagement();
					 LogUtil.e(this.getClass(), "Emv Trans Proc");
					 int ret5 = mPosEmv.EmvTransProc();
					 LogUtil.e(this.getClass(), "Emv Trans Proc:ret = "+ret5);
					if (ret5 == 6) {//联机
						pintype = 9000;
					} else if (ret5 == 0) {
						LogUtil.e(this.getClass(), "交易结束:" + ProcErr(ret5));
						ServiceManager.getInstence().getBeeper().beep(500,1500,1);
						mApp.mCurrTran.setF39RetCode("00");// 交易成功
						mApp.mCurrTran.setIcResult(ProcErr(ret5));
						mApp.mCurrTran.setIcResultRsp(ret5);
						handler1.sendEmptyMessage(9999);
					} else if(ret5 == -31){
							// Online request: field 55 is built first by setF55_BILL because its
							// bytes are copied into the IC data and reversal data below.
							OutputPBOCAAData out = new OutputPBOCAAData(new Intent());
							LogUtil.e(this.getClass(),"准备联机!");
							
							byte[] bAid = mPosEmv.EmvGetTlvData(0x4F);
							setF55_BILL();

							byte[] outdata = mPosEmv
									.EmvGetTlvData(0x9F26);
							if (outdata != null) {
								out.setTCData(BCDHelper.bcdToString(outdata, 0,
										outdata.length));
							}

							outdata = mPosEmv.EmvGetTlvData(0xDF31);
							if (outdata != null) {
								LogUtil.e(getClass(), "[0xDF31]: " + BCDHelper.bcdToString(outdata, 0,
										outdata.length));
								// Only the first byte of DF31 is passed on as the AA result.
								out.setAAResult(outdata[0]);
							}

							outdata = mPosEmv.EmvGetTlvData(0x5F34);
							if (outdata != null) {
								out.setCardSeqNum(BCDHelper.bcdToString(outdata,
										0, outdata.length));
							}

							out.setICData(BCDHelper.bcdToString(
									mApp.mSendField[55].content, 0,
									mApp.mSendField[55].contentLen));

							outdata = mPosEmv
									.EmvGetTlvData(0x5A);
							if (outdata != null) {
								out.setMaskedPAN(DoCardInfoHelper.formatCardNum(AppUtil.removeTailF(BCDHelper.bcdToString(outdata,
										0, outdata.length)), true));
							}

							outdata = mPosEmv.EmvGetScriptResult();

							if (outdata != null) {
								// Reversal data is the field 55 bytes read as a String, followed
								// by the hex script result.
								out.setReversalData(new String(
										mApp.mSendField[55].content)
										+ BCDHelper.bcdToString(outdata, 0,
												outdata.length));
							}
							// Same AID rule as message 3, matched on the first eight AID bytes:
							// outside transfers, an online request for A000000333010106 is
							// declined with code -1 instead of sent.
							if (bAid != null && bAid.length >= 8 && ("A000000333010106"
									.equals(BCDHelper.bcdToString(bAid, 0, 8))) && !(mApp.mCurrTran.isbTransfer()) ){
								mApp.mCurrTran.setIcResult("交易拒绝");
								mApp.mCurrTran.setIcResultRsp(-1);
								handler1.sendEmptyMessage(9999); // 结束交易
							}
							else
							{
								// Electronic-cash transactions going online become type 258 and
								// lose the electronic-cash flag before the request goes to the
								// caller with notifyResult(7, ...); the host reply later returns
								// as message 9000.
								if(mApp.mCurrTran.isbEcBusiness()){
									mApp.mCurrTran.setType(258);//自动转换为IC交易
									mApp.mCurrTran.setbEcBusiness(false);
								}
								PbocCallbackHandler.getInstence().notifyResult(
										7, out.getIntent());
							}
						} else if (ret5 == -11) {// 交易拒绝
							LogUtil.e(this.getClass(), "交易拒绝:" + ProcErr(ret5));
							mApp.mCurrTran.setIcResult(ProcErr(ret5));
							mApp.mCurrTran.setIcResultRsp(ret5);
							handler1.sendEmptyMessage(9999);
						} else {
							LogUtil.e(this.getClass(), "交易异常:" + ProcErr(ret5));
							mApp.mCurrTran.setIcResult(ProcErr(ret5));
							mApp.mCurrTran.setIcResultRsp(ret5);
							handler1.sendEmptyMessage(9999);
						}
				}

				else if (msg.what == 9000) {
					// Message 9000 processes the host reply set by setRespData in the same way as
					// doAfterOnlineProcess: same response-code mapping, EmvOnlineTrans call and
					// TVR patching of stored field 55 records. Here the script result is kept on
					// mCurrTran as the issuer script, and outcomes are reported through 9999.
					InputPBOCOnlineData in = new InputPBOCOnlineData(respData);
					LogUtil.i(this.getClass(),"mApp.mCurrTran.getF39RetCode(): " + mApp.mCurrTran.getF39RetCode());
					String RspCode = in.getResponseCode();
					LogUtil.e(this.getClass(), "RspCode = " + RspCode);
					LogUtil.e(this.getClass(), "联机后处理---1");
					if ("01".equals(RspCode)) {
						 byte[] pan = mPosEmv.EmvGetTlvData(0x5A);
						 new String(pan, 0,pan.length);
						onlineResult = 0;
					} else if ("00".equals(RspCode) || "10".equals(RspCode) || "11".equals(RspCode)) {
						onlineResult = 0;
						RspCode = "00";
					} 
					else if("A2".equals(RspCode)||"A4".equals(RspCode)||"A5".equals(RspCode)||"A6".equals(RspCode)){
						onlineResult = 0;
						RspCode = "00";
					}
					else {
						onlineResult = 3;
					}
					LogUtil.e(this.getClass(), "联机后处理---2");
					byte[] authCode = null;
					if(in.getAuthCode()!=null){
						authCode = in.getAuthCode().getBytes();
					}
					byte[] script = null;
					if(in.getICData() != null){
						script = BCDHelper.stringToBcd(in.getICData(),in.getICData().length());
					}
					LogUtil.e(this.getClass(), "联机后处理---3");
					int authCodelen = 0;
					int scriptlen = 0;
					if(authCode!=null){
						LogUtil.e(this.getClass(),"ARPC:"+BCDHelper.bcdToString(authCode, 0, authCode.length));
						authCodelen = authCode.length;
					}
					if(script!=null){
						LogUtil.e(this.getClass(),"Script:"+BCDHelper.hex2DebugHexString(script, script.length));
						scriptlen = script.length;
					}
					byte[] resCode = null;
					if(RspCode != null){
						resCode = RspCode.getBytes();
					}
					LogUtil.e(this.getClass(), "联机后处理---4");
					String refData = "";
					 LogUtil.e(this.getClass(), "onlineResult = " + onlineResult);
					 LogUtil.e(this.getClass(), "rspCode = " + (resCode != null ? BCDHelper.hex2DebugHexString(resCode, resCode.length) : "null"));
					 if(authCode!= null){
					 LogUtil.e(this.getClass(), "authCode = " + BCDHelper.bcdToString(authCode, 0, authCode.length));
					 }else {
						 LogUtil.e(this.getClass(), "authCode = null");
					 }
					 LogUtil.e(this.getClass(), "authCodelen = " + authCodelen);
					 if(script!= null){
					 LogUtil.e(this.getClass(), "script = " + BCDHelper.bcdToString(script, 0, script.length));
					 }else {
						 LogUtil.e(this.getClass(), "script = null");
					 }
					 LogUtil.e(this.getClass(), "scriptlen = " + scriptlen);
					 LogUtil.e(this.getClass(), "rspCode2 = " + (resCode != null ? BCDHelper.hex2DebugHexString(resCode, resCode.length) : "null"));
					 // Reference data here is an empty array with length 0.
					 int ret = mPosEmv.EmvOnlineTrans(onlineResult,resCode,refData.getBytes(), refData.getBytes().length,
					 authCode, authCodelen, script, scriptlen);

					LogUtil.i(this.getClass(), " mPosEmv.EmvOnlineTrans() >>>>> ret :" + ret);
					byte[] DataOut = mPosEmv.EmvGetTlvData(0x95);
			    	HashMap<String, String> rFMap  = new HashMap<String, String>();
			    	rFMap = RWIniFile.getOrgSendData("/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat");
			    	LogUtil.i(this.getClass(),">>>>>script data >>>>" + rFMap);
			    	if (rFMap != null) {
						LogUtil.i(this.getClass(),">>>>>script data f55>>>>");
						// 用新的TVR替换记录中55域的95标签
						String srcF55 = null;
						
						srcF55 = rFMap.get("field55");
						if(srcF55 != null){
							
							int iIndex = srcF55.indexOf("9505");
							if(iIndex >= 0){
								srcF55 = srcF55.substring(0, iIndex) + srcF55.substring(iIndex+14);
								srcF55 = srcF55 + "9505" + BCDHelper.bcdToString(DataOut, 0, DataOut.length).substring(0, 10);
								
								RWIniFile.updateOfflineRecord(0,"/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat","field55", srcF55) ;
							}
						}
						
					}
			    	if (rFMap!=null)
			    		rFMap.clear();
			    	
			    	rFMap = RWIniFile.getOrgSendData("/data/data/com.android.cuppos_aidl/reverse.dat");
			    	if (rFMap != null) {
			    		String srcF55 = null;
			    		srcF55 = rFMap.get("field55");
			    		if(srcF55 != null){
			    			int iIndex = srcF55.indexOf("9505");
			    			if(iIndex >= 0){
			    				srcF55 = srcF55.substring(0, iIndex) + srcF55.substring(iIndex+14);
			    				srcF55 = srcF55 + "9505" + BCDHelper.bcdToString(DataOut, 0, DataOut.length).substring(0, 10);
			    				RWIniFile.updateOfflineRecord(0,"/data/data/com.android.cuppos_aidl/reverse.dat","field55", srcF55) ;
			    			}
			    		}
					}
				   // For transfers the new card balance is only stored on mCurrTran; no print line
				   // is added here.
				   if (mApp.mCurrTran.isbTransfer()) {

						int ecBalance = mPosEmv.EmvReadEcBalance();
						mApp.mCurrTran.setBalance(ecBalance + "");
					}
					byte[] scriptResult = mPosEmv.EmvGetScriptResult();
					if (scriptResult != null) {
						LogUtil.e(getClass(), "scriptresult: "+BCDHelper.bcdToString(scriptResult, 0, scriptResult.length));
					} else {
						LogUtil.e(getClass(), "criptresult  is null... ");
					}
					byte[] tlvResult = new byte[256];
					int len = 0;
					if (scriptResult != null) {
						len = AppUtil.TLVAppend((short) 0xDF31, scriptResult, 0, tlvResult, 0,
								scriptResult.length);
					}
					if (scriptResult != null) {
						// Only the DF31 TLV bytes actually written (len) are kept; message 9999
						// later hex-encodes them as script data.
						mApp.mCurrTran.setIssuerScript(Arrays.copyOf(tlvResult, len));
					}
					// Same transfer check on bits 0x20 and 0x10 of the fifth TVR byte as in
					// doAfterOnlineProcess, ending via 9999 with code -1.
					if(mApp.mCurrTran.isbTransfer()){
						DataOut= mPosEmv.EmvGetTlvData(0x95);
			    		if(DataOut != null){
							if(((DataOut[4] & 0x20) == 0x20) || (DataOut[4] & 0x10) == 0x10){
								String sVouNo = new String(mApp.mRecvField[11].content);	//返回的流水号
								LogUtil.i(this.getClass(),"Voucher: " + sVouNo);	
								if(mApp.mCurrTran.getType() == 290)
									mApp.mTran.setReverseFlag("106");
									DataOut = mPosEmv.EmvGetTlvData(0x9F36);
									if(mApp.mCurrTran.isRevoke()){
									  RWIniFile.AddItemToReverseFile("atc","9F3602" +BCDHelper.bcdToString(DataOut, 0, DataOut.length));
						    		}
									
									mApp.mCurrTran.setIcResult("交易失败");
									mApp.mCurrTran.setIcResultRsp(-1);
									handler1.sendEmptyMessage(9999);
									return;
								}
							}
						}	
					
					LogUtil.i(this.getClass(), "  ret :" + ret);

					byte[] DataOut1;
					// On kernel success the flow reaches the final ProcErr mapping, which turns 0
					// into the approval text.
					if (ret == 0) {
						String TcVal = "";
						DataOut1 = mPosEmv.EmvGetTlvData(0x9F26);
						if (DataOut1 != null) {
							TcVal += ("9F26" + "08");
							TcVal += (BCDHelper.bcdToString(DataOut1, 0, DataOut1.length));
						}
						DataOut1 = mPosEmv.EmvGetTlvData(0x9F27);
						TcVal += ("9F27" + "01");
						TcVal += (BCDHelper.bcdToString(DataOut1, 0, DataOut1.length));
						DataOut1 = mPosEmv.EmvGetTlvData(0x95);
						if (DataOut1 != null) {
							byte b = DataOut1[4];
						}
					} else if(ret == -11 && onlineResult == 0){
							if(mApp.mCurrTran.isRevoke()){
								DataOut1 = mPosEmv.EmvGetTlvData(0x9F36);
								if(null != DataOut1){
									RWIniFile.AddItemToReverseFile("atc","9F3602" +BCDHelper.bcdToString(DataOut1, 0, DataOut1.length));
								}
							}
		
								if( authCode == null )
								{
									mApp.mCurrTran.setIcResult("交易失败,请联系发卡行");
									mApp.mCurrTran.setIcResultRsp(-1);
									handler1.sendEmptyMessage(9999);
									return;
								}
								
								DataOut1 = mPosEmv.EmvGetTlvData(0x95);
								if( (null != DataOut1 ) && ((DataOut1[4] &0x40)== 0x40 ) )
								{
									mApp.mCurrTran.setIcResult("交易失败,请联系发卡行");
									mApp.mCurrTran.setIcResultRsp(-1);
									handler1.sendEmptyMessage(9999);
									return;
											
								}
					}		
						mApp.mCurrTran.setIcResult(ProcErr(ret));
						if(onlineResult == 3){
							// 联机拒绝时将错误码设置为 -99，以控制后续流程
							mApp.mCurrTran.setIcResultRsp(-99);
						}else{
						mApp.mCurrTran.setIcResultRsp(ret);
						}
						
						handler1.sendEmptyMessage(9999);
				} else if (msg.what == 9998) {
					// Message 9998 reports code 65281 to the caller and marks fallback on
					// mCurrTran again; ProcIcc already set it before posting.
					Intent error = new Intent();
					error.putExtra("state", "PBOC");
					error.putExtra("code", 65281);
					PbocCallbackHandler.getInstence().notifyResult(
							0,
							error);
					mApp.mCurrTran.setFallBack(true);
				} else if (msg.what == 2000) {
					// Message 2000 reads the electronic-cash balance: a negative value is reported
					// as code 65292, otherwise the balance is stored as text and sent with
					// currency 156 (ISO 4217 numeric for Chinese yuan) via notifyResult(10, ...).
					int balance = mPosEmv.EmvReadEcBalance();
					LogUtil.i(this.getClass(), "balance:" + balance);
					if (balance < 0) {
						Intent error = new Intent();
						error.putExtra("state", "PBOC");
						error.putExtra("code", 65292);
						PbocCallbackHandler.getInstence().notifyResult(
								0,
								error);

					} else {
						OutputECBalance balanceout = new OutputECBalance(
								new Intent());
						mApp.mCurrTran.setBalance(balance + "");
						balanceout.setECBalance(
								"156",
								balance);
						PbocCallbackHandler.getInstence().notifyResult(
								10,
								balanceout.getIntent());
					}
				} else if (msg.what == 3000) {
					// Message 3000 returns the card log entries, numbered from 0, and their count
					// via notifyResult(11, ...).
					OutputOfflineRecord records = new OutputOfflineRecord(new Intent());
					LogUtil.i(this.getClass(), "开始读取交易明细数据");
					LogUtil.i(this.getClass(), "iLogIndex :" + iLogIndex);
					List<String> record = getLastTenDetailInquiryInfo();
					for (int j = 0; j < record.size(); j++) {
						records.addRecord(j, record.get(j));
					}
					records.setRecordSize(record.size());
					PbocCallbackHandler.getInstence().notifyResult(
							11,
							records.getIntent());

				} else if (msg.what == 9999) {
					// Message 9999 is the common end: each tag is read and hex-encoded (tags 50
					// and FF21 decoded as GBK text) and left null when the kernel has none. Only
					// when icResult equals the approval text are the values sent with
					// notifyResult(8, 513, ...); any other result sends 516 with an empty Intent.
					byte[] DataOut2 = mPosEmv.EmvGetTlvData(0x95);
					String tvr = null;
					if(DataOut2 != null)
						tvr = BCDHelper.bcdToString(DataOut2, 0, DataOut2.length);
					
					DataOut2 = mPosEmv.EmvGetTlvData(0x9B);
					String tsi = null;
					if(DataOut2 != null)
						tsi = BCDHelper.bcdToString(DataOut2, 0, DataOut2.length);
					
					DataOut2 = mPosEmv.EmvGetTlvData(0x9F26);
					String tc = null;
					if(DataOut2 != null)
						tc = BCDHelper.bcdToString(DataOut2, 0, DataOut2.length);
					
					DataOut2 = mPosEmv.EmvGetTlvData(0x84);
					String aid = null;
					if(DataOut2 != null)
						aid = BCDHelper.bcdToString(DataOut2, 0, DataOut2.length);
					
					DataOut2 = mPosEmv.EmvGetTlvData(0x9F36);
					String atc = null;
					if(DataOut2 != null)
						atc = BCDHelper.bcdToString(DataOut2, 0, DataOut2.length);
				
					DataOut2 = mPosEmv.EmvGetTlvData(0x50);
					String applabel = null;
					if(DataOut2 != null)
						try {
							applabel = new String(DataOut2, "GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					
					DataOut2 = mPosEmv.EmvGetTlvData(0xFF21);
					String apn = null;
					if(DataOut2 != null)
						try {
							apn = new String(DataOut2,"GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					
					DataOut2 = mPosEmv.EmvGetTlvData(0x9f10);
					String iad = null;
					if(DataOut2 != null)
						iad = BCDHelper.bcdToString(DataOut2, 0, DataOut2.length);
					
					DataOut2 = mPosEmv.EmvGetTlvData(0x82);
					String aip = null;
					if(DataOut2 != null)
						aip = BCDHelper.bcdToString(DataOut2, 0, DataOut2.length);
				
					DataOut2 = mPosEmv.EmvGetTlvData(0x5F34);
					String csn = null;
					if(DataOut2 != null)
						csn = BCDHelper.bcdToString(DataOut2, 0, DataOut2.length);
					
					DataOut2 = mPosEmv.EmvGetTlvData(0x9F37);
					String unprnum = null;
					if(DataOut2 != null)
						unprnum = BCDHelper.bcdToString(DataOut2, 0, DataOut2.length);
					
					DataOut2 = mPosEmv.EmvGetTlvData(0x9F34);
					String cvmr = null;
					if(DataOut2 != null)
						cvmr = BCDHelper.bcdToString(DataOut2, 0, DataOut2.length);
					
					DataOut2 = mPosEmv.EmvGetTlvData(0x9F33);
					String termcap = null;
					if(DataOut2 != null)
						termcap = BCDHelper.bcdToString(DataOut2, 0, DataOut2.length);
					
					mApp.mCurrTran.setTvr(tvr);//tvr
					mApp.mCurrTran.setTsi(tsi);//tsi
					LogUtil.i(this.getClass(),
							"  ### ALVO ###   mApp.mCurrTran.getIcResult() :"
									+ mApp.mCurrTran.getIcResult());
					if (mApp.mCurrTran.getIcResult().equals("批准")) {
								Intent indata = new Intent();

								indata.putExtra("TC", tc);
								indata.putExtra("TVR", tvr);
								indata.putExtra("AID", aid);
								indata.putExtra("ATC", atc);
								indata.putExtra("TSI", tsi);
								LogUtil.i(this.getClass(),"APP_LABEL = " + applabel);
								indata.putExtra("APP_LABEL", applabel);
								indata.putExtra("APN", apn);

								indata.putExtra("IAD", iad);
								indata.putExtra("AIP", aip);
								indata.putExtra("CSN", csn);
								indata.putExtra("Unpr Num", unprnum);
								indata.putExtra("CVMR", cvmr);
								indata.putExtra("Term Cap", termcap);

								OutputPBOCResult out = new OutputPBOCResult(indata);
								out.setResult(0);// 批准
								byte[] outdata = mPosEmv.EmvGetTlvData(0x9F26);
								if (outdata != null) {
									LogUtil.i(this.getClass(),"0x9F26[outdata]:"+outdata);
									// Only the first 8 bytes of 9F26 go into the TC data.
									out.setTCData(BCDHelper.bcdToString(outdata, 0, 8));
								}

								LogUtil.i(this.getClass(),"[getIssuerScript]:"+ mApp.mCurrTran.getIssuerScript());
								if (mApp.mCurrTran.getIssuerScript() != null) {
									out.setScriptData(BCDHelper.bcdToString(mApp.mCurrTran.getIssuerScript(), 0, mApp.mCurrTran.getIssuerScript().length));
								}
								LogUtil.i(this.getClass(),"onTransactionResult----11");
								byte[] resevreF55 = setReverseF55();
								// Here the reversal bytes are hex-encoded with
								// BCDHelper.bcdToString, while retResults uses
								// BCDASCII.fromBCDToASCII.
								out.setReversalData(BCDHelper.bcdToString(resevreF55, 0, resevreF55.length));

								PbocCallbackHandler.getInstence().notifyResult(
										8, Integer.valueOf(513),
										out.getIntent());
					} else {
						PbocCallbackHandler.getInstence().notifyResult(
								8, Integer.valueOf(516),
								new Intent());
					}
				}
			} catch (Exception e) {
				// Any exception in a step, such as a non-numeric amount in message 100, ends the
				// flow with code 65297 instead of leaving the handler.
				LogUtil.e(this.getClass(), "PBOC流程出错" + e.getMessage());
				Intent error = new Intent();
				error.putExtra("state", "PBOC");
				error.putExtra("code", 65297);
				PbocCallbackHandler.getInstence().notifyResult(
						0,
						error);
				return;
			}

		}

	};
	/**
	 * Two-character lower-case hex of the low byte: 10 gives "0a", 255 gives "ff", and 300 gives
	 * "2c" because only the last two digits of "0012c" are kept.
	 */
	public String i2hexStr(int i){
		String h_str = "00"+Integer.toHexString(i);
		return h_str.substring(h_str.length()-2);
	}
	/**
	 * Builds field 55 as one hex string of TLVs in a fixed order, writing a fixed length for each
	 * tag except 9F10, whose length comes from the value via i2hexStr. Country code 9F1A is always
	 * the constant 0156, and 9F03 defaults to twelve zeros when the kernel has none; 9F74 and 8A
	 * are only logged. Example: a 7-byte 9F10 adds "9F1007" and 14 hex digits.
	 */
	public String getField55(StringBuilder sbCardNum,
			StringBuilder sbCardSeqNo) {
		LogUtil.i(this.getClass(),"getField55...");
		String strdata = "";
		byte[] DataOut = mPosEmv.EmvGetTlvData(0x9F26);
		
		strdata += ("9F26" + "08");
		strdata += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));

		DataOut = mPosEmv.EmvGetTlvData(0x9F27);
		strdata += ("9F27" + "01");
		strdata += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));

		DataOut = mPosEmv.EmvGetTlvData(0x9F10);
		strdata += ("9F10" + i2hexStr(DataOut.length));
		strdata += BCDHelper.bcdToString(DataOut, 0, DataOut.length);

		DataOut = mPosEmv.EmvGetTlvData( 0x9F37);
		strdata += ("9F37" + "04");
		strdata += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));

		DataOut = mPosEmv.EmvGetTlvData(0x9F36);
		strdata += ("9F36" + "02");
		strdata += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));

		DataOut = mPosEmv.EmvGetTlvData(0x95);
		strdata += ("95" + "05");
		strdata += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));

		DataOut = mPosEmv.EmvGetTlvData(0x9A);
		strdata += ("9A" + "03");
		strdata += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));

		DataOut = mPosEmv.EmvGetTlvData(0x9C);
		strdata += ("9C" + "01");
		strdata += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));

		DataOut = mPosEmv.EmvGetTlvData(0x9F02);
		strdata += ("9F02" + "06");
		strdata += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));

		DataOut = mPosEmv.EmvGetTlvData(0x5F2A);
		strdata += ("5F2A" + "02");
		strdata += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));

		DataOut = mPosEmv.EmvGetTlvData(0x82);
		strdata += "8202";
		strdata += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));

		strdata += ("9F1A" + "02" + "0156");

		DataOut = mPosEmv.EmvGetTlvData(0x9F03);
		if (DataOut == null) {
			strdata += ("9F03" + "06" +"000000000000");
		} else {
			strdata += ("9F03" + "06");
			strdata += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));
		}
		

		DataOut = mPosEmv.EmvGetTlvData(0x9F33);
		strdata += ("9F33" + "03");
		strdata += (BCDHelper.bcdToString(DataOut, 0, DataOut.length));
		
		// TAG[9F74]
		DataOut = mPosEmv.EmvGetTlvData( 0x9F74);
		if (DataOut != null) {
         	LogUtil.i(this.getClass(),"0x9F74: " + BCDHelper.hex2DebugHexString(DataOut, DataOut.length));
		}
		else
        	LogUtil.i(this.getClass(),"0x9F74 is null");
		
		DataOut = mPosEmv.EmvGetTlvData( 0x8A);
		if (DataOut != null) {
         	LogUtil.i(this.getClass(),"0x8A : " + BCDHelper.hex2DebugHexString(DataOut, DataOut.length));
         	LogUtil.i(this.getClass(),"0x8A" + DataOut.toString());
		}
		else
        	LogUtil.i(this.getClass(),"0x8A is null");

		return strdata;
	}
	
	/**
	 * Builds field 55 as binary TLVs in a 256-byte buffer from kernel tags and stores the trimmed
	 * bytes in mApp.mSendField[55]. Only the listed transaction types are handled and return 0;
	 * any other type returns -1 and leaves field 55 as it was. Message 12 calls it before sending
	 * the online request.
	 */
	public int setF55_BILL(){
		 LogUtil.i(this.getClass(),"setF55_BILL...");
		 
		 byte[] buffer = new byte[256];
		 int ret = 0, offset = 0;
		 int funType = mApp.mCurrTran.getType();
		 LogUtil.i(this.getClass(), "funType = " + funType);
		 switch(mApp.mCurrTran.getType()){
		 case 258:
		 case 259:
		 case 260:
		 case 261:
		 case 270:
		 case 274:
		 case 275:
		 case 276:
		 case 278:
		 case 279:
		 case 283:
		 case 287:
		 case 288:
		 case 289:
		 case 290:
			 LogUtil.i(this.getClass()," %%%%     mPosEmv : " + mPosEmv);
			 // Lengths passed to TLVAppend are fixed per tag (8 for 9F26, 4 for 9F37, 5 for TVR
			 // and so on), while variable-length tags such as 9F10 use the value's own length.
			 byte[] appCryp = mPosEmv.EmvGetTlvData(0x9F26); // 9F26: 应用密文
			 if (appCryp != null) {
		         	LogUtil.i(this.getClass(),"0x9F26[appCryp]:" + BCDHelper.hex2DebugHexString(appCryp, appCryp.length));
		        	offset = AppUtil.TLVAppend((short)0x9F26, appCryp, 0, buffer, offset, 8);
			 }
			 
			 byte[] IAD = mPosEmv.EmvGetTlvData(0x9F10); // 9F10: IAD 
			 if (IAD != null) {
		         	LogUtil.i(this.getClass(),"0x9F10[IAD]:" + BCDHelper.bcdToString(IAD, 0,IAD.length));
		        	offset = AppUtil.TLVAppend((short)0x9F10, IAD, 0, buffer, offset, IAD.length);
			 }
			 
			 byte[] CID = mPosEmv.EmvGetTlvData(0x9F27); // 9F27: CID 
			 if (CID != null) {
		         	LogUtil.i(this.getClass(),"1>>>>0x9F27[CID]:" + BCDHelper.bcdToString(CID, 0,CID.length));
		         	offset = AppUtil.TLVAppend((short)0x9F27, CID, 0, buffer, offset, 1);
			 } else {
				 // Without 9F27 from the kernel, the CID is derived from byte 4 of the IAD by
				 // transCID; with neither tag no 9F27 is written.
				 if(IAD != null){
					 CID = new byte[]{transCID(IAD[4])};
		         	LogUtil.i(this.getClass(),"2>>>>0x9F27[CID]:" + BCDHelper.bcdToString(CID, 0,CID.length));
		         	 offset = AppUtil.TLVAppend((short)0x9F27, CID, 0, buffer, offset, 1);
				 }
			 }
			 
			 byte[] unpredNum = mPosEmv.EmvGetTlvData(0x9F37); // 9F37: unpredicatle number 
			 if (unpredNum != null) {
			         	LogUtil.i(this.getClass(),"0x9F37[unpredNum]:" + BCDHelper.bcdToString(unpredNum, 0,unpredNum.length));
			        	offset = AppUtil.TLVAppend((short)0x9F37, unpredNum, 0, buffer, offset, 4);
			 }

			 byte[] ATC = mPosEmv.EmvGetTlvData(0x9F36); // 9F36: ATC 
			 if (ATC != null) {
			         	LogUtil.i(this.getClass(),"0x9F36[ATC]:" + BCDHelper.bcdToString(ATC, 0,ATC.length));
			         	offset = AppUtil.TLVAppend((short)0x9F36, ATC, 0, buffer, offset, 2);
			 }
			 
			 byte[] TVR = mPosEmv.EmvGetTlvData(0x95); // 95: TVR
			 if (TVR != null) {
			         	LogUtil.i(this.getClass(),"0x95[TVR]:" + BCDHelper.bcdToString(TVR, 0,TVR.length));
			        	offset = AppUtil.TLVAppend((short)0x95, TVR, 0, buffer, offset, 5);
			 }
			 
			 byte[] transDate = mPosEmv.EmvGetTlvData(0x9A); // 9A: transDate 
			 if (transDate != null) {
		         	LogUtil.i(this.getClass(),"0x9A[transDate]: " + BCDHelper.hex2DebugHexString(transDate, transDate.length));
		        	offset = AppUtil.TLVAppend((short)0x9A, transDate, 0, buffer, offset, 3);
			 }
			 
			 byte[] transType = mPosEmv.EmvGetTlvData(0x9C); // 9C: transType 
			 if (transType != null) {
		         	LogUtil.i(this.getClass(),"0x9C[transType]:" + BCDHelper.bcdToString(transType, 0,transType.length));
		        	offset = AppUtil.TLVAppend((short)0x9C, transType, 0, buffer, offset, 1);
			 }
			 
			 byte[] transAmount = mPosEmv.EmvGetTlvData(0x9F02); // 9F02: transAmount 
			 // The amount 9F02 is appended only when the kernel returns it.
			 if (transAmount == null) {
		         	LogUtil.i(this.getClass(),"0x9F02 is null");
			         transAmount =  "000000".getBytes();
			 } else {
		         	LogUtil.i(this.getClass(),"0x9F02[transAmount]:" + BCDHelper.bcdToString(transAmount, 0,transAmount.length));
		        	offset = AppUtil.TLVAppend((short)0x9F02, transAmount, 0, buffer, offset, 6);
			 }
			 
			 byte[] currencyCode = mPosEmv.EmvGetTlvData(0x5F2A); // 5F2A: currencyCode 
			 if (currencyCode != null) {
		         	LogUtil.i(this.getClass(),"0x5F2A[currencyCode]:" + BCDHelper.bcdToString(currencyCode, 0,currencyCode.length));
		        	offset = AppUtil.TLVAppend((short)0x5F2A, currencyCode, 0, buffer, offset, 2);
			 }
			 
			 byte[] appInter = mPosEmv.EmvGetTlvData(0x82); // 82: appInter 
			 if (appInter != null) {
		         	LogUtil.i(this.getClass(),"0x82[appInter]:" + BCDHelper.bcdToString(appInter, 0,appInter.length));
			         offset = AppUtil.TLVAppend((short)0x82, appInter, 0, buffer, offset, 2);
			 }
			 
			 byte[] terCounCode = mPosEmv.EmvGetTlvData(0x9F1A); // 9F1A: terCounCode 
			 if (terCounCode != null) {
		         	LogUtil.i(this.getClass(),"0x9F1A[terCounCode]:" + BCDHelper.bcdToString(terCounCode, 0,terCounCode.length));
			         offset = AppUtil.TLVAppend((short)0x9F1A, terCounCode, 0, buffer, offset, 2);
			 }
			 
			 byte[] amountOther = mPosEmv.EmvGetTlvData(0x9F03); // 9F03: amountOther 
			 // The other amount 9F03 is always written, as six zero bytes when the kernel has
			 // none.
			 if (amountOther == null) {
			         amountOther =  new byte[6];
			 } 
	         	LogUtil.i(this.getClass(),"0x9F03[amountOther]:" + BCDHelper.bcdToString(amountOther, 0,amountOther.length));
		        	offset = AppUtil.TLVAppend((short)0x9F03, amountOther, 0, buffer, offset, 6);
			 
			 byte[] terCapab = mPosEmv.EmvGetTlvData(0x9F33); // 9F33: terCapab 
			 
	         LogUtil.i(this.getClass(),"0x9F33[terCapab]:" + BCDHelper.bcdToString(terCapab, 0,terCapab.length));
		     offset = AppUtil.TLVAppend((short)0x9F33, terCapab, 0, buffer, offset, 3);
		     
		     // Electronic-cash transactions add 9F1E, 84, 9F09, 9F41, 9F34, 9F35, 9F74 and 9F63
		     // when present, and 8A, which falls back to the two ASCII bytes "Y1".
		     if(mApp.mCurrTran.isbEcBusiness()){
		    	 byte[] DataOut = mPosEmv.EmvGetTlvData(0x9F1E);
		         if(DataOut != null)
		         {
		         	LogUtil.i(this.getClass(),"0x9F1E[DataOut]:" + BCDHelper.bcdToString(DataOut, 0,DataOut.length));
		        	offset = AppUtil.TLVAppend((short)0x9F1E, DataOut, 0, buffer, offset, DataOut.length);
		         }
		    	 
		    	 DataOut = mPosEmv.EmvGetTlvData(0x84);
		         if(DataOut != null)
		         {
		         	LogUtil.i(this.getClass(),"0x84[DataOut]:" + BCDHelper.bcdToString(DataOut, 0,DataOut.length));
		        	offset = AppUtil.TLVAppend((short)0x84, DataOut, 0, buffer, offset, DataOut.length);
		         }
		    	 
		    	 DataOut = mPosEmv.EmvGetTlvData(0x9F09);
		         if(DataOut != null)
		         {
		         	LogUtil.i(this.getClass(),"0x9F09[DataOut]:" + BCDHelper.bcdToString(DataOut, 0,DataOut.length));
		        	offset = AppUtil.TLVAppend((short)0x9F09, DataOut, 0, buffer, offset, DataOut.length);
		         }
		         
		    	 DataOut = mPosEmv.EmvGetTlvData(0x9F41);
		         if(DataOut != null)
		         {
		         	LogUtil.i(this.getClass(),"0x9F41[DataOut]:" + BCDHelper.bcdToString(DataOut, 0,DataOut.length));
		        	offset = AppUtil.TLVAppend((short)0x9F41, DataOut, 0, buffer, offset, DataOut.length);
		         }
		         
		    	 DataOut = mPosEmv.EmvGetTlvData(0x9F34);
		         if(DataOut != null)
		         {
		         	LogUtil.i(this.getClass(),"0x9F34[DataOut]:" + BCDHelper.bcdToString(DataOut, 0,DataOut.length));
		        	offset = AppUtil.TLVAppend((short)0x9F34, DataOut, 0, buffer, offset, DataOut.length);
		         }
		         
		    	 DataOut = mPosEmv.EmvGetTlvData(0x9F35);
		         if(DataOut != null)
		         {
		         	LogUtil.i(this.getClass(),"0x9F35[DataOut]:" + BCDHelper.bcdToString(DataOut, 0,DataOut.length));
		        	offset = AppUtil.TLVAppend((short)0x9F35, DataOut, 0, buffer, offset, DataOut.length);
		         }
		         
		    	 DataOut = mPosEmv.EmvGetTlvData(0x9F74); 
		         if(DataOut != null)
		         {
		         	LogUtil.i(this.getClass(),"0x9F74[DataOut]:" + BCDHelper.bcdToString(DataOut, 0,DataOut.length));
		        	offset = AppUtil.TLVAppend((short)0x9F74, DataOut, 0, buffer, offset, DataOut.length);
		         }
		         
		    	 DataOut = mPosEmv.EmvGetTlvData(0x9F63);
		         if(DataOut != null)
		         {
		         	LogUtil.i(this.getClass(),"0x9F63[DataOut]:" + BCDHelper.bcdToString(DataOut, 0,DataOut.length));
		        	offset = AppUtil.TLVAppend((short)0x9F63, DataOut, 0, buffer, offset, DataOut.length);
		         }
				byte[] authResCode =  mPosEmv.EmvGetTlvData(0x8A); // 8A: authResCode
				if (authResCode != null) {
					LogUtil.i(this.getClass(),"0x8A[authResCode]:"+BCDHelper.bcdToString(authResCode,0, authResCode.length));
					offset = AppUtil.TLVAppend((short)0x8A,authResCode, 0,buffer,offset, 2);

				} else {
					offset = AppUtil.TLVAppend((short)0x8A,"Y1".getBytes(), 0,
							buffer, offset, 2);
				}
		     }
		     else //非电子现金
		     {
				// Other transactions add 9F34 (three zero bytes when absent) and, when present,
				// 9F35, 9F1E, 84, 9F09, 9F41, 91, 71, 72, DF31 and 9F63.
				byte[] DataOut = mPosEmv.EmvGetTlvData(0x9F34);
				if (DataOut != null) {
					LogUtil.i(this.getClass(),"0x9F34[DataOut]:"+ BCDHelper.bcdToString(DataOut,0, DataOut.length));
					offset = AppUtil.TLVAppend((short)0x9F34,DataOut, 0, buffer, offset, DataOut.length);
				} else {
					offset = AppUtil.TLVAppend((short)0x9F34,new byte[3], 0, buffer, offset, 3);
				}
				DataOut = mPosEmv.EmvGetTlvData(0x9F35);
				if (DataOut != null) {
					LogUtil.i(this.getClass(),"0x9F35[DataOut]:"+ BCDHelper.bcdToString(DataOut,0, DataOut.length));
					offset = AppUtil.TLVAppend((short)0x9F35,DataOut, 0, buffer, offset, DataOut.length);
				}
				DataOut = mPosEmv.EmvGetTlvData(0x9F1E);
				if (DataOut != null) {
					LogUtil.i(this.getClass(),"0x9F1E[DataOut]:"+ BCDHelper.bcdToString(DataOut, 0, DataOut.length));
					offset = AppUtil.TLVAppend((short)0x9F1E,DataOut, 0, buffer, offset, DataOut.length);
				}
				
				DataOut = mPosEmv.EmvGetTlvData(0x84);
				if (DataOut != null) {
					LogUtil.i(this.getClass(),"0x84[DataOut]:"+ BCDHelper.bcdToString(DataOut, 0, DataOut.length));
					offset = AppUtil.TLVAppend((short)0x84,DataOut, 0, buffer, offset, DataOut.length);
				}
				
				DataOut = mPosEmv.EmvGetTlvData(0x9F09);
				if (DataOut != null) {
					LogUtil.i(this.getClass(),"0x9F09[DataOut]:"+ BCDHelper.bcdToString(DataOut,0, DataOut.length));
					offset = AppUtil.TLVAppend((short)0x9F09,DataOut, 0, buffer, offset, DataOut.length);
				}
				
				DataOut = mPosEmv.EmvGetTlvData(0x9F41);
				if (DataOut != null) {
					LogUtil.i(this.getClass(),"0x9F41[DataOut]:"+ BCDHelper.bcdToString(DataOut,0, DataOut.length));
					offset = AppUtil.TLVAppend((short)0x9F41,DataOut, 0, buffer, offset, DataOut.length);
				}
				
				DataOut = mPosEmv.EmvGetTlvData(0x91);
				if (DataOut != null) {
					LogUtil.i(this.getClass(),"0x91[DataOut]:"+ BCDHelper.bcdToString(DataOut,0, DataOut.length));
					offset = AppUtil.TLVAppend((short)0x91,DataOut, 0, buffer, offset, DataOut.length);
				}
				
				DataOut = mPosEmv.EmvGetTlvData(0x71);
				if (DataOut != null) {
					LogUtil.i(this.getClass(),"0x71[DataOut]:"+ BCDHelper.bcdToString(DataOut,0, DataOut.length));
					offset = AppUtil.TLVAppend((short)0x71,DataOut, 0, buffer, offset, DataOut.length);
				}
				
				DataOut = mPosEmv.EmvGetTlvData(0x72);
				if (DataOut != null) {
					LogUtil.i(this.getClass(),"0x72[DataOut]:"+ BCDHelper.bcdToString(DataOut,0, DataOut.length));
					offset = AppUtil.TLVAppend((short)0x72,DataOut, 0, buffer, offset, DataOut.length);
				}
				
				//脚本执行结果 DF31
		        DataOut = mPosEmv.EmvGetTlvData(0xDF31);
		        if(DataOut != null){
		        LogUtil.i(this.getClass(),"0xDF31[DataOut]:"+ BCDHelper.bcdToString(DataOut,0, DataOut.length));
				offset = AppUtil.TLVAppend((short)0xDF31,DataOut, 0, buffer, offset, DataOut.length);
		        }
		        
		        DataOut = mPosEmv.EmvGetTlvData(0x9F63);
		        if(DataOut != null){
		        	LogUtil.i(this.getClass(),"0x9F63[DataOut]:"+ BCDHelper.bcdToString(DataOut,0, DataOut.length));
					offset = AppUtil.TLVAppend((short)0x9F63,DataOut, 0, buffer, offset, DataOut.length);
		        }
		     }
			// The buffer is cut to the bytes written, logged entry by entry via parseF55, and
			// stored as set in send field 55.
			byte[] Field55 = new byte[offset];
			System.arraycopy(buffer, 0, Field55, 0, Field55.length);
			LogUtil.i(this.getClass(),"Field55: "+BCDHelper.hex2DebugHexString(Field55, Field55.length));
			
			parseF55(Field55);
			 mApp.mSendField[55].isSet=true;
			 mApp.mSendField[55].content = Field55;
			 mApp.mSendField[55].contentLen = Field55.length;
			 break;
		 default:
			 ret = -1;
			 break;
		 }
		return ret;
	}
	/**
	 * Walks the TLV bytes and logs each tag, length and value. TLVParse's result is used as tag,
	 * value offset and value length; the walk stops at the first entry that does not parse or
	 * whose value would run past the array, and the next entry starts at offset plus length. It
	 * returns 0 in every case.
	 */
	public int parseF55(byte[] F55_Field){
		LogUtil.i(this.getClass(),"parseF55 ..");
		byte[] buffer;
		LogUtil.i(this.getClass(),"F55 len = " + F55_Field.length);
		for (int i = 0; i < F55_Field.length;) {
			final short[] tagInfo = AppUtil.TLVParse(F55_Field, i);
			if (tagInfo!=null
					&&tagInfo.length==3
					&&F55_Field.length >= tagInfo[1] + tagInfo[2]) {
				i=tagInfo[1];
				int length=tagInfo[2];
				buffer=new byte[length];
				System.arraycopy(F55_Field, i, buffer, 0, length);
				LogUtil.i(this.getClass(),"TLVParse [" 
						+ StringUtil.toHexString(AppUtil
								.shortToByte2(tagInfo[0]), false)
								+ "][" + tagInfo[2] + "][" + StringUtil.toHexString(buffer) + "]");
				i=tagInfo[1]+tagInfo[2];
			} else {
				break;
			}
		}
		return 0;
	}
	
	/**
	 * Turns bits 0x30 of the given byte (byte 4 of the IAD in setF55_BILL) into a CID value: 0
	 * gives 0x00, 1 gives 0x40, 2 gives 0x80 and 3 gives 0x20. Example: 0xA5 & 0x30 is 0x20,
	 * shifted right by 4 gives 2, so 0x80.
	 */
	public byte transCID(byte b9F10_5){
		int b = (int) ((b9F10_5 & 0x30)>>4);
		byte cid = 0;
        switch(b){
        case 0:
       	 	cid = 0;
       	 	break;
        case 1:
		 	cid = 0x40;
		 	break;
        case 2:
       	 	cid = (byte) 0x80;
       	 	break;
        case 3:
       	 	cid = 0x20;
       	 	break;
        }
        return cid;
        
	}

	
	/**
	 * Builds receipt lines from kernel tags, returning an empty string when getPbocFlowFlag() is
	 * 1. The cryptogram is labelled ARQC when online is 1 and TC otherwise. Some values share a
	 * line (CSN with CVM, ATC with the unpredictable number, AIP with terminal capabilities).
	 * Missing tags are skipped, except CSN from DF32, which prints 001 when absent.
	 */
	public String getIcBusinessPrintBuf(int online){
		String printbuf = "";
		String ecBalance = "0";
		if(mApp.mCurrTran.getPbocFlowFlag() == 1){
			printbuf = "";
		} else {
			byte[] DataOut = mPosEmv.EmvGetTlvData(0x9F26);
			if(DataOut != null){
				if(online == 1){
					printbuf += "ARQC:"+BCDHelper.bcdToString(DataOut, 0, DataOut.length)+"\r\n";
				} else {
					printbuf += "TC:"+BCDHelper.bcdToString(DataOut, 0, DataOut.length)+"\r\n";
				}
			} 
			
			DataOut = mPosEmv.EmvGetTlvData(0x4F);
			if(DataOut != null){
				printbuf += "AID:"+BCDHelper.bcdToString(DataOut, 0, DataOut.length)+"\r\n";
			}
			
			DataOut = mPosEmv.EmvGetTlvData(0xDF32);
			LogUtil.i(this.getClass(),"CSN:"+DataOut);
			if(DataOut != null){
				printbuf += "CSN:"+BCDHelper.bcdToString(DataOut, 0, DataOut.length);
			}else{
				printbuf += "CSN:001  ";
			}
			
			DataOut = mPosEmv.EmvGetTlvData(0x9F34);
			LogUtil.i(this.getClass(),"CVM:"+DataOut);
			if(DataOut != null){
				printbuf += "CVM:"+BCDHelper.bcdToString(DataOut, 0, DataOut.length)+"\r\n";
			}
			
			DataOut = mPosEmv.EmvGetTlvData(0x9F36);
			if(DataOut != null){
				printbuf += "ATC:"+BCDHelper.bcdToString(DataOut, 0, DataOut.length)+"  ";
			}
			
			DataOut = mPosEmv.EmvGetTlvData(0x9F37);
			if(DataOut != null){
				printbuf += "UNPR NO:"+BCDHelper.bcdToString(DataOut, 0, DataOut.length)+"\r\n";
			}
			
			DataOut = mPosEmv.EmvGetTlvData(0x82);
			if(DataOut != null){
				printbuf += "AIP:"+BCDHelper.bcdToString(DataOut, 0, DataOut.length)+" ";
			}
			
			DataOut = mPosEmv.EmvGetTlvData(0x9F33);
			if(DataOut != null){
				printbuf += "TermCap:"+BCDHelper.bcdToString(DataOut, 0, DataOut.length)+"\r\n";
			}
			
			DataOut = mPosEmv.EmvGetTlvData(0x9F10);
			if(DataOut != null){
					printbuf += "IAD:"+BCDHelper.bcdToString(DataOut, 0, DataOut.length)+"\r\n";
				}

			DataOut = mPosEmv.EmvGetTlvData(0x50);
			if (DataOut != null) {
				try {
					printbuf += "APPLAB:"+new String(DataOut, "GBK")+"\r\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// 应用名称
			DataOut = mPosEmv.EmvGetTlvData(0x9F12);
			if (DataOut != null) {
				try {
					printbuf += "APPNAME:"+new String(DataOut, "GBK")+"\r\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			
			// Electronic-cash transactions with a card sequence number also print it prefixed with
			// 0 and read the current balance from the card, storing it on mCurrTran; without 5F34
			// neither is printed.
			if(mApp.mCurrTran.isbEcBusiness()){
				 DataOut = mPosEmv.EmvGetTlvData(0x5F34);
			      //卡序列号
			      if(DataOut != null)
			      {
					printbuf += "卡片序列号:0"+BCDHelper.bcdToString(DataOut, 0, DataOut.length) + "\r\n";
			      }
			      if(DataOut != null){
			    	ecBalance = mPosEmv.EmvReadEcBalance() + "";
			    	printbuf += "可用卡片余额:"+AppUtil.transAmtFormat(ecBalance)+"\r\n";
			    	mApp.mCurrTran.setBalance(ecBalance); 
			      }	
			 }
		}
		return printbuf;
	}
	
	public int getOnlineResult() {
		return onlineResult;
	}

	public void setOnlineResult(int onlineResult) {
		this.onlineResult = onlineResult;
	}

	
	
	/**
	 * Assembles an ARPC-success string: "61", the card type, response code "00", the 12-digit
	 * amount from the first 6 bytes of 9F02 (twelve zeros when absent) and a 3-digit currency from
	 * 5F2A with the first of four hex digits dropped, so 0156 becomes 156 ("000" when absent). The
	 * voucher argument is not part of the string.
	 */
	public void SaveARPCSucBusi(String voucher)
    {
    	String f62Info = "";
		f62Info += "61";
		f62Info +=mApp.mCurrTran.getCardType();

		f62Info +=("00");//上送返回码统一填“00”

		String formatAmt = "000000000000";
		byte[] DataOut = mPosEmv.EmvGetTlvData(0x9F02);
		if (DataOut != null) {
			formatAmt = BCDHelper.bcdToString(DataOut, 0, 6);			
		}
		f62Info += formatAmt;
		
		DataOut = mPosEmv.EmvGetTlvData(0x5F2A);
		if (DataOut != null) {
			 f62Info +=(BCDHelper.bcdToString(DataOut, 0, 2).substring(1));
		} else {
			 f62Info +=("000");
		}
    }

	/**
	 * Same layout as SaveARPCSucBusi with prefix "71" and response code "05", then two "2"
	 * characters; amount 100 and currency 0156 give "71" + card type + "05" + "000000000100" +
	 * "156" + "22".
	 */
	public void SaveARPCFailSucBusi(String voucher)
    {
    	String f62Info = "";

		f62Info +=("71");
		f62Info +=mApp.mCurrTran.getCardType();
		f62Info +=("05");//上送返回码统一填“05”
		
		String formatAmt = "000000000000";
		byte[] DataOut = mPosEmv.EmvGetTlvData(0x9F02);
		if (DataOut != null) {
			formatAmt = BCDHelper.bcdToString(DataOut, 0, 6);
		}
		f62Info +=(formatAmt);
		
		DataOut = mPosEmv.EmvGetTlvData(0x5F2A);
		if (DataOut != null) {
			f62Info +=(BCDHelper.bcdToString(DataOut, 0, 2).substring(1));
		} else {
			 f62Info +=("000");
		}
		
		f62Info +="2";
		
		f62Info +="2";
    }

	 /**
	  * Builds the reversal TLV set: TVR with fixed length 5, then 9F1E and 9F10 when present,
	  * trimmed to the bytes written. retResults and message 9999 encode it as the reversal data
	  * for the caller.
	  */
	 public byte[] setReverseF55(){
		 LogUtil.i(this.getClass(),"setReverseF55 ....");
		 byte[] buffer = new byte[256];
		 int offset = 0;
		
		 byte[] DataOut = mPosEmv.EmvGetTlvData(0x95); // 95: TVR
		 offset = AppUtil.TLVAppend((short)0x95, DataOut, 0, buffer, offset, 5);
		 
		    DataOut = mPosEmv.EmvGetTlvData(0x9F1E); //9F1E  iccSN
			 if (DataOut != null) {
				 offset = AppUtil.TLVAppend((short)0x9F1E, DataOut, 0, buffer, offset, DataOut.length);
			 }
			
			DataOut = mPosEmv.EmvGetTlvData(0x9F10); // 9F10: IAD
			 if (DataOut != null) {
					offset = AppUtil.TLVAppend((short)0x9F10,DataOut, 0, buffer, offset, DataOut.length);
			 }
			 
		 byte[] revers55 = new byte[offset];
		 System.arraycopy(buffer, 0, revers55, 0, offset);
		 
		 LogUtil.i(this.getClass(),"revers55 = "+BCDHelper.hex2DebugHexString(revers55, offset));
		 return revers55; 
	 }
}
