/*
 * Declares access to committed content: its content URI, description, link URI, permission request
 * and the underlying info object.
 */
package app.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;

public interface InputContentInfoCompat {

    ClipDescription getDescription();
    Object getInfo();
    Uri getContentUri();
    void requestPermission();
    Uri getLinkUri();

}
