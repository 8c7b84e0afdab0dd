package com.valmefen.library.openid.room;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Query;

import com.valmefen.library.openid.token.model.OpenIdToken;

@Dao
public interface OpenIdTokenDao {

    /** appName, flavorName, encryptedIdToken 열의 전체 행 */
    @Query("SELECT * FROM " + OpenIdToken.TABLE_NAME)
    Cursor getCursor();
}
