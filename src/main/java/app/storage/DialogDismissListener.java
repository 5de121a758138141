/*
 * Supplies a dialog button listener whose click handler does nothing.
 */
package app.storage;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {}
}
