/*
 * Receives Bluetooth discovery broadcasts for one BluetoothScanner. It adds a record to the
 * scanner's device list for each found device. When discovery finishes, it sends that list once to
 * the scanner's handler and unregisters itself.
 */
package com.bririvo.Modules.posPrinter.device;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class DeviceReceiver extends BroadcastReceiver {
	private BluetoothScanner scanner;

	DeviceReceiver(BluetoothScanner bluetoothScanner) {
		this.scanner = bluetoothScanner;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"android.bluetooth.adapter.action.DISCOVERY_STARTED".equals(action)) {
			if ("android.bluetooth.device.action.FOUND".equals(action)) {
				BluetoothDevice bluetoothDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
				BluetoothDeviceInfo bluetoothDeviceInfo = new BluetoothDeviceInfo(this.scanner);
				bluetoothDeviceInfo.name = bluetoothDevice.getName();
				bluetoothDeviceInfo.address = bluetoothDevice.getAddress();
				// Only BOND_BONDED counts as bonded; devices that are still bonding report false.
				bluetoothDeviceInfo.bonded = bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED;
				this.scanner.devices.add(bluetoothDeviceInfo);
			} else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
				if (this.scanner.resultHandler != null) {
					Message message = Message.obtain();
					// The list itself is sent, so the handler sees the same object the scanner
					// reuses. what is set to 4.
					message.obj = this.scanner.devices;
					message.what = 4;
					this.scanner.resultHandler.sendMessage(message);
					// Clearing the handler makes the result one-shot for this discovery run.
					this.scanner.resultHandler = null;
				}
				context.unregisterReceiver(this.scanner.receiver);
			}
		}
	}
}
