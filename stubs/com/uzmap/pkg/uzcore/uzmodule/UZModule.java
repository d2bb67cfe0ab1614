/*
 * Stand-in for the hybrid-app engine's module base class, which no registry serves: the engine
 * constructs a module with the page's web view and calls its jsmethod_ methods.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
    protected Context mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.getContext();
    }
}
