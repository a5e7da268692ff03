/*
 * Plain data bean in two halves. The stored fields mirror the transaction_data columns one for
 * one, with trace as the primary key, while the later fields carry card and EMV/PBOC flow state of
 * the live transaction. No setter validates or converts its input, and each getter returns the
 * field its setter wrote. An unset String stays null, an unset int 0 and an unset boolean false.
 * BaseApplication keeps one shared instance as mCurrTran, so each stage of a transaction reads and
 * writes the same object.
 */
package com.tormerix.database.model;

import com.tormerix.define.InputPBOCInitData;

import java.util.List;

/**
 * One row of the transaction_data table (the int fields are stored as decimal text), and the
 * transaction in progress that BaseApplication.mCurrTran holds.
 */
public class TransactionData {

	private String amount;
	private String auth_no;
	private String batch_no;
	private String card_number;
	private String date_time;
	private String exp_date;
	/**
	 * Zero when never set, which cannot be told apart from a stored 0.
	 */
	private int func;
	private String iss_desc;
	private String issuerId2;
	private String merchant_name;
	private String merchant_no;
	private String operatorNo;
	private int pay_type;
	private String referenceNo;
	private String terminal_no;
	private String ticket_no;
	/**
	 * trace is the table's primary key. A second insert with the same trace makes insertOrThrow
	 * fail, and the caller gets a BwDatabaseException.
	 */
	private String trace;
	private String app_lab;
	private String maskedPan;
	private String atc;
	private String aid;
	private String csn;
	private String iad;
	private String tc;
	private String aip;
	/**
	 * getCardtype (lower t) reads this field, while getCardType (upper T) returns media instead.
	 * The two getters give different values and must not be swapped.
	 */
	private int cardtype;
	/**
	 * Maps to the qrcode column. SQLite column names ignore case, so the spelling difference has
	 * no effect on the table.
	 */
	private String qrCode;
	private int status;
	private String oldreferenceNo;
	private String oldtrace;
	private String installmentAmount;

	// The transaction in progress (BaseApplication.mCurrTran): state of the EMV/PBOC flow, not stored
	// by TransactionDataDao.
	private String amt;
	private int type;
	/**
	 * setCardDevice keeps the caller's own InputPBOCInitData object, so later changes to that
	 * object show up here too.
	 */
	private InputPBOCInitData cardDevice;
	private boolean bSupportEc;
	private boolean bForceOnline;
	private boolean bNeedAmt;
	private boolean cashCollection;
	private int media;
	/**
	 * cardNumber is a separate field from card_number, so setting one leaves the other unchanged.
	 */
	private String cardNumber;
	private boolean fallBack;
	private String icResult;
	private int icResultRsp;
	private List<String> detailInquiryInfo;
	private String f39RetCode;
	private boolean bTransfer;
	private String printbufExt;
	private String balance;
	private boolean revoke;
	private boolean bEcBusiness;
	private String tvr;
	private String tsi;
	/** Empty until a script result is kept: PbocAppActivity.retResults reads its length on approval. */
	private byte[] issuerScript = new byte[0];
	private String creditCode;
	private boolean bHasUseCard;
	private String cardExpDate;
	private String cardSeqNo;
	/**
	 * setTrack2 and setIssuerScript store the passed array itself, not a copy. A caller that
	 * reuses or clears its buffer afterwards changes the stored bytes too.
	 */
	private byte[] track2;
	private int readcount;
	private String pwdInputMsg;
	private int pbocFlowFlag;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAuth_no() {
		return auth_no;
	}

	public void setAuth_no(String auth_no) {
		this.auth_no = auth_no;
	}

	public String getBatch_no() {
		return batch_no;
	}

	public void setBatch_no(String batch_no) {
		this.batch_no = batch_no;
	}

	public String getCard_number() {
		return card_number;
	}

	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public String getExp_date() {
		return exp_date;
	}

	public void setExp_date(String exp_date) {
		this.exp_date = exp_date;
	}

	public int getFunc() {
		return func;
	}

	public void setFunc(int func) {
		this.func = func;
	}

	public String getIss_desc() {
		return iss_desc;
	}

	public void setIss_desc(String iss_desc) {
		this.iss_desc = iss_desc;
	}

	public String getIssuerId2() {
		return issuerId2;
	}

