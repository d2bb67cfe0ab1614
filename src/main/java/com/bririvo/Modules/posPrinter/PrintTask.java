/*
 * Prints one entry of a task list on behalf of a PrintRunner. It reads the task's settings,
 * obtains a printer from PrinterConnector, configures it and prints the content. Failures are
 * recorded in the runner's shared errorBuffer and errors array under the runner's lock. Every run
 * ends by flagging the task as done.
 */
package com.bririvo.Modules.posPrinter;

import com.bririvo.Modules.posPrinter.connection.BasePrinter;
import com.bririvo.Modules.posPrinter.connection.connector.PrinterConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PrintTask implements Runnable {
    private PrintRunner runner;
    private JSONObject task;
    private int taskIndex;

    PrintTask(PrintRunner runner, JSONObject task, int taskIndex) {
    	this.runner = runner;
    	this.task = task;
    	this.taskIndex = taskIndex;
    }

    public final void run() {
		String printerAddr = "";
		try {
			printerAddr = this.task.optString("printerAddr", null);
			String content = this.task.optString("content", null);
			String encoding = this.task.optString("printerEncoding", null);
			boolean ignoreBlank = this.task.optBoolean("ignoreBlank", false);
			String pin = this.task.optString("pin", "0000");
			int type = this.task.optInt("type", 1);
			boolean canReadStatus = this.task.optBoolean("canReadStatus", true);
			JSONObject tscSetting = null;
			try {
				tscSetting = this.task.getJSONObject("tscSetting");
			} catch (Exception e) {
			}
			int copyNum = this.task.optInt("copyNum", 1);
			boolean keepAlive = this.task.optBoolean("keepAlive", false);
			boolean openCashBox = this.task.optBoolean("openCashBox", false);
			byte[] pendingBytes = null;
			JSONArray cmdsJson = this.task.optJSONArray("cmd");
			if (cmdsJson != null) {
				// Each number in cmd is narrowed to a byte, which keeps its low eight bits: 27
				// stays 27, 256 becomes 0 and 255 becomes -1.
				pendingBytes = new byte[cmdsJson.length()];
				for (int i = 0; i < pendingBytes.length; i++) {
					pendingBytes[i] = (byte) cmdsJson.getInt(i);
				}
			}
	        BasePrinter printer = PrinterConnector.create(printerAddr, pin, keepAlive, canReadStatus);
	        // Type 2 requires tscSetting and switches the printer to page mode with raster output;
	        // width and height default to 0, and gap is stored in density.
	        if (type == 2) {
				if (tscSetting == null) {
					throw new Exception("tscSetting is null");
				} else {
		        	printer.pageMode = true;
		        	printer.useRaster = true;
		        	printer.widthDots = tscSetting.optInt("width", 0);
		        	printer.heightDots = tscSetting.optInt("height", 0);
		        	printer.density = tscSetting.optInt("gap", 0);
		        }
	        }
	        printer.ignoreBlank = ignoreBlank;
			if (openCashBox) {
				printer.openCashDrawer();
			}
			if (pendingBytes != null) {
				printer.pendingBytes = pendingBytes;
			}
			if (encoding != null) {
				printer.charset = encoding;
			}
			printer.printText(content, copyNum);
		}
		catch (Exception e) {
			// The lock serialises concurrent PrintTasks that write to the shared buffer and array.
			// Messages are joined by CRLF, so failures A then B give A\r\nB.
			this.runner.lock.lock();
			if (this.runner.errorBuffer.length() > 0) {
				this.runner.errorBuffer.append("\r\n");
			}
			this.runner.errorBuffer.append(e.getMessage());
			JSONObject object = new JSONObject();
			try {
				object.put("printerAddr", printerAddr);
				object.put("msg", e.getMessage());
				object.put("taskIndex", this.taskIndex);
				// Putting at index length appends the entry, and taskIndex ties the error to its
				// position in the original list.
				this.runner.errors.put(this.runner.errors.length(), object);
			} catch (JSONException e1) {
			}
			this.runner.lock.unlock();
		}
		finally {
			try {
				// This is set in finally so the task object records completion whether printing
				// succeeded or failed.
				this.task.put("__done", true);
			} catch (JSONException e) {
			}
		}
    }
}
