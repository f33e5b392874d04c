/*
 * Stores push log events in a single SQLite table, event, inside ss_push_log.db, through one
 * shared PushLogDb. getInstance creates that instance under mLock and opens the writable database
 * at once. release closes it and clears the instance, so the next getInstance opens a fresh one.
 * insertEvent, deleteEvent and queryEvents lock the instance, as closeDatabase does, so a close
 * never runs in the middle of one of them. Rows come back in ascending _id order, so a caller can
 * page through them by passing the last id it received.
 */
package jaldalix.optional.cloudgame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushLogDb {

    private static final String LOG_TAG = "PushLog";

    // Database details
    static final String DB_NAME = "ss_push_log.db";
    /**
     * Raising this makes PushLogDbHelper.onUpgrade run, and that method leaves the existing table
     * unchanged.
     */
    static final int DB_VERSION = 1;

    // Column details
    static final String TABLE_NAME = "event";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_CATEGORY = "category";
    static final String COLUMN_TAG = "tag";
    static final String COLUMN_LABEL = "label";
    static final String COLUMN_VALUE = "value";
    static final String COLUMN_EXT_VALUE = "ext_value";
    static final String COLUMN_EXT_JSON = "ext_json";

    /**
     * Order matters: queryEvents reads the cursor by position, from 0 for _id through 6 for
     * ext_json.
     */
    static final String[] ALL_COLUMNS = {
            COLUMN_ID, COLUMN_CATEGORY, COLUMN_TAG, COLUMN_LABEL, COLUMN_VALUE,
            COLUMN_EXT_VALUE, COLUMN_EXT_JSON
    };

    private static final String WHERE_ID = COLUMN_ID + " = ?";

    /**
     * Guards creation and release of the instance; the database operations lock the instance
     * itself instead.
     */
    private final static Object mLock = new Object();

    private static PushLogDb instance;

    public static PushLogDb getInstance(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        synchronized (mLock) {
            if (instance == null) {
                // Built from context.getApplicationContext() rather than from the context that was
                // passed in.
                instance = new PushLogDb((Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(context.getApplicationContext(),
                        "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame"));
            }
        }
        return instance;
    }

    public static void release() {
        synchronized (mLock) {
            if (instance != null) {
                instance.closeDatabase();
            }
            // Cleared even when nothing was open, so the next getInstance always builds a new
            // helper and database.
            instance = null;
        }
    }

    public static void closeCursor(Cursor cursor) {
        cursor = (Cursor) ZeusTransformUtils.wrapperContextForParams(cursor, Cursor.class, "jaldalix.plugin.cloudgame");
        // Exceptions from closing are swallowed, so this can run in finally blocks without hiding
        // an earlier error.
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception throwables) {
        }
    }

    public static void closeCursorAndTransaction(Cursor cursor, SQLiteDatabase db) {
        closeCursor((Cursor) ZeusTransformUtils.wrapperContextForParams(cursor, Cursor.class, "jaldalix.plugin.cloudgame"));
        try {
            // endTransaction commits only if setTransactionSuccessful was called for this
            // transaction; otherwise the changes roll back.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        } catch (Exception throwables) {
        }
    }

    private SQLiteDatabase database;

    private PushLogDb(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        PushLogDbHelper dbHelper = new PushLogDbHelper(context);
        // Opens the database right away, creating it on first run, so getInstance does disk work
        // on the calling thread.
        database = dbHelper.getWritableDatabase();
    }

    private synchronized void closeDatabase() {
        try {
            if (database != null && database.isOpen()) {
                database.close();
                // Nulled so that insertEvent and deleteEvent return their failure values after a
                // close.
                database = null;
            }
        } catch (Throwable e) {
            Logger.w(LOG_TAG, "closeDatabase error: " + e);
        }
    }

    public synchronized long insertEvent(PushEvent event) {

        if (database == null || !database.isOpen()) {
            Logger.w(LOG_TAG, "db not establish and open");
            return -1;
        }

        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_CATEGORY, event.category);
        contentValues.put(COLUMN_TAG, event.tag);
        // When StringUtils.isEmpty holds for the label it is not put, so the column stays NULL;
        // extJson is handled the same way below.
        if (!StringUtils.isEmpty(event.label)) {
            contentValues.put(COLUMN_LABEL, event.label);
        }
        contentValues.put(COLUMN_VALUE, event.value);
        contentValues.put(COLUMN_EXT_VALUE, event.extValue);
        if (!StringUtils.isEmpty(event.extJson)) {
            contentValues.put(COLUMN_EXT_JSON, event.extJson);
        }

        // Returns the new row id, which AUTOINCREMENT keeps increasing, or -1 if SQLite reports an
        // error.
        return database.insert(TABLE_NAME, null, contentValues);
    }

    public synchronized boolean deleteEvent(long id) {

        if (database == null || !database.isOpen()) {
            Logger.w(LOG_TAG, "db not establish and open");
            return false;
        }

        String[] whereArgs = {String.valueOf(id)};

        int rows = database.delete(TABLE_NAME, WHERE_ID, whereArgs);

        // False both when the database is closed and when no row has this id.
        return rows > 0;
    }

    // Returns up to limit events with an id above lastId, or null if there are none.
    public synchronized JSONArray queryEvents(long lastId, int limit) {
        int messagesCount = 0;

        Cursor cursor = null;

        String s = String.valueOf(lastId);

        JSONArray events = new JSONArray();


        try {
            String limitStr = "" + limit;
            // Ascending order combined with the limit returns the first rows above lastId; for
            // example, ids 3, 4, 7, 9 with lastId 3 and limit 2 yield 4 and 7.
            cursor = database.query(TABLE_NAME, ALL_COLUMNS, "_id > ? ", new String[]{s},
                    null, null,
                    "_id ASC", limitStr);

            long maxId = 0;
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String category = cursor.getString(1);
                String tag = cursor.getString(2);
                // Nullable columns are checked before reading; a NULL number reads as 0.
                String label = cursor.isNull(3) ? null : cursor.getString(3);
                long value = cursor.isNull(4) ? 0 : cursor.getLong(4);
                long extValue = cursor.isNull(5) ? 0 : cursor.getLong(5);
                String extJson = cursor.isNull(6) ? null : cursor.getString(6);

                if (maxId < id) {
                    maxId = id;
                }

                JSONObject event = new JSONObject();

                event.put("_id", id);

                if (!StringUtils.isEmpty(extJson)) {
                    event.put("ext_json", extJson);
                }
                event.put("category", category);
                event.put("tag", tag);
                if (!StringUtils.isEmpty(label)) {
                    event.put("label", label);
                }
                // Zero is left out just like NULL, so a row with value 0 and ext_value 3 produces
                // only ext_value 3 of the two.
                if (value != 0) {
                    event.put("value", value);
                }
                if (extValue != 0) {
                    event.put("ext_value", extValue);
                }

                events.put(event);

                messagesCount++;

            }

        } catch (Throwable e) {
            // Rows read before an error are still returned, since messagesCount already counts
            // them; a null database after release also ends up here, and the method returns null.
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        if (messagesCount > 0) {
            return events;
        }

        return null;
    }

    public static class PushLogDbHelper extends SQLiteOpenHelper {

        /**
         * AUTOINCREMENT keeps ids from being reused after deletes, which the _id > ? paging in
         * queryEvents depends on.
         */
        static final String createTableSql = "CREATE TABLE "
                + TABLE_NAME
                + " ( "
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CATEGORY + " VARCHAR, "
                + COLUMN_TAG + " VARCHAR, "
                + COLUMN_LABEL + " VARCHAR, "
                + COLUMN_VALUE + " INTEGER, "
                + COLUMN_EXT_VALUE + " INTEGER, "
                + COLUMN_EXT_JSON + " TEXT )";

        public PushLogDbHelper(Context context) {
            super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"),
                    DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // A failure is only logged, so getWritableDatabase still succeeds, and later
                // inserts fail against the missing table.
                db.execSQL(createTableSql);
            } catch (Exception e) {
                Logger.e(LOG_TAG, "create db exception " + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
