package com.bririvo.Modules.posPrinter.device;

/**
 * One Bluetooth device as getBluetoothPrinters reports it.
 */
public final class BluetoothDeviceInfo {
	public String name;
	public String address;
	public boolean bonded;

	public BluetoothDeviceInfo(BluetoothScanner scanner) {
	}
}
