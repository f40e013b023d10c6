package cn.soltetro.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.bean.RadioItemBean;

import cn.soltetro.protocol.AlbumChaptersListData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The collection store's order and sync marks (CollectionManager, CommUtils' favourites). */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	private final DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	private final CollectionManager cm = CollectionManager.getInstance();

	private static RadioItemBean radio(String id, String name) {
		RadioItemBean b = new RadioItemBean();
		b.ChannelID = id;
		b.ChannelName = name;
		b.ChannelAddress = "http://127.0.0.1/live/" + id + ".m3u8";
		return b;
	}

	private List<String> shown(String rtp) {
		List<String> out = new ArrayList<String>();
		for (CollectionBean b : cm.getCollList(db, rtp)) {
			out.add(b.rid + ":" + b.name);
		}
		return out;
	}

	private CollectionBean bean(String rid) {
		for (CollectionBean b : cm.getCollList(db, "radio")) {
			if (b.rid.equals(rid)) {
				return b;
			}
		}
		return null;
	}

	/** Every row of the table, hidden ones too: rid=act. */
	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		Cursor c = db.getReadableDatabase().rawQuery("select rid, act from collection order by myindex, _id", null);
		while (c.moveToNext()) {
			out.add(c.getString(0) + "=" + c.getString(1));
		}
		c.close();
		return out;
	}

	@Test
	public void favouritesGoOnTopMoveWithinTheListAndKeepTheirSyncMarks() {
		db.getWritableDatabase().delete("collection", null, null);
		CommUtils.AddChanneltoFavorateFile(radio("101", "城市新闻广播"));
		CommUtils.AddChanneltoFavorateFile(radio("102", "经济之声"));
		CommUtils.AddChanneltoFavorateFile(radio("103", "音乐之声"));
		assertEquals(List.of("103:音乐之声", "102:经济之声", "101:城市新闻广播"), shown("radio"));
		CommUtils.AddChanneltoFavorateFile(radio("102", "财经")); // edited: new name, same place
		assertEquals(List.of("103:音乐之声", "102:财经", "101:城市新闻广播"), shown("radio"));

		assertEquals(-1, CommUtils.UPfromFavorateFile(radio("103", "")));
		assertEquals(-1, CommUtils.DownfromFavorateFile(radio("101", "")));
		assertEquals(1, CommUtils.DownfromFavorateFile(radio("103", "")));
		assertEquals(1, CommUtils.AddChanneltoBottom(radio("102", "")));
		assertEquals(List.of("103:音乐之声", "101:城市新闻广播", "102:财经"), shown("radio"));
		assertEquals(-1, CommUtils.AddChanneltoBottom(radio("104", "")));

		// a subscribed album is kept apart and marked for auto-download
		AlbumChaptersListData album = new AlbumChaptersListData();
		album.album.id = "2001";
		album.album.name = "三国演义";
		cm.add(db, CollectionBean.convertAlbum2CollectionBean(album), "add");
		assertEquals(List.of("2001:三国演义"), shown("album"));
		Cursor c = db.getReadableDatabase().rawQuery("select autodownload from collection where rid='2001'", null);
		c.moveToFirst();
		assertEquals("1", c.getString(0));
		c.close();
		cm.add(db, CollectionBean.convertAlbum2CollectionBean(album), "delete");

		// never synced: a delete drops the row; synced: it stays marked until the next sync
		assertEquals(1, cm.add(db, bean("101"), "delete"));
		assertEquals(List.of("103=add", "102=add"), rows());
		cm.syncAction(db);
		assertEquals(List.of("103=", "102="), rows());
		CollectionBean b103 = bean("103");
		cm.add(db, b103, "delete");
		assertEquals(List.of("103=delete", "102="), rows());
		assertEquals(List.of("102:财经"), shown("radio"));
		assertEquals(CollectionManager.CollType.COLL_NOT_HAVE, cm.isHaveCollection(db, "103"));
		cm.add(db, b103, "add"); // collected again before the sync: back, nothing to send
		assertEquals(List.of("103=", "102="), rows());
		assertEquals(CollectionManager.CollType.COLL_HAVE, cm.isHaveCollection(db, "103"));
		cm.add(db, bean("102"), "delete");
		cm.syncAction(db);
		assertEquals(List.of("103="), rows());
	}
}
