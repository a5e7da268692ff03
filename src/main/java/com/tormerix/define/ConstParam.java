package com.tormerix.define;

/**
 * 常量参数
 */
public class ConstParam {

	/**
	 * 本地文件根目录。In an Android process java.io.tmpdir is the app's own cache directory, so
	 * everything below it is writable without a storage permission.
	 */
	public static final String SD_Path = System.getProperty("java.io.tmpdir") + "/";

	/** 打印图片的临时目录，SaveBitmap 在这里写 jpgN.bmp */
	public static final String BILL_Path = SD_Path + "bill/";

	/** 从 assets 拷贝出来的打印字库目录（SD_Path + "fonts/"） */
	public static final String ASSERT_FONTS_Path = SD_Path + "fonts/";

	/** 交易介质：接触式IC卡、非接卡 */
	public static final int BUSI_ICC = 1;
	public static final int BUSI_PICC = 2;

	/** 现金充值（圈存）交易送入EMV内核的金额 */
	public static String CashCollectionReturnAmt = "0";
}
