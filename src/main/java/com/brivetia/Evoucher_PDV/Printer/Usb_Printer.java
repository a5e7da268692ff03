/*
 * Drives a USB printer through Android's USB host API and can also mirror each print into a file
 * on external storage that is appended to. A single shared instance comes from getPrinter, which
 * keeps the caller's context in a static field; that context is used for the USB system service,
 * toasts and dialogs. The normal path starts with Connect, which picks the first attached device
 * that has a printer-class interface. Then setupPrinter selects an OUT endpoint and opens and
 * claims the device, after which Print, Printf or PrintComand push bytes by bulk transfer with a
 * 2000 ms timeout. diagnoseConnect asks the user for USB permission, whose answer reaches
 * mUsbReceiver, and diagnosePrinter sends a test line and asks the user to confirm it came out.
 * The device, interface, endpoint and connection fields are filled by these steps in turn, so
 * printing needs Connect and setupPrinter to have run first.
 */
package com.brivetia.Evoucher_PDV.Printer;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

public class Usb_Printer
{
    UsbManager usbManager;
    HashMap<String, UsbDevice> deviceList;
    UsbDevice devicePrinter;
    UsbInterface interfacePrinter;
    UsbDeviceConnection connectionPrinter;
    /**
     * Action of the broadcast that carries the user's answer to a permission request;
     * diagnoseConnect builds its PendingIntent with it and mUsbReceiver filters on it.
     */
    private static final String ACTION_USB_PERMISSION = "com.brivetia.e_voucher.USB_PERMISSION";
    RandomAccessFile printerFile;
    /**
     * Static, so the receiver is registered at most once per process however many times
     * diagnoseConnect runs.
     */
    public static boolean registred = false;
    private String LOG_TAG ="SSS.Printer";
    /**
     * Shared by the single instance; getPrinter only replaces it with a non-null argument, so the
     * first call needs a real context or later USB and UI calls have none to use.
     */
    private static Context context = null;
    /**
     * Created on the first getPrinter call and returned on every later one.
     */
    private static Usb_Printer printerobj = null;
    PendingIntent mPermissionIntent;
    ProgressDialog dialogWait;
    /**
     * Null until setupPrinter or diagnosePrinter assigns an endpoint; while it is null, Print and
     * PrintComand return false instead of sending.
     */
    UsbEndpoint endpointPrinter = null ;
    /**
     * Both outputs are on by default: bytes go to the file, when SetPrinterFileName has opened
     * one, and to the USB endpoint; each flag can be turned off on its own.
     */
    public boolean bPrintToFile = true;
    public boolean bPrintToPrinter = true;
    String printerFileName;
    /**
     * setupPrinter sets this true only after claiming the interface, and false on each of its
     * failure paths.
     */
    public static boolean printerIsConnected = false;
    private Usb_Printer()
    {
    }
    /**
     * Sends raw bytes unchanged, such as printer control sequences. The file copy is written and
     * synced first, so it reaches storage even when the USB transfer then fails. Returns false
     * only when printer output is on and no endpoint is set; a failed transfer throws instead.
     */
    public boolean PrintComand(byte[] line) throws Throwable
    {
        boolean success = true;
        if (bPrintToFile && printerFile != null)
        {
            printerFile.write(line);
            // sync forces the written bytes through to the storage device before the USB step
            // begins.
            printerFile.getFD().sync();
        }
        if (bPrintToPrinter)
        {
            if (endpointPrinter == null)
            {
                Log.e(LOG_TAG, "Out printer endpoint could not be found");
                Toast.makeText(context, "Out printer endpoint could not be found", Toast.LENGTH_SHORT).show();
                success = false;
            } else
            {
                try
                {
                    Log.e(LOG_TAG, "1");
                    if(line!=null)
                        Log.e(LOG_TAG, "2");
                    // The interface is claimed here and released after the transfer, so it is held
                    // only for the length of this call.
                    connectionPrinter.claimInterface(interfacePrinter, false);
                    // Blocks for up to 2000 ms; a negative result means failure, otherwise it is
                    // the number of bytes sent, e.g. 12 for a 12-byte line.
                    int retval = connectionPrinter.bulkTransfer(endpointPrinter, line, line.length, 2000);
                    if (retval < 0)
                    {
                        Log.e(LOG_TAG, "# Sendng data to printer failed");
                        Toast.makeText(context, "# Sendng data to printer failed", Toast.LENGTH_SHORT).show();
                        throw new Exception("Failed to send data to printer...");
                    }
                    Log.i(LOG_TAG,String.format("=>Printed %d bytes  " ,retval));
                    connectionPrinter.releaseInterface(interfacePrinter);
                } catch (Exception e)
                {
                    // Releases the interface, shows the message and rethrows, so the caller
                    // receives the original exception.
                    Log.e(LOG_TAG, String.format("Printing failed here %s", e.getMessage() == null ? "" : e.getMessage()));
                    if (connectionPrinter != null)
                        connectionPrinter.releaseInterface(interfacePrinter);
                    Toast.makeText(context, String.format("Printing failed %s", e.getMessage() == null ? "" : e.getMessage()), Toast.LENGTH_SHORT).show();
                    throw e;
                }
            }
        }
        return success;
    }
    /**
     * A null ctx keeps the stored context; e.g. getPrinter(activity) followed by getPrinter(null)
     * returns the same instance, still using activity.
     */
    public static Usb_Printer getPrinter(Context ctx)
    {
        if (ctx != null)
        {
            context = ctx;
        }

        if (printerobj == null)
            printerobj = new Usb_Printer();
        return printerobj;
    }

