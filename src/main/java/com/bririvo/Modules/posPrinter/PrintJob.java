/*
 * Runs one print task, given as a JSON object, on its own thread. It reads the task's options and
 * opens a printer through PrinterConnector. When a tscSetting object is present it switches the
 * printer to label mode, then applies the command bytes, the encoding and the cash drawer, and
 * prints. Failures go into the error text and list shared by every job of one PrintWaiter, and the
 * task is always marked "__done" for the waiter's poll.
 */
package com.bririvo.Modules.posPrinter;

import com.bririvo.Modules.posPrinter.connection.BasePrinter;
import com.bririvo.Modules.posPrinter.connection.connector.PrinterConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PrintJob implements Runnable {
	private JSONObject task;

	private int index;

	private PrintWaiter waiter;

	PrintJob(PrintWaiter printWaiter, JSONObject task, int taskIndex) {
		this.waiter = printWaiter;
		this.task = task;
		this.index = taskIndex;
	}

	public final void run() {
		// Declared outside the try so the catch can report the printer; a missing key makes it
		// null.
		String printerAddr = "";

		try {
			printerAddr = this.task.optString("printerAddr", null);
			String content = this.task.optString("content", null);

			String printerEncoding = this.task.optString("printerEncoding", null);
			String tagContent = this.task.optString("tagContent", null);
			boolean ignoreBlank = this.task.optBoolean("ignoreBlank", false);
			String pin = this.task.optString("pin", "0000");
			boolean canReadStatus = this.task.optBoolean("canReadStatus", true);
			JSONObject tscSetting = null;
			// getJSONObject throws when the key is absent or not an object, and the swallowed
			// exception leaves tscSetting null, which keeps receipt mode.
			try {
				tscSetting = this.task.getJSONObject("tscSetting");
			} catch (Exception e) {
			}

			int copyNum = this.task.optInt("copyNum", 1);
			boolean keepAlive = this.task.optBoolean("keepAlive", false);
			boolean openCashBox = this.task.optBoolean("openCashBox", false);

			JSONArray cmdsJson = this.task.optJSONArray("cmd");
			byte[] pendingBytes = null;
			if (cmdsJson != null) {
				pendingBytes = new byte[cmdsJson.length()];
				for (int i = 0; i < pendingBytes.length; i ++) {
					// Each number is narrowed to a byte, so 200 becomes -56 with the same bit
					// pattern; a non-numeric entry throws and fails the whole task.
					pendingBytes[i] = (byte) cmdsJson.getInt(i);
				}
			}

			BasePrinter printer = PrinterConnector.create(printerAddr, pin, keepAlive, canReadStatus);

			// 标签模式
			if (tscSetting != null) {
				printer.pageMode = true;
				// When tagContent is given, it replaces content and is printed as raster.
				if (tagContent != null) {
					printer.useRaster = true;
					content = tagContent;
				} else {
					printer.useRaster = false;
				}

				printer.widthDots = tscSetting.optInt("width", 0);
				printer.heightDots = tscSetting.optInt("height", 0);
				printer.density = tscSetting.optInt("gap", 0);
			}

			printer.ignoreBlank = ignoreBlank;

			if (openCashBox) {
				printer.openCashDrawer();
			}

			if (pendingBytes != null) {
				printer.pendingBytes = pendingBytes;
			}

			if (printerEncoding != null) {
				printer.charset = printerEncoding;
			}

			printer.printText(content, copyNum);
		} catch (Exception e) {
			this.waiter.lock.lock();
			try {
				if (this.waiter.errorBuffer.length() > 0) {
					this.waiter.errorBuffer.append("\r\n");
				}
				this.waiter.errorBuffer.append(e.getMessage());
				JSONObject object = new JSONObject();
				try {
					object.put("printerAddr", printerAddr);
					object.put("msg", e.getMessage());
					object.put("taskIndex", this.index);
					// Appending at index length() while holding the lock keeps concurrent jobs
					// from writing the same slot.
					this.waiter.errors.put(this.waiter.errors.length(), object);
				} catch (JSONException e1) {
				}

			} finally {
				this.waiter.lock.unlock();
			}
		} finally {
			try {
				// This is in finally so a failed task still counts as finished; otherwise
				// PrintWaiter would keep polling.
				this.task.put("__done", true);
			} catch (JSONException e) {
			}
		}
	}
}
