/*
 * Keeps one session row in a local SQLite database and exposes read, write and delete operations
 * on it through a single shared instance. getInstance builds the instance on its first call,
 * creating a SessionDBHelper that owns the database file and a SessionDBQuery whose methods reach
 * the database through getSessionDBHelper. SessionDBScheme supplies the table and column names and
 * the create and drop statements the helper runs. The table is treated as holding one session:
 * insert clears it first, and the update and delete calls act on all rows with no filter.
 */
package com.valmefen.app.stay.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.valmefen.app.stay.record.RecordSession;

@SuppressWarnings("static-access")
public class SessionDBSingleton {

    /**
     * Set by the first getInstance call and kept for the life of the process; later calls ignore
     * their Context argument.
     */
    private static SessionDBSingleton mInstance;
    /**
     * Static, though it is assigned through this in the constructor, so it holds the Context from
     * the first getInstance call.
     */
    private static Context context;

    private SessionDBHelper sessionDBHelper;
    private SessionDBQuery sessionDBQuery;
    
    private SessionDBSingleton(Context context) {
        this.context = context;
        this.sessionDBHelper = new SessionDBHelper(context);
        this.sessionDBQuery = new SessionDBQuery();
    }

    /**
     * Synchronized so two threads calling at the same moment cannot each build an instance and a
     * helper for the same file.
     */
    public static synchronized SessionDBSingleton getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new SessionDBSingleton(context);
        }
        return mInstance;
    }

    /**
     * Rebuilds the helper from the application Context if the field is null; each query method
     * goes through here rather than reading the field directly.
     */
    private SessionDBHelper getSessionDBHelper() {
        if (sessionDBHelper == null) {
            sessionDBHelper = new SessionDBHelper(context.getApplicationContext());
        }
        return sessionDBHelper;
    }

    /**
     * Closes the helper's database connections when the singleton is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {

        if (getSessionDBHelper() != null) {
            getSessionDBHelper().close();
        }
        super.finalize();
    }

    public SessionDBQuery getSessionDBQuery() {
        return sessionDBQuery;
    }

    /**
     * Inner, non-static class so its methods can call the outer getSessionDBHelper; the private
     * constructor means only the singleton creates it.
     */
    public class SessionDBQuery {

        private SessionDBQuery() {
        }

        /**
         * 세션정보 삭제
         */
        public void delete() {
            // A null where clause removes every row in the table.
            SQLiteDatabase db = getSessionDBHelper().getWritableDatabase();
            db.delete(SessionDBScheme.SessionDBEntry.TABLE_NAME, null, null);
        }

        /**
         * 세션정보 삽입
         */
        public void insert(String user_id, String user_name, String mem_no, String tempinterpark_guest, String cookie_val) {

            // Values are bound through ContentValues, so any argument may be null; user_id is the
            // primary key column.
            SQLiteDatabase db = getSessionDBHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(SessionDBScheme.SessionDBEntry.COLUMN_NAME_USER_ID, user_id);
            values.put(SessionDBScheme.SessionDBEntry.COLUMN_NAME_USER_NAME, user_name);
            values.put(SessionDBScheme.SessionDBEntry.COLUMN_NAME_MEM_NO, mem_no);
            values.put(SessionDBScheme.SessionDBEntry.COLUMN_NAME_TEMPINTERPARK_GUEST, tempinterpark_guest);
            values.put(SessionDBScheme.SessionDBEntry.COLUMN_NAME_COOKIE_VAL, cookie_val);

            //기존 세션 삭제 후 insert
            db.delete(SessionDBScheme.SessionDBEntry.TABLE_NAME, null, null);

            // user_id is passed as the null-column hack, and CONFLICT_REPLACE would replace a row
            // with the same user_id; since the delete above has already emptied the table, the
            // table then holds only the new row.
            db.insertWithOnConflict(SessionDBScheme.SessionDBEntry.TABLE_NAME, SessionDBScheme.SessionDBEntry.COLUMN_NAME_USER_ID, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /**
         * 세션 정보 취득
         */
        public RecordSession select() {
            SQLiteDatabase db = getSessionDBHelper().getReadableDatabase();

            String[] projection = {
                SessionDBScheme.SessionDBEntry.COLUMN_NAME_USER_ID,
                SessionDBScheme.SessionDBEntry.COLUMN_NAME_USER_NAME,
                SessionDBScheme.SessionDBEntry.COLUMN_NAME_MEM_NO,
                SessionDBScheme.SessionDBEntry.COLUMN_NAME_TEMPINTERPARK_GUEST,
                SessionDBScheme.SessionDBEntry.COLUMN_NAME_COOKIE_VAL
            };
            
            // Returned even when the table is empty; in that case no setter runs and the object
            // keeps RecordSession's defaults.
            RecordSession rs = new RecordSession();
            Cursor cursor = db.query(
                    SessionDBScheme.SessionDBEntry.TABLE_NAME,
                    projection,
                    null,null,null,null,null
            );

            // Only the first row is read, which is the single row that insert leaves in place.
            if (cursor.moveToFirst()) {
                rs.setUserId(cursor.getString(
                    cursor.getColumnIndexOrThrow(SessionDBScheme.SessionDBEntry.COLUMN_NAME_USER_ID)
                ));
                
                rs.setUserName(cursor.getString(
                    cursor.getColumnIndexOrThrow(SessionDBScheme.SessionDBEntry.COLUMN_NAME_USER_NAME)
                ));
                
                rs.setMemNo(cursor.getString(
                    cursor.getColumnIndexOrThrow(SessionDBScheme.SessionDBEntry.COLUMN_NAME_MEM_NO)
                ));
                
                rs.setTempinterparkGuest(cursor.getString(
                    cursor.getColumnIndexOrThrow(SessionDBScheme.SessionDBEntry.COLUMN_NAME_TEMPINTERPARK_GUEST)
                ));

                rs.setCookieVal(cursor.getString(
                    cursor.getColumnIndexOrThrow(SessionDBScheme.SessionDBEntry.COLUMN_NAME_COOKIE_VAL)
                ));
            }
            
            cursor.close();
            
            return rs;
        }

        /**
         * 세션 정보 존재 여부 판단
         */
        public boolean isExist() {
            String query = "SELECT * FROM " + SessionDBScheme.SessionDBEntry.TABLE_NAME;

            SQLiteDatabase db = getSessionDBHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);

            boolean isExist = false;
            // All rows are selected and counted; the result is true only for exactly one row, so
            // both an empty table and one with two or more rows report false.
            if (cursor.getCount() == 1) {
                isExist = true;
            }
            cursor.close();
            return isExist;
        }

        /**
         * 세션정보 Cookie val 갱신
         */
        public void updateCookieVal(String value) {
            SQLiteDatabase db = getSessionDBHelper().getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(SessionDBScheme.SessionDBEntry.COLUMN_NAME_COOKIE_VAL, value);

            // No where clause, so the cookie column changes on every row; on an empty table
            // nothing is written and no row is created.
            db.update(SessionDBScheme.SessionDBEntry.TABLE_NAME, values, null, null);
        }

    }

    /**
     * Opens or creates session.db; with DB_VERSION at 1, onCreate runs only when the file does not
     * exist yet.
     */
    private class SessionDBHelper extends SQLiteOpenHelper {
        private static final int DB_VERSION = 1;
        private static final String DB_NAME = "session.db";

        public SessionDBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SessionDBScheme.SQL_CREATE);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it empty, so the stored session is
            // lost.
            db.execSQL(SessionDBScheme.SQL_DROP);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Routing downgrades to the same drop-and-recreate path means a lower DB_VERSION
            // clears the data instead of failing to open.
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    private class SessionDBScheme {

        private abstract class SessionDBEntry implements BaseColumns {
            private static final String TABLE_NAME = "tb_session";

            /** 유져ID */
            private static final String COLUMN_NAME_USER_ID = "user_id";
            /**
             * Each type string begins with a space because SQL_CREATE appends it directly after
             * its column name.
             */
            private static final String COLUMN_TYPE_USER_ID = " VARCHAR(20) PRIMARY KEY";

            /** 유져이름 */
            private static final String COLUMN_NAME_USER_NAME = "user_name";
            private static final String COLUMN_TYPE_USER_NAME = " TEXT";
            
            /** 회원번호 */
            private static final String COLUMN_NAME_MEM_NO ="mem_no";
            private static final String COLUMN_TYPE_MEM_NO = " TEXT";
            
            /** 임시회원 여부 */
            private static final String COLUMN_NAME_TEMPINTERPARK_GUEST ="tempinterpark_guest";
            private static final String COLUMN_TYPE_TEMPINTERPARK_GUEST = " TEXT";

            /** 쿠키값 */
            private static final String COLUMN_NAME_COOKIE_VAL = "cookie_val";
            private static final String COLUMN_TYPE_COOKIE_VAL = " TEXT";
        }

        /**
         * Produces CREATE TABLE tb_session (user_id VARCHAR(20) PRIMARY KEY, user_name TEXT, ...);
         * adding a column needs both constants, a clause here, and matching lines in insert and
         * select.
         */
        private static final String SQL_CREATE = "CREATE TABLE " + SessionDBEntry.TABLE_NAME + " ("
            + SessionDBEntry.COLUMN_NAME_USER_ID + SessionDBEntry.COLUMN_TYPE_USER_ID + ", "
            + SessionDBEntry.COLUMN_NAME_USER_NAME + SessionDBEntry.COLUMN_TYPE_USER_NAME + ", "
            + SessionDBEntry.COLUMN_NAME_MEM_NO + SessionDBEntry.COLUMN_TYPE_MEM_NO + ", "
            + SessionDBEntry.COLUMN_NAME_TEMPINTERPARK_GUEST + SessionDBEntry.COLUMN_TYPE_TEMPINTERPARK_GUEST + ", "
            + SessionDBEntry.COLUMN_NAME_COOKIE_VAL + SessionDBEntry.COLUMN_TYPE_COOKIE_VAL
            + " )";

        /**
         * IF EXISTS lets onUpgrade run even when the table is missing.
         */
        private static final String SQL_DROP = "DROP TABLE IF EXISTS " + SessionDBEntry.TABLE_NAME;

        private static final String SQL_SELECT = "SELECT * FROM " + SessionDBEntry.TABLE_NAME;

    }

}
