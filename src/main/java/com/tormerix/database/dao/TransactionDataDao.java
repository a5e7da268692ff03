/*
 * Maps TransactionData objects to and from rows of the transaction_data table through the shared
 * DataBaseManager. Writes go through getContentValues, which turns each field into a column value
 * and stores the four int fields as decimal strings. Reads go through setData, which copies every
 * column of the cursor's current row back and parses those four strings with Integer.parseInt.
 * Rows are keyed by trace, and referenceNo is a second lookup that may match several rows. The
 * query methods close their cursor and return null, not an empty result, when nothing matches.
 */
package com.tormerix.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tormerix.database.DataBaseManager;
import com.tormerix.database.exception.BwDatabaseException;
import com.tormerix.database.model.TransactionData;

import java.util.ArrayList;
import java.util.List;

public class TransactionDataDao implements BaseDao<TransactionData> {
    /**
     * Shared manager set in the constructor; every query, insert, update and delete in this class
     * goes through it.
     */
    private DataBaseManager manager;
    private static TransactionDataDao instance = null;
    private static final String table_name = "transaction_data";
    /**
     * Key column for deleteBy, queryBy and modifyBy; modifyColum matches a row on both referenceNo
     * and this column.
     */
    private static final String primaryKey = "trace";
    private static final String TAG = "TransactionDataDao";


	public static TransactionDataDao getInstance() {
		if (instance == null) {
			return new TransactionDataDao();
		}
		return instance;
	}

	public TransactionDataDao() {
		manager = DataBaseManager.getInstance();
	}

	// Doubles single quotes so the value cannot leave its SQL string literal
	private static String escapeSql(String value) {
		// Null passes through unchanged; for example ab'c becomes ab''c, so queryBy builds the
		// clause trace = 'ab''c'.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void deleteBy(String data) throws BwDatabaseException {
		// The key is bound to the ? placeholder rather than spliced into the SQL, so it needs no
		// escaping.
		String[] whereArgs = { data };
		manager.deleteData(table_name, primaryKey + " =?", whereArgs);
	}


