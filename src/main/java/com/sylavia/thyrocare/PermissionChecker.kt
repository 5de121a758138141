/*
 * Registers a single-permission request launcher on the activity; its result callback is empty, so
 * a grant or denial triggers nothing here.
 */
package com.sylavia.thyrocare

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Holds the activity and its launcher for a runtime permission; created in onCreate, as launchers
 * must be registered before the activity starts.
 */
class PermissionChecker(val activity: ComponentActivity) {
    val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) {}
}
