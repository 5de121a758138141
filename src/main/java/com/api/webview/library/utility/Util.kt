/*
 * Reduces a URL string to its protocol and host, and hands back the input unchanged whenever
 * java.net.URL cannot parse it.
 */
package com.api.webview.library.utility

import java.net.MalformedURLException
import java.net.URL

object Util{

    fun getBaseUrl(url: String): String {
        var baseUrl = url
        //Validate the base URL
        try {
            val parsedUrl = URL(url)
            val protocol = parsedUrl.protocol
            val host = parsedUrl.host

            baseUrl = "$protocol://$host"
        } catch (e: MalformedURLException) {
            baseUrl = url
        }

        return baseUrl
    }


}
