/*
 * Implements the content-info interface over the platform InputContentInfo, forwarding each
 * accessor and the permission request to that one wrapped object.
 */
package app.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoCompatImpl implements InputContentInfoCompat {

    public final InputContentInfo info;

    /**
     * Casts the given object. Anything that is not an InputContentInfo throws ClassCastException
     * here.
     */
    public InputContentInfoCompatImpl(Object inputContentInfo) {
        info = (InputContentInfo) inputContentInfo;
    }


    /**
     * Builds a new platform object from the content URI, its description and the link URI.
     */
    public InputContentInfoCompatImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
        info = new InputContentInfo(contentUri, description, linkUri);
    }

    /**
     * Returns the wrapped platform object itself, typed as Object.
     */
    public Object getInfo() {
        return info;
    }

    public Uri getContentUri() {
        return info.getContentUri();
    }

    public ClipDescription getDescription() {
        return info.getDescription();
    }

    public Uri getLinkUri() {
        return info.getLinkUri();
    }

    public void requestPermission() {
        info.requestPermission();
    }

}
