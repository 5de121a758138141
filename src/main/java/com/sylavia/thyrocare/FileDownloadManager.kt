/*
 * Passes a URL to Android's system DownloadManager, whose notification stays visible while the
 * file downloads and after it completes.
 */
package com.sylavia.thyrocare

import android.app.DownloadManager
import android.content.Context
import android.net.Uri

class FileDownloadManager (context: Context){

    private var downloadManager: DownloadManager? = null

    init {
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    fun downloadFile(url: String) {
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The download id returned by enqueue is not kept, so this class cannot track the download
        // afterwards.
        downloadManager?.enqueue(request)
    }
}
