/*
 * Local SQLite store in ydhb.db with two tables, collect and push. Every add goes through save,
 * which deletes rows with the same newsID and stype before inserting. Because the lists sort by
 * the autoincrement _id descending, an item appears once and moves to the front when it is added
 * again. Reads fetch one page using the offset,count string from limit and rebuild NewsPub or
 * PeopleNews objects from the stored columns only. Each method opens its own helper and database
 * handle.
 */
package com.garlevel.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlevel.domain.NewsPub;
import com.garlevel.person.PeopleNews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库：收藏(collect)和推送记录(push)，按加入时间倒序分页
 */
public class SqlHleper {

	private static final String COLLECT = "collect";
	private static final String PUSH = "push";

	static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			// Database file ydhb.db at schema version 1; onCreate builds both tables on first
			// open.
			super(context, "ydhb.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// commentCount is stored as TEXT, so collectValues turns any value into a string and
			// getNewsList parses it back with toInt.
			db.execSQL("CREATE TABLE collect (_id INTEGER PRIMARY KEY AUTOINCREMENT, newsID INTEGER,"
					+ " title TEXT, digest TEXT, commentCount TEXT, stype INTEGER)");
			db.execSQL("CREATE TABLE push (_id INTEGER PRIMARY KEY AUTOINCREMENT, newsID INTEGER,"
					+ " title TEXT, stype INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** 收藏新闻（stype 0/1/2/5） */
	public void addCollect(NewsPub news, Context context) {
		// Uses the same value builder as the map-based adds, so every collect row has the same
		// shape.
		save(context, COLLECT, collectValues(news.getId(), news.getTitle(), news.getDigest(),
				news.getCommentcount(), news.getStype()));
	}

	/** 收藏图片新闻，map 的键：newID、title、digest、commentCount、stype */
	public void addPicCollect(Map<String, Object> map, Context context) {
		// The id is read from the key newID, not newsID. A missing or non-numeric newID or stype
		// becomes 0 through toInt.
		save(context, COLLECT, collectValues(map));
	}

	/** 收藏人事新闻（stype 6，评论数为 ""），键同 addPicCollect */
	public void addPeosonCollect(Map<String, Object> map, Context context) {
		// Same path as addPicCollect. The stype value in the map decides whether getNewsList later
		// rebuilds the row as PeopleNews or NewsPub.
		save(context, COLLECT, collectValues(map));
	}

	/** 记录收到的推送 */
	public void addPushCollect(NewsPub news, Context context) {
		ContentValues values = new ContentValues();
		values.put("newsID", news.getId());
		values.put("title", news.getTitle());
		values.put("stype", news.getStype());
		// Push rows have no digest or commentCount. save removes duplicates here the same way as
		// for collect.
		save(context, PUSH, values);
	}

	/** 按新闻 id 删除收藏 */
	public void deleteNews(List<String> ids, Context context) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		try {
			for (String id : ids) {
				// Removes every collected row with that newsID, whatever its stype, whereas save
				// matches on both columns.
				db.delete(COLLECT, "newsID = ?", new String[] { id });
			}
		} finally {
			db.close();
		}
	}

	/**
	 * 收藏列表第 page 页（从 1 开始），最新的在前；stype 6 为 PeopleNews，其余为 NewsPub。出错返回 null
	 */
	public List<Object> getNewsList(Context context, int page, int pageSize) {
		List<Object> list = new ArrayList<Object>();
		try {
			SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
			// The page string comes from limit, e.g. page 2 with pageSize 10 gives 10,10, which is
			// rows 11 to 20 counting from the newest.
			Cursor c = db.query(COLLECT, null, null, null, null, null, "_id DESC", limit(page, pageSize));
			while (c.moveToNext()) {
				int stype = c.getInt(c.getColumnIndex("stype"));
				// Rows with stype 6 become PeopleNews without a comment count; every other stype
				// becomes NewsPub.
				if (stype == 6) {
					PeopleNews news = new PeopleNews();
					news.setId(c.getInt(c.getColumnIndex("newsID")));
					news.setTitle(c.getString(c.getColumnIndex("title")));
					news.setDigest(c.getString(c.getColumnIndex("digest")));
					news.setStype(stype);
					list.add(news);
				} else {
					NewsPub news = new NewsPub();
					news.setId(c.getInt(c.getColumnIndex("newsID")));
					news.setTitle(c.getString(c.getColumnIndex("title")));
					news.setDigest(c.getString(c.getColumnIndex("digest")));
					// A blank stored count parses to 0 here.
					news.setCommentcount(toInt(c.getString(c.getColumnIndex("commentCount"))));
					news.setStype(stype);
					list.add(news);
				}
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Tools.debugLog(e.getMessage());
			// Any failure, including a missing column, drops the partial results and returns null.
			return null;
		}
		return list;
	}

	/** 推送记录第 page 页（从 1 开始），最新的在前。出错返回 null */
	public List<NewsPub> getPushNewsList(Context context, int page, int pageSize) {
		List<NewsPub> list = new ArrayList<NewsPub>();
		try {
			SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
			Cursor c = db.query(PUSH, null, null, null, null, null, "_id DESC", limit(page, pageSize));
			while (c.moveToNext()) {
				NewsPub news = new NewsPub();
				news.setId(c.getInt(c.getColumnIndex("newsID")));
				news.setTitle(c.getString(c.getColumnIndex("title")));
				news.setStype(c.getInt(c.getColumnIndex("stype")));
				list.add(news);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Tools.debugLog(e.getMessage());
			return null;
		}
		return list;
	}

	/** 同一条（newsID、stype 相同）只留一份，重新加入的排到最前 */
	private void save(Context context, String table, ContentValues values) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		try {
			// Matching on both newsID and stype lets the same id exist once under each stype.
			db.delete(table, "newsID = ? AND stype = ?",
					new String[] { values.getAsString("newsID"), values.getAsString("stype") });
			// Inserting after the delete gives the row a new, larger _id, and that is what moves
			// it to the top of the descending lists.
			db.insert(table, null, values);
		} finally {
			db.close();
		}
	}

	private ContentValues collectValues(Map<String, Object> map) {
		return collectValues(toInt(map.get("newID")), (String) map.get("title"), (String) map.get("digest"),
				map.get("commentCount"), toInt(map.get("stype")));
	}

	private ContentValues collectValues(int id, String title, String digest, Object commentCount, int stype) {
		ContentValues values = new ContentValues();
		values.put("newsID", id);
		values.put("title", title);
		values.put("digest", digest);
		// A null count is stored as an empty string, so this path never writes NULL to the column.
		values.put("commentCount", commentCount == null ? "" : String.valueOf(commentCount));
		values.put("stype", stype);
		return values;
	}

	private static String limit(int page, int pageSize) {
		// page is 1-based: page 1 gives offset 0, page 3 with pageSize 20 gives 40,20.
		return (page - 1) * pageSize + "," + pageSize;
	}

	private static int toInt(Object value) {
		try {
			// Accepts an Integer, a numeric String or padded text. null becomes the text null,
			// fails to parse and gives 0, as does any other non-numeric value.
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
