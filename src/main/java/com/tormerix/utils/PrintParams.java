/*
 * Value object for one print item; every field is set once by the constructor and only read
 * through getters.
 */
package com.tormerix.utils;

/**
 * 一条打印数据，JsonParse.jsonParse 把一组 PrintParams 转为打印 JSON
 */
public class PrintParams {

	private String contentType;   // txt / jpg / one-dimension / two-dimension
	private int size;             // 文本为字号，条码图片为宽度
	private String content;       // 文本内容或图片路径
	private int position;         // 0 左, 1 中, 2 右
	private boolean bold;
	private int height;

	/**
	 * Arguments are stored as given, with no check that contentType or position is one of the
	 * listed values.
	 */
	public PrintParams(String contentType, int size, String content, int position, boolean bold, int height) {
		this.contentType = contentType;
		this.size = size;
		this.content = content;
		this.position = position;
		this.bold = bold;
		this.height = height;
	}

	public String getContentType() {
		return contentType;
	}

	public int getSize() {
		return size;
	}

	public String getContent() {
		return content;
	}

	public int getPosition() {
		return position;
	}

	public boolean getBold() {
		return bold;
	}

	public int getHeight() {
		return height;
	}
}
