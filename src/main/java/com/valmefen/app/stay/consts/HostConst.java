/*
 * Supplies host names and API base URLs, and checks whether a URL's host belongs to the app's own
 * domains. The host getters switch on the fixed BUILD_TYPE string. With "release", getHost yields
 * mtour.stayapp.example, getHostPC yields tour.stayapp.example and getHostMNCTour yields
 * m.tour.stayapp.example, and an unmatched type yields an empty string. isOurHost builds on
 * isHostOf together with getOurHost and getHost.
 */
package com.valmefen.app.stay.consts;

import android.net.Uri;

public class HostConst {

    // Build type this app was built with
    private static final String BUILD_TYPE = "release";

    public static String getHost() {

        String HOST = "";

        switch (BUILD_TYPE) {
            case "staging":
                HOST = "stmtour.stayapp.example";
                break;
            case "release":
                HOST = "mtour.stayapp.example";
                break;
            case "debug":
                HOST = "temtour.stayapp.example";
                break;
            default:
                break;
        }

        return HOST;
    }

    public static String getHostInterpark() {

        String HOST = "";

        // All three listed build types give the same host, so BUILD_TYPE makes no difference here;
        // only an unlisted type gives an empty string.
        switch (BUILD_TYPE) {
            case "staging":
            case "release":
            case "debug":
                HOST = "m.stayapp.example";
            default:
                break;
        }

        return HOST;
    }

    public static String getHostPC() {

        String HOST = "";

        switch (BUILD_TYPE) {
            case "staging":
            case "release":
                HOST = "tour.stayapp.example";
                break;
            case "debug":
                HOST = "tetour.stayapp.example";
            default:
                break;
        }

        return HOST;
    }

    public static String getHostTravel() {

        String HOST = "";

        switch (BUILD_TYPE) {
            case "staging":
                HOST = "stmtravel.stayapp.example";
                break;
            case "release":
                HOST = "mtravel.stayapp.example";
                break;
            case "debug":
                HOST = "temtravel.stayapp.example";
                break;
            default:
                break;
        }

        return HOST;
    }

    public static String getHostMNCTour() {

        String HOST = "";

        switch (BUILD_TYPE) {
            case "debug":
                HOST = "tm.tour.stayapp.example";
                break;
            case "staging":
            case "release":
                HOST = "m.tour.stayapp.example";
            default:
                break;
        }

        return HOST;
    }

    public static String getHostIncorp() {
        return "incorp.stayapp.example";
    }

    public static String getOurHost() {
        return "tour.stayapp.example";
    }

    public static String getApiTour() {
        return "https://api-tour.stayapp.example";
    }

    public static String getApiHotel() {
        return "https://api-hotel.stayapp.example";
    }

    public static String getApiMobile() {
        return "http://api-mobile.stayapp.example";
    }

    /**
     * Returns only the scheme prefix, so callers append the host and path themselves.
     */
    public static String isSecure(boolean secure) {
        return secure ? "https://" : "http://";
    }

    /**
     * Whether url's own host (not its path or query) is host or a subdomain of it.
     */
    public static boolean isHostOf(String url, String host) {
        // A null url, or one that parses without a host, such as a relative path, returns false.
        String urlHost = url == null ? null : Uri.parse(url).getHost();
        if (urlHost == null) return false;
        // Only the URL's host is lowercased. The host argument is compared as given, so it must
        // already be lowercase to match.
        urlHost = urlHost.toLowerCase();
        // The leading dot limits matches to whole labels: with host tour.stayapp.example,
        // a.tour.stayapp.example matches but mtour.stayapp.example does not.
        return urlHost.equals(host) || urlHost.endsWith("." + host);
    }

    /**
     * Whether url is on our own hosts: getOurHost() or getHost(), or a subdomain of either.
     */
    public static boolean isOurHost(String url) {
        // The second check is needed because in release getHost returns mtour.stayapp.example,
        // which under the dot rule is not a subdomain of getOurHost's value.
        return isHostOf(url, getOurHost()) || isHostOf(url, getHost());
    }
}
