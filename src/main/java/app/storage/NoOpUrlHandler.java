package app.storage;

import app.links.UrlSchemeHandler;

import android.net.Uri;

/**
 * Ignores every URI.
 */
@SuppressWarnings("KotlinInternalInJava")
public final class NoOpUrlHandler implements UrlSchemeHandler {
    @Override
    public void handleUrl(Uri uri) {
    }
}
