package com.tormerix.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.tormerix.database.exception.BwDatabaseException;

import java.util.List;

/**
 * Table access for one record type T, keyed by the table's primary key.
 */
public interface BaseDao<T> {

	void deleteBy(String data) throws BwDatabaseException;

	List<T> queryAll() throws BwDatabaseException;

	T queryBy(String data) throws BwDatabaseException;

	void insert(T data) throws BwDatabaseException;

	void modifyBy(String where, T data) throws BwDatabaseException;

	void deleteAll() throws BwDatabaseException;

	/**
	 * Fills data from the cursor's current row.
	 */
	void setData(Cursor cursor, T data) throws BwDatabaseException;

	ContentValues getContentValues(T data) throws BwDatabaseException;
}
