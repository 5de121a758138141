/*
 * Supplies a scheme handler that ignores every URI it receives.
 */
package app.storage;

import com.api.webview.library.interfaces.SchemeHandler;

import android.net.Uri;

@SuppressWarnings("KotlinInternalInJava")
public final class NoOpUrlHandler implements SchemeHandler {
    @Override
    public void handle(Uri uri) {
    }
}
