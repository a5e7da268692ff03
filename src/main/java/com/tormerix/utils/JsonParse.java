/*
 * Turns a list of PrintParams into the JSON text {"spos":[...]}, with one object per entry in list
 * order. Each entry's content type is checked against four allowed values before its fields are
 * copied into a map of strings. The integer position is mapped to a name by getPositionByInteger.
 */
package com.tormerix.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParse {
	public final static String SPIT_STRING = ",";
	public final static String TAG_STRING = "spos";
	public final static String CONTENTTYPE = "content-type";
	public final static String SIZE = "size";
	public final static String CONTENT = "content";
	public final static String POSITON = "position";
	public final static String BOLD = "bold";
	public final static String HEIGHT = "height";

	public final static String POSITION_LEFT = "left";
	public final static String POSITION_CENTER = "center";
	public final static String POSITION_RIGHT = "right";

	public final static String CONTENTTYPE_UNKNOW = "\u7c7b\u578b\u4e0d\u80fd\u8d85\u51fa\u89c4\u5b9a\u8303\u56f4";
	public final static String CONTENTTYPE_EMPTY = "\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a";
	public final static String CONTENTTYPE_TXT = "txt";
	public final static String CONTENTTYPE_IMAGE = "jpg";
	public final static String CONTENTTYPE_ONE_DIMENSION = "one-dimension";
	public final static String CONTENTTYPE_TWO_DIMENSION = "two-dimension";

	public static String jsonParse(List<PrintParams> listparams) throws Exception {

		// Null or empty input returns null rather than an empty "spos" array.
		if (listparams == null || listparams.size() <= 0) {
			return null;
		}

		JSONArray array = new JSONArray();
		String finalArray = "";
		for (int i = 0; i < listparams.size(); i++) {
			PrintParams params = listparams.get(i);
			// Validation throws a plain Exception carrying CONTENTTYPE_EMPTY or
			// CONTENTTYPE_UNKNOW, which aborts the whole list. Matching is case-sensitive, so
			// "TXT" is rejected.
			if (TextUtils.isEmpty(params.getContentType())) {
				throw new Exception(CONTENTTYPE_EMPTY);
			} else {
				if (!(params.getContentType().equals(CONTENTTYPE_TXT) || params.getContentType().equals(CONTENTTYPE_IMAGE)
						|| params.getContentType().equals(CONTENTTYPE_ONE_DIMENSION) || params.getContentType().equals(CONTENTTYPE_TWO_DIMENSION))) {
					throw new Exception(CONTENTTYPE_UNKNOW);
				}

			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(CONTENTTYPE, params.getContentType());
			// Numeric and boolean fields are stored as strings; bold becomes "1" or "0".
			map.put(SIZE, new StringBuilder().append(params.getSize()).toString());
			map.put(CONTENT, params.getContent());

			map.put(POSITON, getPositionByInteger(params.getPosition()));

			map.put(BOLD, new StringBuilder().append(params.getBold() ? 1 : 0).toString());
			map.put(HEIGHT, new StringBuilder().append(params.getHeight()).toString());

			// Built from a HashMap, so the key order inside each object is not fixed.
			JSONObject jsonObject = new JSONObject(map);

			// A comma follows every object except the last, so two entries give "{...},{...}".
			if (i != listparams.size() - 1) {
				finalArray += jsonObject.toString() + SPIT_STRING;
			} else if(i == listparams.size() - 1) {
				finalArray += jsonObject.toString();
			}

		}
		return "{\"spos\":[" + finalArray + "]}";
	}

	/**
	 * Maps 0 to "left", 1 to "center" and 2 to "right". Any other value, such as -1 or 3, falls
	 * back to "left".
	 */
	private static String getPositionByInteger(int position) {
		String pos = null;
		switch (position) {
			case 0:
				pos = POSITION_LEFT;
				break;
			case 1:
				pos = POSITION_CENTER;
				break;
			case 2:
				pos = POSITION_RIGHT;
				break;
			default:
				pos = POSITION_LEFT;
				break;
		}
		return pos;
	}

}
