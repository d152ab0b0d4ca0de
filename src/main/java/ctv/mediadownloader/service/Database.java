/*
 * Stores download records in one SQLite table and keeps the last assigned id in shared
 * preferences. Each public method opens the database, does one operation and closes it again. The
 * constructor creates the table only when the preferences hold no version key. It then writes
 * version 0 and last id -1, so the first insert gets id 0.
 */
package ctv.mediadownloader.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ctv.mediadownloader.object.DownloadObject;
import ctv.mediadownloader.object.DownloadObjectState;

import java.util.LinkedList;

class Database {
    String DATANAME = "DOWNLOADDATA";
    String CONFING_NAME = "DONWLOAD_CONFING";
    String CONFING_VERSION = "DOWNLOAD_VERSION";
    String CONFING_LASTID = "DOWNLOAD_LASTID";

    String TABLE_NAME = "DOWNLOAD_TABLE";
    String COLUMN_ID = "ID";
    String COLUMN_LINK = "LINK";
    String COLUMN_LENGTH = "LENGTH";
    String COLUMN_FILENAME = "FILENAME";
    String COLUMN_STATE = "STATE";

    Context context;
    SQLiteDatabase sql;
    SharedPreferences sharedPreferences;

    public Database(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(CONFING_NAME, Context.MODE_PRIVATE);

        // A version of -1 means the preferences were never written, and that is taken as a first
        // run.
        int version = sharedPreferences.getInt(CONFING_VERSION, -1);
        if (version == -1) {
            create();
            sharedPreferences.edit().putInt(CONFING_VERSION, 0)
                    .putLong(CONFING_LASTID, -1)
                    .apply();
        }
    }

    private void open() {
        sql = context.openOrCreateDatabase(DATANAME, Context.MODE_PRIVATE, null);
    }

    private void close() {
        sql.close();
    }

    /**
     * Reads every row sorted by ID descending, so the newest record comes first. Cursor indexes
     * follow the columns array: 0 id, 1 link, 2 length, 3 state, 4 file name. An empty table gives
     * an empty list.
     */
    public LinkedList<DownloadObject> getObjects() {
        open();
        LinkedList<DownloadObject> res = new LinkedList<>();
        String[] columns = new String[]{COLUMN_ID, COLUMN_LINK, COLUMN_LENGTH, COLUMN_STATE, COLUMN_FILENAME};
        Cursor cursor = sql.query(true, TABLE_NAME, columns, null, null, null, null, COLUMN_ID + " DESC", null);
        // moveToFirst runs only when there are rows, and the do-while then reads each row once.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                long id = cursor.getLong(0);
                String link = cursor.getString(1);
                long length = cursor.getLong(2);
                int state = cursor.getInt(3);
                DownloadObjectState dState = DownloadObjectState.getState(state);
                String fileName = cursor.getString(4);
                DownloadObject object = new DownloadObject(id, link, fileName, dState, length);
                res.add(object);
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return res;
    }

    /**
     * Takes the next id from the stored counter; for example, a last id of 4 gives 5. The counter
     * is saved before the row is written, and the id is set on the object so callers can key by
     * it.
     */
    public long insert(DownloadObject object) {
        open();
        long id = getLastId() + 1;
        setLastId(id);
        object.setId(id);

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID, id);
        contentValues.put(COLUMN_STATE, object.getState().getValue());
        contentValues.put(COLUMN_LENGTH, object.getLength());
        contentValues.put(COLUMN_FILENAME, object.getFileName());
        contentValues.put(COLUMN_LINK, object.getLink());
        sql.insert(TABLE_NAME, null, contentValues);
        close();
        return id;
    }

    /**
     * Returns -1 when no id has been stored yet.
     */
    private long getLastId() {
        return context.getSharedPreferences(CONFING_NAME, Context.MODE_PRIVATE).getLong(CONFING_LASTID, -1);
    }

    private void setLastId(long lastId) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the next getLastId sees the new value.
        context.getSharedPreferences(CONFING_NAME, Context.MODE_PRIVATE).edit().putLong(CONFING_LASTID, lastId).apply();
    }

    public void create() {
        open();
        String sCreate = "create table " + TABLE_NAME +
                "(" + COLUMN_ID + " long primary key not null ," +
                COLUMN_LINK + " text not null ," +
                COLUMN_LENGTH + " long not null ," +
                COLUMN_STATE + " int not null ," +
                COLUMN_FILENAME + " text not null)";
        sql.execSQL(sCreate);
        close();
    }

    public void remove(long id) {
        open();
        // The where clause is built from the numeric id. ID is the primary key, so it matches at
        // most one row.
        sql.delete(TABLE_NAME, COLUMN_ID + "=" + String.valueOf(id), null);
        close();
    }

    public void updateState(long id,int valueState){
        open();
        ContentValues contentValues=new ContentValues();
        contentValues.put(COLUMN_STATE,valueState);
        // Stores the enum's int value, which DownloadObjectState.getState maps back when the row
        // is read.
        sql.update(TABLE_NAME,contentValues,COLUMN_ID+"="+String.valueOf(id),null);
        close();
    }

    public void updateName(long id,String newName){
        open();
        ContentValues contentValues=new ContentValues();
        contentValues.put(COLUMN_FILENAME,newName);
        sql.update(TABLE_NAME,contentValues,COLUMN_ID+"="+String.valueOf(id),null);
        close();
    }

}
