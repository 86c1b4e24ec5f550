/*
 * Stores game progress in a local SQLite database with two tables: one holds a question number and
 * a resume count, and the other holds a per-day play count. The activities call open() first, then
 * one or more reads or updates, then close(). Each read and update works only on the newest row of
 * its table, which is the row with the highest id. createPlay and updateNewQuestionCounter insert
 * a row when none fits, so the other update methods have a row to change.
 */
package com.lanrolia.manoj.makemymoney;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DBAdapter {

    public static final String RESUME_COUNT = "resume_count";
    public static final String QUESTION_NUMBER = "question_number";

    public static final String PLAY_DATE = "playdate";
    public static final String COUNT = "count";

    private static final String TAG = "DBAdapter";

    private static final String DATABASE_NAME = "MMMDB";
    private static final String QUESTIONS_TABLE = "questions";
    private static final String PLAY_TABLE = "Plays";

    /**
     * Raising this number on an installed app runs onUpgrade, which drops both tables and creates
     * them again.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Only the row with the highest id is ever read or changed, so extra rows from repeated
     * inserts sit unused.
     */
    private static final String DATABASE_CREATE_QUESTIONS =
            "create table if not exists " + QUESTIONS_TABLE +" (id integer primary key autoincrement, "
                    + QUESTION_NUMBER + " integer not null, " +
                    RESUME_COUNT + " integer);";

    /**
     * playdate holds a yyyyMMdd string written by createPlay, and count holds the number of plays
     * on that day.
     */
    private static final String DATABASE_CREATE_PLAYS =
            "create table if not exists plays (id integer primary key autoincrement, "
                    + PLAY_DATE + " VARCHAR not null, " +
                    COUNT + " integer);";

    private final Context context;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    /**
     * No database is opened here; db stays null until open() is called.
     */
    public DBAdapter(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // A failure is printed and swallowed, so the tables may be missing and the error shows
            // up only at the first query.
            try {
                db.execSQL(DATABASE_CREATE_QUESTIONS);
                db.execSQL(DATABASE_CREATE_PLAYS);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion
                    + " to "
                    + newVersion + ", which will destroy all old data");
            // Every stored question and play row is lost on any version change, because both
            // tables are dropped before being recreated.
            db.execSQL("DROP TABLE IF EXISTS " + QUESTIONS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS plays");
            onCreate(db);
        }
    }

    /**
     * This must run before any insert, query or update, since each of them uses db directly;
     * getWritableDatabase creates or upgrades the file on first use.
     */
    public DBAdapter open() throws SQLException
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        DBHelper.close();
    }

    public long insertRecordQUESTION()
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(QUESTION_NUMBER, 0);
        initialValues.put(RESUME_COUNT, 0);
        return db.insert(QUESTIONS_TABLE, null, initialValues);
    }

    public long insertRecordPLAY(String play_date, int count)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(PLAY_DATE, play_date);
        initialValues.put(COUNT, count);
        return db.insert(PLAY_TABLE, null, initialValues);
    }

    public boolean deleteQUESTION(long rowId)
    {
        // The row id is joined into the where clause; the method returns true only when at least
        // one row was deleted.
        return db.delete(QUESTIONS_TABLE, "id" + "=" + rowId, null) > 0;
    }

    public void createTableQUESTION()
    {
        db.execSQL(DATABASE_CREATE_QUESTIONS);
    }

    /**
     * The query is ordered by id descending with limit 1, so the cursor points at the newest row,
     * with columns 0 id, 1 question_number and 2 resume_count. On an empty table the cursor has no
     * rows, so callers must check getCount before reading.
     */
    public Cursor getQuestionRecord() throws SQLException
    {
        Cursor mCursor =
                db.query(true, QUESTIONS_TABLE, new String[] {
                                "id",
                                QUESTION_NUMBER,
                                RESUME_COUNT},
                        null,
                        null,
                        null, null,
                        "id desc",
                        "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * The columns are the same shape as getQuestionRecord: 0 id, 1 playdate and 2 count, read from
     * the newest play row.
     */
    public Cursor getPlayRecord() throws SQLException
    {
        Cursor mCursor =
                db.query(true, PLAY_TABLE, new String[] {
                                "id",
                                PLAY_DATE,
                                COUNT},
                        null,
                        null,
                        null, null,
                        "id desc",
                        "1");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean updatePlays(long rowId, int count)
    {
        ContentValues args = new ContentValues();
        args.put(COUNT, count);
        return db.update(PLAY_TABLE, args, "id" + "=" + rowId, null) > 0;
    }

    /**
     * Both counters on the newest question row are overwritten; if the table is empty, nothing is
     * written.
     */
    public void updateQuestionRecord(int question_number, int resume_count)
    {
        db.isDbLockedByCurrentThread();
        Cursor c = getQuestionRecord();
        if (c != null) {
            if(c.getCount() > 0) {
                ContentValues args = new ContentValues();
                args.put(QUESTION_NUMBER, question_number);
                args.put(RESUME_COUNT, resume_count);
                db.update(QUESTIONS_TABLE, args, "id" + "=" + c.getLong(0), null);
            }
        }
    }

    public void updateQuestionCount(int question_number)
    {
        Cursor c = getQuestionRecord();
        if (c != null) {
            if(c.getCount() > 0) {
                ContentValues args = new ContentValues();
                args.put(QUESTION_NUMBER, question_number);
                db.update(QUESTIONS_TABLE, args, "id" + "=" + c.getLong(0), null);
            }
        }
    }


    /**
     * Adds one to the stored value instead of taking an argument: a question_number of 4 is read
     * from column 1 and written back as 5.
     */
    public void updateQuestionCount()
    {
        Cursor c = getQuestionRecord();
        if (c != null) {
            if(c.getCount() > 0) {
                ContentValues args = new ContentValues();
                args.put(QUESTION_NUMBER, c.getInt(1) + 1);
                db.update(QUESTIONS_TABLE, args, "id" + "=" + c.getLong(0), null);
            }
        }
    }

    public void updateResumeCount(int resume_count)
    {
        Cursor c = getQuestionRecord();
        if (c != null) {
            if(c.getCount() > 0) {
                ContentValues args = new ContentValues();
                args.put(RESUME_COUNT, resume_count);
                db.update(QUESTIONS_TABLE, args, "id" + "=" + c.getLong(0), null);
            }
        }
    }

    /**
     * Adds one to the resume count read from column 2; for example 2 becomes 3, and nothing
     * happens on an empty table.
     */
    public void updateResumeCount()
    {
        Cursor c = getQuestionRecord();
        if (c != null) {
            if(c.getCount() > 0) {
                ContentValues args = new ContentValues();
                args.put(RESUME_COUNT, c.getInt(2) + 1);
                db.update(QUESTIONS_TABLE, args, "id" + "=" + c.getLong(0), null);
            }
        }
    }

    /**
     * Either zeroes the newest row or inserts a zeroed one. After this call a question row always
     * exists, so the other update methods stop being no-ops.
     */
    public void updateNewQuestionCounter()
    {
        Cursor c = getQuestionRecord();
        if (c != null) {
            if(c.getCount() > 0) {
                ContentValues args = new ContentValues();
                args.put(QUESTION_NUMBER, 0);
                args.put(RESUME_COUNT, 0);
                db.update(QUESTIONS_TABLE, args, "id" + "=" + c.getLong(0), null);
            } else {
                insertRecordQUESTION();
            }
        } else {
            insertRecordQUESTION();
        }
    }

    /**
     * Records one play for today. The formatted date is compared with the newest play row: if that
     * row is from today, its count rises, for example from 3 to 4. If it is from another day, or
     * there is no row, a new row with count 1 is added, so the newest row always belongs to the
     * latest day played.
     */
    public void createPlay()
    {
        Cursor c = getPlayRecord();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentDate = sdf.format(new Date());
        if (c != null) {
            if(c.getCount() > 0) {
                String play_date = c.getString(1);
                if(play_date.equalsIgnoreCase(currentDate)) {
                    updatePlays(c.getLong(0), c.getInt(2) + 1);
                } else {
                    insertRecordPLAY(currentDate, 1);
                }
            } else {
                insertRecordPLAY(currentDate, 1);
            }
        } else {
            insertRecordPLAY(currentDate, 1);
        }
    }

}
