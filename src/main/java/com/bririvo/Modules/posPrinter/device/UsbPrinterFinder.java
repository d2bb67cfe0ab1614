/*
 * Finds attached USB devices by an id of the form "u:<productId>:<Printer|none>" with an optional
 * ":<serial>", compared without regard to case. An id of three parts is matched without the
 * serial. Otherwise the serial is appended when the platform is Lollipop or newer. The other
 * methods hand through to UsbManager for listing, permission checks and opening a connection.
 */
package com.bririvo.Modules.posPrinter.device;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;

public final class UsbPrinterFinder {
	private Context context;
	private UsbManager usbManager;

	public UsbPrinterFinder(Context context) {
		this.context = context;
		this.usbManager = (UsbManager)this.context.getSystemService(Context.USB_SERVICE);
	}

	public final UsbDevice findDevice(String usbId) {
		// For example, "u:1234:printer" splits into three parts and so matches product 1234 on a
		// printer-class interface, whatever its serial.
		String[] parts = usbId.split(":");
		Iterator<UsbDevice> iterator = this.usbManager.getDeviceList().values().iterator();
		while (iterator.hasNext()) {
			UsbDevice usbDevice = iterator.next();
			String deviceId;
			// Only interface 0 is checked; any class other than the USB printer class gives the
			// type "none".
			UsbInterface usbInterface = usbDevice.getInterface(0);
			String interfaceType = "none";
			if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
				interfaceType = "Printer";
			}
			if (parts.length == 3) {
				deviceId = "u:" + usbDevice.getProductId() + ":" + interfaceType;
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// From Android 10 the serial of a device without permission can't be read; such a
				// device is passed over, as getUsbPrinters leaves it out.
				try {
					// Devices whose serial read throws SecurityException are skipped rather than
					// failing the whole search.
					deviceId = "u:" + usbDevice.getProductId() + ":" + interfaceType + ":" + usbDevice.getSerialNumber();
				} catch (SecurityException e) {
					continue;
				}
			} else {
				deviceId = "u:" + usbDevice.getProductId() + ":" + interfaceType;
			}
			if (deviceId.equalsIgnoreCase(usbId)) {
				return usbDevice;
			}
		}
		// Null means no attached device produced an id equal to usbId.
		return null;
	}

	public final ArrayList<UsbDevice> listDevices() {
		ArrayList<UsbDevice> arrayList = new ArrayList<>();
		Iterator<UsbDevice> iterator = this.usbManager.getDeviceList().values().iterator();
		while (iterator.hasNext()) {
			UsbDevice usbDevice = iterator.next();
			arrayList.add(usbDevice);
		}
		return arrayList;
	}

	public final boolean hasPermission(UsbDevice usbDevice) {
		return this.usbManager.hasPermission(usbDevice);
	}

	/**
	 * UsbManager.openDevice returns null when the device cannot be opened, so callers must check
	 * the result.
	 */
	public final UsbDeviceConnection openConnection(UsbDevice usbDevice) {
		return this.usbManager.openDevice(usbDevice);
	}
}
