package com.bririvo.Modules.posPrinter;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers createBondToPrinter once pairing with its own address ends: bonded is ok, bond none is
 * an error. Broadcasts for other devices, and those without a bond state, are ignored.
 */
final class BondReceiver extends BroadcastReceiver {
	private String address;
	private UZModuleContext context;

	BondReceiver(PosPrinterModule posPrinterModule, String address, UZModuleContext moduleContext) {
		this.address = address;
		this.context = moduleContext;
	}

	@Override
	public final void onReceive(Context receiverContext, Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (device == null || !this.address.equals(device.getAddress())) {
			return;
		}
		int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
		JSONObject object = new JSONObject();
		try {
			if (state == BluetoothDevice.BOND_BONDED) {
				object.put("result", "ok");
				this.context.success(object, true);
			} else if (state == BluetoothDevice.BOND_NONE) {
				object.put("msg", "蓝牙配对失败");
				this.context.error(null, object, true);
			} else {
				return;
			}
		} catch (JSONException e) {
		}
		this.context.getContext().unregisterReceiver(this);
	}
}
