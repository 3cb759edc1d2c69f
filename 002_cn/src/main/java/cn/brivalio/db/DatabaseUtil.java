/*
 * Wraps a SQLite database that holds one resource table keyed by an integer id. Callers construct
 * it with a Context, call open before any other method, and call close when done. The open method
 * builds the helper and a writable handle, and the create, fetch, update and delete methods all
 * run through that handle. The helper creates the table each time the database opens. Fetched rows
 * come back as ResourceTO objects built from the cursor.
 */
package cn.brivalio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.brivalio.common.model.ResourceTO;

import java.util.HashMap;
import java.util.Map;

public class DatabaseUtil {

    private static final String TAG = "DatabaseUtil";
    private static final String DATABASE_NAME = "brivalio_sdk";
    private static final String DATABASE_TABLE_NAME = "sdk_resource";
    private static final int DATABASE_VERSION = 1;
 
    /**
     * IF NOT EXISTS lets this statement run on every open without failing once the table exists.
     */
    private static final String CREATE_SDK_RESOURCE = "create table IF NOT EXISTS sdk_resource (id integer primary key,  type integer, name text, filePath text, createdDate integer, version text);";

    private final Context mCtx;
    /**
     * Columns requested by both fetch methods before each row is handed to ResourceTO.build.
     */
    private static final String[] FETCH_COLUMN = new String[] { "id", "type", "name", "filePath", "createdDate", "version" };
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.v(TAG, "Creating DataBase: " + CREATE_SDK_RESOURCE);
        }

        // The table is created on every open rather than in onCreate
        @Override
        public void onOpen(SQLiteDatabase db) {
            db.execSQL(CREATE_SDK_RESOURCE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            // Only drops the table; onOpen then recreates it empty, so any stored rows are lost on
            // upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NAME);
        }
    }

    public DatabaseUtil(Context ctx) {
        this.mCtx = ctx;
    }

    public DatabaseUtil open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // Opening the writable database runs onCreate or onUpgrade as needed and then onOpen, so
        // the table exists once open returns.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper also closes the handle, so open must be called again before further
        // use.
        mDbHelper.close();
    }

    public long createResource(ContentValues initialValues) {
        // Replace acts as insert or overwrite: a row whose id matches an existing row replaces it.
        // It returns the row id, or -1 on error.
        return mDb.replace(DATABASE_TABLE_NAME, null, initialValues);
    }

    public boolean deleteResourceById(long rowId) {
        // Returns true only when at least one row matched the id.
        return mDb.delete(DATABASE_TABLE_NAME, "id=" + rowId, null) > 0;
    }

    public boolean deleteAllResources() {
        // A null where clause deletes every row; it returns false if the table was already empty.
        return mDb.delete(DATABASE_TABLE_NAME, null, null) > 0;
    }

    public Map<String, ResourceTO> fetchAllResources() {
        Cursor mCursor = mDb.query(DATABASE_TABLE_NAME, FETCH_COLUMN, null, null, null, null, null);
        Map<String, ResourceTO> resourceTOs = new HashMap<String, ResourceTO>();
        // An empty table yields an empty map, not null.
        if (mCursor != null && mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                // Keys are the id in decimal, so id 7 maps under "7"; primary keys are unique, so
                // no entry is overwritten.
                resourceTOs.put(String.valueOf(mCursor.getInt(mCursor.getColumnIndex("id"))), ResourceTO.build(mCursor));
            }
        }
        mCursor.close();
        return resourceTOs;
    }

    public ResourceTO fetchResourceById(long id) throws SQLException {
        // The id filter on a primary key matches at most one row.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_NAME, FETCH_COLUMN, "id=" + id, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
       
        ResourceTO resourceTO = null;  
        // No matching row leaves the result null.
        if(mCursor.getCount() > 0){
        	 resourceTO = ResourceTO.build(mCursor);
        }
        mCursor.close();
        
        return resourceTO;
    }

    public boolean updateResourceById(int id, ContentValues args) {
        // Returns true only when a row with this id existed and was updated.
        return mDb.update(DATABASE_TABLE_NAME, args, "id=" + id, null) > 0;
    }
}
