/*
 * Keeps an Android SQLite database with a call history table and runs caller-supplied SQL against
 * it. The constructor creates the table if it is absent, then closes the database and leaves the
 * handle null. So connect must run before getFieldInteger, getFieldString or noResultQuery, and
 * disconnect closes and clears the handle. Errors are logged and swallowed, never thrown.
 */
package beldazo.dotcall.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class XSQLite3 extends SQLiteOpenHelper {
	protected class HistoryTable {
		public static final String ID = "id", NAME = "name", PHONE = "phone",
				TYPE = "phone_type", DATE = "date";
	}

	private String _tableName = "call_history";
	private SQLiteDatabase _myDB;

	public XSQLite3(Context context, String databaseName) {
		// Version 1 with empty onCreate and onUpgrade, so the table comes only from the explicit
		// statement below.
		super(context, databaseName, null, 1);
		try {
			_myDB = this.getWritableDatabase();
			_myDB.execSQL("CREATE TABLE IF NOT EXISTS "
					+ _tableName
					+ " ("
					+ HistoryTable.ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ HistoryTable.NAME
					+ " TEXT,"
					+ HistoryTable.PHONE
					+ " TEXT,"
					+ HistoryTable.TYPE
					+ " INTEGER,"
					+ HistoryTable.DATE
					+ " DOUBLE"
					+ ");");
			_myDB.close();
		} catch (Exception e) {
			Log.v("Zentrasoft", "SQLite constructor error: " + e.getMessage());
		}
		// Cleared even after a failure, so the next connect always asks the helper for a fresh
		// handle.
		_myDB = null;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The first column of the first row, 0 when there is no row or the query fails.
	 */
	public int getFieldInteger(String sql) {
		int value = 0;
		try {
			// Before connect the handle is null, and the call falls into the catch block, so the
			// method returns 0.
			Cursor cursor = _myDB.rawQuery(sql, null);
			if (cursor.moveToFirst())
				value = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			Log.v("dotCall", "SQLite getFieldInteger error: " + e.getMessage());
		}
		return value;
	}

	/**
	 * The first column of the first row, null when there is no row or the query fails.
	 */
	public String getFieldString(String sql) {
		String value = null;
		try {
			Cursor cursor = _myDB.rawQuery(sql, null);
			if (cursor.moveToFirst())
				value = cursor.getString(0);
			cursor.close();
		} catch (Exception e) {
			Log.v("dotCall", "SQLite getFieldString error: " + e.getMessage());
		}
		return value;
	}

	public void noResultQuery(String sql) {
		try {
			_myDB.execSQL(sql);
		} catch (Exception e) {
			Log.v("dotCall", "SQLite noResultQuery error: " + e.getMessage());
		}
	}

	public void disconnect() {
		try {
			// The null check makes a repeated disconnect do nothing.
			if (_myDB != null) {
				_myDB.close();
				_myDB = null;
			}
		} catch (Exception e) {
			Log.v("dotCall", "SQLite disconnect error: " + e.getMessage());
		}

	}

	public void connect() {
		try {
			// A repeated connect keeps the open handle.
			if (_myDB == null)
				_myDB = this.getWritableDatabase();
		} catch (Exception e) {
			Log.v("dotCall", "SQLite connect error: " + e.getMessage());
		}
	}

}
