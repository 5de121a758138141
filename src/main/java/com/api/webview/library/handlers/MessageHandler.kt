/*
 * Gives the user feedback for the web layer. It copies text to the clipboard with a confirmation
 * toast, shows plain toasts, and shows a modal dialog that resolves a page's JavaScript alert.
 */
package com.api.webview.library.handlers

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.webkit.JsResult
import android.widget.Toast

class MessageHandler(val context: Context) {

    fun copyToClipBoard(textToCopy: String) {
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText("Text to Copy", textToCopy)
        clipboard.setPrimaryClip(clip)

        val toast: Toast = Toast.makeText(context, "Text copied to clipboard", Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * duration is passed straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    fun showToastMessage(textToShow: String, duration: Int) {
        Toast.makeText(context, textToShow, duration).show()
    }

    /** OK confirms the page's alert, so that its script goes on. */
    fun showAlert(alertMessage: String, result: JsResult?) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(alertMessage)
            .setCancelable(false)
            .setPositiveButton("OK") { dialogInterface, i ->
                result?.confirm()
            }
        val alert = builder.create()
        alert.show()
    }
}
