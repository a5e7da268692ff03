package com.tormerix.models;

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
        contentType = toContentType(json.getString("content-type"));
        content = json.optString("content");
        size = json.optInt("size", 0);
        // 文本的 size 是字号代码，一维码/二维码的 size 是图片宽度
        if (contentType == TYPE_TXT && size >= 1 && size <= FONT_SIZES.length) {
            size = FONT_SIZES[size - 1];
        }
        position = toPosition(json.optString("position"));
        bold = "1".equals(json.optString("bold"));
        italic = "1".equals(json.optString("italic"));
    }

    private static int toContentType(String type) {
        if ("txt".equals(type)) return TYPE_TXT;
        if ("jpg".equals(type)) return TYPE_JPG;
        if ("one-dimension".equals(type)) return TYPE_ONE_DIMENSION;
        if ("two-dimension".equals(type)) return TYPE_TWO_DIMENSION;
        return 0;
    }

    private static int toPosition(String position) {
        if ("left".equals(position)) return POSITION_LEFT;
        if ("center".equals(position)) return POSITION_CENTER;
        if ("right".equals(position)) return POSITION_RIGHT;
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
