/*
 * Write-side wrapper for the final result. Its setters put the result code and the TC, script and
 * reversal data into the wrapped Intent as extras.
 */
package com.tormerix.define;

import android.content.Intent;

/**
 * Final result of an approved transaction, handed to OnPBOCListener.onTransactionResult.
 */
public class OutputPBOCResult extends BaseDecoration {

	public static final String RESULT_FLAG = "result";
	public static final String TC_DATA_FLAG = "tcData";
	public static final String SCRIPT_DATA_FLAG = "scriptData";
	public static final String REVERSAL_DATA_FLAG = "reversalData";

	public OutputPBOCResult(Intent intent) {
		super(intent);
	}

	/**
	 * 0 approved.
	 */
	public void setResult(int result) {
		// Stored as an int extra. For example, setResult(0) marks approval and is read back with
		// getIntExtra(RESULT_FLAG, default).
		intent.putExtra(RESULT_FLAG, result);
	}

	public void setTCData(String tcData) {
		intent.putExtra(TC_DATA_FLAG, tcData);
	}

	public void setScriptData(String scriptData) {
		intent.putExtra(SCRIPT_DATA_FLAG, scriptData);
	}

	public void setReversalData(String reversalData) {
		intent.putExtra(REVERSAL_DATA_FLAG, reversalData);
	}
}