    /**
     * Opens or creates SSStech/FileName under external storage for the mirror copy, e.g.
     * "tickets.txt" gives <external storage>/SSStech/tickets.txt. An empty name returns false and
     * leaves any open file as it is; errors are logged and also give false.
     */
    public boolean SetPrinterFileName(String FileName)
    {
        boolean result = false;

        try
        {
            if (!FileName.isEmpty())
            {
                File ssstechFolder = new File(Environment.getExternalStorageDirectory(), "/SSStech/");
                if (!ssstechFolder.exists())
                {
                    Log.i(LOG_TAG,  "Creating Folder SSStech on SD card");
                    ssstechFolder.mkdir();
                }
                printerFileName = String.format("%s/SSStech/%s", Environment.getExternalStorageDirectory(), FileName);
                Log.i(LOG_TAG,String.format("Printer output file name %s", printerFileName));
                // Any earlier file is closed before the new one replaces it, so its handle is not
                // left open.
                if (printerFile != null)
                {
                    printerFile.close();
                    printerFile = null;
                }
                printerFile = new RandomAccessFile(printerFileName, "rw");
                // Seeking to the current length makes later writes append, e.g. a 300-byte file
                // receives new data from offset 300 onward.
                printerFile.seek(printerFile.length());
                result = true;

            }
        }
        catch (Exception ex)
        {
            Log.e(FileName,ex.getMessage());
        }
        return result;
    }
    /**
     * Needs devicePrinter and interfacePrinter from Connect and a USB permission that was granted
     * beforehand; this method never requests one. It throws when the device can't be opened or the
     * interface can't be claimed. On success it ends with the interface released, the connection
     * open and printerIsConnected true.
     */
    public void setupPrinter() throws Exception
    {
        int EndPointCount = interfacePrinter.getEndpointCount();
        // After the loop endpointPrinter holds the first OUT endpoint, or else the last endpoint
        // examined.
        for (int k = 0; k < EndPointCount; k++)
        {
                    endpointPrinter = interfacePrinter.getEndpoint(k);
                    if(endpointPrinter!=null) {
                        Log.e("endpointPrinter", "endpointPrinter");
                        if (endpointPrinter.getDirection() == UsbConstants.USB_DIR_OUT) {
                            Log.i(LOG_TAG, String.format("Found USB OUT end point %d", k));
                            break;
                        }
                    }
        }

        // Opens the device only when the USB permission has already been granted
        for (int retry = 0; retry < 3; ++retry)
        {
            // A pass without permission only logs and waits. A pass whose openDevice returns null
            // waits and tries again, except the third, which throws. Example: no permission on
            // pass 0, then permission and a successful open on pass 1, gives one 1 s sleep and
            // then the break.
            if(usbManager.hasPermission(devicePrinter)) {
                connectionPrinter = usbManager.openDevice(devicePrinter);

                if (connectionPrinter == null)
                {
                    printerIsConnected = false;
                    Toast.makeText(context, "Open device failed", Toast.LENGTH_SHORT).show();
                    Log.i(LOG_TAG, String.format("Open device connection failed...%d", retry));

                    if (retry == 2){
                        throw new Exception("Failed to open USB device connection");
                    }
                }
                else
                    break;
            }
            else{
                Log.e("Hola","esta");
                Log.e("Hola","buena");

            }
                // Reached after each pass that neither broke nor threw, so the waiting here adds
                // up to at most three seconds.
                SystemClock.sleep(1000);
        }
        // A null connection here means permission was missing on all three passes.
        if (connectionPrinter == null)
        {
            printerIsConnected = false;
            Log.e(LOG_TAG, "No USB permission for printer device");
            throw new Exception("USB permission not granted");
        }
        // With force false the claim does not disconnect a kernel driver, so it can fail when
        // another driver already holds the interface.
        if (!connectionPrinter.claimInterface(interfacePrinter, false))
        {
            Toast.makeText(context, "Failed to claim interface", Toast.LENGTH_SHORT).show();
            printerIsConnected = false;
            Log.e(LOG_TAG, "Claim interface failed ");
            throw new Exception("USB claim interface failed");
        }
        else
        {
            printerIsConnected = true;
            Log.i(LOG_TAG, "Claim interface Successful ");
        }
        Log.i(LOG_TAG, "Printer ready for printing...");

        // The payload is empty, so the transfer below sends zero bytes and its result is only
        // logged.
        String dataToSend = "";

        byte [] bytesASCIIRPT;
        try
        {
            bytesASCIIRPT = dataToSend.getBytes("US-ASCII");

        } catch (UnsupportedEncodingException e)
        {
            Log.e(LOG_TAG, String.format("Only english is supported %s", e.getMessage() == null ? "" : e.getMessage()));
            return;
        }

        // A failure here is reported but not thrown, so setupPrinter still completes and
        // printerIsConnected stays true.
        int retval = connectionPrinter.bulkTransfer(endpointPrinter, bytesASCIIRPT, bytesASCIIRPT.length, 2000);
        if (retval < 0)
        {
            Toast.makeText(context, "Printing failed", Toast.LENGTH_SHORT).show();
            Log.e(LOG_TAG, "Bulk transfer failed");
        } else
        {

            Log.i(LOG_TAG, String.format("%d bytes transffered ", retval));
        }
        // The claim made above ends here; the connection stays open for later prints.
        connectionPrinter.releaseInterface(interfacePrinter);
    }
    /**
     * Returns false when no device is attached and true when an attached device exposes a
     * printer-class interface.
     */
    public boolean Connect()throws Exception
    {
        boolean Found = false;
        Log.i(LOG_TAG, "starting usb ...");
        // The manager is fetched once from the static context and reused by later calls.
        if(usbManager == null) {
            usbManager = (UsbManager) Usb_Printer.context.getSystemService(Usb_Printer.context.USB_SERVICE);
        }
        deviceList = usbManager.getDeviceList();

        // With no devices the method returns false without throwing; with devices but none that
        // qualifies it throws, so false and an exception report different cases.
        if (deviceList.values().size() <= 0 )
        {
            Log.i(LOG_TAG, "No usb device found");
            Toast.makeText(Usb_Printer.context, "No USB device found", Toast.LENGTH_SHORT).show();
        } else
        {
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext())
            {
                // The fields are overwritten on each pass, so after the loop they describe the
                // printer found, or else the last device in the map.
                devicePrinter = deviceIterator.next();
                int interfacecount = devicePrinter.getInterfaceCount();
                int i1 = 0;
                for(; i1 < interfacecount; i1++)
                {
                    interfacePrinter = devicePrinter.getInterface(i1);
                    // Matching uses the interface class only; vendor and product IDs are not
                    // checked, so the first qualifying device in the map's iteration order wins.
                    if (interfacePrinter.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER)
                    {
                        Log.i(LOG_TAG, "Printer Found!");
                        break;
                    }
                }

                // Reaching interfacecount means the device has no printer-class interface. Such a
                // device is skipped.
                if (i1 == interfacecount)
                {
                    Log.e(LOG_TAG, "Printer NOT found");
                }
                else
                {
                    Found = true;
                    break;
                }

            }
            if (!Found)
            {
                throw new Exception("Printer NOT found");
            }
        }
        return Found;
    }

    /**
     * Returns true in every case; it checks none of the connection state.
     */
    public boolean isReady(){

        return true;
    }
    /**
     * Formats first, e.g. Printf("Total %d\r\n", 85) sends "Total 85\r\n"; a format and argument
     * mismatch throws from String.format before anything is written.
     */
    public boolean Printf(String line, Object ... arguments) throws Throwable
    {
        String ln = String.format(line, arguments);
        return Print(ln);
    }

    /**
     * Text version of PrintComand: encode, mirror to the file, then bulk transfer. Unlike
     * PrintComand it shows no toast and does not claim the interface itself, relying on the
     * connection opened by setupPrinter. Returns false on an encoding error or a missing endpoint,
     * and throws on a failed transfer or file write.
     */
    public boolean  Print(String line) throws Throwable// Supports only in english
    {
        boolean result = true;
        byte[] bytesASCII = null;
        try
        {
            // Characters outside ASCII become '?' in the bytes, so accented text prints with
            // question marks; the catch only covers an unknown charset name.
            bytesASCII = line.getBytes("US-ASCII");

        } catch (UnsupportedEncodingException e)
        {
            Log.e(LOG_TAG, String.format("Only english is supported %s", e.getMessage() == null ? "" : e.getMessage()));
            return false;
        }
        if (bPrintToFile && printerFile != null)
        {
            printerFile.write(bytesASCII);
            printerFile.getFD().sync();
        }

        if (bPrintToPrinter)
        {
            if (endpointPrinter == null)
            {
                Log.e(LOG_TAG, "Out printer endpoint could not be found");
                result = false;
            } else
            {
                try
                {
                    int retval = connectionPrinter.bulkTransfer(endpointPrinter, bytesASCII, bytesASCII.length,  2000);
                    if (retval < 0)
                    {
                        Log.e(LOG_TAG, "# Sendng data to printer failed");
                        throw new Exception("Failed to send data to printer...");
                    }
                    Log.i(LOG_TAG,String.format("=>Printed %d bytes  " ,retval));
                    connectionPrinter.releaseInterface(interfacePrinter);

                } catch (Exception e)
                {
                    Log.e(LOG_TAG, String.format("Printing failedz %s", e.getMessage() == null ? "" : e.getMessage()));
                    // The exception is rethrown unchanged after logging.
                    throw e;
                }
            }
        }
        return result;
    }
    /**
     * Shows a dialog whose only OK button just closes it; an empty string shows nothing, while
     * null still opens a dialog.
     */
    public void ShowAlert(String message)
    {
        if (message == null || message.length() > 0)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Printer");
            alertDialogBuilder
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {

                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Walks every attached device, shows its name and IDs in dialogs, and asks the user for USB
     * permission for each device with a printer-class interface; the answer arrives later through
     * mUsbReceiver. Returns false only when no device is attached; every other path, caught errors
     * included, returns true.
     */
    public boolean diagnoseConnect()
    {
        try
        {
            Log.i(LOG_TAG, "starting usb ...");
            if(usbManager == null) {
                usbManager = (UsbManager) Usb_Printer.context.getSystemService(Usb_Printer.context.USB_SERVICE);
            }
            ShowAlert("Asking USB Permission");

            // The system fires this broadcast PendingIntent with the user's answer to the
            // permission request.
            printerobj.mPermissionIntent = PendingIntent.getBroadcast(Usb_Printer.context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            // Registered on the application context, so the receiver is not tied to the lifecycle
            // of the calling activity.
            if (!registred)
            {
                Usb_Printer.context.getApplicationContext().registerReceiver(mUsbReceiver, filter);
                registred = true;
            }
            ShowAlert("Getting usb Device List");
            deviceList = usbManager.getDeviceList();
            String testData = String.format("%s\n\r%s\n\r%s\n\r%s\n\r%s\n\r%s\n\r%s\n\r%s\n\r%s\n\r%s\n\r%s\n\r, ",
                    "Sample Shop Ltd",
                    "--------------------",
                    "Receipt No : 0001                 Date: 13-11-2013",
                    "--------------------------------------------------",
                    "1.   Computer                             45,000/-" ,
                    "2.   Mobile                               35,000/-" ,
                    "3.   Printer                                8500/-" ,
                    "--------------------------------------------------" ,
                    "TOTAL :                                   85,000/-" ,
                    "--------------------------------------------------" ,
                    "Signature : "
            );


            byte[] testPrint = "Shree Swami Samarth !! \r\n".getBytes("US-ASCII");

            if (deviceList.values().size() <= 0 )
            {
                Log.i(LOG_TAG, "No usb device found");
                ShowAlert("No USB device found");
                Toast.makeText(Usb_Printer.context, "No USB device found", Toast.LENGTH_SHORT).show();
                return false; //No device
            } else
            {
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
                while (deviceIterator.hasNext())
                {
                    // devicePrinter and interfacePrinter are overwritten on each pass, so
                    // afterwards they refer to the last device visited.
                    devicePrinter = deviceIterator.next();
                    String DeviceName = devicePrinter.getDeviceName();
                    DeviceName = String.format(" === Dev Name:%s \n ID:%d \nClass:%s\n SubClass : %d \n InterfaceCnt:%d \n Prod ID:%d \n Vendor ID:%d  "

                            ,devicePrinter.getDeviceName()
                            ,devicePrinter.getDeviceId()
                            ,devicePrinter.getDeviceClass()
                            ,devicePrinter.getDeviceSubclass()
                            ,devicePrinter.getInterfaceCount()
                            ,devicePrinter.getProductId()
                            ,devicePrinter.getVendorId()
                            );
                    ShowAlert("USB Device : " + DeviceName);

                    int pid = devicePrinter.getProductId();
                    int vid = devicePrinter.getVendorId();


                    int interfacecount = devicePrinter.getInterfaceCount();
                    int i1 = 0;
                    for(; i1 < interfacecount; i1++)
                    {
                        interfacePrinter = devicePrinter.getInterface(i1);
                        if (interfacePrinter.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER)
                        {
                            Log.i(LOG_TAG, "Printer Found!");
                            ShowAlert("Printer  found, requesting permission");
                            // This break leaves only the interface loop; the outer loop moves on
                            // to the next device.
                            usbManager.requestPermission(devicePrinter, mPermissionIntent);
                            break;
                        }
                    }

                    // A device without a printer-class interface throws, which ends the scan of
                    // the remaining devices; the catch below shows the message and the method
                    // still returns true.
                    if (i1 == interfacecount)
                    {
                        Log.e(LOG_TAG, "Printer NOT found");
                        ShowAlert("Printer NOT found");
                        throw new Exception("Printer NOT found");
                    }

                }
            }
        } catch (Exception ex)
        {
            // Errors are shown and logged, not rethrown.
            ShowAlert(String.format("Printer initilization failed %s", ex.getMessage() == null ? "" : ex.getMessage()));
            Log.e(LOG_TAG,String.format("Printer initilization failed %s", ex.getMessage() == null ? "" : ex.getMessage()));
        }

        return true;
    }

    /**
     * Set by the Yes button of diagnosePrinter's confirmation dialog and read by the condition of
     * its endpoint loop.
     */
    private boolean isPrintingSuccessful = false;
    /**
     * For each OUT endpoint of interfacePrinter, this reopens the device, claims the interface,
     * sends "Printing Test!" and asks the user whether it printed. devicePrinter and
     * interfacePrinter must already be set by Connect or diagnoseConnect. Each failure is caught
     * and shown in a dialog rather than thrown.
     */
    public void diagnosePrinter()
    {
        try
        {
            isPrintingSuccessful = false;
            int EndPointCount = interfacePrinter.getEndpointCount();
            for(int k=0;k<EndPointCount && !isPrintingSuccessful ; k++)
            {
                endpointPrinter = interfacePrinter.getEndpoint(k);
                if(endpointPrinter!=null && endpointPrinter.getDirection() == UsbConstants.USB_DIR_OUT )
                {
                    if(endpointPrinter.getDirection() == UsbConstants.USB_DIR_OUT)
                    {
                        ShowAlert("Found USB printer port");
                        Log.i(LOG_TAG, String.format("Found USB OUT end point %d", k));



                    }

                    // Like setupPrinter, this makes up to three attempts with a 1 s sleep after each
                    // failed one, but it skips the permission check.
                    for(int retry = 0; retry < 3; ++retry)
                    {
                        // An earlier connection is closed before reopening, so repeated attempts
                        // do not leave connections open.
                        if (connectionPrinter != null)
                            connectionPrinter.close();
                        connectionPrinter = usbManager.openDevice(devicePrinter);

                        if (connectionPrinter == null)
                        {
                            Toast.makeText(context, "Open device failed", Toast.LENGTH_SHORT).show();
                            ShowAlert("Open device connection failed");
                            Log.i(LOG_TAG, String.format("Open device connection failed...%d", retry));

                            if (retry == 2)
                                throw new Exception("Failed to open USB device connection");
                        }
                        else
                            break;

                        SystemClock.sleep(1000);
                    }

                    // When openDevice fails three times the exception above skips this line, so
                    // connectionPrinter is non-null here.
                    if (!connectionPrinter.claimInterface(interfacePrinter, false))
                    {
                        Toast.makeText(context, "Failed to claim interface", Toast.LENGTH_SHORT).show();
                        Log.e(LOG_TAG, "Acquire interface failed ");
                        throw new Exception("USB acquire interface failed");
                    }
                    else
                    {
                        Log.i(LOG_TAG, "Acquire interface Successful ");
                    }

                    Log.i(LOG_TAG, "Printer ready for printing...");


                    String dataToSend = "Printing Test!";

                    byte [] bytesASCIIRPT;
                    try{
                        bytesASCIIRPT = dataToSend.getBytes("US-ASCII");

                    }catch (UnsupportedEncodingException e){
                        Log.e(LOG_TAG, String.format("Only english is supported %s", e.getMessage() == null ? "" : e.getMessage()));
                        isPrintingSuccessful = false;
                        ShowAlert("Only english is supported");
                        return;
                    }

                    // A failed transfer is reported but not thrown, so the confirmation dialog
                    // still appears.
                    int retval = connectionPrinter.bulkTransfer(endpointPrinter, bytesASCIIRPT, bytesASCIIRPT.length, 2000);
                    if (retval < 0)
                    {
                        ShowAlert("Unable to send data to printer");
                        Toast.makeText(context, "Printing failed", Toast.LENGTH_SHORT).show();
                        Log.e(LOG_TAG, "Bulk transfer failed");
                    }
                    else{
                        Log.i(LOG_TAG,String.format("%d bytes transffered " ,retval));

                        ShowAlert("Successfully sent data to printer");
                    }

                    // show() returns without waiting for an answer; Yes sets isPrintingSuccessful
                    // later on the UI thread, and No only cancels the dialog.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle("Printing Success Confirmation");
                    alertDialogBuilder
                            .setMessage("Please confirm is printing is successful ? ")
                            .setCancelable(false)
                            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    isPrintingSuccessful = true;
                                }
                            })
                            .setNegativeButton("No",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    // The interface is released as soon as the dialog appears, before the user
                    // answers.
                    connectionPrinter.releaseInterface(interfacePrinter);
                }
            }
        }
        catch (Exception ex)
        {
            ShowAlert(String.format("Printer connection failed %s", ex.getMessage() == null ? "" : ex.getMessage()));
            Log.e(LOG_TAG,String.format("Printer connection failed %s", ex.getMessage() == null ? "" : ex.getMessage()));
        }
    }
    /**
     * Static receiver that diagnoseConnect registers; it only logs whether permission was granted.
     * The grant itself is what setupPrinter later checks with hasPermission.
     */
    public static final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on the receiver object itself.
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(
                            UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(device != null) {
                           Log.d("Printer", String.format("Permission granted for printer device %s" , device.getDeviceName()));
                        }
                    }
                    else {
                        Log.d("Printer", String.format("Permission denied for printer device %s" , device.getDeviceName()));
                    }
                }
            }
        }
    };


    /**
     * Shows a spinner that can't be cancelled, runs a background step that returns at once, then
     * dismisses the spinner, all using the static context. AsyncTask.execute has to be called from
     * the UI thread.
     */
    public void asyncPrinterConfig(){
        class GetDataJSON extends AsyncTask<String, Void, String> {

            /**
             * Shadows the outer static context; the constructor is passed that same static
             * context.
             */
            Context context;

            public GetDataJSON(Context ctx){
                context = ctx;
            }

            @Override
            protected String doInBackground(String... params) {
                return "";
            }

            @Override
            protected void onPreExecute() {
                // Stored in the outer dialogWait field, so onPostExecute finds and dismisses this
                // dialog.
                dialogWait = new ProgressDialog(context);
                dialogWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialogWait.setMessage("Patientez...");
                dialogWait.setIndeterminate(true);
                dialogWait.setCanceledOnTouchOutside(false);
                dialogWait.setCancelable(false);
                dialogWait.show();
            }

            @Override
            protected void onPostExecute(String result) {

                if (dialogWait != null && dialogWait.isShowing()) {
                    dialogWait.dismiss();
                }

            }
        }
        GetDataJSON G = new GetDataJSON(context);
        G.execute();
    }
}