	@Override
	public List<TransactionData> queryAll() throws BwDatabaseException {
		List<TransactionData> transactionDatas = new ArrayList<TransactionData>();
		Cursor cursor = manager.queryAll(table_name);
		try {
		// A null or empty cursor makes this return null rather than the empty list, so callers
		// must check for null.
		if (cursor != null && cursor.getCount() != 0) {
			// Rows are read by absolute position; j is only the 1-based row number shown in the
			// log.
			for (int i = 0, j = 1; i < cursor.getCount(); i++, j++) {
				TransactionData datatmp = new TransactionData();
				cursor.moveToPosition(i);
				setData(cursor, datatmp);
				Log.d(TAG, "查询到交易记录[" + j + "]:" + datatmp.toString());
				transactionDatas.add(datatmp);
			}
			cursor.close();
			return transactionDatas;
		} else {
			return null;
		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public TransactionData queryBy(String data) throws BwDatabaseException {
		TransactionData queryData = new TransactionData();
		// Unlike deleteBy, the key is spliced into the where clause as a quoted literal, which is
		// why escapeSql runs on it first.
		Cursor cursor = manager.queryBy(table_name, primaryKey + " = " + "'" + escapeSql(data) + "'");
		if (cursor != null && cursor.getCount() != 0) {
			setData(cursor, queryData);
			Log.d(TAG, "查询到单笔交易记录:" + queryData.toString());
			cursor.close();
			return queryData;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
	}

	public List<TransactionData> queryByRef(String data) throws BwDatabaseException {
		List<TransactionData> queryData = new ArrayList<TransactionData>();
		// referenceNo is not the key, so several rows can match, and each one becomes its own
		// TransactionData in the list.
		Cursor cursor = manager.queryBy(table_name, "referenceNo" + " = " + "'" + escapeSql(data) + "'");
		if (cursor != null && cursor.getCount() != 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				TransactionData datatmp = new TransactionData();
				cursor.moveToPosition(i);
				setData(cursor, datatmp);
				queryData.add(datatmp);
			}
			Log.d(TAG, "查询到" + queryData.size() + "笔交易记录:");
			for (int i = 0; i < queryData.size(); i++) {
				Log.d(TAG, "第" + (i+1) + "笔交易数据:" +queryData.get(i).toString());
			}
			cursor.close();
			return queryData;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
	}

	@Override
	public void insert(TransactionData transdata) throws BwDatabaseException {
		ContentValues values = getContentValues(transdata);
		manager.insertData(table_name, values);
	}

	@Override
	public void modifyBy(String where, TransactionData transdata) throws BwDatabaseException {
		// Every column is rewritten from transdata, trace included, so an object carrying a
		// different trace also changes the row's key.
		ContentValues values = getContentValues(transdata);
		String[] whereArgs = { where };
		manager.updataData(table_name, values, primaryKey + " =?", whereArgs);
	}

	public void modifyByRef(String where, TransactionData transdata) throws BwDatabaseException {
		ContentValues values = getContentValues(transdata);
		String[] whereArgs = { where };
		// Same full-row rewrite as modifyBy, but every row sharing this reference number receives
		// the same values.
		manager.updataData(table_name, values, "referenceNo" + " =?", whereArgs);
	}

	/**
	 * Updates one named column only on the row that matches both referenceNo and trace; for
	 * example ("123", "000045", "status", "2") sets status to "2" on that row alone.
	 */
	public void modifyColum(String referenceno, String trace, String Colum, String value) throws BwDatabaseException{
		ContentValues values = new ContentValues();
		values.put(Colum, value);
		String[] whereArgs = { referenceno, trace };
		manager.updataData(table_name, values, "referenceNo" + " =? and " + primaryKey + " =?", whereArgs);
	}

	/**
	 * Both columns are written in the same update call against the same referenceNo and trace
	 * match.
	 */
	public void modifyColum(String referenceno, String trace, String Colum1, String value1, String Colum2, String value2) throws BwDatabaseException{
		ContentValues values = new ContentValues();
		values.put(Colum1, value1);
		values.put(Colum2, value2);
		String[] whereArgs = { referenceno, trace };
		manager.updataData(table_name, values, "referenceNo" + " =? and " + primaryKey + " =?", whereArgs);
	}

	@Override
	public void deleteAll() throws BwDatabaseException {
		manager.deleteAll(table_name);
	}

	@Override
	public void setData(Cursor cursor, TransactionData datatmp) throws BwDatabaseException {
		// A null cursor leaves datatmp unchanged.
		if (cursor != null) {
			datatmp.setAmount(getNameByIndex(cursor, "amount"));
			datatmp.setAuth_no(getNameByIndex(cursor, "auth_no"));
			datatmp.setBatch_no(getNameByIndex(cursor, "batch_no"));
			datatmp.setCard_number(getNameByIndex(cursor, "card_number"));
			datatmp.setDate_time(getNameByIndex(cursor, "date_time"));
			datatmp.setExp_date(getNameByIndex(cursor, "exp_date"));
			// func, pay_type, cardtype and status were stored as decimal strings by
			// getContentValues. parseInt turns "3" back into 3 and throws NumberFormatException if
			// the column is null or not numeric.
			datatmp.setFunc(Integer.parseInt(getNameByIndex(cursor, "func")));
			datatmp.setIss_desc(getNameByIndex(cursor, "iss_desc"));
			datatmp.setIssuerId2(getNameByIndex(cursor, "issuerId2"));
			datatmp.setMerchant_name(getNameByIndex(cursor, "merchant_name"));
			datatmp.setMerchant_no(getNameByIndex(cursor, "merchant_no"));
			datatmp.setOperatorNo(getNameByIndex(cursor, "operatorNo"));
			datatmp.setPay_type(Integer.parseInt(getNameByIndex(cursor, "pay_type")));
			datatmp.setReferenceNo(getNameByIndex(cursor, "referenceNo"));
			datatmp.setTerminal_no(getNameByIndex(cursor, "terminal_no"));
			datatmp.setTicket_no(getNameByIndex(cursor, "ticket_no"));
			datatmp.setTrace(getNameByIndex(cursor, "trace"));
			datatmp.setApp_lab(getNameByIndex(cursor, "app_lab"));
			datatmp.setMaskedPan(getNameByIndex(cursor, "maskedPan"));
			datatmp.setAtc(getNameByIndex(cursor, "atc"));
			datatmp.setAid(getNameByIndex(cursor, "aid"));
			datatmp.setCsn(getNameByIndex(cursor, "csn"));
			datatmp.setIad(getNameByIndex(cursor, "iad"));
			datatmp.setTc(getNameByIndex(cursor, "tc"));
			datatmp.setAip(getNameByIndex(cursor, "aip"));
			datatmp.setCardtype(Integer.parseInt(getNameByIndex(cursor, "cardtype")));
			datatmp.setQrCode(getNameByIndex(cursor, "qrcode"));
			datatmp.setStatus(Integer.parseInt(getNameByIndex(cursor, "status")));
			datatmp.setOldreferenceNo(getNameByIndex(cursor, "oldreferenceNo"));
			datatmp.setOldtrace(getNameByIndex(cursor, "oldtrace"));
			datatmp.setInstallmentAmount(getNameByIndex(cursor, "installmentAmount"));
		}
	}

	@Override
	public ContentValues getContentValues(TransactionData data) throws BwDatabaseException {
		// The column names here must match those read in setData, or a written field would not
		// come back on a query.
		ContentValues values = new ContentValues();
		values.put("amount", data.getAmount());
		values.put("auth_no", data.getAuth_no());
		values.put("batch_no", data.getBatch_no());
		values.put("card_number", data.getCard_number());
		values.put("date_time", data.getDate_time());
		values.put("exp_date", data.getExp_date());
		// int fields are stored as text through String.valueOf; for example func 3 becomes "3",
		// which setData parses back.
		values.put("func", String.valueOf(data.getFunc()));
		values.put("iss_desc", data.getIss_desc());
		values.put("issuerId2", data.getIssuerId2());
		values.put("merchant_name", data.getMerchant_name());
		values.put("merchant_no", data.getMerchant_no());
		values.put("operatorNo", data.getOperatorNo());
		values.put("pay_type", String.valueOf(data.getPay_type()));
		values.put("referenceNo", data.getReferenceNo());
		values.put("terminal_no", data.getTerminal_no());
		values.put("ticket_no", data.getTicket_no());
		values.put("trace", data.getTrace());
		values.put("app_lab", data.getApp_lab());
		values.put("maskedPan", data.getMaskedPan());
		values.put("atc", data.getAtc());
		values.put("aid", data.getAid());
		values.put("csn", data.getCsn());
		values.put("iad", data.getIad());
		values.put("tc", data.getTc());
		values.put("aip", data.getAip());
		values.put("cardtype", String.valueOf(data.getCardtype()));
		values.put("qrcode", data.getQrCode());
		values.put("status", String.valueOf(data.getStatus()));
		values.put("oldreferenceNo", data.getOldreferenceNo());
		values.put("oldtrace", data.getOldtrace());
		values.put("installmentAmount", data.getInstallmentAmount());
		return values;
	}
	
	/**
	 * getColumnIndex returns -1 for an unknown column name. The column name and index are logged
	 * before the value is returned.
	 */
	protected String getNameByIndex(Cursor c, String name) {
		int index=c.getColumnIndex(name);
		Log.d(TAG, "name = "+name+" getColumnIndex = "+index);
		// Reads the value as text from the cursor's current row, whatever type the column holds.
		return c.getString(c.getColumnIndex(name));
	}
}
