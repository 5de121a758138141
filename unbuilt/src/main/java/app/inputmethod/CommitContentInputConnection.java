/*
 * Wraps an InputConnection so that committed content is offered to a callback first. The content
 * reaches the wrapped connection only when the callback declines it.
 */
package app.inputmethod;

import app.common.EventSink;
import app.startup.RootCheckListener;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class CommitContentInputConnection extends InputConnectionWrapper {

    public final RootCheckListener callback;

    public CommitContentInputConnection(
            InputConnection target,
            RootCheckListener callback) {
        // false makes the wrapper non-mutable, so its target cannot be replaced later.
        super(target, false);
        this.callback = callback;
    }

    @Override
    public boolean commitContent(InputContentInfo inputCI, int flags, Bundle opts) {

        // Below API 25, or when no content is given, the callback receives null instead of wrapped
        // content.
        EventSink inputContentInfo = inputCI != null && Build.VERSION.SDK_INT >= 25
                ? new EventSink(new InputContentInfoCompatImpl(inputCI), 21)
                : null;
        // The wrapped connection is called only when handleCommit returns false.
        return callback.handleCommit(inputContentInfo, flags, opts)
                || super.commitContent(inputCI, flags, opts);
    }

}
