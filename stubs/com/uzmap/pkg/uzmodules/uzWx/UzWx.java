/*
 * Stand-in for the engine's WeChat module, which no registry serves: only the listener that a page
 * sets for messages from a mini program.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {
    public static UZModuleContext miniToApp;
}