	public void setIssuerId2(String issuerId2) {
		this.issuerId2 = issuerId2;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public String getOperatorNo() {
		return operatorNo;
	}

	public void setOperatorNo(String operatorNo) {
		this.operatorNo = operatorNo;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public String getReferenceNo() {
		return referenceNo;
	}

	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}

	public String getTerminal_no() {
		return terminal_no;
	}

	public void setTerminal_no(String terminal_no) {
		this.terminal_no = terminal_no;
	}

	public String getTicket_no() {
		return ticket_no;
	}

	public void setTicket_no(String ticket_no) {
		this.ticket_no = ticket_no;
	}

	public String getTrace() {
		return trace;
	}

	public void setTrace(String trace) {
		this.trace = trace;
	}

	public String getApp_lab() {
		return app_lab;
	}

	public void setApp_lab(String app_lab) {
		this.app_lab = app_lab;
	}

	public String getMaskedPan() {
		return maskedPan;
	}

	public void setMaskedPan(String maskedPan) {
		this.maskedPan = maskedPan;
	}

	public String getAtc() {
		return atc;
	}

	public void setAtc(String atc) {
		this.atc = atc;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getCsn() {
		return csn;
	}

	public void setCsn(String csn) {
		this.csn = csn;
	}

	public String getIad() {
		return iad;
	}

	public void setIad(String iad) {
		this.iad = iad;
	}

	public String getTc() {
		return tc;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}

	public String getAip() {
		return aip;
	}

	public void setAip(String aip) {
		this.aip = aip;
	}

	public int getCardtype() {
		return cardtype;
	}

	public void setCardtype(int cardtype) {
		this.cardtype = cardtype;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOldreferenceNo() {
		return oldreferenceNo;
	}

	public void setOldreferenceNo(String oldreferenceNo) {
		this.oldreferenceNo = oldreferenceNo;
	}

	public String getOldtrace() {
		return oldtrace;
	}

	public void setOldtrace(String oldtrace) {
		this.oldtrace = oldtrace;
	}

	public String getInstallmentAmount() {
		return installmentAmount;
	}

	public void setInstallmentAmount(String installmentAmount) {
		this.installmentAmount = installmentAmount;
	}

	/**
	 * amt is the flow-state amount and is kept apart from the stored amount column. setAmount does
	 * not change it, and setAmt does not change amount.
	 */
	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public InputPBOCInitData getCardDevice() {
		return cardDevice;
	}

	public void setCardDevice(InputPBOCInitData cardDevice) {
		this.cardDevice = cardDevice;
	}

	public boolean isbSupportEc() {
		return bSupportEc;
	}

	public void setbSupportEc(boolean bSupportEc) {
		this.bSupportEc = bSupportEc;
	}

	public boolean isbForceOnline() {
		return bForceOnline;
	}

	public void setbForceOnline(boolean bForceOnline) {
		this.bForceOnline = bForceOnline;
	}

	public boolean isbNeedAmt() {
		return bNeedAmt;
	}

	public boolean isCashCollection() {
		return cashCollection;
	}

	public void setMedia(int media) {
		this.media = media;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setFallBack(boolean fallBack) {
		this.fallBack = fallBack;
	}

	public String getIcResult() {
		return icResult;
	}

	public void setIcResult(String icResult) {
		this.icResult = icResult;
	}

	public void setIcResultRsp(int icResultRsp) {
		this.icResultRsp = icResultRsp;
	}

	public void setDetailInquiryInfo(List<String> detailInquiryInfo) {
		this.detailInquiryInfo = detailInquiryInfo;
	}

	public String getF39RetCode() {
		return f39RetCode;
	}

	public void setF39RetCode(String f39RetCode) {
		this.f39RetCode = f39RetCode;
	}

	public boolean isbTransfer() {
		return bTransfer;
	}

	public String getPrintbufExt() {
		return printbufExt;
	}

	public void setPrintbufExt(String printbufExt) {
		this.printbufExt = printbufExt;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public boolean isRevoke() {
		return revoke;
	}

	public boolean isbEcBusiness() {
		return bEcBusiness;
	}

	public void setbEcBusiness(boolean bEcBusiness) {
		this.bEcBusiness = bEcBusiness;
	}

	public void setTvr(String tvr) {
		this.tvr = tvr;
	}

	public void setTsi(String tsi) {
		this.tsi = tsi;
	}

	/**
	 * Returns the held array itself, so a caller that edits it changes this transaction's script
	 * data.
	 */
	public byte[] getIssuerScript() {
		return issuerScript;
	}

	/**
	 * Pass an empty array rather than null. The field starts as an empty array because its length
	 * is read on approval, and null would replace that default.
	 */
	public void setIssuerScript(byte[] issuerScript) {
		this.issuerScript = issuerScript;
	}

	public void setCreditCode(String creditCode) {
		this.creditCode = creditCode;
	}

	public void setbHasUseCard(boolean bHasUseCard) {
		this.bHasUseCard = bHasUseCard;
	}

	public void setCardExpDate(String cardExpDate) {
		this.cardExpDate = cardExpDate;
	}

	public void setCardSeqNo(String cardSeqNo) {
		this.cardSeqNo = cardSeqNo;
	}

	public void setTrack2(byte[] track2) {
		this.track2 = track2;
	}

	public int getReadcount() {
		return readcount;
	}

	public void setPwdInputMsg(String pwdInputMsg) {
		this.pwdInputMsg = pwdInputMsg;
	}

	public int getPbocFlowFlag() {
		return pbocFlowFlag;
	}

	/**
	 * The card medium set by setMedia (ConstParam.BUSI_ICC, BUSI_PICC).
	 */
	public int getCardType() {
		// Returns 0 if setMedia was never called. That value matches neither BUSI_ICC (1) nor
		// BUSI_PICC (2).
		return media;
	}
}
