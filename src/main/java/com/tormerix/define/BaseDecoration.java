package com.tormerix.define;

import android.content.Intent;

/**
 * 对 Intent 的包装：子类通过 intent 的 extra 读写各项数据，getIntent() 取回被包装的 Intent
 */
public class BaseDecoration {

	protected Intent intent;

	public BaseDecoration(Intent intent) {
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
