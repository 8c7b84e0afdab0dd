/*
 * Stores and retrieves OpenID id tokens in two places: a Room database, which is read across apps
 * through content provider URIs, and shared external storage, where each token is a small file
 * whose name encodes the save time, app id and optional flavor. External storage uses a directory
 * under the SD-card root below Android 10 and MediaStore from Android 10 on, chosen by
 * isSaveToVolumeExternal. Results go back through listener callbacks rather than return values,
 * and thrown exceptions are caught and turned into notFoundToken, onFail or permissionDenied.
 * Saving or deleting a token in Room also removes this app's token files from external storage.
 * Readers split file names on underscores to recover the app name and flavor, so they depend on
 * the naming scheme that saveTokenToExternalStorage writes.
 */
package com.valmefen.library.openid.token

import android.content.Context
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import com.valmefen.library.openid.BaseOpenIdManager
import com.valmefen.library.openid.DLog
import com.valmefen.library.openid.InterparkTokenDeleteListener
import com.valmefen.library.openid.InterparkTokenReadFromExternalStorageListener
import com.valmefen.library.openid.InterparkTokenReadFromRoomListener
import com.valmefen.library.openid.InterparkTokenSaveListener
import com.valmefen.library.openid.OpenIdConfig
import com.valmefen.library.openid.OpenIdContentProvider
import com.valmefen.library.openid.OpenIdManager
import com.valmefen.library.openid.OpenIdUtil
import com.valmefen.library.openid.PermissionUtil
import com.valmefen.library.openid.room.OpenIdDatabase
import com.valmefen.library.openid.token.model.OpenIdToken
import com.valmefen.library.openid.token.model.OpenIdTokenFile

import java.io.BufferedReader
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Stateless singleton; each public function is marked JvmStatic so Java callers can use it without
 * the INSTANCE reference.
 */
@Deprecated("")
object TokenStorageManager {
    /**
     * Queries every URI from OpenIdContentProvider.getUriPairList, keeps rows whose first three
     * columns match the OpenIdToken layout, and reports the collected list once at the end. Each
     * URI and each row has its own try, so a provider that refuses access or a malformed row is
     * logged and skipped while the other providers are still read. Example: with two URIs where
     * the first throws SecurityException and the second returns three matching rows,
     * readSuccessToken receives three tokens; if no row matches anywhere, notFoundToken is called.
     */
    @Deprecated("")
    @JvmStatic
    fun readTokenFromRoom(context: Context?, listener: InterparkTokenReadFromRoomListener?) {
        try {
            val openIdTokenList = ArrayList<OpenIdToken>()

            OpenIdContentProvider.getUriPairList(context).forEach { pair ->
                val uri = pair.first
                val category = pair.second
                DLog.d("readTokenFromRoom provider uri ::::: $uri")
                try {
                    val cursor: Cursor? = context?.contentResolver?.query(uri, null, null, null, null)

                    if (cursor != null && cursor.count > 0) {
                        while (cursor.moveToNext()) {
                            try {
                                // Checks the column count and the names of the first three columns
                                // before reading by index, so a provider with another layout is
                                // not misread; a row that fails this check is silently dropped.
                                if (cursor.columnCount == OpenIdToken.COLUMN_COUNT &&
                                    cursor.getColumnName(0) == OpenIdToken.COLUMN_APP_NAME &&
                                    cursor.getColumnName(1) == OpenIdToken.COLUMN_FLAVOR_NAME &&
                                    cursor.getColumnName(2) == OpenIdToken.COLUMN_ENCRYPTED_ID_TOKEN
                                ) {
                                    val appName = cursor.getString(0)
                                    val flavorName = cursor.getString(1)
                                    val encryptedIdToken = cursor.getString(2)

                                    // The provider's stored value goes through TokenEncryptManager
                                    // before it becomes the third constructor argument.
                                    val decryptedIdToken = TokenEncryptManager.getEncryptedIdToken(
                                        context,
                                        encryptedIdToken,
                                        "readTokenFromRoom"
                                    )

                                    val openIdToken =
                                        OpenIdToken(
                                            appName,
                                            flavorName,
                                            decryptedIdToken
                                        )
                                    openIdToken.idToken = encryptedIdToken

                                    openIdTokenList.add(openIdToken)
                                }
                            } catch (e: SecurityException) {
                                DLog.e("readTokenFromRoom SecurityException 2 ::: $uri")
                            } catch (e: Exception) {
                                DLog.e("readTokenFromRoom Exception 2 ::: $uri")
                            }
                        }
                    }

                    cursor?.close()
                } catch (e: SecurityException) {
                    DLog.e("readTokenFromRoom SecurityException 1 ::: $uri")
                } catch (e: Exception) {
                    DLog.e("readTokenFromRoom Exception 1 ::: $uri")
                }
            }


            // An empty list leads to notFoundToken whether every provider failed or simply held no
            // rows.
            if (openIdTokenList.isNotEmpty()) {
                DLog.d("룸 저장된 토큰 조회 성공 : ${openIdTokenList.size}개")
                listener?.readSuccessToken(openIdTokenList)
            } else {
                DLog.e("룸 저장된 토큰 조회 실패 :: TOKEN EMPTY")
                listener?.notFoundToken()
            }
        } catch (e: Exception) {
            // The outer catch covers failures outside the per-URI blocks, such as getUriPairList
            // itself throwing.
            e.printStackTrace()
            listener?.notFoundToken()
        }
    }

