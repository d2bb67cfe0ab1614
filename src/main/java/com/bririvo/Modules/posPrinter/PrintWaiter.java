/*
 * Starts one PrintJob thread per task and then polls every 500 ms until each task object carries
 * "__done". It reports once through the module context. It calls error with the joined messages
 * and the errors array when any job wrote to the shared errorBuffer, and success with result "ok"
 * otherwise. The lock, buffer and array passed in are the state the jobs write to. An empty task
 * array reports success on the first check.
 */
package com.bririvo.Modules.posPrinter;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PrintWaiter implements Runnable {
	final Lock lock;
	final StringBuffer errorBuffer;
	final JSONArray errors;
	private JSONArray tasks;
	private UZModuleContext context;

	PrintWaiter(PosPrinterModule posPrinterModule, JSONArray tasks, Lock lock, StringBuffer errorBuffer, JSONArray errors, UZModuleContext moduleContext) {
		this.tasks = tasks;
		this.lock = lock;
		this.errorBuffer = errorBuffer;
		this.errors = errors;
		this.context = moduleContext;
	}

	public final void run() {
		try {
			boolean allDone;

			for (int i = 0; i < this.tasks.length(); i++) {
				new Thread(newJob(this.tasks.getJSONObject(i), i)).start();
			}

			// Poll until every task has been marked as done
			while (true) {
				int i = 0;
				// Scans in order and stops at the first unfinished task; reaching the end means
				// every task is done.
				while (true) {
					if (i >= this.tasks.length()) {
						allDone = true;
						break;
					}
					if (!this.tasks.getJSONObject(i).optBoolean("__done", false)) {
						allDone = false;
						break;
					}
					i++;
				}
				if (allDone) {
					if (this.errorBuffer.length() > 0) {
						JSONObject object = new JSONObject();
						try {
							object.put("msg", this.errorBuffer.toString());
							object.put("errors", this.errors);
						} catch (JSONException e) {
						}
						this.context.error(null, object, true);
						return;
					}

					JSONObject object = new JSONObject();
					try {
						object.put("result", "ok");
					} catch (JSONException e) {
					}
					this.context.success(object, true);
					return;
				}
				Thread.sleep(500L);
			}
		} catch (Exception e) {
			JSONObject object = new JSONObject();
			try {
				object.put("msg", e.getMessage());
			} catch (JSONException e1) {
			}
			this.context.error(null, object, true);
		}
	}

	Runnable newJob(JSONObject task, int taskIndex) {
		return new PrintJob(this, task, taskIndex);
	}
}
