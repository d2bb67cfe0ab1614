/*
 * Sends a list of decimal byte values from the module call straight to one printer with pin
 * "0000", then answers success with result "ok". Any failure is answered through error with the
 * exception's message.
 */
package com.bririvo.Modules.posPrinter;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.bririvo.Modules.posPrinter.connection.connector.PrinterConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RawCommandTask implements Runnable {
	private UZModuleContext context;

	RawCommandTask(PosPrinterModule posPrinterModule, UZModuleContext moduleContext) {
		this.context = moduleContext;
	}

	public final void run() {
		try {
			String printerAddr = this.context.optString("printerAddr");
			boolean keepAlive = this.context.optBoolean("keepAlive", false);
			JSONArray decCmd = this.context.optJSONArray("decCmd");
			boolean canReadStatus = this.context.optBoolean("canReadStatus", true);
			// A missing decCmd leaves decCmd null and throws here, which the catch reports as an
			// error. Values are narrowed to bytes, so 255 is sent as 0xFF.
			byte[] commands = new byte[decCmd.length()];
			for (int i = 0; i < commands.length; i++) {
				commands[i] = (byte) decCmd.getInt(i);
			}
			PrinterConnector.create(printerAddr, "0000", keepAlive, canReadStatus).printBytes(commands);
			JSONObject object = new JSONObject();
			try {
				object.put("result", "ok");
			} catch (JSONException e) {
			}
			this.context.success(object, true);
		} catch (Exception exception) {
			JSONObject object = new JSONObject();
			try {
				object.put("msg", exception.getMessage());
			} catch (JSONException e) {
			}
			this.context.error(null, object, true);
		}
	}
}
