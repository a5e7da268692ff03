package com.brivetia.Evoucher_PDV.Printer;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Shared instance, not an Activity. It asks for USB permission for each attached device and
 * connects Usb_Printer once permission is granted.
 */
public class SomeActivity { 

    private Activity activity;
    ProgressDialog dialogWait;
    private static SomeActivity printerobj;
    private static final String ACTION_USB_PERMISSION = "com.brivetia.e_voucher.USB_PERMISSION";
    private static UsbManager mUsbManager;
	public static boolean registred=false;
	public static boolean printerConfiguredAndPlugged=false;
    private static Context context;

    public Usb_Printer print;

    	public void openUsbDevice() {
    		tryGetUsbPermission();
    	}
    	/**
    	 * A null ctx keeps the earlier context. The first call must pass a non-null one, or
    	 * openUsbDevice fails on context.
    	 */
    	public static SomeActivity getPrinter(Context ctx){
    		if(ctx!=null)
    			context=ctx;
    		if (printerobj==null)
    			printerobj=new SomeActivity();
        return printerobj;
    	}

        private void tryGetUsbPermission(){
            mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            // Registered on the application context so the receiver outlives the calling screen.
            if(!registred)
                context.getApplicationContext().registerReceiver(mUsbPermissionActionReceiver, filter);
            registred = true;
            // Every device uses the same request code and action. The result names its device
            // through EXTRA_DEVICE.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                    ACTION_USB_PERMISSION), 0);
            //ask all connected usb devices for permission
            for (final UsbDevice usbDevice : mUsbManager.getDeviceList().values()) {
                    // Devices that already have permission are set up at once, without a
                    // broadcast.
                    if(mUsbManager.hasPermission(usbDevice)){
                        //permission already granted, just go and connect it
                    	afterGetUsbPermission(usbDevice);
                    }else{
                        //this line will let android popup window, ask user whether to allow this app to have permission to operate this usb device
                        mUsbManager.requestPermission(
                                usbDevice, mPermissionIntent);
                    }
            }
        }

        public final BroadcastReceiver mUsbPermissionActionReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        UsbDevice usbDevice = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // A missing grant extra counts as a refusal.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if(usbDevice != null){
                               //user granted permission for this usb device
                            	afterGetUsbPermission(usbDevice);
                            }
                        }
                        else {
                            //user refused permission for this usb device
                        	printerConfiguredAndPlugged=false;
                            Toast.makeText(context, String.valueOf("Permission refus\u00e9e"), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        };

        /**
         * The flag is set from the result of Connect. setupPrinter runs only if Connect returns true.
         * Exceptions are printed, and the toast and openDevice still follow.
         */
        private void afterGetUsbPermission(UsbDevice usbDevice) {
            //call method to set up device communication
        	/*
        	======= inialiser la classe Usb dans l'instance de SomeActivity
        	*/
        	printerConfiguredAndPlugged=false;
        	
        	print = Usb_Printer.getPrinter(context);
        	try {
				boolean connected = print.Connect();
				printerConfiguredAndPlugged=connected;
				Log.e("Connect", ""+connected);
				if(connected)
					print.setupPrinter();
        		
	        	} 
        	catch (Exception e) {
				e.printStackTrace();
			}
        		Toast.makeText(context, String.valueOf("Permission accord\u00e9e"), Toast.LENGTH_LONG).show();
        		doYourOpenUsbDevice(usbDevice);

        }

        private void doYourOpenUsbDevice(UsbDevice usbDevice){
            //permission has been given at this point, so opening the device is allowed
            UsbDeviceConnection connection = mUsbManager.openDevice(usbDevice);
            if(connection != null)
                connection.close();
        }
}
