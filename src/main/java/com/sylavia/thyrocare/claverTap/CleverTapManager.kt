/*
 * Wraps one process-wide CleverTapAPI handle for analytics and push. getInstance returns the
 * shared manager, and initCleverTap must run first to store the context and create the SDK handle.
 * pushEvent then sends each event with "version" and "platform" keys merged in. The other methods
 * only build small payload maps, such as the loaded URL, error details from a Bundle and a
 * timestamp, for callers to pass to pushEvent; none of them sends anything itself.
 */
package com.sylavia.thyrocare.claverTap

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.clevertap.android.sdk.CleverTapAPI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CleverTapManager {
    companion object {
        private var mCleverTapManager: CleverTapManager? = null

        /**
         * Synchronized so that two threads calling at the same time cannot each create their own
         * manager.
         */
        @Synchronized
       public fun getInstance(): CleverTapManager {
            if (mCleverTapManager == null) {
                mCleverTapManager = CleverTapManager()
            }
            return mCleverTapManager!!
        }
    }

    private lateinit var mContext: Context

    var cleverTap: CleverTapAPI? = null

    init {
        val ht = HandlerThread("clevertap")
        ht.start()
        Handler(ht.looper)
    }

    /**
     * Must run before pushEvent, because addCommonPayload reads the lateinit mContext and throws
     * if it has not been set yet.
     */
    fun initCleverTap(context: Context) {
        this.mContext = context
        CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.DEBUG)
        cleverTap = CleverTapAPI.getDefaultInstance(context)
        cleverTap?.let {
            it.enablePersonalization()
            cleverTap?.enableDeviceNetworkInfoReporting(true)
        }
    }

    /**
     * Hands the FCM registration token to CleverTap, so that it can send pushes to this device.
     */
    fun notifyTokenReceived(token: String) {
        cleverTap?.pushFcmRegistrationId(token, true)
    }

    private fun addCommonPayload(): HashMap<String, Any> {
        val mCommanEventPayload = HashMap<String, Any>()
        mCommanEventPayload["version"] = CleverTapUtils.getCurrentAppVersionName(mContext)
        mCommanEventPayload["platform"] = "Android"
        return mCommanEventPayload
    }


    /**
     * A non-null map is changed in place, and any "version" or "platform" entries it already holds
     * are overwritten by the common payload.
     */
    fun pushEvent(eventName: String, hashMap: HashMap<String, Any>?) {
        Log.d("CT Event Name:", eventName)
        if (hashMap == null) {
            cleverTap?.pushEvent(eventName, addCommonPayload())
            Log.d("CT Event Payload:", addCommonPayload().toString())
        } else {
            hashMap.putAll(addCommonPayload())
            cleverTap?.pushEvent(eventName, hashMap)
            Log.d("Clevertap Event Payload:", hashMap.toString())
        }

    }


    fun sendURL(url: String) : HashMap<String, Any> {
        val value = HashMap<String, Any>()
        value["loadedurl"] = url


        return value
    }


    fun getErrorPayload(payload: Bundle): HashMap<String, Any> {

        val value = HashMap<String, Any>()
        // Bundle.getString returns the "NA" default for a missing key, so absent fields are still
        // sent, as "NA".
        value["sourceUrl"] = payload.getString("url", "NA")
        value["errorType"] = payload.getString("error_type", "NA")
        value["errorMessage"] = payload.getString("error_message", "NA")
        value["errorCode"] = payload.getString("error_code", "NA")

        return value


    }


    fun getCurrentTimestamp(): HashMap<String, Any>{
        // The pattern uses a 12-hour clock with no AM/PM marker and an unpadded month, so 5 AM and
        // 5 PM both format the hour as "05".
        val current = SimpleDateFormat("dd-M-yyyy hh:mm:ss", Locale.getDefault())
            .format(Date())

        val value = HashMap<String, Any>()
        value["currenttimestamp"] = current

        return value
    }
}
