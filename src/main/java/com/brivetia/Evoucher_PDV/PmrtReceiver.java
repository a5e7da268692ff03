/*
 * Reacts to USB attach and detach broadcasts with a toast. Detach marks the printer as not
 * configured and plugged and clears printerJustPluged; attach, only if Usb_Printer.mUsbReceiver is
 * set, opens the USB device through SomeActivity and sets printerJustPluged, which
 * ImadrassatiChoice.onDestroy reads to relaunch itself.
 */
package com.brivetia.Evoucher_PDV;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import com.brivetia.Evoucher_PDV.Printer.SomeActivity;
import com.brivetia.Evoucher_PDV.Printer.Usb_Printer;

public class PmrtReceiver extends BroadcastReceiver {
    Context ctx;
    SomeActivity sa;
    ProgressDialog dialogWait;
    BroadcastReceiver detachReceiver;
    /**
     * Static so the flag outlives this receiver instance, since Android may create a new receiver
     * object for each broadcast.
     */
    static boolean printerJustPluged;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because asyncPrinterConfig takes no parameter and reads the context from
        // here.
        ctx = context;
        if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            SomeActivity.printerConfiguredAndPlugged = false;
            Toast.makeText(context, "Imprimante déconnectée", Toast.LENGTH_SHORT).show();
            printerJustPluged=false;
        }
        if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            Toast.makeText(context, "Imprimante connectée", Toast.LENGTH_SHORT).show();
            if(Usb_Printer.mUsbReceiver != null){
                asyncPrinterConfig();
            }
        }
    }
    public void asyncPrinterConfig(){
        sa = SomeActivity.getPrinter(ctx);
        sa.openUsbDevice();
        printerJustPluged=true;
    }

}
