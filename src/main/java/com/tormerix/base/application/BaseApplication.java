/*
 * Holds process-wide state for the whole app. onCreate stores the one instance in a static field
 * and then starts the device services. Other classes reach the shared current transaction,
 * terminal parameters, flow info and ISO 8583 send and receive fields through getInstance or
 * getApp. These fields are plain public mutable members with no locking, so a reader sees whatever
 * the last writer set.
 */
package com.tormerix.base.application;

import android.app.Application;

import com.tormerix.database.model.TransactionData;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;

/**
 * 应用入口（清单中的 Application）：保存全局实例、当前交易数据、终端参数和8583报文域，
 * 启动时初始化设备服务。
 */
public class BaseApplication extends Application {

	/**
	 * Null until onCreate runs, so getInstance and getApp return null before then.
	 */
	private static BaseApplication instance = null;

	/** SP（安全处理器）固件版本，BeeperBinder 创建时写入 */
	public String spVersion;
	/** 扫码超时时间，ScanBinder 写入，扫码界面读取 */
	public long ScanTimeout;
	/** 当前寻到的卡类型：257 无卡/出错，258 磁条卡，259 IC卡，260 非接卡 */
	public int CardType;
	/** 当前交易 */
	public TransactionData mCurrTran = new TransactionData();
	/** 终端参数（商户名、商户号、终端号） */
	public TermInfo mTerm = new TermInfo();
	/** 交易流水信息 */
	public TranInfo mTran = new TranInfo();
	/** 8583 发送域、接收域，下标即域号 */
	public IsoField[] mSendField = newFields();
	public IsoField[] mRecvField = newFields();

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before ServiceManager init, so any code that init reaches and that calls
		// getInstance gets this object rather than null.
		instance = this;
		LogUtil.i(getClass(), "初始化设备服务");
		ServiceManager.getInstence().init(this);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public static BaseApplication getApp() {
		return instance;
	}

	private static IsoField[] newFields() {
		// 129 slots let the field number be the index for fields 1 to 128, and slot 0 is allocated
		// as well. Every slot is filled, so callers can test isSet without a null check.
		IsoField[] fields = new IsoField[129];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new IsoField();
		}
		return fields;
	}

	/** 终端参数 */
	public static class TermInfo {
		private String merchantName = "";
		private String merchantId = "";
		private String termId = "";

		public String getMerchantName() {
			return merchantName;
		}

		public void setMerchantName(String merchantName) {
			this.merchantName = merchantName;
		}

		public void setMerchantId(String merchantId) {
			this.merchantId = merchantId;
		}

		public void setTermId(String termId) {
			this.termId = termId;
		}
	}

	/** 交易流水信息 */
	public static class TranInfo {
		/** 冲正标志，如 "106" */
		private String reverseFlag;

		public void setReverseFlag(String reverseFlag) {
			this.reverseFlag = reverseFlag;
		}
	}

	/** 一个8583报文域 */
	public static class IsoField {
		public boolean isSet = false;
		public byte[] content = null;
		public int contentLen = 0;
	}
}
