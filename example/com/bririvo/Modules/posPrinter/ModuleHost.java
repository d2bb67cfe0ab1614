/*
 * Plays the engine's part for one call, under Robolectric: it makes the page's web view, constructs
 * PosPrinterModule, turns Bluetooth on, calls jsmethod_NAME with the JSON arguments, keeps the main
 * looper running until the module answers, and prints ret or err.
 *
 *   mvn -q test -Dtest=ModuleHost -Dcall=getPrinterStatus -Dargs='{"printerAddr":"127.0.0.1"}'
 */
package com.bririvo.Modules.posPrinter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleHost {

    @Test
    public void call() throws Exception {
        Object[] answer = await(start(System.getProperty("call"), System.getProperty("args", "{}")));
        System.out.println(answer[1] == null ? "ret: " + answer[0] : "err: " + answer[1]);
    }

    /** Calls posPrinter.NAME(args, callback) as a page does; the queue gets each {ret, err}. */
    public static BlockingQueue<Object[]> start(String name, String args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PosPrinterModule module = new PosPrinterModule(new UZWebView(context));
        BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
        UZModuleContext moduleContext = new UZModuleContext(args, context, (ret, err) -> answers.add(new Object[]{ret, err}));
        PosPrinterModule.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, moduleContext);
        return answers;
    }

    /** Runs the main looper until the next answer, for at most 30 seconds. */
    public static Object[] await(BlockingQueue<Object[]> answers) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        Object[] answer;
        while ((answer = answers.poll(10, TimeUnit.MILLISECONDS)) == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }
}
