/*
 * Stores pending analytics records in a local SQLite table, each row holding the JSON text and an
 * expiry time 24 hours after insertion. addLog inserts a row and then trims the table back to 100
 * rows, oldest first. getFirstLog returns the oldest row as RequestData, or deletes it and returns
 * null when it has expired. deleteLog removes a row by its id. Each method closes any cursor it
 * opened, and addLog and deleteLog close the database they opened. Errors are logged and turned
 * into neutral results rather than thrown.
 */
package com.pridalio.android.analytics.model.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <h3>SQL Helper for Analytics </h3>
 * Class for interface to DB for SQL
 */
public class AnalyticsSQLHelper extends SQLiteOpenHelper {
    private static final String TAG = AnalyticsSQLHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "ANALYTICS_LOG_DATA";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_LOGS = "analytics_logs";

    /**
     * Hours added to the insertion time to form the expiry value.
     */
    private static final int EXPIRE_TIME = 24;

    private static final String KEY_ID = "seq_id";
    private static final String KEY_DATA = "req_data";
    private static final String KEY_EXIPIRE_DATE = "expire";

    /**
     * Upper bound on stored rows, enforced after each insert in addLog.
     */
    private static final int MAX_LOG_SIZE = 100;

    SimpleDateFormat mFormatter;

    @SuppressLint("SimpleDateFormat")
    public AnalyticsSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Expiry values are both written and parsed with this single pattern, so the two sides
        // must stay in step.
        mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Tracer.debug(TAG, "onCreate");
        // Column order matters: getFirstLog reads id, data and expiry by positions 0, 2 and 3. The
        // command column is not written by addLog.
        String CREATE_LOG_TABLE = "CREATE TABLE " + TABLE_LOGS + " ( " + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + "command TEXT, " + KEY_DATA + " TEXT, " + KEY_EXIPIRE_DATE +
                " DATETIME)";
        sqLiteDatabase.execSQL(CREATE_LOG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Tracer.debug(TAG, "onUpgrade");
        // Any version change drops the table, so stored records are lost rather than migrated.
        if (oldVersion != newVersion) {
            String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_LOGS;
            sqLiteDatabase.execSQL(DROP_TABLE);
            this.onCreate(sqLiteDatabase);
        }
    }

    public int getLogCount() {
        // Counts rows by loading them all into a cursor. On any error 0 is returned, which also
        // ends the trimming loop in addLog.
        String countQuery = "SELECT * FROM " + TABLE_LOGS;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = -1;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery(countQuery, null);
            count = cursor.getCount();
        } catch (SQLException e) {
            Tracer.error(TAG, e.getMessage());
            return 0;
        } catch (Exception e) {
            Tracer.error(TAG, e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public void addLog(RequestData item) {
        SQLiteDatabase db = null;
        try{
            db = this.getWritableDatabase();
            Calendar cal = Calendar.getInstance();
            // Example: a record inserted at 10:00 gets an expiry of 10:00 on the next day.
            cal.add(Calendar.HOUR_OF_DAY, EXPIRE_TIME);
            String expireDate = mFormatter.format(cal.getTime());

            ContentValues values = new ContentValues();
            values.put(KEY_DATA, item.getJsonData());
            values.put(KEY_EXIPIRE_DATE, expireDate);
            db.insert(TABLE_LOGS, null, values);
        } catch (SQLException e) {
            Tracer.error(TAG, e.getMessage());
        }  catch (Exception e) {
            Tracer.error(TAG, e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // Each pass removes the oldest row, either directly or through getFirstLog deleting it as
        // expired. With 101 rows, one pass brings the count back to 100.
        while (this.getLogCount() > MAX_LOG_SIZE) {
            RequestData itemToDelete = getFirstLog();
            if (itemToDelete != null) {
                deleteLog(itemToDelete);
            }
        }
    }

    public RequestData getFirstLog() {
        String selectQuery = "SELECT * FROM " + TABLE_LOGS + " ORDER BY " + KEY_ID + " ASC LIMIT 1";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                RequestData data = new RequestData();
                // The row id is kept so deleteLog can target this exact row later.
                data.setId(Integer.parseInt(cursor.getString(0)));
                data.setJsonData(cursor.getString(2));
                try {
                    String expire = cursor.getString(3);
                    Date expireDate = mFormatter.parse(expire);
                    // compareTo is negative when the expiry lies before the current time.
                    int result = expireDate.compareTo(Calendar.getInstance().getTime());
                    if (result < 0) {
                        // expired logs are removed instead of returned
                        cursor.close();
                        deleteLog(data);
                        return null;
                    }
                    return data;
                } catch (ParseException e) {
                    // An expire value that cannot be read is not judged expired; the row is
                    // returned, so it is sent or trimmed like any other.
                    Tracer.error(TAG, e.getMessage());
                    return data;
                }
            }
        } catch (SQLException e) {
            Tracer.error(TAG, e.getMessage());
        } catch (Exception e) {
            Tracer.error(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public boolean deleteLog(RequestData item) {
        int result = -1;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            result = db.delete(TABLE_LOGS, KEY_ID + " = ?", new String[] {String.valueOf(item.getId())});
        } catch (SQLException e) {
            Tracer.error(TAG, e.getMessage());
        } catch (Exception e) {
            Tracer.error(TAG, e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        // delete returns the number of rows removed, so a missing id gives 0 and still counts as
        // true. Only an exception leaves -1 and yields false.
        return result >= 0;
    }
}
