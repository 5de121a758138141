/*
 * Opens a URI through an Intent chosen by kind. Kind 0 parses the URI as an intent URI, kind 1
 * opens the dialer, and any other value opens it with ACTION_VIEW. Each branch catches its own
 * errors: kind 0 only prints the stack trace, and the others show a long toast.
 */
package app.storage;

import com.api.webview.library.interfaces.SchemeHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

@SuppressWarnings("KotlinInternalInJava")
public final class UrlIntentHandler implements SchemeHandler {
    public final Context context;
    public final int kind;

    public UrlIntentHandler(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void handle(Uri uri) {
        switch (this.kind) {
            case 0:
                try {
                    // URI_INTENT_SCHEME lets the URI string describe a whole intent, including
                    // action, extras and target, not just data.
                    Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing component and selector limit the launch to
                    // activities that accept browser links, ignoring any explicit component or
                    // selector given in the URI.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);

                    // Starts only when some activity resolves the intent. Otherwise nothing
                    // happens and the user sees no message.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case 1:
                try {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place a
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri.toString()));
                    context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    // Any failure, such as no activity handling ACTION_DIAL, ends in a toast
                    // instead of propagating.
                    Toast.makeText(context, "Error handling the number url", Toast.LENGTH_LONG).show();
                    return;
                }

            default:
                try {
                    // Every kind other than 0 and 1 lands here and opens the URI with ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(context, "Error handling the whatsApp url", Toast.LENGTH_LONG).show();
                    return;
                }

        }
    }

}
