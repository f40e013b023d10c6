package cn.soltetro.utils;

import cn.soltetro.protocol.Action;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 容错的 JSON 读取：对象为 null、键不存在或类型不符时返回默认值，不抛异常
 */
public class JsonUtils {

	// 字符串值；数字等转成文字，缺少或为 null 时返回 ""
	public static String getString(JSONObject jo, String key) {
		// A null object or key gives "", the same as a missing key.
		if (jo == null || key == null)
			return "";
		Object o = jo.opt(key);
		// JSONObject.NULL is the JSON null value, so an explicit null gives "" rather than the
		// text "null".
		if (o == null || o == JSONObject.NULL)
			return "";
		return o.toString();
	}

	// 整数值；字符串形式的数字也可，否则返回 0
	public static int getInt(JSONObject jo, String key) {
		if (jo == null || key == null)
			return 0;
		Object o = jo.opt(key);
		// Number.intValue truncates, so 12.9 gives 12.
		if (o instanceof Number)
			return ((Number) o).intValue();
		if (o instanceof String) {
			try {
				// The text is parsed as a double and then cast, so " 12.7 " gives 12. A value
				// beyond int range becomes Integer.MAX_VALUE or MIN_VALUE.
				return (int) Double.parseDouble(((String) o).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public static JSONObject getJSONObject(JSONObject jo, String key) {
		if (jo == null || key == null)
			return null;
		return jo.optJSONObject(key);
	}

	public static JSONArray getJSONArray(JSONObject jo, String key) {
		if (jo == null || key == null)
			return null;
		return jo.optJSONArray(key);
	}

	// 数组中第 index 个对象
	public static JSONObject getJsonArray(JSONArray array, int index) {
		if (array == null)
			return null;
		return array.optJSONObject(index);
	}

	/**
	 * 解析 jo 中 "action" 的动作（数组，或单个对象），依次加入 list
	 */
	public static void parseActionArray(ArrayList<Action> list, JSONObject jo) {
		if (list == null || jo == null)
			return;
		// "action" is read as an array first and as a single object only when it is not an array.
		// Array items that are not objects are skipped.
		JSONArray array = jo.optJSONArray("action");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					Action action = new Action();
					action.parse(item);
					list.add(action);
				}
			}
		} else {
			JSONObject item = jo.optJSONObject("action");
			if (item != null) {
				Action action = new Action();
				action.parse(item);
				list.add(action);
			}
		}
	}
}
