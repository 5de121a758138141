/*
 * Sets an editor's initial surrounding text, with the given text taken to begin at offset 0 of the
 * editor's content.
 */
package app.inputmethod;

import android.view.inputmethod.EditorInfo;

public abstract class EditorInfoApi30 {

    public static void setSurroundingSubText(EditorInfo editorInfo, CharSequence subText) {
        editorInfo.setInitialSurroundingSubText(subText, 0);
    }
}
