/*
 * Implements SchemeHandler around a Context that is supplied at construction and kept in a final
 * field.
 */
package com.api.webview.library.handlers;

import android.content.Context;
import android.net.Uri;

import com.api.webview.library.interfaces.SchemeHandler;

public class TrueCallerSchemeHandler implements SchemeHandler {
    private final Context context;

    public TrueCallerSchemeHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Uri uri) {

    }
}
