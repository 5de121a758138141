/*
 * Shows a fixed screen whose back button closes it, and records a "device_rooted" analytics event
 * through the CleverTap manager each time the screen is created.
 */
package com.quavinor.ui.activities

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.sylavia.thyrocare.R
import com.sylavia.thyrocare.claverTap.CleverTapManager

// Экран-заглушка для устройств с root
class DeviceRootedActivity : AppCompatActivity() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_rooted)

        findViewById<Button>(R.id.btn_back).setOnClickListener { finish() }
        // The event carries no properties, so only its name is recorded.
        CleverTapManager.getInstance().pushEvent("device_rooted", null)
    }
}
