/*
 * Ends UsbPrinter's wait for a USB permission answer: on the matching broadcast it clears
 * permissionPending without reading whether access was granted, leaving UsbPrinter's later checks
 * to decide.
 */
package com.bririvo.Modules.posPrinter.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UsbPermissionReceiver extends BroadcastReceiver {

    private UsbPrinter printer;

    UsbPermissionReceiver(UsbPrinter printer) {
        this.printer = printer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.Android.example.USB_PERMISSION".equals(action)) {
            synchronized (this) {
                printer.permissionPending = false;
            }
        }

    }
}
