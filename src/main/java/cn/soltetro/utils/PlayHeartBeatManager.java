package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;

import cn.soltetro.protocol.AddFriendPage;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.FriendsPageData;

import java.io.File;
import java.util.ArrayList;

/**
 * The DJs the user follows, kept in a local file and merged with the server's friend list.
 */
public class PlayHeartBeatManager
{
	public static final String FRIEND_RTP = "dj";
	public static final int FRIEND_ADD = 1;
	public static final int FRIEND_DELETE = 2;

	private static PlayHeartBeatManager gInstance = null;
	private ArrayList<DjData> friends = new ArrayList<DjData>();

	public static synchronized PlayHeartBeatManager getInstance(Context context)
	{
		// context is not used. One instance serves the whole process.
		if (gInstance == null)
			gInstance = new PlayHeartBeatManager();
		return gInstance;
	}

	@SuppressWarnings("unchecked")
	private PlayHeartBeatManager()
	{
		Object data = ObjectUtils.loadObjectData(getPath());
		if (data instanceof ArrayList)
			friends = (ArrayList<DjData>) data;
	}

	private static String getPath()
	{
		return SolteTroApplication.gFileFolderHistoryPlay + File.separator + "friends.dat";
	}

	private int indexOf(String id)
	{
		for (int i = 0; i < friends.size(); i++)
		{
			// This is a linear search by id and gives -1 when the id is absent.
			if (friends.get(i).id.equals(id))
				return i;
		}
		return -1;
	}

	/**
	 * 1 when the DJ is followed, else 0.
	 */
	public synchronized int isFriend(DjData dj)
	{
		return (dj != null && indexOf(dj.id) >= 0) ? 1 : 0;
	}

	/**
	 * Follows (FRIEND_ADD) or unfollows (FRIEND_DELETE) a DJ of resource type rtp, here and on the
	 * server (addFriend, whose list getFriendList answers). True when the list was changed.
	 */
	public synchronized boolean addFriends(DjData dj, String rtp, String extra, int action)
	{
		if (dj == null || dj.id == null || dj.id.length() == 0)
			return false;
		int i = indexOf(dj.id);
		if (action == FRIEND_ADD)
		{
			// A DJ already followed is not added again. The list is still saved, the request is
			// still sent, and true is returned.
			if (i < 0)
				friends.add(0, dj);
		}
		else if (action == FRIEND_DELETE)
		{
			// Unfollowing a DJ that is not in the list sends no request.
			if (i < 0)
				return false;
			friends.remove(i);
		}
		else
		{
			return false;
		}
		ObjectUtils.saveObjectData(friends, getPath());
		// This is sent after the local save. rid and rtp are URL-encoded, and act is FRIEND_ADD or
		// FRIEND_DELETE.
		new AddFriendPage().refresh("rid=" + CommUtils.ToEncoder(dj.id) + "&rtp=" + CommUtils.ToEncoder(rtp) + "&act=" + action);
		return true;
	}

	/**
	 * This changes only the local list; no request is sent to the server.
	 */
	public synchronized void deleteFriend(String id)
	{
		int i = indexOf(id);
		if (i >= 0)
		{
			friends.remove(i);
			ObjectUtils.saveObjectData(friends, getPath());
		}
	}

	public synchronized ArrayList<DjData> getFriendsList()
	{
		// A copy is returned, so callers can iterate while the list changes.
		return new ArrayList<DjData>(friends);
	}

	/**
	 * A friend of the server's list: a DJ not followed here yet is added, else its name and logo
	 * are updated.
	 */
	public synchronized void updateFriendsByRid(FriendsPageData data)
	{
		if (data == null || data.rid == null || data.rid.length() == 0)
			return;
		int i = indexOf(data.rid);
		// A known DJ is updated in place and keeps its position. A new one goes at the end, unlike
		// addFriends, which puts it first.
		DjData dj = i >= 0 ? friends.get(i) : new DjData();
		dj.id = data.rid;
		dj.name = data.name;
		dj.logo = data.logo;
		if (i < 0)
			friends.add(dj);
		ObjectUtils.saveObjectData(friends, getPath());
	}
}
