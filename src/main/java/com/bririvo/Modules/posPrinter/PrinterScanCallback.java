/*
 * Hands the device list from a finished Bluetooth scan to the page as one success answer, running
 * on the main thread.
 */
package com.bririvo.Modules.posPrinter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.bririvo.Modules.posPrinter.device.BluetoothScanner;

import java.util.List;

/**
 * Answers a getBluetoothPrinters discovery: DeviceReceiver sends what = 4 with the devices found
 * once discovery finishes.
 */
final class PrinterScanCallback extends Handler {
	private UZModuleContext context;

	PrinterScanCallback(PosPrinterModule posPrinterModule, UZModuleContext moduleContext) {
		// Bound to the main looper, so the answer runs there whichever thread posts the message;
		// under ModuleHost it arrives only while await idles that looper.
		super(Looper.getMainLooper());
		this.context = moduleContext;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 4) {
			this.context.success(BluetoothScanner.devicesToJson((List) message.obj), true, true);
		}
	}
}
