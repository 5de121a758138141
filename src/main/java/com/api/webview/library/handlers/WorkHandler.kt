/*
 * Opens a link the page asked to download. A "data:" URL is decoded from Base64 into a file in the
 * app's external Downloads directory and opened through a FileProvider URI typed as
 * application/pdf. Any other URL is handed to a viewer as is. Any failure, including having no app
 * to handle the intent, ends in an error toast.
 */
package com.api.webview.library.handlers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class WorkHandler(private val context: Context) {

    fun onDownloadFile(url: String) {
        try {
            var file: File? = null
            if (url.startsWith("data:")) {
                file = createAndSaveFileFromBase64Url(url, context)
            }

            val intent = Intent(Intent.ACTION_VIEW)
            if (file != null) {
                val rxUri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.provider",
                    file
                )
                intent.setDataAndType(rxUri, "application/pdf")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                intent.data = Uri.parse(url)
            }

            context.startActivity(intent)
        } catch (t: Exception) {
            Toast.makeText(context, "Error downloading the file", Toast.LENGTH_LONG).show()
        }
    }

    private fun createAndSaveFileFromBase64Url(url: String, context: Context): File {
        val downloadDirectory: File? =
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // For "data:application/pdf;base64,…" the text between the first "/" and the first ";" is
        // "pdf", which gives "Uploaded_PDF_Rx.pdf"; each call overwrites that same file.
        val filetype: String =
            url.substring(url.indexOf("/") + 1, url.indexOf(";"))
        val filename = ("Uploaded_PDF_Rx." + filetype)
        val file: File = File(downloadDirectory, filename)
        val baseDir = (downloadDirectory ?: File("")).canonicalFile
        // Throws when the resolved name leaves the download directory, for example when the type
        // contains "../".
        if (!file.canonicalPath.startsWith(baseDir.path + File.separator)) {
            throw IOException("Invalid file name")
        }
        if (!(downloadDirectory != null && downloadDirectory.exists())
            && downloadDirectory != null
        ) downloadDirectory.mkdirs()
        if (!file.exists()) file.createNewFile()
        // Everything after the first comma is taken as the Base64 payload.
        val dataPos: String = url.substring(url.indexOf(",") + 1)
        val fileData: ByteArray = Base64.decode(dataPos, Base64.DEFAULT)
        val os: OutputStream = FileOutputStream(file)
        os.use { it.write(fileData) }
        return file
    }
}
