/*
 * Keeps image records in one SQLite table: version, image url, local path, display time and click
 * url, keyed by an integer seqid. Every method creates a new helper and opens a writable database
 * into the shared fields dbHelper and sdb, then closes both before returning. Those fields
 * therefore only hold a usable database while a call is running. The image url serves as the
 * lookup key for reads, updates and existence checks. An empty path marks an image that is not yet
 * stored locally, which getPicV() uses to find the next one.
 */
package com.valtetor.flow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.valtetor.flow.pojo.PicV;
import com.valtetor.flow.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储图片信息
 */
public class ImageBase {
	private static final String DB_NAME = "Image2.db";
	private static final String TB_ITEMS = "img";
	public static final String VERSION = "version";//版本号
	public static final String LOGOURL = "logourl";//图片网址
	public static final String PATH = "path";//存储路径
	public static final String TIME = "time";//展示时长
	public static final String SEQID = "seqid";//存储序号
	public static final String CLICKURL="clickurl";//图片跳转网址
	/**
	 * Raising this makes onUpgrade drop and recreate the table, losing all stored rows.
	 */
	private static final int DB_VERSION = 2;
	private Context sContext = null;
	private SQLiteDatabase sdb = null;
	private SqliteHelper dbHelper = null;
	private String TAG="ImageBase";
	// 定义表格
	private static final String CREATE_TB_ITEMS = "create table img(" + SEQID
			+ " integer primary key," + VERSION + " integer," + LOGOURL
			+ " varchar," + PATH + " varchar," + TIME + " integer,"+CLICKURL+" varchar)";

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
			db.execSQL("DROP TABLE IF EXISTS " + TB_ITEMS);
			onCreate(db);
		}

	}

	public ImageBase(Context context) {
		this.sContext = context;
	}

	/**
	 * 插入图片信息
	 * 
	 * @param picv
	 */
	public boolean insertPic(PicV picv) {
		// A fresh helper per call, so no open connection outlives the method.
		dbHelper = new SqliteHelper(sContext);
		sdb = dbHelper.getWritableDatabase(); // 该方法中，打开数据库
		ContentValues ivalues = new ContentValues();
		ivalues.put(VERSION, picv.version);
		ivalues.put(LOGOURL, picv.url);
		ivalues.put(TIME, picv.time);
		ivalues.put(CLICKURL,picv.click);
		ivalues.put(PATH, picv.path);

		// SEQID is the null-column hack; -1 means the row was not written.
		long row = sdb.insert(TB_ITEMS, SEQID, ivalues);
		dbHelper.close();
		sdb.close();
		if (row != -1) {
			return true;
		}
		return false;
	}

	/**
	 * 添加一组照片
	 * 
	 * @param picVs
	 */
	public void insertPic(List<PicV> picVs) {
		dbHelper = new SqliteHelper(sContext);
		sdb = dbHelper.getWritableDatabase(); // 该方法中，打开数据库
		sdb.beginTransaction();
		// Set before the loop, so endTransaction commits every insert that worked. A failing row
		// returns -1 and does not roll back the rest.
		sdb.setTransactionSuccessful();
		int sum=picVs.size();
		PicV picv=null;
		for (int i=0;i<sum;i++) {
			picv=picVs.get(i);
			ContentValues ivalues = new ContentValues();
			ivalues.put(VERSION, picv.version);
			ivalues.put(LOGOURL, picv.url);
			ivalues.put(TIME, picv.time);
			ivalues.put(CLICKURL,picv.click);
			ivalues.put(PATH, picv.path);
			sdb.insert(TB_ITEMS, SEQID, ivalues);
		}
		sdb.endTransaction();
		dbHelper.close();
		sdb.close();
	}

	/**
	 * Column indices follow the create statement: 0 seqid, 1 version, 2 logourl, 3 path, 4 time, 5
	 * clickurl.
	 */
	public ArrayList<PicV> getList() {// 得到所有的图片信息
		LogUtils.write2(TAG, "进行查询。。。", true);
		dbHelper = new SqliteHelper(sContext);
		sdb = dbHelper.getWritableDatabase(); // 该方法中，打开数据库
		PicV picV = null;
		ArrayList<PicV> pvs = new ArrayList<PicV>();
		Cursor cur = sdb.query(TB_ITEMS, null, null, null, null, null, null);
		boolean hasRow=cur.moveToFirst();
		LogUtils.write2(TAG, "进行查询状态："+hasRow, true);
		try {
			// Runs even when hasRow is false. On an empty table the first read throws, the catch
			// logs it, and an empty list is returned.
			do {
				picV = new PicV();
				picV.version = cur.getInt(1);
				picV.url = cur.getString(2);
				picV.path = cur.getString(3);
				picV.time = cur.getInt(4);
				picV.click=cur.getString(5);
				pvs.add(picV);
			} while (cur.moveToNext());
		} catch (Exception e) {
			LogUtils.write2(TAG, e.toString(), true);
		}

		cur.close();
		dbHelper.close();
		sdb.close();
		return pvs;
	}

	/**
	 * 由url得到图片
	 * 
	 * @param url
	 */
	public PicV getPicV(String url) {
		// Returns the first row with that url, or null if none matches.
		dbHelper = new SqliteHelper(sContext);
		sdb = dbHelper.getWritableDatabase(); // 该方法中，打开数据库
		PicV picV = null;
		Cursor cur = sdb.query(TB_ITEMS, null, LOGOURL + "=?",
				new String[] { url }, null, null, null);
		if (cur.moveToFirst()) {
			picV = new PicV();
			picV.version = cur.getInt(1);
			picV.url = cur.getString(2);
			picV.path = cur.getString(3);
			picV.time = cur.getInt(4);
			picV.click=cur.getString(5);
		}
		cur.close();
		dbHelper.close();
		sdb.close();
		return picV;
	}

	/**
	 * 按url修改图片信息
	 * 
	 * @param picv
	 */
	public boolean updatePic(PicV picv) {
		dbHelper = new SqliteHelper(sContext);
		sdb = dbHelper.getWritableDatabase(); // 该方法中，打开数据库
		ContentValues ivalues = new ContentValues();
		ivalues.put(VERSION, picv.version);
		ivalues.put(LOGOURL, picv.url);
		ivalues.put(TIME, picv.time);
		ivalues.put(PATH, picv.path);
		// Matches on url, so the url itself cannot change here. CLICKURL is not put, so its stored
		// value stays as it was. The result is true when at least one row changed.
		int updated = sdb
				.update(TB_ITEMS, ivalues, LOGOURL + "=?", new String[]{picv.url
						});
		dbHelper.close();
		sdb.close();
		return updated > 0;
	}
	
	/**
	 * 获得未下载好的图片
	 * @return
	 */
	public PicV getPicV() {
		// Scans rows in query order and returns the first whose path is null or empty. It returns
		// null if every row has a path or the table is empty.
		dbHelper = new SqliteHelper(sContext);
		sdb = dbHelper.getWritableDatabase(); // 该方法中，打开数据库
		PicV picV=null;
		LogUtils.write2(TAG, "开始获取未下载好的图片:getPicV()", true);
		Cursor cur = sdb.query(TB_ITEMS, null,
				null, null, null, null, null);
		if (cur.moveToFirst()) {
			do{
				String path=cur.getString(3);//得到路径名
				if(TextUtils.isEmpty(path)){
					//如果路径为空，返回此对象
					picV=new PicV();
					picV.version = cur.getInt(1);
					picV.url = cur.getString(2);
					picV.path = path;
					picV.time = cur.getInt(4);
					picV.click=cur.getString(5);
					break;
				}
				
			}while(cur.moveToNext());
			
		}
		cur.close();
		dbHelper.close();
		sdb.close();
		return picV;
	}

	/**
	 * 删除这个列表
	 */
	public Boolean clear() {
		dbHelper = new SqliteHelper(sContext);
		sdb = dbHelper.getWritableDatabase(); // 该方法中，打开数据库
		// A null where clause deletes all rows; the result is true only if any existed.
		int i = sdb.delete(TB_ITEMS, null, null);
		dbHelper.close();
		sdb.close();
		return i > 0;
	}
	
	/**
	 * 是否存在该版本号的图片
	 * @param picv
	 * @return
	 */
	public boolean hasPicVersion(PicV picv) {
		dbHelper = new SqliteHelper(sContext);
		sdb = dbHelper.getWritableDatabase(); // 该方法中，打开数据库
		Boolean flag = false;
		// The int version is turned into text for the selection argument. The result is true when
		// at least one row has it.
		Cursor cur = sdb.query(TB_ITEMS, null, VERSION + "=?",
				new String[] { picv.version+"" }, null, null, null);
		flag = cur.moveToFirst();
		if (cur != null) {
			cur.close();
		}
		dbHelper.close();
		sdb.close();

		return flag;
	}
	/**
	 * 是否存在这个picV
	 * @param picv
	 * @return
	 */
	public boolean hasPic(PicV picv) {
		dbHelper = new SqliteHelper(sContext);
		sdb = dbHelper.getWritableDatabase(); // 该方法中，打开数据库
		Boolean flag = false;
		// Appending "" turns a null url into the text "null", which is then matched literally.
		Cursor cur = sdb.query(TB_ITEMS, null, LOGOURL + "=?",
				new String[] { picv.url+"" }, null, null, null);
		flag = cur.moveToFirst();
		if (cur != null) {
			cur.close();
		}
		dbHelper.close();
		sdb.close();

		return flag;
	}
}