    /**
     * Inserts the token for this client id and flavor through a coroutine and returns at once. A
     * null context returns with no effect. If the context is itself a CoroutineScope, that scope
     * runs the insert; otherwise a new IO scope is created. Because launch does not wait, the
     * external-storage delete at the end can run before the insert finishes.
     */
    @Deprecated("")
    @JvmStatic
    fun saveTokenToRoom(context: Context?, idToken: String) {
        if(context == null) {
            return
        }

        // The app id and flavor are resolved on the calling thread before the coroutine starts.
        val appId = OpenIdManager.getClientId().id
        val flavorName = BaseOpenIdManager().getFlavorName(context)
        with(context as? CoroutineScope ?: CoroutineScope(Dispatchers.IO)) {
            launch {
                OpenIdDatabase.getDatabase(context)
                    .tokenDao()
                    .insert(
                        OpenIdToken(
                            appId,
                            flavorName,
                            TokenEncryptManager.getEncryptedIdToken(
                                context,
                                idToken,
                                "saveTokenToRoom"
                            )
                        )
                    )
            }
        }

        // Passes a null listener, so the result of removing this app's external token files is
        // only logged.
        deleteTokenFromExternalStorage(context, null)
    }

    /**
     * Reads token files from external storage. With isFindByAppId, it returns only the newest file
     * for this app's client id; without it, it returns the newest file for each app name.
     * Outcomes: readSuccessToken with a non-empty list, notFoundToken for an empty list or most
     * exceptions, unAvailableStorageState when MediaStore storage cannot be read, and
     * permissionDenied on SecurityException.
     */
    @Deprecated("")
    @JvmStatic
    fun readTokenFromExternalStorage(
        context: Context?,
        isFindByAppId: Boolean,
        listener: InterparkTokenReadFromExternalStorageListener?
    ) {
        val appId = OpenIdManager.getClientId().id
        val openIdTokenList = ArrayList<OpenIdToken>()

        try {
            //Android Q 미만 (SD 카드 사용)
            if (!isSaveToVolumeExternal()) {
                // On the SD-card path the folder is the external storage root plus
                // OpenIdConfig.EXTERNAL_STORAGE_TOKEN_FOLDER_DIR.
                val sdCard = Environment.getExternalStorageDirectory()
                val tokenFolderDir = sdCard.absolutePath + OpenIdConfig.EXTERNAL_STORAGE_TOKEN_FOLDER_DIR

                val tokenFileFolder = File(tokenFolderDir)
                val openIdTokenFileList = ArrayList<OpenIdTokenFile>()

                // listFiles returns null when the folder is missing, which leaves the list empty
                // and ends in notFoundToken. The suffix test lowercases the name with Locale.US,
                // so the match ignores case.
                tokenFileFolder.listFiles()?.filter {
                    it.name.lowercase(Locale.US).endsWith("interpark.mp3")
                }?.forEach {
                    openIdTokenFileList.add(
                        OpenIdTokenFile(it)
                    )
                }

                // Sorts by dateMilliSeconds ascending and then reverses, so the newest file comes
                // first. Both firstOrNull and the first-name-wins rule below depend on this order:
                // with files stamped 100 and 200 for the same app, the 200 file is the one read.
                openIdTokenFileList
                    .sortedBy { it.dateMilliSeconds }
                    .reversed()
                    .apply {
                        // The else branch also runs when isFindByAppId is true but no file name
                        // contains appId, so in that case tokens for all apps are returned.
                        if (isFindByAppId && any { it.fileName.contains(appId) }) {
                            val tokenFile = firstOrNull { it.fileName.contains(appId) }
                            // Example: "123_abc_dev_<suffix>" splits into four parts, and part 1,
                            // "abc", becomes the token's app name.
                            val fileNames = tokenFile?.fileName?.split("_")

                            val name = fileNames?.getOrNull(1) ?: ""

                            val flavorName = getFlavorNameFromFileName(fileNames)

                            var idToken = ""
                            if (tokenFile != null) {
                                val dataInputStream = DataInputStream(FileInputStream(tokenFile.file))
                                val bufferedReader = BufferedReader(InputStreamReader(dataInputStream))
                                // readLines drops line breaks and the lines are joined with no
                                // separator, so a token written across several lines comes back as
                                // one string.
                                for (line in bufferedReader.readLines()) {
                                    idToken += line
                                }
                                bufferedReader.close()
                                dataInputStream.close()
                            }

                            // An empty file contributes nothing, so it cannot produce an
                            // OpenIdToken with a blank token.
                            if (idToken.isNotEmpty()) {
                                openIdTokenList.add(
                                    OpenIdToken(
                                        name,
                                        flavorName,
                                        idToken
                                    )
                                )
                            }
                        } else {
                            // Holds the app names already read in this pass.
                            val names = ArrayList<String>()

                            forEach { temp ->
                                val name = temp.fileName.split("_").getOrNull(1) ?: ""

                                val flavorName = getFlavorNameFromFileName(
                                    temp.fileName.split("_")
                                )

                                // 같은 앱 이름의 토큰은 가장 최근 파일 하나만 읽음
                                var idToken = ""
                                // A file whose name has no second underscore part gives an empty
                                // name and is never read. An older file for a name already in
                                // names leaves idToken empty, so the check below skips it.
                                if (name.isNotEmpty() && !names.contains(name)) {
                                    val dataInputStream = DataInputStream(FileInputStream(temp.file))
                                    val bufferedReader = BufferedReader(InputStreamReader(dataInputStream))
                                    for (line in bufferedReader.readLines()) {
                                        idToken += line
                                    }
                                    bufferedReader.close()
                                    dataInputStream.close()
                                    names.add(name)
                                }

                                if (idToken.isNotEmpty()) {
                                    openIdTokenList.add(
                                        OpenIdToken(
                                            name,
                                            flavorName,
                                            idToken
                                        )
                                    )
                                }
                            }
                        }
                    }
            } else {
                //Android Q 이상 (MediaStore)
                if (!isExternalStorageReadable()) {
                    // MediaStore reads need the primary volume to be mounted, either read-write or
                    // read-only.
                    DLog.e("외부 저장공간 접근 불가 :: UN_AVAILABLE_STORAGE_STATE")
                    listener?.unAvailableStorageState()
                    return
                }

                // Queries the Files collection of the primary external volume, which covers
                // entries of any MIME type.
                val collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                val projection = arrayOf(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATE_ADDED
                )

                // Only entries whose DATE_ADDED is at or after the fixed timestamp from
                // OpenIdUtil.dateToTimestamp are returned. Ordering by DATE_ADDED DESC puts the
                // newest first, which the break and the per-name rule below depend on.
                val selectionArgs: Array<String> = arrayOf(
                    OpenIdUtil.dateToTimestamp(15, 11, 2020).toString()
                )

                val uriList = ArrayList<String>()

                context?.contentResolver?.query(
                    collection,
                    projection,
                    "${MediaStore.MediaColumns.DATE_ADDED} >= ?",
                    selectionArgs,
                    "${MediaStore.MediaColumns.DATE_ADDED} DESC"
                )?.use { cursor ->
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                    val nameColumn =
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)

                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(idColumn)
                        val name = cursor.getString(nameColumn)

                        val contentUri: Uri = Uri.withAppendedPath(collection, id.toString())

                        // Here the suffix test is a case-sensitive contains, not the lowercase
                        // endsWith used on the SD-card path.
                        val isTokenFile =
                            name.contains("interpark.mp3")

                        val names = name.split("_")
                        val realName = names.getOrNull(1) ?: ""

                        val flavorName = getFlavorNameFromFileName(names)

                        // Only the first line of the file is read. If openInputStream returns
                        // null, the loop ends without adding a token for this match.
                        if (isFindByAppId && name.contains(appId) && isTokenFile) {
                            val inputStream = context.contentResolver.openInputStream(contentUri)
                                ?: break

                            inputStream.use {
                                openIdTokenList.add(
                                    OpenIdToken(
                                        realName,
                                        flavorName,
                                        BufferedReader(InputStreamReader(inputStream)).readLine()
                                    )
                                )
                            }
                            // 최신 파일부터 조회하므로 첫 번째 일치 토큰만 사용
                            break
                        } else if (isTokenFile && realName.isNotEmpty() && !uriList.contains(
                                realName
                            )
                        ) {
                            context.contentResolver.openInputStream(contentUri)?.use { inputStream ->
                                openIdTokenList.add(
                                    OpenIdToken(
                                        realName,
                                        flavorName,
                                        BufferedReader(InputStreamReader(inputStream)).readLine()
                                    )
                                )
                            }
                            // The name is recorded even when the stream could not be opened, so
                            // older files with the same realName are not tried afterwards.
                            uriList.add(realName)
                        }
                    }
                }
            }

