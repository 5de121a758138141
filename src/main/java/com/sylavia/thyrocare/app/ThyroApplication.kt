/*
 * Initializes Firebase once per process and starts a remote config fetch that is not awaited, so
 * reads made before it activates return defaults or earlier activated values; remoteConfig throws
 * if it is read before onCreate.
 */
package com.sylavia.thyrocare.app

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Starts Firebase and holds the remote config that the launch sequence's root check reads.
 */
class ThyroApplication : Application() {

    companion object {
        lateinit var remoteConfig: FirebaseRemoteConfig
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.fetchAndActivate()
    }
}
