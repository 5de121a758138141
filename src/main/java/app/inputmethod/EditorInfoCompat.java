/*
 * Stores surrounding text and selection bounds in an EditorInfo's extras Bundle under fixed string
 * keys. The three key constants pair with the three put calls in setSurroundingText, so any reader
 * of the extras must use the same keys.
 */
package app.inputmethod;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.EditorInfo;

public abstract class EditorInfoCompat {

    public static void setSurroundingText(EditorInfo editorInfo,
            CharSequence text, int selStart, int selEnd) {
        // extras may be null; creating a Bundle first lets the put calls below succeed.
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        CharSequence content = null;
        if (text != null) {
            // Copies the text together with its spans. A null text is stored as a null value under
            // the key.
            content = new SpannableStringBuilder(text);
        }
        editorInfo.extras.putCharSequence(EditorInfoCompat.CONTENT_SURROUNDING_TEXT, content);
        // selStart goes under the HEAD key and selEnd under the END key, and neither is checked
        // against the text length.
        editorInfo.extras.putInt(EditorInfoCompat.CONTENT_SELECTION_HEAD, selStart);
        editorInfo.extras.putInt(EditorInfoCompat.CONTENT_SELECTION_END, selEnd);
    }

    public static final String CONTENT_SURROUNDING_TEXT =
            "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT";

    public static final String CONTENT_SELECTION_HEAD =
            "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD";

    public static final String CONTENT_SELECTION_END =
            "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END";

    public static final String[] EMPTY_STRING_ARRAY = new String[0];
}
