package vic.tools.random.pick.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Static helpers check whether a single runtime permission is granted and request storage read and
 * write permissions. Requests use the fixed code from getRequestCode(), which the activity can
 * match in onRequestPermissionsResult. The private constructor prevents instances.
 */
class PermissionHelper private constructor() {
    
    companion object {
        private const val REQUEST_CODE = 1
        
        fun hasPermission(mContext: Context, permission: String): Boolean {
            return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED
        }
        
        private fun requestPermissions(context: Context?, permissions: Array<String>, requestCode: Int) {
            // The cast throws when context is null or not an Activity.
            ActivityCompat.requestPermissions(context as Activity, permissions, requestCode)
        }
        
        fun getRequestCode(): Int = REQUEST_CODE
        
        fun requestStoragePermissions(mContext: Context) {
            requestPermissions(
                mContext, 
                arrayOf(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ), 
                getRequestCode()
            )
        }
    }
}
