/*
 * Runs a manual printer check screen. On creation it opens a POS printer, if the SDK reports at
 * least one, and attaches an event listener. The print button posts a runnable that sets the font,
 * clears the cache, queues one line and prints. Out-of-paper and overheat errors go to the message
 * handler, which shows a dialog. Confirming the paper dialog posts the same runnable again. Two
 * seconds after each print attempt a delayed message re-enables the print button. The exit buttons
 * return a pass or fail result, and onDestroy detaches the listener and releases the printer.
 */
package com.brivetia.Evoucher_PDV.Printer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.pos.sdk.printer.PosPrinter;
import com.brivetia.Evoucher_PDV.R;

public class PosPrinterTestActivity extends Activity {

	private static final String TAG = "PosPrinterTestActivity";
	private static final String DEF_TEXT = "123ABCabc";
	/**
	 * These first two codes are sent by the background task and reach the handler's default
	 * branch, so no action follows them.
	 */
	private static final int PRINTER_INIT_START = 0;
    private static final int PRINTER_RESULTS = 1; 
	
    /* ------------------- Message define--------------*/ 
	private static final int PRINTER_TEST = 2;
	/**
	 * Handler codes that onError produces: printer error 2 maps to this one and printer error 1
	 * maps to the next.
	 */
	private static final int PRINTER_ERROR_NO_PAPER = 3;
	private static final int PRINTER_ERROR_OVER_HEAT = 4;
	
	/**
	 * Stays null when getNumberOfPrinters returns zero, so the runnable and deviceTurnOff both
	 * check it before use.
	 */
	private PosPrinter mPrinter;    
	private Button mButtonPrint;
	private Button mButtonPassed;
	private Button mButtonFailed;
	/**
	 * Used only to post the print runnable, while the field named handler carries the numbered
	 * messages.
	 */
	private Handler mHandler = new Handler();
	private Context mContext=null;

	boolean flag=false;
	/**
	 * Set by an out-of-paper error, and cleared after each print and when the reload dialog is
	 * confirmed.
	 */
	boolean mNoPaper = false;
    private PosPrinter.EventListener mListener = new PosPrinter.EventListener() {

      public void onInfo(PosPrinter printer, int what, int extra) {
        Log.i(TAG, "onInfo: what= " + what + ", extra= " + extra);
      }

      public void onError(PosPrinter printer, int what, int extra) {
        switch (what) {
        // printer over heat
        case 1:
          Log.e(TAG, "PRINTER_ERROR_OVER_HEAT");
          // The error becomes a message so that the alert dialogs are built inside handleMessage
          // instead of inside the printer callback.
          handler.sendEmptyMessage(PRINTER_ERROR_OVER_HEAT);
          break;

        // printer out of paper
        case 2:
        	mNoPaper = true;
          handler.sendEmptyMessage(PRINTER_ERROR_NO_PAPER);
          break;

        default:
          Log.e(TAG, "PRINTER_ERROR: " + what);
        }

      }

      @Override
      public void onCursorChanged(PosPrinter printer, int x, int y, int lastX, int lastY) {
        Log.d(TAG, "onCursorChanged: x= "+x + ", y= , lastX= , lastY="+lastY);
      }

    };

    private Runnable mPrinterRunnable = new Runnable() {
    	// The font size is read, changed and written back before the text is queued, so the
    	// printed line uses size 18.
    	public void run() {
    		if (mPrinter!=null) {
    			PosPrinter.Parameters param = mPrinter.getParameters();
    			param.setFontSize(18);
    			mPrinter.setParameters(param);
    			// Clears the print cache so the test text is the only content sent by this print.
    			mPrinter.cleanCache();
    			StringBuffer buffer = new StringBuffer();
    			buffer.append("Test");
    			mPrinter.addTextToCurCache(buffer.toString() + "\n");
    			mPrinter.print();
    			// Pass can only be chosen after print() has been called at least once; onCreate
    			// leaves it disabled.
    			mButtonPassed.setEnabled(true);
    			
    			mNoPaper = false;
    		}
    		// Runs even when no printer is open, so the print button, disabled on click, is
    		// enabled again about 2000 ms later in every case.
    		handler.sendMessageDelayed(handler.obtainMessage(PRINTER_TEST), 2000);
    	}
    };	
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PRINTER_TEST:
				mButtonPrint.setEnabled(true);
				break; 
				
