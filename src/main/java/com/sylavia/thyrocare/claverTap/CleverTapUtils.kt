/*
 * Reads the installed app's version name from PackageManager, and returns an empty string after
 * printing the stack trace if the app's own package cannot be found.
 */
package com.sylavia.thyrocare.claverTap

import android.content.Context
import android.content.pm.PackageManager

object CleverTapUtils {


    /**
     * Fetch App version Name
     *
     * @param pContext
     * @return Current app version name
     */
    fun getCurrentAppVersionName(pContext: Context): String {
        var currentAppVersion = ""
        try {
            currentAppVersion =
                pContext.packageManager.getPackageInfo(pContext.packageName, 0).versionName
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }

        return currentAppVersion
    }
}
