/*
 * Wraps one SQLite database holding a server-configuration account table and a prefix-to-location
 * lookup table. Every method uses the db field, so open() must be called before any query or
 * insert, and close() afterwards. insertData fills the local table once from an assets file, row
 * by row through insertLocal, inside one transaction; getLocal then looks up a single prefix. The
 * account methods read the lowest-id row, delete all rows, or insert a row built from an
 * AccountInfo.
 */
package talvimex.sip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import talvimex.sip.models.AccountInfo;

/**
 * 本地数据库：服务器配置（account）与号码归属地（local）
 */
public class DBAdapter {
	private static final String DB_NAME = "callback.db";
	private static final String TABLE_ACCOUNT = "account";
	private static final String TABLE_LOCAL = "local";
	/** 号码归属地数据文件（assets） */
	private static final String LOCAL_DATA = "local.txt";

	/**
	 * Column order matters: getLocal reads location at index 2, and insertData uses entries 1 and
	 * 2 as column names.
	 */
	public static final String[] local_projection = { "_id", "prefix", "location" };
	/**
	 * getActiveAccount reads columns by these positions and addAccount uses the same entries as
	 * keys, so the order must stay in step with both.
	 */
	private static final String[] account_projection = { "id", "name", "main_url", "about_param",
			"zifei_param", "news_param", "update_param", "help_param" };

	private final Context context;
	private final SQLiteOpenHelper helper;
	/**
	 * Null until open() is called.
	 */
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE account (id INTEGER PRIMARY KEY, name TEXT, main_url TEXT, about_param TEXT, "
						+ "zifei_param TEXT, news_param TEXT, update_param TEXT, help_param TEXT)");
				// prefix is UNIQUE, which is what makes the CONFLICT_REPLACE insert in insertLocal
				// overwrite an existing prefix instead of adding a second row.
				db.execSQL("CREATE TABLE local (_id INTEGER PRIMARY KEY AUTOINCREMENT, prefix TEXT UNIQUE, location TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public DBAdapter open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/**
	 * 首次运行时从数据文件导入号码归属地
	 */
	public void insertData() {
		// Any existing row counts as already seeded. The import runs in one transaction that rolls
		// back on any exception, so a failed import leaves the table empty and the next call tries
		// again.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM local", null);
		c.moveToFirst();
		boolean seeded = c.getInt(0) > 0;
		c.close();
		if (seeded) return;
		db.beginTransaction();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getAssets().open(LOCAL_DATA), "UTF-8"))) {
			for (String line; (line = reader.readLine()) != null;) {
				// Limit 2 splits only at the first comma, so "p,x,y" gives prefix "p" and location
				// "x,y". Lines without a comma give one part and are skipped.
				String[] parts = line.split(",", 2);
				if (parts.length == 2) {
					ContentValues values = new ContentValues();
					values.put(local_projection[1], parts[0].trim());
					values.put(local_projection[2], parts[1].trim());
					insertLocal(values);
				}
			}
			// Reached only when the whole file was read; otherwise endTransaction rolls back every
			// row inserted so far.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/** 号码前缀的归属地，没有返回 "" */
	public String getLocal(String prefix) {
		Cursor c = db.query(TABLE_LOCAL, local_projection, "prefix = ?", new String[] { prefix }, null, null, null);
		// Takes the first match, and the UNIQUE prefix allows at most one.
		String location = c.moveToFirst() ? c.getString(2) : "";
		c.close();
		return location;
	}

	public long insertLocal(ContentValues values) {
		// Returns the new row id, or -1 if the insert fails.
		return db.insertWithOnConflict(TABLE_LOCAL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public AccountInfo getActiveAccount() {
		// Ordered by id with a limit of 1, so with several rows the smallest id wins; the result
		// is null when the table is empty.
		Cursor c = db.query(TABLE_ACCOUNT, account_projection, null, null, null, null, "id", "1");
		AccountInfo account = null;
		if (c.moveToFirst()) {
			account = new AccountInfo();
			account.setAccId(c.getInt(0));
			account.setAccName(c.getString(1));
			account.setMainUrl(c.getString(2));
			account.setAboutParam(c.getString(3));
			account.setZifeiParam(c.getString(4));
			account.setNewsParam(c.getString(5));
			account.setUpdateParam(c.getString(6));
			account.setHelpParam(c.getString(7));
		}
		c.close();
		return account;
	}

	public void clearAccount() {
		// Deleting every row before addAccount makes the added row the only one getActiveAccount
		// can return.
		db.delete(TABLE_ACCOUNT, null, null);
	}

	public long addAccount(AccountInfo account) {
		ContentValues values = new ContentValues();
		values.put(account_projection[0], account.getAccId());
		values.put(account_projection[1], account.getAccName());
		values.put(account_projection[2], account.getMainUrl());
		values.put(account_projection[3], account.getAboutParam());
		values.put(account_projection[4], account.getZifeiParam());
		values.put(account_projection[5], account.getNewsParam());
		values.put(account_projection[6], account.getUpdateParam());
		values.put(account_projection[7], account.getHelpParam());
		// Plain insert: an existing row with the same id makes it fail and return -1 instead of
		// replacing that row.
		return db.insert(TABLE_ACCOUNT, null, values);
	}
}
