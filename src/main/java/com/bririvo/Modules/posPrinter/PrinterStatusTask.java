/*
 * Runs a single printer status query off the calling thread and answers the caller with either the
 * status JSON or an error message.
 */
package com.bririvo.Modules.posPrinter;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.bririvo.Modules.posPrinter.connection.BasePrinter;
import com.bririvo.Modules.posPrinter.connection.connector.PrinterConnector;

import org.json.JSONException;
import org.json.JSONObject;

final class PrinterStatusTask implements Runnable {
    private UZModuleContext context;

    PrinterStatusTask(PosPrinterModule module, UZModuleContext moduleContext) {
    	this.context = moduleContext;
    }

    public final void run() {
		try {
			String printerAddr = context.optString("printerAddr");
			String pin = context.optString("pin", "0000");
	        // With keepAlive false and canReadStatus true, a status-reading connection is created
	        // for this one query.
	        BasePrinter printer = PrinterConnector.create(printerAddr, pin, false, true);
			JSONObject status = printer.queryStatus();
			this.context.success(status, true);
		}
		catch (Exception e) {
			JSONObject errObj = new JSONObject();
			try {
				errObj.put("msg", e.getMessage());
			} catch (JSONException e1) {
			}
			this.context.error(null, errObj, true);
		}
    }
}
