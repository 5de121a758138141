/*
 * Starts other apps on behalf of web content. It can open URLs in a chosen browser or a Custom
 * Tab, open the dialer, and send text, optionally with an image, through the share sheet or to one
 * target app. Image shares call getImagePath, which downloads the image into app-specific external
 * storage via downloadAndSaveImage, then expose the file through a FileProvider URI with a read
 * grant. Targeted launches try the named package first and retry with the package cleared, so any
 * matching app can answer.
 */
package com.api.webview.library.handlers

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.webkit.JavascriptInterface
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class ActivityRouter(val context: Context) {

    /**
     * If packageName has no activity for the URL, the system picks any viewer instead; a second
     * ActivityNotFoundException propagates to the caller.
     */
    fun openBrowserActivity(url: String, packageName: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = checkUrl(url)
        intent.setPackage(packageName)

        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            intent.setPackage(null)
            context.startActivity(intent)
        }
    }

    fun openCustomChromeBrowserTab(url: String, color: String) {
        // Color.parseColor takes forms like "#RRGGBB" and throws IllegalArgumentException for an
        // unparseable string, before any tab opens.
        val colorSchemeParams = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(Color.parseColor(color))
            .build()

        val customTabsIntent = CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(colorSchemeParams)
            .build()
        customTabsIntent.launchUrl(context, checkUrl(url))
    }

    fun openDialer(phoneNumber: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        // ACTION_DIAL only prefills the dialer; the number is appended verbatim after "tel:".
        intent.data = Uri.parse("tel:$phoneNumber")
        context.startActivity(intent)
    }

    /**
     * Text-only share through the system chooser; the image overload also falls back to this when
     * its download fails.
     */
    fun openShareIntent(shareText: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        intent.type = "text/plain"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        val shareIntent = Intent.createChooser(intent, "Select the app for sharing the message")
        context.startActivity(shareIntent)
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun openShareIntent(shareText: String, shareImage: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, shareText)

        // An image that could not be downloaded leaves the text to share alone.
        val imagePath = getImagePath(shareImage)
        if (imagePath.isEmpty()) return openShareIntent(shareText)
        // The authority must match a FileProvider declared as packageName + ".fileprovider", and
        // the file must lie under a path that provider exposes, or getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            File(imagePath)
        )
        // The provider derives the MIME type from the ".jpg" suffix that getImagePath gives the
        // file.
        intent.type = context.contentResolver.getType(uri)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        val shareIntent = Intent.createChooser(intent, "Select the app for sharing the message")
        context.startActivity(shareIntent)
    }

    @JavascriptInterface
    fun shareToApp(packageName: String, shareText: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        intent.type = "text/plain"
        intent.setPackage(packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            intent.setPackage(null)
            context.startActivity(intent)
        }
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun shareToApp(packageName: String, shareText: String, shareImage: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.setPackage(packageName)
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        intent.type = "text/plain"

        val imagePath = getImagePath(shareImage)
        // A failed download falls back to the text-only overload, which builds its own fresh
        // intent.
        if (imagePath.isEmpty()) return shareToApp(packageName, shareText)
        val uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            File(imagePath)
        )
        intent.type = context.contentResolver.getType(uri)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            intent.setPackage(null)
            context.startActivity(intent)
        }
    }

    fun checkUrl(url: String): Uri {
        val newUrl = if (url.startsWith("http://") || url.startsWith("https://")) {
            url
        } else {
            "http://$url"
        }
        return Uri.parse(newUrl)
    }

    @Throws(IOException::class)
    private fun getImagePath(url: String): String {
        val downloadDirectory: File =
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        val downloadDirectoryPath =
            downloadDirectory.absolutePath + "/" + "web images"
        val imageDirectory = File(downloadDirectoryPath)
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs()
        }
        val imageFile: File = File.createTempFile("webImage", ".jpg", imageDirectory)
        imageFile.createNewFile()
        val imageDownloadPath = imageFile.absolutePath
        val imageSaved = downloadAndSaveImage(url, imageDownloadPath)
        if (!imageSaved) return ""
        return imageDownloadPath
    }

    /**
     * Returns false for any response code other than 200 and for any exception, including a
     * malformed URL. The body is copied in 1024-byte chunks until read yields no more bytes.
     */
    private fun downloadAndSaveImage(imageUrl: String, downloadPath: String): Boolean {
        var result = true
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.connect()
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                // download the file
                connection.inputStream.use { input ->
                    FileOutputStream(downloadPath).use { output ->
                        val data = ByteArray(1024)
                        var count: Int
                        while ((input.read(data).also { count = it }) > 0) {
                            output.write(data, 0, count)
                        }
                    }
                }
            } else result = false
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            result = false
        }
        return result
    }
}
