package cn.soltetro.utils;

import InternetRadio.all.bean.CollectionBean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 收藏的电台(rtp "radio")和订阅的专辑(rtp "album")，存在 DatabaseHelper 的 collection 表里。
 * act 记录还没同步的操作: "add" 本地新加，"delete" 本地已删(列表里不再出现)，"" 已同步。
 * syncAction 在同步后把 "delete" 的行真正删掉，并清掉 "add" 标记。
 */
public class CollectionManager {

	public enum CollType {
		COLL_HAVE, COLL_NOT_HAVE
	}

	private static final String TABLE = "collection";
	private static final String ACT_ADD = "add";
	private static final String ACT_DELETE = "delete";
	// 未标记删除的行
	private static final String NOT_DELETED = "(act is null or act<>'" + ACT_DELETE + "')";

	private static CollectionManager gInstance = null;
	private DatabaseHelper mDbHelper = null;

	public static synchronized CollectionManager getInstance() {
		if (gInstance == null) {
			gInstance = new CollectionManager();
		}
		return gInstance;
	}

	private CollectionManager() {
	}

	private SQLiteDatabase getDb(DatabaseHelper dbHelper) {
		// Remembers the last helper used, so close() can close it.
		mDbHelper = dbHelper;
		return dbHelper.getWritableDatabase();
	}

	/**
	 * act 为 "add": 收藏，成功返回 1，失败 -1；
	 * act 为 "delete": 取消收藏，返回受影响的行数。还没同步过的行直接删除，其余标记为删除等同步。
	 */
	public synchronized int add(DatabaseHelper dbHelper, CollectionBean bean, String act) {
		int ret = -1;
		// rid falls back to ChannelID for beans built from radio data.
		String rid = TextUtils.isEmpty(bean.rid) ? bean.ChannelID : bean.rid;
		try {
			SQLiteDatabase db = getDb(dbHelper);
			if (ACT_DELETE.equals(act)) {
				// 本地新加、未同步的行不必通知服务器
				ret = db.delete(TABLE, "rid=? and act=?", new String[] { rid, ACT_ADD });
				ContentValues cv = new ContentValues();
				cv.put("act", ACT_DELETE);
				// Remaining live rows are marked for the server. ret adds both counts, e.g. 1
				// deleted plus 0 marked gives 1.
				ret += db.update(TABLE, cv, "rid=? and " + NOT_DELETED, new String[] { rid });
			} else {
				// rtp decides which list the row appears in. With both fields empty it is filed as
				// a radio.
				String rtp = !TextUtils.isEmpty(bean.rtp) ? bean.rtp
						: (!TextUtils.isEmpty(bean.Type) ? bean.Type : "radio");
				ContentValues cv = new ContentValues();
				cv.put("id", bean.id);
				cv.put("rtp", rtp);
				cv.put("rid", rid);
				cv.put("rne", TextUtils.isEmpty(bean.rne) ? bean.ChannelName : bean.rne);
				cv.put("rul", TextUtils.isEmpty(bean.rul) ? bean.ChannelAddress : bean.rul);
				cv.put("curact", bean.curact);
				cv.put("sn", bean.sn);
				cv.put("lstact", bean.lstact);
				cv.put("logo", bean.RadioLogo);
				cv.put("name", TextUtils.isEmpty(bean.name) ? bean.ChannelName : bean.name);
				cv.put("ename", TextUtils.isEmpty(bean.ename) ? bean.ChannelEnName : bean.ename);
				cv.put("author", bean.author);
				cv.put("url", bean.url);
				cv.put("meta", bean.intro);
				cv.put("updatetime", String.valueOf(System.currentTimeMillis()));
				if ("album".equals(rtp)) {
					// 订阅的专辑默认自动下载更新(由设置里的总开关控制)
					cv.put("autodownload", "1");
				}

				// An existing row with the same rid, of any type, is updated rather than adding a
				// second one.
				Cursor c = db.query(TABLE, new String[] { "act" }, "rid=?", new String[] { rid },
						null, null, null);
				boolean have = c.moveToFirst();
				String oldAct = have ? c.getString(0) : null;
				c.close();
				if (have) {
					// 标记为删除的行重新收藏时恢复为待同步的状态
					if (ACT_DELETE.equals(oldAct)) {
						cv.put("act", "");
					}
					// act is kept unless it was "delete", and myindex is not touched, so the row
					// keeps its place.
					db.update(TABLE, cv, "rid=?", new String[] { rid });
					ret = 1;
				} else {
					cv.put("act", ACT_ADD);
					// A new row goes after the last row of its type: max 4 gives 5, and no rows
					// gives 0.
					cv.put("myindex", getNextIndex(db, rtp));
					// insert returns -1 on failure.
					ret = db.insert(TABLE, null, cv) >= 0 ? 1 : -1;
				}
			}
		} catch (Exception e) {
			LogUtils.PST(e);
			ret = -1;
		}
		return ret;
	}

