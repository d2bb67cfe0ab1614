package com.bririvo.Modules.posPrinter;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * jsmethod_print's runner: does for PrintTask what PrintWaiter does for PrintJob, one thread per
 * task and a single answer once every task is marked done.
 */
final class PrintRunner extends PrintWaiter {

	PrintRunner(PosPrinterModule posPrinterModule, JSONArray tasks, Lock lock, StringBuffer errorBuffer, JSONArray errors, UZModuleContext moduleContext) {
		super(posPrinterModule, tasks, lock, errorBuffer, errors, moduleContext);
	}

	@Override
	Runnable newJob(JSONObject task, int taskIndex) {
		return new PrintTask(this, task, taskIndex);
	}
}
