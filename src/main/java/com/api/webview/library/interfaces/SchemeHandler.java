/*
 * Contract for objects that receive a Uri and act on it.
 */
package com.api.webview.library.interfaces;

import android.net.Uri;

public interface SchemeHandler {
    public void handle(Uri uri);
}
