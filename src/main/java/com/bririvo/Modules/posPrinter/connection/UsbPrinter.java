/*
 * Prints to a USB printer found by address through UsbPrinterFinder and sends data through
 * UsbOutputStream's bulk transfers. openConnection does all setup only while output is null: find
 * the device, get permission if needed, pick a bulk OUT endpoint on interface 0, then open and
 * claim it. closeConnection releases the interface and closes the device connection but keeps
 * usbDevice and outEndpoint. Status queries are refused outright.
 */
package com.bririvo.Modules.posPrinter.connection;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.bririvo.Modules.posPrinter.PosPrinterModule;
import com.bririvo.Modules.posPrinter.device.UsbPrinterFinder;

import org.json.JSONObject;

public final class UsbPrinter extends BasePrinter {

    private UsbPrinterFinder finder;

    private UsbDevice usbDevice;

    UsbEndpoint outEndpoint;
    UsbDeviceConnection usbConnection;

    private UsbInterface usbInterface;

    volatile boolean permissionPending = true;
    private final BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(this);

    public UsbPrinter(String address, boolean keepAlive, boolean checkStatus) {
        super(address, keepAlive, checkStatus);
    }

    @Override
    public final JSONObject queryStatus()  {
        // Throws on every call, so cash box, online and paper state cannot be read over USB.
        throw sneakyThrow(new Exception("usb打印机不支持读取状态"));
    }

    @Override
    public final void openConnection() {
        try {

            if (this.output == null) {

                finder = new UsbPrinterFinder(PosPrinterModule.staticContext);
                usbDevice = finder.findDevice(this.address);

                if (usbDevice == null) {
                    throw new Exception(this.address + "未连接");
                }


                // Permission is asked for through a broadcast that UsbPermissionReceiver listens
                // for; permissionPending is set again first, so a false left by an earlier request
                // does not skip the wait.
                if (!finder.hasPermission(usbDevice)) {
                    // if we don't have permission to talk to the device then request it
                    this.permissionPending = true;

                    PendingIntent permissionIntent = PendingIntent.getBroadcast(PosPrinterModule.staticContext, 0, new Intent("com.Android.example.USB_PERMISSION"), 0);
                    IntentFilter filter = new IntentFilter("com.Android.example.USB_PERMISSION");
                    PosPrinterModule.staticContext.registerReceiver(this.permissionReceiver, filter);

                    UsbManager usbManager = (UsbManager) PosPrinterModule.staticContext.getSystemService(Context.USB_SERVICE);
                    usbManager.requestPermission(usbDevice, permissionIntent);

                    // Polls every 500 ms with no time limit; when reached through BasePrinter this
                    // runs while the entry's locks are held, so other prints to the same address
                    // wait as well.
                    while (this.permissionPending) {
                        Thread.sleep(500);
                    }
                    PosPrinterModule.staticContext.unregisterReceiver(this.permissionReceiver);
                }

                usbInterface = usbDevice.getInterface(0);

                for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                    UsbEndpoint currentEndpoint = usbInterface.getEndpoint(i);

                    // Only bulk endpoints pointing out to the device count, and if there are
                    // several the last one found wins.
                    switch (currentEndpoint.getType()) {
                        case UsbConstants.USB_ENDPOINT_XFER_BULK:
                            // the input endpoint is not used
                            if (currentEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                outEndpoint = currentEndpoint;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (outEndpoint == null) {
                    throw new Exception("无法打开连接通道。" + this.address);
                }

                usbConnection = finder.openConnection(this.usbDevice);

                if (usbConnection == null) {
                    // A null connection is reported as missing permission or, when permission is
                    // held, as a general failure to connect.
                    if (!finder.hasPermission(this.usbDevice)) {
                        throw new Exception("没有权限连接" + this.address);
                    } else {
                        throw new Exception("不能连接到设备" + this.address);
                    }
                } else {
                    // The true argument forces the claim, detaching any kernel driver bound to the
                    // interface; output is created only after that, so a non-null output marks a
                    // claimed interface.
                    if (usbConnection.claimInterface(usbInterface, true)) {
                        output = new UsbOutputStream(this);
                    } else {
                        // On a failed claim the connection is closed and cleared before throwing,
                        // leaving output null so the next call repeats the whole setup.
                        usbConnection.close();
                        usbConnection = null;
                        throw new Exception("无法打开连接通道。" + this.address);
                    }
                }
            }
        } catch (Exception e) {
           throw sneakyThrow(e);
        }
    }

    @Override
    public final void openInput() {
        // Created once per connection; closeConnection nulls it so the next open makes a new one.
        if (input==null){
            input=new UsbInputStream(this);
        }
    }

    @Override
    public final void closeConnection() {

        try {
            if (input != null) {
                input.close();
                input = null;
            }
        } catch (Exception e) {
            input = null;
        }

        try {
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (Exception e) {
            output = null;
        }

        // Closing the device connection, not UsbOutputStream.close, is what frees the interface;
        // outEndpoint and usbDevice stay set.
        if (this.usbConnection != null) {
            this.usbConnection.releaseInterface(usbInterface);
            this.usbConnection.close();
            this.usbConnection = null;
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
