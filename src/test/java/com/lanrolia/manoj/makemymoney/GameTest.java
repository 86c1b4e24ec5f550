/*
 * Robolectric tests of a game's screens: Instructions deciding whether a game may start, Question
 * fetching a question and timing the answer, Result scoring it and claiming points at the fifth
 * and tenth questions, the extra-life screens, and Logout. Progress lives in the "questionNum"
 * preference, a zero-based index into a ten-question game, and the day's plays live in the
 * DBAdapter play record. Tests seed those before building a screen and read them afterwards.
 * Background requests are awaited with the ServiceTest helpers, and the main looper's clock is
 * advanced to reach the timers.
 */
package com.lanrolia.manoj.makemymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameTest extends ServiceTest {

    /**
     * Today in the same yyyyMMdd form as the play record's date column, fixed when the test
     * instance is built.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Test
    public void instructionsStartTheDaysFirstGame() throws Exception {
        signIn("ann@example.com", "3");
        // A leftover position from an earlier game, which starting a new game must reset to 0.
        prefs().edit().putInt("questionNum", 3).commit();
        Instructions instructions = Robolectric.buildActivity(Instructions.class).setup().get();
        instructions.findViewById(R.id.btnPlay).performClick();

        nextScreen(instructions, Question.class);
        assertEquals(1, playsToday());
        assertEquals(0, prefs().getInt("questionNum", -1));
    }

    @Test
    public void instructionsStopAtTheLimit() throws Exception {
        // No player is saved here, so the first attempt is refused; the second attempt repeats it
        // with 30 plays already recorded for today.
        Instructions refused = Robolectric.buildActivity(Instructions.class).setup().get();
        refused.findViewById(R.id.btnPlay).performClick();
        clickOk(dialog("OOPS!!! You have reached the limit"));
        nextScreen(refused, Logout.class);

        recordPlays(30);
        Instructions thirtyPlays = Robolectric.buildActivity(Instructions.class).setup().get();
        thirtyPlays.findViewById(R.id.btnPlay).performClick();
        clickOk(dialog("OOPS!!! You have reached the limit"));
        nextScreen(thirtyPlays, Logout.class);
    }

    @Test
    public void questionShowsAQuestionAndLocksTheRightAnswer() throws Exception {
        signIn("ann@example.com", "3");
        Question question = Robolectric.buildActivity(Question.class).setup().get();
        int right = rightAnswer(question);
        // The question must be one of the level-1 texts in the question file.
        assertTrue(levelQuestions("1").contains(text(question, R.id.txtQuestion)));

        RadioButton choice = (RadioButton) question.findViewById(answerIds[right - 1]);
        choice.setChecked(true);
        question.findViewById(R.id.btnLockit).performClick();
        Intent result = nextScreen(question, Result.class);
        assertEquals("success", result.getStringExtra("result"));
        assertEquals(choice.getText().toString(), result.getStringExtra("answer"));
        // Idles past the 45-second limit after answering. No timeout dialog may appear, so locking
        // the answer must stop the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        assertFalse(showing("OOPS!!! You haven't answered within time."));
    }

    @Test
    public void questionFiveAndTenAreOfLevelTwo() throws Exception {
        signIn("ann@example.com", "3");
        // questionNum is zero-based, so 4 and 9 are the fifth and tenth questions.
        for (int questionNum : new int[]{4, 9}) {
            prefs().edit().putInt("questionNum", questionNum).commit();
            Question question = Robolectric.buildActivity(Question.class).setup().get();
            rightAnswer(question);
            assertTrue(levelQuestions("2").contains(text(question, R.id.txtQuestion)));
        }
    }

    @Test
    public void questionRefusesNoChoiceAndBackAndFailsAWrongAnswer() throws Exception {
        signIn("ann@example.com", "3");
        Question question = Robolectric.buildActivity(Question.class).setup().get();
        int right = rightAnswer(question);
        question.findViewById(R.id.btnLockit).performClick();
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());
        // Going back is refused with a toast, and neither refusal may open a screen.
        question.onBackPressed();
        assertEquals("Sorry!!! You can not go back.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(question).getNextStartedActivity());

        ((RadioButton) question.findViewById(answerIds[right % 4])).setChecked(true);
        question.findViewById(R.id.btnLockit).performClick();
        Intent result = nextScreen(question, Result.class);
        assertEquals("fail", result.getStringExtra("result"));
        // A wrong answer's result carries the right answer's text, for Result to show.
        assertEquals(((TextView) question.findViewById(answerIds[right - 1])).getText().toString(),
                result.getStringExtra("answer"));
    }

    @Test
    public void questionIsLostAfter45Seconds() throws Exception {
        signIn("ann@example.com", "3");
        Question question = Robolectric.buildActivity(Question.class).setup().get();
        rightAnswer(question);
        // 44 seconds is still inside the limit; two more seconds pass 45 and bring up the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertFalse(showing("OOPS!!! You haven't answered within time."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        clickOk(dialog("OOPS!!! You haven't answered within time."));
        nextScreen(question, Logout.class);
    }

    @Test
    public void questionGivesUpOnAnUnreadableReplyOrNone() throws Exception {
        stopService();
        // Takes over the service's port with a server that answers 200 with the five-byte body
        // "Error", a reply Question cannot use as a question.
        HttpServer garbled = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Uri.parse(app.getString(R.string.connection_url)).getPort()), 0);
        garbled.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("Error".getBytes());
            exchange.close();
        });
        garbled.start();
        try {
            Question question = Robolectric.buildActivity(Question.class).setup().get();
            clickOk(dialog("Please check your network connectivity."));
            nextScreen(question, Logout.class);
        } finally {
            garbled.stop(0);
        }
        // After that server stops, nothing listens on the port, so this part covers a request that
        // gets no reply at all.
        Question unreached = Robolectric.buildActivity(Question.class).setup().get();
        clickOk(dialog("Please check your network connectivity."));
        nextScreen(unreached, Logout.class);
    }

    @Test
    public void instructionsAndExtraLifeRefuseAGameWhenTheRequestFails() throws Exception {
        // Both screens must treat a failed request like a reached limit, ending at Logout.
        stopService();
        Instructions instructions = Robolectric.buildActivity(Instructions.class).setup().get();
        instructions.findViewById(R.id.btnPlay).performClick();
        clickOk(dialog("OOPS!!! You have reached the limit"));
        nextScreen(instructions, Logout.class);

        ExtraLife2 extraLife2 = Robolectric.buildActivity(ExtraLife2.class).setup().get();
        extraLife2.findViewById(R.id.btnPlayNow).performClick();
        clickOk(dialog("OOPS!!! You have reached the limit"));
        nextScreen(extraLife2, Logout.class);
    }

    @Test
    public void resultOfARightAnswerLeadsToTheNextQuestion() throws Exception {
        // Result of the first question (index 0); a correct answer advances questionNum by one.
        Result result = showResult(0, "success", "Mars");
        assertEquals("Congo!!!! It's correct.", text(result, R.id.txtResult));
        assertEquals(1, prefs().getInt("questionNum", -1));

        result.findViewById(R.id.btnNext).performClick();
        nextScreen(result, Question.class);
    }

    @Test
    public void resultOfAWrongAnswerEndsTheGame() throws Exception {
        // Index 6 with a wrong answer: the text names the right answer, the button offers another
        // game, and questionNum goes back to 0.
        Result result = showResult(6, "fail", "Mars");
        assertEquals("OOPS!!!! Its wrong. Correct answer is Mars", text(result, R.id.txtResult));
        assertEquals("Play again", text(result, R.id.btnNext));
        assertEquals(0, prefs().getInt("questionNum", -1));

        result.findViewById(R.id.btnNext).performClick();
        nextScreen(result, Logout.class);
    }

    @Test
    public void pointsAreClaimedAtTheSafePointAndAtTheEnd() throws Exception {
        String uid = signIn("ann@example.com", "3");
        // Index 4, the fifth question, is the safe point. Claiming adds 10 points, as
        // GetUserPoints shows, and questionNum moves on to 5.
        Result safePoint = showResult(4, "success", "Mars");
        assertEquals("Awesome!!!! You have reached safe point.", text(safePoint, R.id.txtResult));
        assertEquals("Claim points", text(safePoint, R.id.btnNext));
        safePoint.findViewById(R.id.btnNext).performClick();
        nextScreen(safePoint, Question.class);
        assertEquals("Points added to your account", ShadowToast.getTextOfLatestToast());
        assertEquals(5, prefs().getInt("questionNum", -1));
        assertEquals("10", call("GetUserPoints", "uid", uid));

        // Index 9, the last question: a second claim brings the total to 20, the game ends at
        // Logout, and questionNum returns to 0.
        Result end = showResult(9, "success", "Mars");
        assertEquals("Claim points", text(end, R.id.btnNext));
        end.findViewById(R.id.btnNext).performClick();
        nextScreen(end, Logout.class);
        assertEquals(0, prefs().getInt("questionNum", -1));
        assertEquals("20", call("GetUserPoints", "uid", uid));
    }

    @Test
    public void pointsStayToClaimWhenTheRequestFails() throws Exception {
        Result safePoint = showResult(4, "success", "Mars");
        // The service is stopped after the result is up, so only the claim request fails.
        stopService();
        safePoint.findViewById(R.id.btnNext).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to add points now. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(safePoint).getNextStartedActivity());
        // The button still offers the claim, so the player can try again.
        assertEquals("Claim points", text(safePoint, R.id.btnNext));
    }

    @Test
    public void extraLifeOffersAnAdThenAnotherGame() throws Exception {
        signIn("ann@example.com", "3");
        // With one play already recorded today, Play goes to ExtraLife instead of straight to a
        // question.
        recordPlays(1);
        Instructions instructions = Robolectric.buildActivity(Instructions.class).setup().get();
        instructions.findViewById(R.id.btnPlay).performClick();
        ExtraLife extraLife = Robolectric.buildActivity(ExtraLife.class,
                nextScreen(instructions, ExtraLife.class)).setup().get();
        ExtraLife2 extraLife2 = Robolectric.buildActivity(ExtraLife2.class,
                nextScreen(extraLife, ExtraLife2.class)).setup().get();
        // Called directly to grant the extra life: extra_life becomes 1, and Play now then starts
        // a second game, counted as today's second play.
        extraLife.addExtraLife();
        assertEquals(1, prefs().getInt("extra_life", 0));
        extraLife.findViewById(R.id.btnPlayNow).performClick();
        nextScreen(extraLife, Question.class);
        assertEquals(2, playsToday());

        // ExtraLife2, opened by ExtraLife, shows its own Play now, which starts a third game.
        assertEquals(View.VISIBLE, extraLife2.findViewById(R.id.btnPlayNow).getVisibility());
        extraLife2.findViewById(R.id.btnPlayNow).performClick();
        nextScreen(extraLife2, Question.class);
        assertEquals(3, playsToday());
    }

    @Test
    public void extraLifeIsRefusedToAPlayerNotEligible() throws Exception {
        // With no player saved, Play now is refused like a reached limit.
        ExtraLife2 extraLife2 = Robolectric.buildActivity(ExtraLife2.class).setup().get();
        extraLife2.findViewById(R.id.btnPlayNow).performClick();
        clickOk(dialog("OOPS!!! You have reached the limit"));
        nextScreen(extraLife2, Logout.class);
    }

    @Test
    public void logoutGoesHomeWithTheGameCleared() {
        Logout logout = Robolectric.buildActivity(Logout.class).setup().get();
        Intent home = shadowOf(logout).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), home.getComponent().getClassName());
        // Both flags and no others, so the home screen starts a new task that replaces the game's
        // screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(logout.isFinishing());
    }

    /**
     * The four option buttons in order; the hidden right answer, from 1 to 4, indexes this array
     * less one.
     */
    private static final int[] answerIds =
            {R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4};

    // The hidden right answer, once the question has come
    private static int rightAnswer(Question question) throws InterruptedException {
        // txtHidden fills in when the question arrives, and each option must have text by then
        // too.
        waitUntil(() -> !text(question, R.id.txtHidden).isEmpty());
        for (int id : answerIds) {
            assertTrue(!text(question, id).isEmpty());
        }
        return Integer.parseInt(text(question, R.id.txtHidden));
    }

    private static List<String> levelQuestions(String level) throws Exception {
        List<String> texts = new ArrayList<>();
        // Read from the working directory. Each line is tab-separated with the level first and the
        // question text second, so level "1" matches lines starting "1\t".
        for (String line : Files.readAllLines(Paths.get("stubs", "server", "questions.tsv"))) {
            if (line.startsWith(level + "\t")) {
                texts.add(line.split("\t")[1]);
            }
        }
        return texts;
    }

    private Result showResult(int questionNum, String outcome, String answer) {
        prefs().edit().putInt("questionNum", questionNum).commit();
        Intent intent = new Intent(app, Result.class).putExtra("result", outcome).putExtra("answer", answer);
        Result result = Robolectric.buildActivity(Result.class, intent).setup().get();
        // The Next button is hidden on arrival and shown once 7 seconds have passed on the main
        // looper.
        assertEquals(View.INVISIBLE, result.findViewById(R.id.btnNext).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, result.findViewById(R.id.btnNext).getVisibility());
        return result;
    }

    private void recordPlays(int count) {
        DBAdapter db = new DBAdapter(app);
        db.open();
        // Seeds today's play count before a screen checks it.
        db.insertRecordPLAY(today, count);
        db.close();
    }

    private int playsToday() {
        DBAdapter db = new DBAdapter(app);
        db.open();
        Cursor play = db.getPlayRecord();
        // A record left from another day counts as no plays today.
        int count = today.equals(play.getString(1)) ? play.getInt(2) : 0;
        db.close();
        return count;
    }
}
