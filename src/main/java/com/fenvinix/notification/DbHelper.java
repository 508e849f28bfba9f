package com.fenvinix.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @brief SQLite database helper.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "notification.db";
	private static final String TABLE_NAME = "NOTI";
	private static final int DB_VERSION = 1;
	/**
	 * Each call replaces these fields, so closeCursor and closeDatabase act only on the latest
	 * ones.
	 */
	private SQLiteDatabase database;
	private Cursor cursor;

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no primary key; one row per (TIME, CONTENT) relies on update calling isExist
		// first.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (TIME INTEGER,CONTENT TEXT)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// no upgrade action.
	}

	/**
	 * @brief Check a specific notification is exist or not by trigger time and notification content.
	 */
	public boolean isExist(long triggerAtMillis, String content){
		//read数据库
		database = getReadableDatabase();
		//按时间和内容查询
		cursor = database.query(TABLE_NAME, new String[] {"TIME", "CONTENT"},
				"TIME == ? AND CONTENT LIKE ?",
				new String[] { String.valueOf(triggerAtMillis),content}, null, null, null);
		// CONTENT is compared with LIKE, so % or _ in the text act as wildcards and ASCII case is
		// ignored.
		boolean exist = cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * @brief Get all notification data.
	 */
	public Cursor query(){
		//read数据库
		database = getReadableDatabase();
		//查询所有内容
		cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
		// The caller owns this cursor and must close it.
		return cursor;
	}

	/**
	 * @brief Delete a notification by trigger time and notification content.
	 */
	public void delete(long triggerAtMillis, String content){
		//write数据库
		database = getWritableDatabase();
		//删除数据
		database.delete(TABLE_NAME,"TIME == ? AND CONTENT LIKE ?",new String[]{String.valueOf(triggerAtMillis),content});
	}

	/**
	 * @brief Delete all notifications.
	 */
	public void deleteAll(){
		//write数据库
		database = getWritableDatabase();
		//删除所有数据
		database.delete(TABLE_NAME,null,null);
	}

	/**
	 * @brief Replace a notification by trigger time and notification content.(Create/update)
	 */
	public void update(long triggerAtMillis, String content){
		//write数据库
		database = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// A matching row exists, so rewriting CONTENT with the same text leaves one row and a
		// repeated call adds nothing.
		if(isExist(triggerAtMillis, content)){
			//数据已存在，则执行更新内容
			cv.put("CONTENT", content);
			database.update(TABLE_NAME, cv, "TIME == ? AND CONTENT LIKE ?",
					new String[] { String.valueOf(triggerAtMillis),content});
		}else{
			// New pair: the same time with different text adds a second row.
			cv.put("TIME",triggerAtMillis);
			cv.put("CONTENT",content);
			database.insert(TABLE_NAME, null, cv);
		}
	}

	/**
	 * @brief Close cursor if its not null.
	 */
	public void closeCursor(){
		// Closes only the cursor from the most recent isExist or query call.
		if(cursor!=null){cursor.close();}
	}

	/**
	 * @brief Close database if its not null.
	 */
	public void closeDatabase(){
		if(database!=null){database.close();}
	}

}