			case PRINTER_ERROR_NO_PAPER:
			{
				// Built on mContext, the activity set in onCreate, because a dialog needs an
				// activity context.
				AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
				dlg.setTitle("Recharger le papier");
				dlg.setCancelable(false);
							dlg.setPositiveButton("Papier recharg\u00e9", 
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int whichButton)
								{
											mNoPaper = false;
											// Confirming the reload runs the whole print sequence
											// again and resends the test line.
											mHandler.post(mPrinterRunnable);
								}
										});
						dlg.setNegativeButton("Annuler",
																	new DialogInterface.OnClickListener()
																	{
																		@Override
																		public void onClick(DialogInterface dialog, int whichButton)
														{

																		}
																	});
						dlg.show();						
			}
				break;				
				
			case PRINTER_ERROR_OVER_HEAT:
				AlertDialog.Builder dlg = new AlertDialog.Builder(mContext); 
				dlg.setTitle("printer over heat");
				dlg.setMessage("printer over heat summary");
				dlg.setCancelable(false);
				dlg.setPositiveButton("ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						});
				dlg.show();
				break;
				
			default:
				break;
			}
		}
	};	
	
    private View.OnClickListener mPrinterListener = new View.OnClickListener() {
        public void onClick(View view) {
        	// The button stays disabled until the delayed PRINTER_TEST message arrives, which
        	// blocks repeated presses while a print is under way.
        	mButtonPrint.setEnabled(false);
        	mHandler.post(mPrinterRunnable);
        }
    };

    private View.OnClickListener mPassedExitListener = new View.OnClickListener() {
        public void onClick(View view) {
        	setResult(RESULT_OK);
        	finish();
        }
    };

    private View.OnClickListener mFailedExitListener = new View.OnClickListener() {
        public void onClick(View view) {
        	// The caller receives RESULT_FIRST_USER as the failure result and RESULT_OK as the
        	// pass result.
        	setResult(RESULT_FIRST_USER);
        	finish();
        }
    };
    
    /**
     * An AsyncTask runs only once, and it is started a single time, from onCreate through
     * deviceTestStart.
     */
    UpdateContactDetailsTask mTask = new UpdateContactDetailsTask();

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testprint);
		mContext = this;
		
    	mButtonPrint = (Button) findViewById(R.id.print);
    	mButtonPassed = (Button) findViewById(R.id.passed_exit_button);
    	mButtonFailed = (Button) findViewById(R.id.failed_exit_button);
    	mButtonPrint.setOnClickListener(mPrinterListener);
    	mButtonPassed.setOnClickListener(mPassedExitListener);
    	mButtonFailed.setOnClickListener(mFailedExitListener);
    	mButtonPassed.setEnabled(false);
    	deviceTestStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deviceTurnOff();
	}

	/**
	 * Opens the printer and starts the background task.
	 */
	public void deviceTestStart() {
		Log.d(TAG, "deviceTestStart");
			// The printer is opened before the task starts, but the task does not use mPrinter.
			deviceTurnOn();
			mTask.execute(new Void[0]);
	}
    
    private void deviceTurnOn() {    	
        int num = PosPrinter.getNumberOfPrinters();    
        if(num > 0) {
        	mPrinter = PosPrinter.open();
            mPrinter.setOnEventListener(mListener);
        }
    }

    private void deviceTurnOff() {
    	
        if (mPrinter != null) {
            // The listener is removed before release, so no error callback can post a dialog after
            // the printer is freed.
            mPrinter.setOnEventListener(null);
            mPrinter.release();
            mPrinter = null;
        }
    }

    class UpdateContactDetailsTask extends AsyncTask<Void, Void, Boolean> {
    	@Override
		public Boolean doInBackground(Void... params) {
			handler.sendMessageDelayed(handler.obtainMessage(PRINTER_INIT_START), 0);
			return true;
		}

		@Override
		public void onPostExecute(final Boolean results) {
			if(results) {
				handler.sendMessageDelayed(handler.obtainMessage(PRINTER_RESULTS), 0);
			}
		}
    }

}
