/*
 * Helpers for the OpenID module. xmlParsing turns a flat DATA XML reply into a tag-to-text map.
 * setPmdSeq(Map) reads PMD_SEQ from that map into the openIdPreference SharedPreferences, and
 * getPmdSeq later returns it. getDeviceId derives a device identifier by trying several sources in
 * turn, each failure falling through to the next. The remaining methods read the app's own icon
 * and label, pick a value from the WebView cookie store, and test strings for blankness.
 */
package com.valmefen.library.openid

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.media.MediaDrm
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.webkit.CookieManager

import java.io.Reader
import java.io.StringReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeUnit

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object OpenIdUtil {

    /**
     * The two halves of the UUID that selects the DRM scheme queried in getDeviceId.
     */
    private const val MEDIA_DRM_UUID_KEY_ONE = -1301668207276963122L
    private const val MEDIA_DRM_UUID_KEY_TWO = -6645017420763422227L

    @JvmStatic
    fun getPmdSeq(context: Context): String? {
        val prefs = context.getSharedPreferences("openIdPreference", Context.MODE_PRIVATE)
        // Null when nothing has been stored yet.
        val pmdSeq = prefs.getString("PMD_SEQ", null)
        DLog.i("가져온 PMD_SEQ값 = $pmdSeq")
        return pmdSeq
    }

    @JvmStatic
    fun setPmdSeq(context: Context, pmdSeq: String?) {
        val editor = context.getSharedPreferences("openIdPreference", Context.MODE_PRIVATE).edit()
        // apply writes asynchronously, and passing null removes the key.
        editor.putString("PMD_SEQ", pmdSeq)
        editor.apply()
        DLog.i("저장된 PMD_SEQ값 = $pmdSeq")
    }

    @JvmStatic
    fun setPmdSeq(context: Context, mapData: Map<*, *>?) {
        mapData?.let {
            if (it.containsKey("PMD_SEQ")) {
                // Only a non-empty String is stored, so a missing or empty PMD_SEQ keeps the
                // previous value; a value of another type makes this cast throw.
                val pmdSeq = mapData["PMD_SEQ"] as String?
                pmdSeq?.let {
                    if(it.isNotEmpty()) {
                        setPmdSeq(context, pmdSeq)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun xmlParsing(stringData:String?) : Map<*,*> {
        val mapData = HashMap<String, String?>()
        try {
            //XmlPullParser 로 파싱하기 위해 xml을 read를 이용해 읽음
            val xmlFactoryObject = XmlPullParserFactory.newInstance()
            val myParser = xmlFactoryObject.newPullParser()
            // A null input makes StringReader throw; that is caught below and an empty map is
            // returned.
            val stream: Reader = StringReader(stringData)
            myParser.setInput(stream)
            // Expects one DATA root whose children hold only text, e.g.
            // <DATA><PMD_SEQ>7</PMD_SEQ></DATA> gives {PMD_SEQ=7}.
            myParser.nextTag()
            //read root tag : DATA
            myParser.require(XmlPullParser.START_TAG, null, "DATA")

            //read DATA 하위 태그들
            while (myParser.nextTag() == XmlPullParser.START_TAG) {
                val tag_name = myParser.name
                DLog.i("tag_name = $tag_name")
                myParser.require(XmlPullParser.START_TAG, null, tag_name)

                // nextText normally leaves the parser on the END_TAG, and the check below moves
                // forward only if it did not.
                val itemText = myParser.nextText()
                if(myParser.eventType != XmlPullParser.END_TAG) {
                    myParser.nextTag()
                }
                myParser.require(XmlPullParser.END_TAG, null, tag_name)

                DLog.i("itemText = $itemText")
                // A repeated tag overwrites the earlier value.
                mapData[tag_name] = itemText
            }
            myParser.require(XmlPullParser.END_TAG, null, "DATA")
        }catch (e: Exception) {
            // Any parse error stops parsing, but the entries read so far are still returned.
            DLog.e("인터파크 오픈아이디 XML파싱에러 = ${e.localizedMessage}")
        }

        return mapData
    }

    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun dateToTimestamp(day: Int, month: Int, year: Int): Long {
        // Single-digit day and month parse as well; the result is midnight in the default time
        // zone.
        val dateFormat = SimpleDateFormat("dd.MM.yyyy")
        val date = "$day.$month.$year"
        // An unparseable date throws ParseException, and a null parse result becomes 0.
        // Milliseconds are truncated to seconds, e.g. 1,500 ms gives 1.
        return TimeUnit.MILLISECONDS.toSeconds(dateFormat.parse(date)?.time ?: 0L)
    }

    /**
     * Returns app icon drawable for this application
     */
    fun getApplicationIconDrawable(context: Context): BitmapDrawable? {
        val packageManager = context.packageManager
        return try {
            // The result is null both when the package is not found and when the icon is not a
            // BitmapDrawable.
            packageManager.getApplicationIcon(
                packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            ) as? BitmapDrawable
        } catch (exception: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Returns application name for display
     */
    fun getApplicationName(context: Context): String {
        val packageManager = context.packageManager
        return try {
            // Falls back to the empty string when the package is not found.
            packageManager.getApplicationLabel(
                packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            ).toString()
        } catch (exception: PackageManager.NameNotFoundException) {
            ""
        }
    }


    /**
     * 디바이스 고유의 식별자를 가져올 수 있는 메소드
     *
     * @param: context
     * @return: 디바이스별 고유식별자값 반환
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    internal fun getDeviceId(context: Context?): String {
        if(context == null) {
            return ""
        }

        var androidId = ""
        if (TextUtils.isEmpty(androidId)) {
            // Sources are tried in order: the DRM device unique id on API 29 and later, the
            // telephony device id below that, then ANDROID_ID, then the Wi-Fi MAC address. Each
            // failure is only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                val wideVineUuid =
                    UUID(MEDIA_DRM_UUID_KEY_ONE, MEDIA_DRM_UUID_KEY_TWO)
                try {
                    val drm = MediaDrm(wideVineUuid)
                    val widevineId = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
                    // Base64 DEFAULT output ends with a line break, which trim removes.
                    androidId = Base64.encodeToString(widevineId, Base64.DEFAULT).trim { it <= ' ' }
                    drm.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    androidId = tm.deviceId
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (TextUtils.isEmpty(androidId)) {
                androidId = "" + Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                if (TextUtils.isEmpty(androidId)) {
                    androidId = getCurrentMacAddress(context)
                }
            }
        }
        return androidId
    }

    /**
     * MAC Address 리턴함수
     */
    @SuppressLint("MissingPermission")
    private fun getCurrentMacAddress(context: Context?): String {
        var address = ""
        try {
            val manager =
                context?.getSystemService(Context.WIFI_SERVICE) as WifiManager

            val isEnabled = manager.isWifiEnabled
            // When Wi-Fi is off it is switched on only long enough to read the MAC, then switched
            // back off to restore the previous state.
            if (isEnabled == false) {
                manager.isWifiEnabled = true
                val info = manager.connectionInfo
                address = info.macAddress
                try {
                    manager.isWifiEnabled = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                val info = manager.connectionInfo
                address = info.macAddress
            }
        } catch (e: Exception) {
            // Any failure, including a null context whose cast throws, yields the empty string.
            address = ""
            e.printStackTrace()
        }
        return address
    }

    //Tempinterpark쿠키값 가져오기
    fun getTempinterparkGuest(): String? {
        val cm = CookieManager.getInstance()
        val rstCookieValue: String? = cm.getCookie(".valmefen.com")
        if (!rstCookieValue.isNullOrEmpty()) {
            // Cookies arrive as name=value pairs joined by "; ". The first pair whose text
            // contains tempinterparkGUEST and has a non-empty value wins, e.g. x=1;
            // tempinterparkGUEST=abc gives abc.
            val rst = TextUtils.split(rstCookieValue, "; ")
            for (value in rst) {
                DLog.i("cookie item = $value")
                if (value.contains("tempinterparkGUEST")) {
                    val spl = TextUtils.split(value, "=")
                    if (spl[1].isNotEmpty()) {
                        return spl[1]
                    }
                }
            }
        }
        return null
    }

    fun isNull(value: String?): Boolean {
        // Spaces are removed and remaining leading or trailing control characters trimmed, so
        // null, an all-space string and a lone tab all return true.
        return (value?.replace(" ", "")?.trim { it <= ' ' }?.isEmpty() ?: true)
    }
}
