package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Static permission checks; the answer to a request comes in the activity's
 * onRequestPermissionsResult with the given request code.
 */
object PermissionHelperOld {

    @JvmStatic
    fun checkPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks at once for those of [permissions] not granted yet; does nothing when all are.
     */
    @JvmStatic
    fun checkAndRequestMultiplePermission(activity: Activity, requestCode: Int, permissions: Collection<String>) {
        val missing = permissions.filter { !checkPermission(activity, it) }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        }
    }
}
