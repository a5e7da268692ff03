/*
 * Carries a numbered list of offline record strings in an Intent, one extra per record, keyed
 * "record" plus the index; for example, index 3 is stored under "record3". setRecordSize stores
 * the count separately, and addRecord does not update it.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputOfflineRecord extends BaseDecoration {

	public static final String RECORD = "record";
	public OutputOfflineRecord() {
		super(new Intent());
	}

	public OutputOfflineRecord(Intent intent) {
		super(intent);
	}

	public OutputOfflineRecord addRecord(int index, String record) {
		intent.putExtra(RECORD + index, record);
		return this;
	}

	public String getRecord(int index) {
		return intent.getStringExtra(RECORD + index);
	}

	public static final String RECORD_NUM = "record_num";

	public OutputOfflineRecord setRecordSize(int size) {
		intent.putExtra(RECORD_NUM, size);
		return this;
	}

	public int getRecordSize() {
		// Returns 0 when no size was set, so a reader that loops up to this count sees no records.
		return intent.getIntExtra(RECORD_NUM, 0);
	}
}
