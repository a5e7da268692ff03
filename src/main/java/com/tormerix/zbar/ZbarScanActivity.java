package com.tormerix.zbar;

import com.tormerix.zxing.MipcaActivityCapture;

/**
 * Scanner screen opened by ScanBinder.startScanZbar. It decodes the preview frames with the same
 * reader as MipcaActivityCapture and answers with the same BarcodeResultAction broadcast.
 */
public class ZbarScanActivity extends MipcaActivityCapture {
}