            // Both storage paths report through this single check on the collected list.
            if (openIdTokenList.isNotEmpty()) {
                DLog.d("외부 저장소 저장된 토큰 조회 성공")
                listener?.readSuccessToken(openIdTokenList)
            } else {
                DLog.e("외부 저장소 저장된 토큰 조회 실패 :: TOKEN EMPTY")
                listener?.notFoundToken()
            }
        } catch (securityException: SecurityException) {
            // A missing storage permission is reported as permissionDenied instead of
            // notFoundToken.
            securityException.printStackTrace()
            listener?.permissionDenied()
        } catch (fileNotFoundException: FileNotFoundException) {
            // For example, a file removed between listing and opening it is reported as a missing
            // token.
            fileNotFoundException.printStackTrace()
            listener?.notFoundToken()
        } catch (exception: Exception) {
            exception.printStackTrace()
            listener?.notFoundToken()
        }
    }

    /**
     * Writes idToken as given to a new file and reports onSuccess or onFail; a null context gives
     * onFail at once. The millisecond prefix makes every save create a separate file instead of
     * overwriting an older one, and readers pick the newest by that prefix or by DATE_ADDED.
     */
    @Deprecated("")
    @JvmStatic
    fun saveTokenToExternalStorage(
        context: Context?,
        idToken: String,
        listener: InterparkTokenSaveListener?
    ) {
        if (context == null) {
            listener?.onFail()
            return
        }

        val appId = OpenIdManager.getClientId().id
        val flavorName = BaseOpenIdManager().getFlavorName(context)

        // Example: millis 123, app id "abc" and flavor "dev" give "123_abc_dev_<suffix>", which
        // has four underscore parts, so getFlavorNameFromFileName returns "dev". With no flavor
        // the name has three parts and the flavor reads back as empty.
        val fileName = if (flavorName.isNotEmpty()) {
            "${System.currentTimeMillis()}_${appId}_${flavorName}_interpark.mp3"
        } else {
            "${System.currentTimeMillis()}_${appId}_interpark.mp3"
        }

        try {
            //Android Q 미만 (SD 카드 사용)
            if (!isSaveToVolumeExternal()) {
                val sdCard = Environment.getExternalStorageDirectory()
                val tokenFolderDir = sdCard.absolutePath + OpenIdConfig.EXTERNAL_STORAGE_TOKEN_FOLDER_DIR

                val tokenFileFolder = File(tokenFolderDir)
                // The token folder is created the first time a token is saved.
                if (!tokenFileFolder.exists()) {
                    tokenFileFolder.mkdirs()
                }

                val tokenFile = File(tokenFileFolder, fileName)

                if (!tokenFile.exists()) {
                    tokenFile.createNewFile()
                }

                val outputStream = FileOutputStream(tokenFile)
                // Kotlin's toByteArray encodes as UTF-8, which matches the default charset of the
                // InputStreamReader readers on Android.
                outputStream.write(idToken.toByteArray())
                outputStream.close()

                DLog.d("외부 저장소 토큰 파일 생성 성공 :: Saved < Q")
                listener?.onSuccess()
            } else {
                //Android Q 이상 (MediaStore)
                if (!isExternalStorageWritable()) {
                    listener?.onFail()
                    return
                }

                // RELATIVE_PATH puts the entry in the token folder, and IS_PENDING set to 1 keeps
                // it hidden from other apps until the bytes are written.
                val values = ContentValues()
                values.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    OpenIdConfig.EXTERNAL_STORAGE_TOKEN_FOLDER_DIR
                )
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*")
                values.put(MediaStore.MediaColumns.IS_PENDING, 1)

                val collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

                val uri = context.contentResolver.insert(collection, values)
                // If insert returns null, the non-null assertion throws, and the generic catch
                // turns that into onFail.
                context.contentResolver.openFileDescriptor(uri!!, "w")?.use { pfd ->
                    FileOutputStream(pfd.fileDescriptor).use { fos ->
                        fos.write(idToken.toByteArray())
                        fos.close()
                    }
                }

                // Setting IS_PENDING back to 0 after the write makes the finished file visible to
                // other readers.
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                context.contentResolver.update(uri, values, null, null)

                DLog.d("외부 저장소 토큰 파일 생성 성공 :: Saved >= Q")
                listener?.onSuccess()
            }
        } catch (securityException: SecurityException) {
            securityException.printStackTrace()
            listener?.onFail()
        } catch (exception: Exception) {
            exception.printStackTrace()
            listener?.onFail()
        }
    }

    /**
     * Deletes this client id and flavor from Room through a coroutine, using the same scope rule
     * as saveTokenToRoom, and then removes the external files without waiting for the delete to
     * finish. A null context returns with no effect.
     */
    @Deprecated("")
    @JvmStatic
    fun deleteTokenFromRoom(context: Context?) {
        if(context == null) {
            return
        }

        with(context as? CoroutineScope ?: CoroutineScope(Dispatchers.IO)) {
            launch {
                OpenIdDatabase.getDatabase(context)
                    .tokenDao()
                    .delete(OpenIdManager.getClientId().id, BaseOpenIdManager().getFlavorName(context))
            }
        }

        deleteTokenFromExternalStorage(context, null)
    }

    /**
     * Removes every token file whose name contains this app's client id, whatever its flavor. The
     * listener gets onSuccess(false) when at least one file was removed and onSuccess(true) when
     * none matched; a null context returns without calling it.
     */
    @Deprecated("")
    @JvmStatic
    fun deleteTokenFromExternalStorage(context: Context?, listener: InterparkTokenDeleteListener?) {
        if(context == null) {
            return
        }

        try {
            var resultCount = 0

            //Android Q 미만 (SD 카드 사용)
            if (!isSaveToVolumeExternal()) {
                val sdCard = Environment.getExternalStorageDirectory()
                val tokenFolderDir = sdCard.absolutePath + OpenIdConfig.EXTERNAL_STORAGE_TOKEN_FOLDER_DIR

                val tokenFileFolder = File(tokenFolderDir)

                // Each file with the token suffix whose name contains the client id is deleted and
                // counted in resultCount.
                tokenFileFolder.listFiles()?.filter {
                    it.name.contains("interpark.mp3")
                }?.forEach { tokenFile ->
                    if(tokenFile.name.contains(OpenIdManager.getClientId().id)) {
                        tokenFile.delete()
                        resultCount++
                    }
                }
            } else {
                //Android Q 이상 (MediaStore)
                if (!isExternalStorageWritable()) {
                    DLog.e("토큰 파일 삭제 실패 :: 외부 저장소 :: UN_AVAILABLE_STORAGE_STATE")
                    listener?.onFail()
                    return
                }

                // The query has no selection, so every entry in the Files collection is returned
                // and the name filtering happens in the loop.
                val collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                val projection = arrayOf(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE
                )

                val cursor = context.contentResolver.query(
                    collection,
                    projection,
                    null,
                    null,
                    null
                )

                cursor?.use {
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                    val nameColumn =
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)

                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(idColumn)
                        val name = cursor.getString(nameColumn)
                        val contentUri: Uri = Uri.withAppendedPath(collection, id.toString())

                        val isTokenFile =
                            name.contains("interpark.mp3")
                        val isAppTokenFile =
                            name.contains(OpenIdManager.getClientId().id)

                        // A row must carry both the token suffix and this app's client id before
                        // it is deleted by its content URI.
                        if(isTokenFile && isAppTokenFile) {
                            context.contentResolver.delete(contentUri, MediaStore.MediaColumns.DISPLAY_NAME, null)
                            resultCount++
                        }
                    }
                }
            }

            // The argument to onSuccess is true when nothing was deleted, so callers can tell an
            // empty folder from a real deletion.
            if(resultCount > 0) {
                DLog.d("외부 저장소 저장된 토큰 삭제 성공")
                listener?.onSuccess(false)
            } else {
                DLog.d("외부 저장소 삭제할 토큰 파일 없음")
                listener?.onSuccess(true)
            }
        } catch (securityException: SecurityException) {
            securityException.printStackTrace()
            listener?.permissionDenied()
        } catch (exception: Exception) {
            exception.printStackTrace()
            listener?.onFail()
        }
    }

    /**
     * Deletes only those of this app's token files whose token carries the given member number.
     * Each file is read, its memNo is taken from the token with OpenIdManager.getMemNoFromIdToken,
     * and that value is compared with exact string equality against the encoded memNo. Callbacks
     * follow the same rules as deleteTokenFromExternalStorage.
     */
    @Deprecated("")
    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    private fun deleteTokenByMemNoFromExternalStorage(
        context: Context,
        memNo: String,
        listener: InterparkTokenDeleteListener?
    ) {
        // Strips newlines, URL-encodes as UTF-8 and trims. Example: "12 3\n" becomes "12 3" and
        // then "12+3", because URLEncoder turns spaces into plus signs.
        val encodeMemNo = URLEncoder.encode(memNo.replace("\n", ""), "UTF-8")
            .replace("\n", "")
            .trim()

        var resultCount = 0

        try {
            //Android Q 미만 (SD 카드 사용)
            if (!isSaveToVolumeExternal()) {
                val sdCard = Environment.getExternalStorageDirectory()
                val tokenFolderDir = sdCard.absolutePath + OpenIdConfig.EXTERNAL_STORAGE_TOKEN_FOLDER_DIR

                val tokenFileFolder = File(tokenFolderDir)

                tokenFileFolder.listFiles()?.filter {
                    it.name.contains("interpark.mp3")
                }?.forEach { tokenFile ->
                    if(tokenFile.name.contains(OpenIdManager.getClientId().id)) {
                        // On the SD-card path all lines are joined before the memNo is extracted,
                        // while the MediaStore path reads only the first line.
                        val dataInputStream = DataInputStream(FileInputStream(tokenFile))
                        val bufferedReader = BufferedReader(InputStreamReader(dataInputStream))
                        var idToken = ""
                        for (line in bufferedReader.readLines()) {
                            idToken += line
                        }
                        bufferedReader.close()
                        dataInputStream.close()

                        val memNoFromIdToken = OpenIdManager.getMemNoFromIdToken(idToken)

                        DLog.e("외부 저장소 저장된 토큰 삭제 delete < Q :: memNoInToken = $memNoFromIdToken, encodeMemNo = $encodeMemNo")

                        if(memNoFromIdToken == encodeMemNo) {
                            tokenFile.delete()
                            resultCount++

                            DLog.e("외부 저장소 저장된 토큰 삭제 delete < Q :: ${tokenFile.name}")
                        }
                    }
                }
            } else {
                //Android Q 이상 (MediaStore)
                if (!isExternalStorageWritable()) {
                    DLog.e("토큰 파일 삭제 실패 :: 외부 저장소 :: UN_AVAILABLE_STORAGE_STATE")
                    listener?.onFail()
                    return
                }

                val collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                val projection = arrayOf(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE
                )

                val cursor = context.contentResolver.query(
                    collection,
                    projection,
                    null,
                    null,
                    null
                )

                cursor?.use {
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                    val nameColumn =
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)

                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(idColumn)
                        val name = cursor.getString(nameColumn)
                        val contentUri: Uri = Uri.withAppendedPath(collection, id.toString())

                        val isTokenFile =
                            name.contains("interpark.mp3")
                        val isAppTokenFile =
                            name.contains(OpenIdManager.getClientId().id)

                        if(isTokenFile && isAppTokenFile) {
                            // A file that cannot be opened gives an empty memNo instead of
                            // throwing.
                            val memNoFromIdToken = context.contentResolver
                                .openInputStream(contentUri)
                                ?.use {
                                    val token = BufferedReader(InputStreamReader(it)).readLine()
                                    OpenIdManager.getMemNoFromIdToken(token)
                                } ?: ""

                            DLog.e("외부 저장소 저장된 토큰 삭제 delete >= Q :: memNoInToken = $memNoFromIdToken, encodeMemNo = $encodeMemNo")

                            if(memNoFromIdToken == encodeMemNo) {
                                context.contentResolver.delete(contentUri, MediaStore.MediaColumns.DISPLAY_NAME, null)
                                resultCount++

                                DLog.e("외부 저장소 저장된 토큰 삭제 delete >= Q :: $name, contentUri = $contentUri")
                            }
                        }
                    }
                }
            }

            if(resultCount > 0) {
                DLog.e("외부 저장소 저장된 토큰 삭제 성공")
                listener?.onSuccess(false)
            } else {
                DLog.e("외부 저장소 삭제할 토큰 파일 없음")
                listener?.onSuccess(true)
            }
        } catch (securityException: SecurityException) {
            securityException.printStackTrace()
            listener?.permissionDenied()
        } catch (exception: Exception) {
            exception.printStackTrace()
            listener?.onFail()
        }
    }

    /**
     * True for a read-write or read-only mount; the MediaStore read path checks this before
     * querying.
     */
    @JvmStatic
    fun isExternalStorageReadable(): Boolean {
        return Environment.getExternalStorageState() in
                setOf(
                    Environment.MEDIA_MOUNTED,
                    Environment.MEDIA_MOUNTED_READ_ONLY
                )
    }

    /**
     * Only a read-write mount counts, so the save and delete paths refuse MEDIA_MOUNTED_READ_ONLY.
     */
    @JvmStatic
    fun isExternalStorageWritable(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * 토큰 파일 저장 위치 판단을 위해 사용
     *
     * - Android Q 미만 : SD 카드 사용
     * - Android Q 이상 : MediaStore
     *
     * @return MediaStore 사용 여부
     */
    @JvmStatic
    private fun isSaveToVolumeExternal(): Boolean {
        return PermissionUtil.isOverOs10()
    }

    /**
     * 로그인 당시 토큰의 memNo와 외부 저장소에 저장된 토큰의 memNo가 일치하는지 판단하기 위해 사용
     *
     * @param context 로그인 당시 토큰 조회를 위해 필요
     * @param idTokenInStorage 외부 저장소에 저장된 idToken 값
     * @return 두 memNo가 비어 있지 않고 서로 일치하는지 여부
     */
    @Deprecated("")
    @JvmStatic
    fun isEqualMemNoOfLoggedInAndSaved(
        context: Context,
        idTokenInStorage: String
    ): Boolean {
        // The logged-in token comes from OpenIdTokenPref and is compared with the token from
        // storage.
        val loggedInIdToken = OpenIdTokenPref.getCurrentIdToken(context, "isEqualMemNoOfLoggedInAndSaved")

        val loggedInMemNo = OpenIdManager.getMemNoFromIdToken(loggedInIdToken)
        val savedMemNo = OpenIdManager.getMemNoFromIdToken(idTokenInStorage)

        DLog.d("isEqualMemNoOfLoggedInAndSaved :: loggedInMemNo = ${loggedInMemNo}, savedMemNo = ${savedMemNo}")

        // Example: "42" and "42" give true, while "" and "" give false, so two tokens with no
        // readable memNo never count as the same member.
        return if(loggedInMemNo.isNotEmpty() && savedMemNo.isNotEmpty())
            loggedInMemNo == savedMemNo
        else
            false
    }

    /**
     * Only a file name with exactly four underscore parts carries a flavor, at index 2. Example:
     * "123_abc_dev_<suffix>" gives "dev", and "123_abc_<suffix>" gives "". If an app id or flavor
     * contains an underscore, the part count changes and the result is "".
     */
    @Deprecated("")
    private fun getFlavorNameFromFileName(names: List<String>?): String {
        if(names == null || names.isEmpty()) return ""

        return if(names.size == 4) {
            names.getOrNull(2) ?: ""
        } else {
            ""
        }
    }
}
