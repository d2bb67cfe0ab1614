/*
 * Stand-in for the hybrid-app engine's page web view, which no registry serves: only what this
 * module calls, getContext().
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {
    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
