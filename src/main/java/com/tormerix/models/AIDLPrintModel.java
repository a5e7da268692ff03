/*
 * Turns one JSON print entry into numeric codes. The content-type and position strings become the
 * TYPE_ and POSITION_ constants, a text size code becomes a pixel size, and bold and italic become
 * booleans. Only content-type is required. Any other missing key falls back to an empty string, 0
 * or false.
 */
package com.tormerix.models;

import com.tormerix.utils.JsonParse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the "spos" array of a print job, as the callers send it:
 * {"content-type":"txt","content":"...","size":"2","position":"left","bold":"1","italic":"0",...}
 */
public class AIDLPrintModel {

    // content-type: 1 文本, 2 图片(jpg), 3 一维码, 4 二维码
    private static final int TYPE_TXT = 1;
    private static final int TYPE_JPG = 2;
    private static final int TYPE_ONE_DIMENSION = 3;
    private static final int TYPE_TWO_DIMENSION = 4;

    // position: 5 左, 6 中, 7 右
    private static final int POSITION_LEFT = 5;
    private static final int POSITION_CENTER = 6;
    private static final int POSITION_RIGHT = 7;

    // 文本字号代码 1 小、2 正常、3 大 对应的打印字体像素大小；2 号字一行 32 个字符
    private static final int[] FONT_SIZES = {16, 24, 32};

    private int contentType;
    private String content;
    private int size;
    private int position;
    private boolean bold;
    private boolean italic;

    public AIDLPrintModel(JSONObject json) throws JSONException {
        // getString throws JSONException when content-type is missing, so an entry without it
        // fails the whole constructor. An unrecognised value maps to 0 instead of throwing.
        contentType = toContentType(json.getString(JsonParse.CONTENTTYPE));
        content = json.optString(JsonParse.CONTENT);
        // optInt also accepts numeric text such as "2". It returns 0 for a missing or non-numeric
        // value.
        size = json.optInt(JsonParse.SIZE, 0);
        // 文本的 size 是字号代码，一维码/二维码的 size 是图片宽度
        if (contentType == TYPE_TXT && size >= 1 && size <= FONT_SIZES.length) {
            // For example, a text entry with size "2" becomes FONT_SIZES[1] = 24. A size of 0 or 4
            // is left as it is, and image and code entries keep their size unchanged.
            size = FONT_SIZES[size - 1];
        }
        position = toPosition(json.optString(JsonParse.POSITON));
        bold = "1".equals(json.optString(JsonParse.BOLD));
        // Only a value whose text is "1" turns italic on, so "true" leaves it off. The same rule
        // applies to bold.
        italic = "1".equals(json.optString("italic"));
    }

    private static int toContentType(String type) {
        if (JsonParse.CONTENTTYPE_TXT.equals(type)) return TYPE_TXT;
        if (JsonParse.CONTENTTYPE_IMAGE.equals(type)) return TYPE_JPG;
        if (JsonParse.CONTENTTYPE_ONE_DIMENSION.equals(type)) return TYPE_ONE_DIMENSION;
        if (JsonParse.CONTENTTYPE_TWO_DIMENSION.equals(type)) return TYPE_TWO_DIMENSION;
        // 0 marks a missing or unknown type, and no TYPE_ constant uses that value.
        return 0;
    }

    private static int toPosition(String position) {
        if (JsonParse.POSITION_LEFT.equals(position)) return POSITION_LEFT;
        if (JsonParse.POSITION_CENTER.equals(position)) return POSITION_CENTER;
        if (JsonParse.POSITION_RIGHT.equals(position)) return POSITION_RIGHT;
        return 0;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public int getSize() {
        return size;
    }

    public int getPosition() {
        return position;
    }

    public boolean getBold() {
        return bold;
    }

    public boolean getItalic() {
        return italic;
    }
}
