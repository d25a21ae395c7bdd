package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker

/**
 * Class for helping with permissions requests
 */
class PermissionHelper @JvmOverloads constructor(
        private val activity: Activity,
        private val permissions: Array<String>,
        private val success: () -> Unit,
        private val failure: (() -> Unit)? = null) {

    @JvmOverloads
    constructor(activity: Activity,
                permission: String,
                success: () -> Unit, failure: (() -> Unit)? = null)
            : this(activity, arrayOf(permission), success, failure)

    /**
     * The result methods compare against these values, so change them before asking for
     * permissions.
     */
    var REQUEST_PERMISSION_CODE = 786
    var REQUEST_CHANGE_PERMISSION = 675

    /**
     * Pass onActivityResult into the helper.
     * @param requestCode called context requestCode
     * @param resultCode called context resultCode
     * @param data called context data
     *
     * return true if the permission is from this helper. You can do the success or failure in the other flows of the resultCode
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returning from the settings screen only re-checks and never asks again.
        if (requestCode == REQUEST_CHANGE_PERMISSION) {
            checkOnlyAndExecute()
            return true
        }
        return false
    }

    /**
     * Pass onRequestPermissionsResult result into the helper.
     * @param requestCode called context requestCode
     * @param permissions called context permissions asked
     * @param grantResults called context grantResult
     *
     * return true if the permission is from this helper. You can do the success or failure in the other flows of the resultCode
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        // grantResults are ignored and the current state is read again instead.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            checkOnlyAndExecute()
            return true
        }

        return false
    }

    /**
     * Check the permission and execute the success or failure and not ask for permission if its denied
     */
    fun checkOnlyAndExecute() {
        // Every permission must be granted, so an empty array counts as granted.
        var isGranted = true

        permissions.forEach {
            isGranted = isGranted && PermissionChecker.checkSelfPermission(activity, it) == PermissionChecker.PERMISSION_GRANTED
        }

        if (isGranted) {
            success.invoke()
        } else {
            failure?.invoke()
        }
    }

    /**
     * Check the permission and execute the success or ask permissions to the user
     *
     * @param forced Force the user to change the behavior on permssion in settings
     */
    fun checkAndAskPermission(forced: Boolean = false) {
        val permissionsToBeChecked = ArrayList<String>()
        var isGranted = true
        var noAskAgain = true

        permissions.forEach {
            val itGranted = PermissionChecker.checkSelfPermission(activity, it) == PermissionChecker.PERMISSION_GRANTED

            if (!itGranted) permissionsToBeChecked.add(it)

            // Stays true only if the API is below M or every permission would show a rationale.
            noAskAgain = noAskAgain && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.shouldShowRequestPermissionRationale(it))
            isGranted = isGranted && itGranted
        }

        // If some permission shows no rationale, or when not forced, the system dialog asks for the
        // whole array. Otherwise settings opens.
        if (isGranted) success.invoke()
        else if (!noAskAgain || !forced) ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION_CODE)
        else if (forced) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.parse("package:" + activity.packageName)
            }
            // The outcome arrives through onActivityResult with REQUEST_CHANGE_PERMISSION.
            activity.startActivityForResult(intent, REQUEST_CHANGE_PERMISSION)
        }
    }
}
