/*
 * Opens the phone dialer for a telephone URI by sending an intent from the stored Context, and
 * shows a toast if the launch fails.
 */
package com.api.webview.library.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.api.webview.library.interfaces.SchemeHandler;

public class TelSchemeHandler implements SchemeHandler {

    private final Context context;

    public TelSchemeHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Uri uri) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri.toString()));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Error handling the number url", Toast.LENGTH_LONG).show();
        }
    }
}
