/*
 * Passes a WhatsApp URI to whichever app handles ACTION_VIEW for it, starting that app from the
 * stored Context and showing a toast if the launch fails.
 */
package com.api.webview.library.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.api.webview.library.interfaces.SchemeHandler;

public class WhatsAppSchemeHandler implements SchemeHandler {

    private final Context context;

    public WhatsAppSchemeHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Uri uri) {
        try {
            // The Uri is rebuilt from its string form, and ACTION_VIEW lets the system pick the
            // activity that claims this URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Error handling the whatsApp url", Toast.LENGTH_LONG).show();
        }
    }
}
