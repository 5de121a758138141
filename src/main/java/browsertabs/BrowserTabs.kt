package browsertabs

import android.app.ActivityOptions
import android.os.Build
import android.os.LocaleList
import androidx.annotation.RequiresApi

/** Thin platform calls behind JsBridge.openCustomChromeBrowserTab. */
object ActivityOptionsCompat {
    fun makeBasic(): ActivityOptions = ActivityOptions.makeBasic()
}

object ActivityOptionsHelper {
    /** Whether the launched browser may learn the app's identity (API 34 and up). */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun setFlag(options: ActivityOptions, shareIdentity: Boolean) {
        options.setShareIdentityEnabled(shareIdentity)
    }
}

object LocaleHeaders {
    /** The default locales' language tags, such as "en-US,fr-FR". */
    fun acceptLanguage(): String = LocaleList.getAdjustedDefault().toLanguageTags()
}