	private int getNextIndex(SQLiteDatabase db, String rtp) {
		int index = 0;
		Cursor c = db.query(TABLE, new String[] { "max(myindex)" }, "rtp=?", new String[] { rtp },
				null, null, null);
		// max() over no rows still yields one row holding NULL, hence the isNull check.
		if (c.moveToFirst() && !c.isNull(0)) {
			index = c.getInt(0) + 1;
		}
		c.close();
		return index;
	}

	/**
	 * 直接删除(未登录时)
	 */
	public synchronized int delete(DatabaseHelper dbHelper, String rid) {
		try {
			// Removes the row outright, whatever its act, so nothing is reported to the server.
			return getDb(dbHelper).delete(TABLE, "rid=?", new String[] { rid });
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return 0;
	}

	public synchronized CollType isHaveCollection(DatabaseHelper dbHelper, String rid) {
		CollType type = CollType.COLL_NOT_HAVE;
		try {
			Cursor c = getDb(dbHelper).query(TABLE, new String[] { "_id" },
					"rid=? and " + NOT_DELETED, new String[] { rid }, null, null, null);
			if (c.getCount() > 0) {
				type = CollType.COLL_HAVE;
			}
			c.close();
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return type;
	}

	/**
	 * 某类收藏(radio / album)，按排序号排列
	 */
	public synchronized ArrayList<CollectionBean> getCollList(DatabaseHelper dbHelper, String rtp) {
		return getList(dbHelper, "rtp=? and " + NOT_DELETED, new String[] { rtp });
	}

	/**
	 * 某类还没同步的收藏("add" 与 "delete" 的行)
	 */
	public synchronized ArrayList<CollectionBean> getActList(DatabaseHelper dbHelper, String rtp) {
		return getList(dbHelper, "rtp=? and act in (?,?)", new String[] { rtp, ACT_ADD, ACT_DELETE });
	}

	private ArrayList<CollectionBean> getList(DatabaseHelper dbHelper, String where, String[] args) {
		ArrayList<CollectionBean> list = new ArrayList<CollectionBean>();
		try {
			// Rows with equal myindex keep insertion order through _id.
			Cursor c = getDb(dbHelper).query(TABLE, null, where, args, null, null, "myindex, _id");
			while (c.moveToNext()) {
				list.add(toBean(c));
			}
			c.close();
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return list;
	}

	private CollectionBean toBean(Cursor c) {
		CollectionBean b = new CollectionBean();
		b._id = getString(c, "_id");
		b.id = getString(c, "id");
		b.rtp = getString(c, "rtp");
		b.rid = getString(c, "rid");
		b.rne = getString(c, "rne");
		b.rul = getString(c, "rul");
		b.act = getString(c, "act");
		b.curact = getString(c, "curact");
		b.sn = getString(c, "sn");
		b.lstact = getString(c, "lstact");
		b.name = getString(c, "name");
		b.ename = getString(c, "ename");
		b.url = getString(c, "url");
		b.author = getString(c, "author");
		b.intro = getString(c, "meta");
		b.index = getString(c, "myindex");

		b.ChannelID = b.rid;
		b.ChannelName = b.rne;
		b.ChannelEnName = b.ename;
		b.ChannelAddress = b.rul;
		b.RadioLogo = getString(c, "logo");
		b.Type = b.rtp;
		return b;
	}

	private static String getString(Cursor c, String column) {
		// Null columns read as "", so callers need no null checks.
		String s = c.getString(c.getColumnIndex(column));
		return s == null ? "" : s;
	}

	/**
	 * 拖动排序后保存位置
	 */
	public synchronized void updateIndex(DatabaseHelper dbHelper, String rid, int index) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("myindex", index);
			// Matches rid in every type.
			getDb(dbHelper).update(TABLE, cv, "rid=?", new String[] { rid });
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	/**
	 * 排序后让列表里的序号和库里的位置一致
	 */
	public static void upListSort(ArrayList<CollectionBean> list, String rtp) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			CollectionBean b = list.get(i);
			// Entries with no type are renumbered too. Only the in-memory index changes, not the
			// table.
			if (TextUtils.isEmpty(b.rtp) || b.rtp.equals(rtp)) {
				b.index = String.valueOf(i);
			}
		}
	}

	/**
	 * 全部有效的收藏，调用者负责关闭
	 */
	public synchronized Cursor query(DatabaseHelper dbHelper) {
		try {
			// Returns null on error, so check before use.
			return getDb(dbHelper).query(TABLE, null, NOT_DELETED, null, null, null, "myindex, _id");
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return null;
	}

	/**
	 * 与服务器同步后：删除标记为删除的行，其余标记为已同步
	 */
	public synchronized void syncAction(DatabaseHelper dbHelper) {
		try {
			SQLiteDatabase db = getDb(dbHelper);
			// Call only after the server has taken the changes. Afterwards getActList returns
			// nothing until the next local edit.
			db.delete(TABLE, "act=?", new String[] { ACT_DELETE });
			ContentValues cv = new ContentValues();
			cv.put("act", "");
			db.update(TABLE, cv, "act=?", new String[] { ACT_ADD });
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	/**
	 * 退出时关闭数据库
	 */
	public synchronized void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
}
