/*
 * Stores one encrypted ID token per app name and flavor as a Room row, while the plaintext idToken
 * lives only in memory. The companion object turns stored app names or Android package names into
 * OpenIdClientId entries. It does this by comparing them in a fixed order against each entry's id
 * or getPackageName(), and returns a null client when nothing matches.
 */
package com.valmefen.library.openid.token.model

import androidx.room.Entity
import androidx.room.Ignore
import com.valmefen.library.openid.token.OpenIdClientId

/**
 * The composite primary key allows at most one row for each appName and flavorName pair, such as
 * one "dev" row and one "prod" row for the same app.
 */
@Entity(tableName = OpenIdToken.TABLE_NAME, primaryKeys = [OpenIdToken.COLUMN_APP_NAME, OpenIdToken.COLUMN_FLAVOR_NAME])
data class OpenIdToken(
    /**
     * App Name
     */
    var appName: String,

    /**
     * dev / prod
     */
    var flavorName: String,

    /**
     * Encrypted ID token
     */
    var encryptedIdToken: String,
) {
    /**
     * Room DB에 저장하지 않는 값
     */
    @Ignore
    var idToken: String = ""

    /**
     * Returns null when appName equals none of the ids listed in convertAppNameToClientId.
     */
    fun getClientId(): OpenIdClientId? = convertAppNameToClientId(appName)

    companion object {
        const val TABLE_NAME = "OpenIdToken"

        // Three matches the persisted constructor properties; idToken is not counted because
        // @Ignore keeps it out of the table.
        const val COLUMN_COUNT = 3

        const val COLUMN_APP_NAME = "appName"
        const val COLUMN_FLAVOR_NAME = "flavorName"
        const val COLUMN_ENCRYPTED_ID_TOKEN = "encryptedIdToken"

        /**
         * Convert app name to client ID
         */
        fun convertAppNameToClientId(appName: String): OpenIdClientId? {
            // The checks are exact and case-sensitive, and the first match wins; a name matching
            // no entry falls through to null.
            if (appName == OpenIdClientId.SHOP_APP.id) return OpenIdClientId.SHOP_APP
            if (appName == OpenIdClientId.PET_APP.id) return OpenIdClientId.PET_APP
            if (appName == OpenIdClientId.BOOK_APP.id) return OpenIdClientId.BOOK_APP
            if (appName == OpenIdClientId.EBOOK_APP.id) return OpenIdClientId.EBOOK_APP
            if (appName == OpenIdClientId.TICKET_APP.id) return OpenIdClientId.TICKET_APP
            if (appName == OpenIdClientId.MTICKET_APP.id) return OpenIdClientId.MTICKET_APP
            if (appName == OpenIdClientId.PLAYDB_APP.id) return OpenIdClientId.PLAYDB_APP
            if (appName == OpenIdClientId.TOUR_APP.id) return OpenIdClientId.TOUR_APP
            if (appName == OpenIdClientId.AIR_APP.id) return OpenIdClientId.AIR_APP
            if (appName == OpenIdClientId.CHECKIN_APP.id) return OpenIdClientId.CHECKIN_APP

            // Sample
            if (appName == OpenIdClientId.SHOP_OPENID_SAMPLE_APP.id) return OpenIdClientId.SHOP_OPENID_SAMPLE_APP
            if (appName == OpenIdClientId.TOUR_OPENID_SAMPLE_APP.id) return OpenIdClientId.TOUR_OPENID_SAMPLE_APP

            return null
        }

        /**
         * Convert package name to App Info (client ID, flavor name)
         */
        fun convertPackageNameToAppInfo(packageName: String): Pair<OpenIdClientId?, String> {
            var flavorName = ""
            var client: OpenIdClientId? = null

            // These are plain substring checks and "prod" is tested first, so a name containing
            // both words gets "prod". For example, "com.a.b.dev" yields "dev", and a name with
            // neither word yields "".
            flavorName = when {
                packageName.contains("prod") -> "prod"
                packageName.contains("dev") -> "dev"
                else -> ""
            }

            var appName = packageName
            // Only ".prod" or ".dev" with the leading dot is removed, everywhere it occurs. If the
            // word appears without a dot, it stays in appName, which then has to match a client
            // package name exactly as it is.
            if (packageName.contains("prod")) {
                appName = appName.replace(".prod", "")
            } else if (packageName.contains("dev")) {
                appName = appName.replace(".dev", "")
            }

            // The stripped name is compared with each client's getPackageName(); if none matches,
            // client stays null.
            if (appName == OpenIdClientId.SHOP_APP.getPackageName()) {
                client = OpenIdClientId.SHOP_APP
            } else if (appName == OpenIdClientId.PET_APP.getPackageName()) {
                client = OpenIdClientId.PET_APP
            } else if (appName == OpenIdClientId.BOOK_APP.getPackageName()) {
                client = OpenIdClientId.BOOK_APP
            } else if (appName == OpenIdClientId.EBOOK_APP.getPackageName()) {
                client = OpenIdClientId.EBOOK_APP
            } else if (appName == OpenIdClientId.TICKET_APP.getPackageName()) {
                client = OpenIdClientId.TICKET_APP
            } else if (appName == OpenIdClientId.MTICKET_APP.getPackageName()) {
                client = OpenIdClientId.MTICKET_APP
            } else if (appName == OpenIdClientId.PLAYDB_APP.getPackageName()) {
                client = OpenIdClientId.PLAYDB_APP
            } else if (appName == OpenIdClientId.TOUR_APP.getPackageName()) {
                client = OpenIdClientId.TOUR_APP
            } else if (appName == OpenIdClientId.AIR_APP.getPackageName()) {
                client = OpenIdClientId.AIR_APP
            } else if (appName == OpenIdClientId.CHECKIN_APP.getPackageName()) {
                client = OpenIdClientId.CHECKIN_APP
            }

            // Sample
            else if (appName == OpenIdClientId.SHOP_OPENID_SAMPLE_APP.getPackageName()) {
                client = OpenIdClientId.SHOP_OPENID_SAMPLE_APP
            } else if (appName == OpenIdClientId.TOUR_OPENID_SAMPLE_APP.getPackageName()) {
                client = OpenIdClientId.TOUR_OPENID_SAMPLE_APP
            }
            // The flavor is returned even without a client, so "com.other.dev" gives Pair(null,
            // "dev").
            return Pair(client, flavorName)
        }
    }
}
