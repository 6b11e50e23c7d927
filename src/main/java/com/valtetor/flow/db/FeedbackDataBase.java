/*
 * Stores question and answer records keyed by phone number in one SQLite table. A private
 * SQLiteOpenHelper creates the table on first open. Each public method opens a writable database,
 * runs one insert, delete or query, and closes it before returning.
 */
package com.valtetor.flow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valtetor.flow.pojo.FeedBack;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDataBase {

	private static final String DB_NAME = "fcsfeedback.db";
	private static final String TB_NAME = "feedback";
	private static final String TID = "tid";// 自增id
	private static final String PHONENUM = "phonenum";// 提问者手机号
	private static final String ANSWER = "answer";// 回复
	private static final String ISSUE = "issue";// 提问
	private static final String ANTIME = "antime";
	private static final String ISTIME = "istime";
	private static final int DB_VERSION = 1;
	private Context context = null;
	private SqliteHelper dbHelper = null;

	// 创建一个表(tid,phonenum,answer,issue,antime,istime)
	private static final String CREATE_TB_ITEMS = "create table feedback("
			+ TID + " integer primary key," + PHONENUM + " varchar,"
			+ ANSWER + " varchar," + ISSUE + " varchar,"
			+ ANTIME + " varchar," + ISTIME + " varchar)";

	/**
	 * onCreate runs on first open. onUpgrade drops and recreates the table, so raising DB_VERSION
	 * discards every stored row.
	 */
	private static class SqliteHelper extends SQLiteOpenHelper {

		public SqliteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TB_ITEMS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
			onCreate(db);
		}

	}

	public FeedbackDataBase(Context context) {
		this.context = context;
		dbHelper = new SqliteHelper(this.context);
	}

	/**
	 * 插入单个回答信息
	 * @param question
	 * @return
	 */
	public boolean insertFeedBack(FeedBack question) {
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		ContentValues ivalues = new ContentValues();
		ivalues.put(PHONENUM, question.num);
		ivalues.put(ISSUE, question.issue);
		ivalues.put(ANSWER, question.answer);
		ivalues.put(ANTIME, question.antime);
		ivalues.put(ISTIME, question.istime);

		// TID is the null-column hack, and insert returns -1 when the row could not be written,
		// which maps to false.
		long row = sdb.insert(TB_NAME, TID, ivalues);
		sdb.close();
		if (row != -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * 插入多个答案信息
	 * @param questions
	 */
	public void insertFeedBack(List<FeedBack> questions) {
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		sdb.beginTransaction();
		// Marked successful before the loop, so endTransaction commits every row that inserted. A
		// row whose insert fails returns -1 and is skipped without undoing the others.
		sdb.setTransactionSuccessful();
		for (FeedBack question : questions) {
			ContentValues ivalues = new ContentValues();
			ivalues.put(PHONENUM, question.num);
			ivalues.put(ISSUE, question.issue);
			ivalues.put(ANSWER, question.answer);
			ivalues.put(ANTIME, question.antime);
			ivalues.put(ISTIME, question.istime);

			sdb.insert(TB_NAME, TID, ivalues);
		}
		sdb.endTransaction();
		sdb.close();
	}

	
	/**
	 * 根据手机号删除所有
	 * @param phoneid
	 * @return
	 */
	public Boolean deleteItems(String phoneid) {
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		// Removes every row for that phone number; the result is true only if at least one row was
		// deleted.
		int i = sdb.delete(TB_NAME, PHONENUM+"=?", new String[]{phoneid});
		sdb.close();
		return i > 0;
	}
	
	/**
	 * 获得该手机号所有回答的list
	 * 
	 * @param phoneid
	 * @return
	 */
	public List<FeedBack> getFeedBacks(String phoneid) {
		SQLiteDatabase sdb = dbHelper.getWritableDatabase();
		FeedBack qitem = null;
		
		List<FeedBack> qitems = new ArrayList<FeedBack>();
		// With no columns named, the cursor holds all table columns in creation order: 0 tid, then
		// phonenum, answer, issue, antime and istime at 1 to 5.
		Cursor cur = sdb.query(TB_NAME, null, PHONENUM+"=?", new String[] { phoneid }, null,
				null, null);
		if (cur != null) {
			try {
				cur.moveToFirst();
				// When nothing matches, moveToFirst fails and the first read throws; the empty
				// catch then leaves the list empty.
				do {
					qitem = new FeedBack();
					qitem.num =cur.getString(1);
					qitem.answer =cur.getString(2);
					qitem.issue = cur.getString(3);
					qitem.antime = cur.getString(4);
					qitem.istime = cur.getString(5);
					qitems.add(qitem);
				} while (cur.moveToNext());
			} catch (Exception e) {
			}
		}

		if (cur != null) {
			cur.close();
		}
		sdb.close();
		return qitems;
	}


}
