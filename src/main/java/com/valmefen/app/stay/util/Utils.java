/*
 * Static helpers used across the app for device identification, WebView cookie setup, string
 * encoding and formatting, version checks against server data, and launching other apps. Several
 * of them chain together: getAI hashes the output of getDeviceUUID, which below API 29 calls
 * getDeviceID, which may fall back to getMacAddress. setLoginCookie and setNonmemberCookie write
 * through the process-wide CookieManager and flush it. isForceUpdated and isRecommendUpdate both
 * reduce to isVersionUpdated, which compares BuildConfig.VERSION_NAME with a server string. No
 * instance state is kept, and many methods catch failures and return "", null or false instead of
 * throwing.
 */
package com.valmefen.app.stay.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valmefen.app.stay.BuildConfig;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.model.AppVersion;
import com.valmefen.app.stay.model.VersionInfo;
import com.valmefen.app.stay.widget.AlertDialogFragment;
import com.valmefen.library.openid.OpenIdConfig;
import org.apache.commons.lang3.ObjectUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {

    /**
     * Log tag is the fully qualified class name, so log filters must match that full name.
     */
    private final static String LOG_TAG = Utils.class.getName();

    /**
     * The argument is used directly as a package name, not parsed as a URI. A
     * NameNotFoundException means not installed; GET_ACTIVITIES only adds activity data to a
     * result that is discarded.
     */
    public static boolean appInstalledOrNot(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    // 앱 정보 문자열 생성 (구분자로 연결)
    public static String getAI(final Context context, final String separatorStr) {
        // Builds six fields joined by the separator, e.g. with "@@": "Housing@@<version
        // name>@@Android@@<SHA-256 hex of device UUID>@@<OS release>@@<model>". Only the hash of
        // the device UUID appears; if getDeviceUUID fails it returns "" and that value is still
        // hashed.
        StringBuilder sb = new StringBuilder();
        sb.append("Housing").append(separatorStr).append(BuildConfig.VERSION_NAME).append(separatorStr)
                .append("Android").append(separatorStr).append(Utils.getStringSHA256Encrypted(Utils.getDeviceUUID(context))).append(separatorStr)
                .append(Build.VERSION.RELEASE).append(separatorStr).append(Build.MODEL);
        return sb.toString();
    }

    // 쿠키 스트링에서 임시 비회원 번호 추출
    public static String getCookieInTempGuestNumber(String cookieStr) {
        // Stays null, never "", when cookieStr is null, holds no guest-number token, or that
        // token's value is blank.
        String guestNumber = null;

        try {
            if (cookieStr != null) {
                // Cookies arrive as '|'-separated "name=value" tokens. The first token that
                // contains the guest key wins, and the key text is removed with replace, e.g.
                // "<key>=123" yields "123".
                StringTokenizer st = new StringTokenizer(cookieStr, "|");
                String tempGuest = "";

                while (st.hasMoreTokens()) {
                    String tok = st.nextToken();

                    if (tok.contains("tempinterparkGUEST=")) {
                        tempGuest = tok.replace("tempinterparkGUEST=", "");
                        break;
                    }
                }

                if (tempGuest.trim().length() != 0) {
                    guestNumber = tempGuest;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return guestNumber;
    }

    // 쿠키 SecureId 값 추출
    public static String getCookieSecureId(Context context) {
        // Reads the saved cookie string from the session database, so a stored session row is
        // needed; any exception, including a missing row, makes the method return "".
        String secureId = "";
        try {
            String[] sArray = SessionDBSingleton.getInstance(context).getSessionDBQuery().select().getCookieVal().split("\\|");

            for (String s : sArray) {
                if (s.indexOf("interparkID") > -1) {
                    // Drops as many leading characters as the key name plus '=' has, so the
                    // matched token must begin with that key.
                    secureId = s.substring("interparkID=".length(), s.length());
                    break;
                }
            }

            // The stored value is URL-encoded, and UTF-8 decoding turns "%40" back into "@". When
            // no token matched, "" decodes to "".
            secureId = URLDecoder.decode(secureId, "UTF-8");
        } catch (Exception e) {
            return "";
        }
        return secureId;
    }

    // DP -> PX 변환
    public static float getDPfromPX(Context context, int px) {
        // applyDimension with COMPLEX_UNIT_DIP treats the argument as dp and multiplies it by the
        // display density, so 100 at density 3.0 gives 300.0 pixels.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                px, context.getResources().getDisplayMetrics());
        return dp;
    }

    // 단말기 디바이스 ID 가져오기(안드로이드폰은 IMEI)
    @SuppressLint("HardwareIds")
    public static String getDeviceID(Context context) {
        // On API 29+ the result is the Firebase instance ID. Below that it is the telephony device
        // ID, read only when READ_PHONE_STATE is granted.
        String result = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
                result = instanceID.getId();
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                result = mgr.getDeviceId();
            }

            // The fallback runs only when a branch above set null. When neither branch ran, result
            // stays "" and is returned as is.
            if (result == null) { // 단말기 아이디를 가져오지 못 할 시 Mac Address
                result = Utils.getMacAddress(context);
                if (result == null) {
                    // Concatenating with "" turns a null ANDROID_ID into the text "null" rather
                    // than null.
                    result = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); // go to Android Unique ID
                }
            }
        } catch (Exception e) {
            // Any failure is reported to Crashlytics and yields "" instead of propagating.
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }

        return result;
    }

    // 디바이스 UUID 생성 - deviceID로 얻은 값들을 integer 값에서 long 값으로 형변환한 후 32bit 쉬프트
    public static String getDeviceUUID(Context context) {
        // Stays "" below API 29 when READ_PHONE_STATE is not granted, so callers such as getAI
        // then work with an empty identifier.
        String deviceId = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // andorid Q 버전 대응.
                // On API 29+ the ID is MediaDrm's "deviceUniqueId" property for the DRM scheme
                // with this fixed UUID. The bytes are Base64-encoded, and trim removes the newline
                // that Base64.DEFAULT appends.
                UUID refUUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

                @SuppressLint("WrongConstant") MediaDrm mediaDrm = new MediaDrm(refUUID);
                byte[] bytes = mediaDrm.getPropertyByteArray("deviceUniqueId");
                deviceId = Base64.encodeToString(bytes, Base64.DEFAULT).trim();
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    final String tmDevice, tmSerial, androidId;
                    // Each "" prefix makes its input a non-null string (null becomes "null"), so
                    // hashCode cannot throw. Calling getDeviceID here repeats its own permission
                    // and API checks.
                    tmDevice = "" + Utils.getDeviceID(context);
                    tmSerial = "" + telephonyManager.getSimSerialNumber();
                    androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); // go to Android Unique ID
                    // The ANDROID_ID hash, sign-extended, fills the high 64 bits. The device-ID
                    // hash is shifted into the upper half of the low 64 bits and ORed with the SIM
                    // serial hash. String hashes are deterministic, so the same inputs give the
                    // same UUID on every run.
                    UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                    deviceId = deviceUuid.toString();

                    Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " - " + deviceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }

        return deviceId;
    }

    public static String getEndPointURL(String targetUrl, String extra) {
        // Returns the unchanged targetUrl when the joined URL fails URLUtil.isValidUrl or anything
        // throws.
        String endPointURL = targetUrl;

        try {
            String resultURL = targetUrl;

            // Picks the separator by whether a query already exists: "p" + "a=1" gives "p?a=1",
            // while "p?x=2" gives "p?x=2&a=1". extra is appended as given, without encoding.
            if (targetUrl.indexOf('?') > -1) {
                resultURL = resultURL + "&" + extra;
            } else {
                resultURL = resultURL + "?" + extra;
            }

            if (URLUtil.isValidUrl(resultURL)) {
                endPointURL = resultURL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return endPointURL;
    }

    // 단말기 Mac Address 얻기
    public static String getMacAddress(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAdress = "";
        String tempStr = "";

        try {
            // Copies the two hex digits at offsets 0, 3, 6, 9, 12 and 15 of the
            // "xx:xx:xx:xx:xx:xx" form and skips the colons, e.g. "aa:bb:cc:dd:ee:ff" gives
            // "aabbccddeeff". Connection info is re-read on each pass.
            for (int i = 0; i < 17; i = i + 3) {
                tempStr = wifiMan.getConnectionInfo().getMacAddress().substring(i, i + 2);
                macAdress += tempStr;
            }
            Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " - " + macAdress);
        } catch (NullPointerException e) {
            Logger.w(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " - " + null);
            return "";
        }

        return macAdress;
    }

    // PX -> DP 변환
    public static float getPXfromDP(Context context, int dp) {
        // Treats the argument as pixels and divides it by the display density, so 300 at density
        // 3.0 gives 100.0.
        float px = (float) dp / context.getResources().getDisplayMetrics().density;
        return px;
    }

    /**
     * sendOtherApp uses this to find a store page when no activity handles a URI. A package named
     * inside an intent: URI wins. Otherwise fixed packages are chosen by substring checks in
     * order, so an earlier match wins: a URI containing "geo" gets the maps package only if it
     * matched none of the earlier checks. Parse errors give "".
     */
    private static String getPackageNameFromUri(String uri) {
        String pkgName = "";
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            String _pkgName = intent.getPackage();

            if (!TextUtils.isEmpty(_pkgName)) {
                pkgName = _pkgName;
            } else {
                // 카카오톡 공유하기, 카카오톡 1:1 채팅하기 (유저 ID)
                if (uri.contains("kakaolink")) {
                    pkgName = "com.kakao.talk";
                } else if (uri.contains("daummaps")) { // 카카오맵(다음맵) > 길찾기
                    pkgName = "net.daum.android.map";
                } else if (uri.contains("navermaps")) { // 네이버지도 > 길찾기
                    pkgName = "com.nhn.android.nmap";
                } else if (uri.contains("geo")) { // 구글맵 > 길찾기
                    pkgName = "com.google.android.apps.maps";
                } else if (uri.contains("access.naver.com")) { // ARS 전화걸기
                    pkgName = "com.nhn.android.search";
                } else if (uri.equals("tourmain://execute?url=http://mtour.stayhost.example/checkinnow/?isAppLaunch=1")) { // 바우처 티켓
                    pkgName = "com.valmefen.tour.mobile.main";
                }
            }
        } catch (Exception e) {
            pkgName = "";
        }
        return pkgName;
    }

    // 디바이스 크기 얻기
    public static Map<String, Object> getScreenSize(Context context) {
        Map<String, Object> info = null;

        try {
            // The context must be an AppCompatActivity. Otherwise the cast throws, the error is
            // printed and an empty map is returned. Keys are "screenInch" (Double) and "width" and
            // "height" (Integer pixels).
            info = new HashMap<String, Object>();

            Display display = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            // The diagonal comes from Pythagoras on the physical size per axis. For 1080 px at 400
            // xdpi (2.7 in) and 1920 px at 400 ydpi (4.8 in): sqrt(7.29 + 23.04) ≈ 5.51. Dividing
            // the int by the float dpi keeps the fraction.
            double screenInches = Math.sqrt(x + y);

            info.put("screenInch", screenInches);
            info.put("width", dm.widthPixels);
            info.put("height", dm.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    // 첫 글자를 대문자로 변환
    public static String getStringCapitalized(String source) {
        // null and "" come back as is. Only the first char changes, to title case, e.g. "hello"
        // gives "Hello". A first char already in title case returns the same instance.
        if (source != null) {
            int strLen = source.length();
            if (strLen != 0) {
                char firstChar = source.charAt(0);
                if (!Character.isTitleCase(firstChar)) {
                    return new StringBuilder(strLen).append(Character.toTitleCase(firstChar)).append(source.substring(1)).toString();
                }
            }
            return source;
        }
        return source;
    }

    // 문자열 압축하기
    public static byte[] getStringCompressed(String str) throws IOException {
        // Uses the platform default charset. close() must run before toByteArray so the GZIP
        // trailer is written; reading the bytes earlier would give truncated output.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(outputStream);
        gzip.write(str.getBytes());
        gzip.close();
        return outputStream.toByteArray();
    }

    // 문자열 압축해제하기
    public static String getStringDecompressed(byte[] compressed) throws IOException {
        // Decodes as ISO-8859-1, line by line. readLine strips line terminators, so "a\nb" comes
        // back as "ab". Input that is not GZIP data throws IOException.
        ByteArrayInputStream is = new ByteArrayInputStream(compressed);
        GZIPInputStream gis = new GZIPInputStream(is);
        StringBuilder string = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(gis, "ISO-8859-1"));
        String line = "";
        while ((line = br.readLine()) != null) {
            string.append(line);
        }
        return string.toString();
    }

    // 자바스크립트 encodeURIComponent 방식으로 인코딩
    public static String getStringEncodeURIComponent(String params) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding: a space becomes '+', and ! ' ( ) ~ are escaped. The
        // replacements undo those to match encodeURIComponent, e.g. "a b!" → "a+b%21" → "a%20b!".
        String result = URLEncoder.encode(params, "UTF-8");
        result = result.replaceAll("\\+", "%20")
                .replaceAll("\\%21", "!")
                .replaceAll("\\%27", "'")
                .replaceAll("\\%28", "(").replaceAll("\\%29", ")")
                .replaceAll("\\%7E", "~");

        return result;
    }

    // escape 인코딩 (%XX, %uXXXX)
    public static String getStringEscaped(String s) {
        // Letters and digits pass through by Character's Unicode tests, so a letter like 'é' stays
        // raw. Other chars below 256 become %xx in lowercase hex, padded to two digits (tab gives
        // "%09", space gives "%20"). Higher chars become %u plus hex, e.g. '가' gives "%uac00". The
        // capacity of 6 per char covers the longest "%uXXXX" form.
        StringBuilder sbuf = new StringBuilder();

        int len = s.length();
        sbuf.ensureCapacity(len * 6);

        for (int i = 0; i < len; i++) {
            int ch = s.charAt(i);

            if (Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch)) {
                sbuf.append((char) ch);
            } else if (ch < 256) {
                sbuf.append("%");

                if (ch < 16) {
                    sbuf.append("0");
                }

                sbuf.append(Integer.toString(ch, 16));
            } else {
                sbuf.append("%u");
                sbuf.append(Integer.toString(ch, 16));
            }
        }

        return sbuf.toString();
    }

    /**
     * Used by getStringSubstituteWithComma so it can group from the right end of the string.
     */
    private static String getStringReversed(String str) {
        return new StringBuffer(str).reverse().toString();
    }

    // 문자열 SHA-256 해시하기
    public static String getStringSHA256Encrypted(String originalString) {
        // Hashes the bytes in the platform default charset into 64 lowercase hex chars. If SHA-256
        // is unavailable, the input is returned unhashed; a null input throws.
        String resultString = originalString;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(resultString.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two as a
                // zero-padded pair: byte 0x0a gives "10a", then "0a".
                sb.append(Integer.toString((aMessageDigest & 0xFF) + 0x100, 16).substring(1));
            }

            resultString = sb.toString();
            Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " - " + resultString);
        } catch (NoSuchAlgorithmException e) {
            return originalString;
        }

        return resultString;
    }

    /**
     * Inserts a comma every three chars from the right by reversing, chunking and reversing back:
     * "1234567" → "7654321" → "765,432,1" → "1,234,567". The strict '<' avoids a leading comma
     * when the length is a multiple of three ("123456" gives "123,456"). Every char counts toward
     * a group, digit or not.
     */
    public static String getStringSubstituteWithComma(String amount) {
        int START = 0;
        int DIGIT = 3;
        String str = getStringReversed(amount);
        String result = "";

        while (START < str.length()) {
            if ((START + DIGIT) < str.length()) {
                result += str.substring(START, START + DIGIT) + ",";
            } else {
                result += str.substring(START);
            }
            START += DIGIT;
        }

        return getStringReversed(result);
    }

    /**
     * Replaces the last three chars with "***": "abcdef" gives "abc***". Input of three chars or
     * fewer becomes just "***", and a null input throws.
     */
    public static String getStringSubstituteWithStar(String name) {
        int END = 3;
        String str = name;

        if (str.length() < END) {
            return "***";
        }

        str = str.substring(0, str.length() - END);
        return str.concat("***");
    }

    // unescape 디코딩 (%XX, %uXXXX)
    public static String getStringUnescaped(String s) {

        // Reverses getStringEscaped: "%xx" reads two hex digits and "%uxxxx" reads four, e.g.
        // "a%20b%uac00" gives "a b가". Every '%' must be followed by a complete escape, or charAt,
        // substring or parseInt throws.
        StringBuilder sbuf = new StringBuilder();

        int i = 0;
        int len = s.length();

        sbuf.ensureCapacity(len);

        while (i < s.length()) {
            int st = s.indexOf("%", i);

            // st == i means an escape starts here. A later '%' means the literal run up to it is
            // copied in one chunk and the loop resumes at the '%'. -1 means the rest is plain
            // text.
            if (st == i) {
                char ch;

                if (s.charAt(st + 1) == 'u') {
                    ch = (char) Integer.parseInt(s.substring(st + 2, st + 6), 16);
                    sbuf.append(ch);
                    i = st + 6;
                } else {
                    ch = (char) Integer.parseInt(s.substring(st + 1, st + 3), 16);
                    sbuf.append(ch);
                    i = st + 3;
                }
            } else {
                if (st == -1) {
                    sbuf.append(s.substring(i));
                    i = s.length();
                } else {
                    sbuf.append(s.substring(i, st));
                    i = st;
                }
            }
        }

        return sbuf.toString();
    }

    // 입력된 시간을 format 에 따라 문자열로 return.
    public static String getTimestampToStringFormat(long messageTime, String format) {
        try {
            // Formats epoch milliseconds in the default locale and time zone. An invalid pattern
            // throws IllegalArgumentException, and the method returns null.
            SimpleDateFormat formatS = new SimpleDateFormat(format);
            return formatS.format(messageTime);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isActivityAvailable(AppCompatActivity activity) {
        // True only while the activity is neither finishing nor destroyed, which callers check
        // before showing UI on it.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    // 어플리케이션이 단말기에 설치되어 있는지 확인하기
    public static boolean isApplicationExist(Context context, String key) {
        // Enumerates every installed application (flags 0) and compares package names exactly. It
        // returns on the first match.
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName());

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> list = pm.getInstalledApplications(0);

        for (ApplicationInfo pi : list) {
            if (pi.packageName.equals(key)) {
                Logger.w(LOG_TAG, key + " is Detected");
                return true;
            }
        }
        return false;
    }

    // 네트워크 접속 여부 확인
    public static boolean isConnected(Context context) {
        boolean connect = false;

        // 연결 상태 반환 ( 3G / WiFi )
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is checked first, then mobile and WiMAX are ORed in. getNetworkInfo can return
        // null for a type the device lacks, and the catches absorb that for the latter two.
        connect = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();  //check Wi-Fi

        try {
            connect |= connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();  //check 3G
        } catch (NullPointerException e) {
            // 단말별 예외처리
        }

        try {
            connect |= connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnected();  //check 4G
        } catch (NullPointerException e) {
            // 단말별 예외처리
        }

        return connect;
    }

    /**
     * The minimum-version rule is checked first. If it doesn't force, an exact match of the version
     * name in the comma list does. Entries aren't trimmed, so " 2.8.9" won't match.
     */
    public static boolean isForceUpdated(AppVersion appVersion) {
        boolean isForceUpdated = false;

        // A null AppVersion or VersionInfo means no forced update.
        if (!(appVersion == null || appVersion.getVersionInfo() == null)) {
            VersionInfo versionInfo = appVersion.getVersionInfo();

            // 1. min(최소 버전)에 의한 강제업데이트
            String minVersion = versionInfo.getMin(); // ex) "2.1.1", "2.0.0" etc.
            if (!TextUtils.isEmpty(minVersion)) {
                isForceUpdated = isVersionUpdated(minVersion);
            }

            // 2. target(대상 버전)에 의한 강제업데이트
            if (!isForceUpdated) {
                String target = versionInfo.getTarget(); // ex) "1.0.0,2.0.0" etc.

                if (!TextUtils.isEmpty(target)) {
                    String[] targerList = target.split(",");

                    for (String s : targerList) {
                        if (s.equals(BuildConfig.VERSION_NAME)) {
                            isForceUpdated = true;
                            break;
                        }
                    }
                }
            }
        }

        return isForceUpdated;
    }

    // GPS 설정 상태 확인
    public static boolean isGpsServiceOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        //GPS나 Network 중 하나라도 true면 위치 서비스 ON
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }

        return false;
    }

    public static boolean isInMultiWindowMode(AppCompatActivity activity) {
        // isInMultiWindowMode exists only from API 24; earlier devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return activity.isInMultiWindowMode();
        } else {
            return false;
        }
    }

    /**
     * Checks only the "recent" version and returns true when the running version is below it, e.g.
     * running "1.0.5" against "1.1.0". A null AppVersion, missing info or empty recent gives
     * false. A recent value with fewer than three parts throws from isVersionUpdated.
     */
    public static boolean isRecommendUpdate(AppVersion appVersion) {
        boolean isRecommendUpdated = false;

        if (!(appVersion == null || appVersion.getVersionInfo() == null)) {
            VersionInfo appVersionInfo = appVersion.getVersionInfo();

            // 1. recent(최신 권고버전) 비교 후 업데이트하기(3자리까지, ex 1.20.x)
            String recent = appVersionInfo.getRecent(); // ex) "1.1.0", "1.0.0" etc.

            if (!TextUtils.isEmpty(recent)) {
                isRecommendUpdated = isVersionUpdated(recent);
            }
        }

        return isRecommendUpdated;
    }

    /**
     * Always returns false; callers that branch on it always take the non-test path.
     */
    public static boolean isTest() {
        return false;
    }

    public static boolean isVersionUpdated(String version) { // 버전 체크. return true(업데이트 필요), false(일치 및 상위 버전)
        Logger.d(LOG_TAG, Thread.currentThread().getStackTrace()[2].getMethodName() + " - " + version);
        // Compares the first three dot-separated parts as numbers, so "2.10.0" is above "2.8.9".
        // Input with fewer than three parts throws.
        String[] curVersion = BuildConfig.VERSION_NAME.split("\\.");
        String[] updateVersion = version.split("\\.");
        for (int i = 0; i < 3; i++) {
            // For running "2.8.9" against "2.10.0", part 0 is equal, then 8 vs 10 differs, so the
            // result is true. Equal versions pass all three parts and return false.
            int cur = Integer.parseInt(curVersion[i]), update = Integer.parseInt(updateVersion[i]);
            if (cur != update) {
                return cur < update;
            }
        }
        return false;
    }

    public static void pushPopup(AppCompatActivity activity, Boolean isOn) {
        // The current time in this pattern is inserted into the agree or refuse string by
        // String.format, so those resources need a matching format specifier. isOn is unboxed and
        // must not be null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy년 MM월dd일 HH시");
        String curTime = format.format(new Date());
        String message = isOn ? String.format(activity.getResources().getString(R.string.popup_push_agree), curTime) : String.format(activity.getResources().getString(R.string.popup_push_refuse), curTime);
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment(message, android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Tagged with the activity's class name; the OK button only dismisses the dialog.
        alertDialogFragment.show(activity.getSupportFragmentManager(), activity.getClass().getName());
    }

    public static void sendOtherApp(Context context, String url) {
        try {
            // Parses intent: scheme URIs. Adding BROWSABLE and clearing the component and selector
            // means the intent can only reach activities with browsable filters, not a component
            // named in the URI.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                String packageName = getPackageNameFromUri(url);

                if (!TextUtils.isEmpty(packageName)) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    Toast.makeText(context, context.getString(R.string.alert_msg_application_not_installed), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.toast_msg_fail_send_another_app), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e2) {
                Toast.makeText(context, context.getString(R.string.toast_msg_fail_send_another_app), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.toast_msg_fail_send_another_app), Toast.LENGTH_SHORT).show();
        }
    }

    public static void setKeyboardShowHide(final AppCompatActivity activity, final View view, final boolean isShow) {
        try {
            // Posted to the UI thread, so callers may use any thread. SHOW_FORCED keeps the
            // keyboard up until it is hidden explicitly. Hiding uses the view's window token, so
            // the view must be attached.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (isShow) {
                        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                    } else {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLoginCookie(final Context context, final String[] cookies) {
        // A null or empty array leaves all cookies untouched.
        if (ObjectUtils.isEmpty(cookies)) return;

        final CookieManager cookieManager = CookieManager.getInstance();
        for (String cookie : cookies) {
            // The split is on every '=', and only parts[1] becomes the value: "k=a=b" keeps "a".
            // "key=" yields one part, because split drops trailing empty strings.
            String[] parts = cookie.split("=");
            String key = parts[0];
            if (parts.length > 1) {
                String value = parts[1];
                // Only the app-info cookie value is URL-encoded in UTF-8; uriEncode is the
                // fallback if that encoding call throws.
                if (OpenIdConfig.CookieKey.APP_INFO.getKey().equals(parts[0])) {
                    try {
                        value = URLEncoder.encode(parts[1], StandardCharsets.UTF_8.name());
                    } catch (UnsupportedEncodingException e) {
                        value = uriEncode(parts[1], StandardCharsets.UTF_8.name());
                    }
                }

                // The ID token is marked HttpOnly so page scripts cannot read it through
                // document.cookie.
                if (OpenIdConfig.CookieKey.ID_TOKEN.getKey().equals(key)) {
                    cookieManager.setCookie(".stayapp.example", key + "=" + value + "; HttpOnly");
                } else {
                    cookieManager.setCookie(".stayapp.example", key + "=" + value);
                }
            } else {
                // A cookie without a value stops the loop. Cookies already written stay, and the
                // nonmember cookies are written and flushed. The appFlag and flush below are
                // skipped because setNonmemberCookie does both.
                setNonmemberCookie(context);
                return;
            }
        }
        // appFlag=2 is added after all login cookies. flush persists CookieManager's in-memory
        // cookies to storage.
        cookieManager.setCookie(".stayapp.example", "appFlag=2");
        cookieManager.flush();
    }

    public static void setNonmemberCookie(Context context) {
        // Writes guest state: appInfo from getAI joined with "@@" and then URL-encoded, plus
        // appFlag=2, on the same domain that setLoginCookie uses.
        CookieManager cookieManager = CookieManager.getInstance();

        String value = getAI(context, "@@");
        try {
            value = URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            value = uriEncode(value, StandardCharsets.UTF_8.name());
        }

        cookieManager.setCookie(".stayapp.example", "appInfo=" + value);
        cookieManager.setCookie(".stayapp.example", "appFlag=2");
        cookieManager.flush();
    }

    /**
     * Returns the input unchanged if Uri.encode throws.
     */
    private static String uriEncode(String value, String encoding) {
        try {
            value = Uri.encode(value, encoding);
        } catch (Exception e) {
        }
        return value;
    }

}
