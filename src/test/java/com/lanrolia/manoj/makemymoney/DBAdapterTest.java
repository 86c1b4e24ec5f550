/*
 * Tests of the local database through Robolectric's application: the per-day play counter and the
 * single question-progress row, each test on its own open adapter.
 */
package com.lanrolia.manoj.makemymoney;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private DBAdapter db;

    @Before
    public void open() {
        db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void playsAreCountedPerDay() {
        // A row for an earlier date with count 7; the two plays after it must restart the count
        // under today's date, giving 2, not 9.
        db.insertRecordPLAY("20200101", 7);
        db.createPlay();
        db.createPlay();
        // The cursor is read where it stands, with no move to a row first.
        Cursor play = db.getPlayRecord();
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), play.getString(1));
        assertEquals(2, play.getInt(2));
    }

    @Test
    public void questionProgressIsKeptAndReset() {
        // The first reset, then one increment of each counter, gives question 1 and resume count
        // 1.
        db.updateNewQuestionCounter();
        db.updateQuestionCount();
        db.updateResumeCount();
        assertProgress(1, 1);
        db.updateQuestionRecord(5, 2);
        assertProgress(5, 2);
        db.updateQuestionCount(7);
        db.updateResumeCount(3);
        assertProgress(7, 3);
        db.updateNewQuestionCounter();
        assertProgress(0, 0);
    }

    private void assertProgress(int questionNumber, int resumeCount) {
        Cursor record = db.getQuestionRecord();
        // Exactly one progress row must exist through all the updates; column 1 is the question
        // number and column 2 the resume count.
        assertEquals(1, record.getCount());
        assertEquals(questionNumber, record.getInt(1));
        assertEquals(resumeCount, record.getInt(2));
    }
}
