package com.api.webview.library.handlers

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import io.paperdb.Paper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DatabaseHandler(private val context: Context) {

    /**
     * Stays null unless the context is a LifecycleOwner (an activity); write, update and delete
     * then do nothing, with no error and no toast.
     */
    private var lifecycleScope: LifecycleCoroutineScope? = null

    init {
        // Check if the context has a lifecycle, as ComponentActivity and AppCompatActivity do
        if (context is LifecycleOwner) {
            lifecycleScope = context.lifecycleScope
        }
    }

    fun writeOperationDB(keyName: String, dataToStore: String, showDefaultToast: Boolean) {
        // Tied to the activity lifecycle, so the write and its toast are cancelled if the activity
        // is destroyed first.
        lifecycleScope?.launch {
            async(Dispatchers.IO) {
                Paper.book().write(keyName, dataToStore)
            }.await()

            // Runs only after the IO block finishes, so the toast appears after the write has
            // completed.
            withContext(Dispatchers.Main) {
                if (showDefaultToast) {
                    Toast.makeText(context, "Data stored successfully into the local storage.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Uses the same write call as writeOperationDB; only the toast text differs.
     */
    fun updateOperationDB(keyName: String, dataToUpdate: String, showDefaultToast: Boolean){
        lifecycleScope?.launch {
            async(Dispatchers.IO) {
                Paper.book().write(keyName, dataToUpdate)
            }.await()

            withContext(Dispatchers.Main){
                if (showDefaultToast){
                    Toast.makeText(context, "Data updated successfully.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Reads on the calling thread (the page bridge's), so the value is there when it returns; a
     * missing key gives "".
     */
    fun readOperationDB(keyName: String): String {
        return Paper.book().read(keyName, "") ?: ""
    }

    fun deleteOperationDB(keyName: String, showDefaultToast: Boolean){
        lifecycleScope?.launch {
            async(Dispatchers.IO) {
                Paper.book().delete(keyName)
            }.await()

            withContext(Dispatchers.Main){
                if (showDefaultToast){
                    Toast.makeText(context, "Data deleted successfully.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun getAllKeysOperationDB(): String {
        // Reads on the calling thread and needs no lifecycle scope, so it works with any context;
        // the result is the list's string form, such as "[a, b]".
        return Paper.book().allKeys.toString()
    }
}
