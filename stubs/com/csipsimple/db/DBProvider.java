/*
 * Stand-in for the SIP library's account ContentProvider (the library itself is not part of
 * this project): one SQLite table of SIP accounts, keyed by column "id", on SipProfile's URIs.
 */
package com.csipsimple.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DBProvider extends ContentProvider {
	public static final String[] ACCOUNT_FULL_PROJECTION = { "id", "display_name", "wizard", "acc_id",
			"reg_uri", "proxy", "realm", "username", "data", "scheme", "datatype", "transport" };
	private static final String TABLE = "accounts";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "sip_accounts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, wizard TEXT, "
						+ "acc_id TEXT, reg_uri TEXT, proxy TEXT, realm TEXT, username TEXT, data TEXT, scheme TEXT, "
						+ "datatype INTEGER, transport INTEGER)");
			}

			// Does nothing on a version change, whereas the library's helper migrates its tables
			// between versions.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** "id = ?" for accounts/<id>, else the caller's selection */
	private static String where(Uri uri, String selection) {
		return uri.getPathSegments().size() > 1 ? "id = ?" : selection;
	}

	/** the row id of accounts/<id>, else the caller's selection arguments */
	private static String[] args(Uri uri, String[] selectionArgs) {
		return uri.getPathSegments().size() > 1 ? new String[] { String.valueOf(ContentUris.parseId(uri)) } : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(TABLE, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, where(uri, selection),
				args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(TABLE, where(uri, selection),
				args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, whereas the library's provider returns a content type for each URI it
		// matches.
		return null;
	}
}
