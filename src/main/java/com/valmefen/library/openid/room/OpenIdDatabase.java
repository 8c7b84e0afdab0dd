package com.valmefen.library.openid.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.valmefen.library.openid.token.model.OpenIdToken;

/**
 * 제휴 앱과 나누는 아이디 토큰 DB (OpenIdContentProvider가 읽는다)
 */
@Database(entities = {OpenIdToken.class}, version = 1, exportSchema = false)
public abstract class OpenIdDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "openid_token.db";

    private static volatile OpenIdDatabase sInstance;

    public abstract OpenIdTokenDao tokenDao();

    public static OpenIdDatabase getDatabase(Context context) {
        if (sInstance == null) {
            synchronized (OpenIdDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), OpenIdDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return sInstance;
    }
}
