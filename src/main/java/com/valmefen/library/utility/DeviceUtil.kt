/*
 * Answers device queries for screen and bar heights, dp/px conversion and whether the active
 * network is Wi-Fi, using system resources, display metrics and the connectivity service. Most
 * helpers accept a null Context and then return 0 or false instead of throwing. getDisplayHeight
 * combines the others, so it depends on their fallback values. Nothing is cached, so each call
 * queries the system again.
 */
package com.valmefen.library.utility

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

class DeviceUtil {

    companion object {

        @JvmStatic
        fun getNavigationBarHeight(context: Context?): Int {
            val resources = context?.resources
            // getIdentifier returns 0 when the named system resource does not exist, so the > 0
            // check makes a missing dimen yield 0.
            val resourceId = resources?.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (resourceId != null && resourceId > 0 && resources != null) resources.getDimensionPixelSize(resourceId) else 0
        }

        @JvmStatic
        fun getStatusBarHeight(context: Context?): Int {
            val resourceId = context?.resources?.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId != null && resourceId > 0) context.resources?.getDimensionPixelSize(resourceId) ?: 0 else 0
        }

        @JvmStatic
        fun getDisplayHeight(context: Context?): Int {
            val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            val size = DisplayMetrics()

            // From API 17 the real metrics give the full physical display height. Older versions
            // fall back to getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager?.defaultDisplay?.getRealMetrics(size)
            } else {
                windowManager?.defaultDisplay?.getMetrics(size)
            }

            val height = size.heightPixels - getStatusBarHeight(context)

            // The status bar is always subtracted, but the navigation bar only when the system
            // flag reports a soft bar. For example, 2400 real, 63 status and 126 nav give 2211.
            return if (isSoftNavigationBar(context)) { height - getNavigationBarHeight(context) } else { height }
        }

        @JvmStatic
        fun isSoftNavigationBar(context: Context?): Boolean {
            val resourceId = context?.resources?.getIdentifier("config_showNavigationBar", "bool", "android")
            return if (resourceId != null && resourceId > 0) context.resources?.getBoolean(resourceId) ?: false else false
        }

        @JvmStatic
        fun getDeviceHeight(context: Context?): Int {
            // Reads the resources' metrics directly, with no bar subtraction, unlike
            // getDisplayHeight.
            return context?.resources?.displayMetrics?.heightPixels ?: 0
        }

        @JvmStatic
        fun getDeviceWidth(context: Context?): Int {
            return context?.resources?.displayMetrics?.widthPixels ?: 0
        }

        @JvmStatic
        fun pxToDp(context: Context, px: Float): Int {
            val densityDpi = context.resources.displayMetrics.densityDpi.toFloat()

            // The divisor is the density scale. For example, 480 dpi / 160 gives 3, so 300 px
            // becomes 100 dp. toInt truncates any fraction.
            return (px / (densityDpi / DisplayMetrics.DENSITY_DEFAULT)).toInt()
        }


        @JvmStatic
        fun pxToDp(context: Context, px: Int): Int {
            return pxToDp(context, px.toFloat())
        }

        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Int {
            // applyDimension multiplies by the display density. At density 1.5, 15 dp gives 22.5,
            // which toInt truncates to 22.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
                .toInt()
        }


        @JvmStatic
        fun dpToPx(context: Context, dp: Int): Int {
            return dpToPx(context, dp.toFloat())
        }

        @JvmStatic
        fun isWifi(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // From API 23 the active network's capabilities are checked. A null result, such as
            // when no network is active, falls through to false. Older versions need a connected
            // NetworkInfo of Wi-Fi type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                if (activeNetwork != null && activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                ) {
                    return true
                }
            } else {
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo?.isConnected == true && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    return true
                }
            }
            return false
        }
    }
}
