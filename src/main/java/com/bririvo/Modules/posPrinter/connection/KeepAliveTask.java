/*
 * Runs as a background loop for a keep-alive printer, waking every 10 seconds and counting idle
 * periods. Each BasePrinter write resets the count, so a heartbeat goes out only after three quiet
 * periods in a row (about 30 seconds) and only while output is open; a closed connection is never
 * reopened here.
 */
package com.bririvo.Modules.posPrinter.connection;

import com.bririvo.Modules.posPrinter.label.ByteConverter;
import com.bririvo.Modules.posPrinter.label.LabelBuilder;

/**
 * 保持连接活跃 每10秒检查一次，空闲3次后发送Socket或者蓝牙心跳包
 */
final class KeepAliveTask implements Runnable {

    private BasePrinter printer;

    KeepAliveTask(BasePrinter printer) {
        this.printer = printer;
    }

    @Override
    public final void run() {
        while (this.printer.keepAlive) {

            byte[] instructions;

            try {
                Thread.sleep(10000);
                // 空闲次数加1
                this.printer.idleCount++;

                // 达到3次才发送心跳包
                if (this.printer.idleCount < 3 || !this.printer.keepAlive || printer.output == null) {
                    continue;
                }

                if (printer.useRaster) {
                    // get a empty label
                    LabelBuilder cmd = new LabelBuilder();
                    cmd.setReference(0, 0);
                    instructions = ByteConverter.toBytes(cmd.getCommand());
                } else {
                    //ESC a 0
                    instructions = new byte[]{0x1b, 0x61, 0x00};
                }
            } catch (Exception e) {
                continue;
            }

            try {
                if (instructions != null) {
                    // Failures are swallowed; with keep-alive on, writeWithRetry makes a single
                    // attempt, and a successful write resets idleCount, so the next heartbeat
                    // waits another three periods.
                    this.printer.writeWithRetry(instructions, null);
                } else {
                    return;
                }
            } catch (Exception e) {
            }
        }
    }

}
