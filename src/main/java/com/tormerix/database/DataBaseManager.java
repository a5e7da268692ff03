package com.tormerix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormerix.base.application.BaseApplication;
import com.tormerix.database.exception.BwDatabaseException;

/**
 * Single SQLite helper of the device layer; it holds the transaction_data table that
 * TransactionDataDao reads and writes. Every column is text, keyed by trace.
 */
public class DataBaseManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "transaction.db";
	private static final int DB_VERSION = 1;
	private static final String[] TRANSACTION_COLUMNS = { "amount", "auth_no", "batch_no", "card_number",
			"date_time", "exp_date", "func", "iss_desc", "issuerId2", "merchant_name", "merchant_no", "operatorNo",
			"pay_type", "referenceNo", "terminal_no", "ticket_no", "app_lab", "maskedPan", "atc", "aid", "csn",
			"iad", "tc", "aip", "cardtype", "qrcode", "status", "oldreferenceNo", "oldtrace", "installmentAmount" };
	private static DataBaseManager instance = null;

	private DataBaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Opens the database of the running application on first use.
	 */
	public static synchronized DataBaseManager getInstance() {
		if (instance == null) {
			instance = new DataBaseManager(BaseApplication.getInstance());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE transaction_data (trace TEXT PRIMARY KEY");
		for (String column : TRANSACTION_COLUMNS) {
			sql.append(", ").append(column).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists: there is no older table to migrate.
	}

	public void insertData(String table, ContentValues values) throws BwDatabaseException {
		try {
			getWritableDatabase().insertOrThrow(table, null, values);
		} catch (SQLException e) {
			throw new BwDatabaseException("insert into " + table + " failed", e);
		}
	}

	public void updataData(String table, ContentValues values, String where, String[] whereArgs)
			throws BwDatabaseException {
		try {
			getWritableDatabase().update(table, values, where, whereArgs);
		} catch (SQLException e) {
			throw new BwDatabaseException("update of " + table + " failed", e);
		}
	}

	public void deleteData(String table, String where, String[] whereArgs) throws BwDatabaseException {
		try {
			getWritableDatabase().delete(table, where, whereArgs);
		} catch (SQLException e) {
			throw new BwDatabaseException("delete from " + table + " failed", e);
		}
	}

	public void deleteAll(String table) throws BwDatabaseException {
		deleteData(table, null, null);
	}

	public Cursor queryAll(String table) throws BwDatabaseException {
		return queryBy(table, null);
	}

	/**
	 * The cursor comes back on its first row, so a caller reading one record can read it at once.
	 */
	public Cursor queryBy(String table, String selection) throws BwDatabaseException {
		try {
			Cursor cursor = getReadableDatabase().query(table, null, selection, null, null, null, null);
			cursor.moveToFirst();
			return cursor;
		} catch (SQLException e) {
			throw new BwDatabaseException("query of " + table + " failed", e);
		}
	}
}
