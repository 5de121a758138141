package app.storage;

import com.api.webview.library.interfaces.SchemeHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens a URI by kind. Kind 0 handles intent-scheme URIs, kind 1 dials a number, and any other
 * kind opens it for viewing.
 */
@SuppressWarnings("KotlinInternalInJava")
public final class UrlIntentHandler implements SchemeHandler {
    public final Context context;
    public final int kind;

    public UrlIntentHandler(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override
    public void handle(Uri uri) {
        switch (this.kind) {
            case 0:
                Context context = this.context;
                try {
                    // Parsing throws URISyntaxException on malformed input. The catch below only
                    // prints it.
                    Intent parseUri = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                    // With component and selector cleared, the intent resolves through intent
                    // filters only. The browsable category limits matches to activities that
                    // declare it.
                    parseUri.addCategory(Intent.CATEGORY_BROWSABLE);
                    parseUri.setComponent(null);
                    parseUri.setSelector(null);

                    // With no matching activity, nothing is started and nothing is shown.
                    if (parseUri.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(parseUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case 1:
                Context context2 = this.context;
                try {
                    // Any failure to start, such as no dialer present, turns into a toast.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri.toString()));
                    context2.startActivity(intent);
                    return;
                } catch (Exception unused) {
                    Toast.makeText(context2, "Error handling the number url", Toast.LENGTH_LONG).show();
                    return;
                }

            default:
                Context context3 = this.context;
                try {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    context3.startActivity(intent2);
                    return;
                } catch (Exception unused2) {
                    Toast.makeText(context3, "Error handling the whatsApp url", Toast.LENGTH_LONG).show();
                    return;
                }

        }
    }

}
