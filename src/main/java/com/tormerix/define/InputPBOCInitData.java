/*
 * Wraps an Intent as a typed builder for card-transaction start-up options. Each setter stores one
 * extra under a fixed key and returns this so calls can be chained, and each getter reads the
 * extra back with its own default. Card readers are chosen by a bit mask built from USE_MAG_CARD,
 * USE_IC_CARD and USE_RF_CARD, and the three is...Used methods test that mask one bit at a time.
 * The amount may be stored as an int or a long, and getAmount accepts either.
 */
package com.tormerix.define;

import android.content.Intent;

import com.tormerix.log.LogUtil;

public class InputPBOCInitData extends BaseDecoration {

	public static final String IS_SUPPERT_EC_FLAG = "isSupportEC";
	public static final String IS_QPBOC_SUPPORT_FLAG = "isSupportQ";
	public static final String AMOUNT_FLAG = "amount";
	public static final String TRANSACTION_TIME_FLAG = "transactionTime";
	public static final String IS_SUPPERT_PBOC_FIRST = "isSupportPBOCFirst";
	public static final String USE_IC_DEVICE_FLAG = "use_IC_device";
	private static final String IS_DEBUG_FLAG = "LandiIsDebug";
	private static final String TRANSACTION_TAG = "transaction tag";
	public static final String USE_DEVICE_FLAG = "use_device";
	public static final int USE_MAG_CARD = 1;
	public static final int USE_IC_CARD = 2;
	public static final int USE_RF_CARD = 4;
	public static final String NORMAL_IC_DEVICE = "USERCARD";
	public static final String OTHER_IC_DEVICE = "MASTERCARD";
	private static final String IS_QPBOC_FORCE_ONLINE = "is QPBOC force online";

	/**
	 * Starts from an empty Intent, so every getter returns its default until the matching setter
	 * is called.
	 */
	public InputPBOCInitData() {
		super(new Intent());
	}

	public InputPBOCInitData(Intent intent) {
		super(intent);
	}
	public  boolean isECSupport() {
		return intent.getBooleanExtra(IS_SUPPERT_EC_FLAG, false);
	}

	public  InputPBOCInitData setSuppertEC(boolean isSupportEC) {
		intent.putExtra(IS_SUPPERT_EC_FLAG, isSupportEC);
		return this;
	}

	/**
	 * The long and int overloads write the same key with different extra types; getAmount reads
	 * both.
	 */
	public InputPBOCInitData setAmount(long amount) {
		intent.putExtra(AMOUNT_FLAG, amount);
		return this;
	}

    public InputPBOCInitData setAmount(int amount) {
        intent.putExtra(AMOUNT_FLAG, amount);
        return this;
    }

	public long getAmount() {
        try {
            // Example: after setAmount(500L), getIntExtra finds a long and returns the default 0,
            // so the long read below returns 500; after setAmount(500) the int 500 is returned
            // directly.
            int amount = intent.getIntExtra(AMOUNT_FLAG, 0);
            // getIntExtra yields the default when the amount was stored as a long
            if (amount == 0) {
                return intent.getLongExtra(AMOUNT_FLAG, 0);
            }
            return (long) amount;
        } catch (Exception e) {
            // If the int read throws, the long read is tried instead, still with 0 as the default.
            return intent.getLongExtra(AMOUNT_FLAG, 0);
        }
	}

	public InputPBOCInitData setTransactionTime(String transactionTime) {
		intent.putExtra(TRANSACTION_TIME_FLAG, transactionTime);
		return this;
	}

	public String getTransactionTime() {
		return intent.getStringExtra(TRANSACTION_TIME_FLAG);
	}

	public boolean isQPBOCSupport() {
		// Unset means supported, whereas the EC flag defaults to false.
		return intent.getBooleanExtra(IS_QPBOC_SUPPORT_FLAG, true);
	}

	public InputPBOCInitData setSuppertQPBOC(boolean isSupportQ) {
		intent.putExtra(IS_QPBOC_SUPPORT_FLAG, isSupportQ);
		return this;
	}

	public boolean isPBOCSupportFirst() {
		return intent.getBooleanExtra(IS_SUPPERT_PBOC_FIRST, true);
	}

	public InputPBOCInitData setSuppertPBOCFirst(boolean isSupport) {
		intent.putExtra(IS_SUPPERT_PBOC_FIRST, isSupport);
		return this;
	}

	public InputPBOCInitData setICDevice(String s) {
		intent.putExtra(USE_IC_DEVICE_FLAG, s);
		return this;
	}

	public String getICDevice() {
		return intent.getStringExtra(USE_IC_DEVICE_FLAG);
	}

	public InputPBOCInitData setDebug() {
		intent.putExtra(IS_DEBUG_FLAG, true);
		return this;
	}

	public boolean isDebug() {
		return intent.getBooleanExtra(IS_DEBUG_FLAG, false);
	}

	public InputPBOCInitData setCardTag(String[] tag) {
		// Stored as a string array; getCardTag returns null if it was never set.
		intent.putExtra(TRANSACTION_TAG, tag);
		return this;
	}

	public String[] getCardTag() {
		return intent.getStringArrayExtra(TRANSACTION_TAG);
	}

	/**
	 * 设置使用的设备，默认支持所有设备，可自行设置使用设备
	 * 
	 * @param device
	 */
	public InputPBOCInitData selectDevice(int device) {
		intent.putExtra(USE_DEVICE_FLAG, device);
		return this;
	}

	/**
	 * @return 是否使用磁条卡
	 */
	public boolean isMagCardUsed() {
		// When unset, the mask is 1|2|4 = 7, which enables all three readers. Example:
		// selectDevice(USE_IC_CARD | USE_RF_CARD) stores 6, and 6 & 1 = 0, so magnetic cards are
		// off.
		int flag = intent.getIntExtra(USE_DEVICE_FLAG, 1|2|4);
		LogUtil.e(InputPBOCInitData.class, "flag = " + flag);
		if ((flag & USE_MAG_CARD) > 0) {
			return true;
		}
		return false;
	}

	/** * @return 是否使用IC卡
	 */
	public boolean isICCardUsed() {
		int flag = intent.getIntExtra(USE_DEVICE_FLAG, 1|2|4);
		LogUtil.e(InputPBOCInitData.class, "flag = " + flag);
		// With the mask 6 from the example above, 6 & 2 = 2, so the IC reader is on.
		if ((flag & USE_IC_CARD) > 0) {
			return true;
		}
		return false;
	}
	/**
	 * @return 是否使用射频卡
	 */
	public boolean isRFCardUsed() {
		int flag = intent.getIntExtra(USE_DEVICE_FLAG, 1|2|4);
		LogUtil.e(InputPBOCInitData.class,"flag = " + flag);
		if((flag & USE_RF_CARD) > 0){
			return true;
		}
		return false;
	}
	public InputPBOCInitData setQPBOCForceOnline(boolean on) {
		intent.putExtra(IS_QPBOC_FORCE_ONLINE, on);
		return this;
	}

	public boolean isQPBOCForceOnline() {
		// Forced online unless it is explicitly turned off.
		return intent.getBooleanExtra(IS_QPBOC_FORCE_ONLINE, true);
	}
}
