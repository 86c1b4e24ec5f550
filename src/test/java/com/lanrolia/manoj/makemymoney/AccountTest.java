/*
 * Robolectric tests of the account screens against the local web service: the home screen's
 * routing, Register's input checks and outcomes, and Verification with the code sent at
 * registration. Each test drives a screen through clicks, waits with the ServiceTest helpers for
 * the dialog, toast or next screen that the background request produces, and then checks the
 * player state left in the MMMPref preferences.
 */
package com.lanrolia.manoj.makemymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountTest extends ServiceTest {

    @Test
    public void homeOpensRegisterOrInstructionsAndRewards() throws Exception {
        // Confirms that the manifest's launcher entry is MyActivity before building the screen
        // from that same intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MyActivity.class.getName(), launch.getComponent().getClassName());
        MyActivity home = Robolectric.buildActivity(MyActivity.class, launch).setup().get();

        home.findViewById(R.id.btnPlay).performClick();
        nextScreen(home, Register.class);
        home.findViewById(R.id.btnRewards).performClick();
        nextScreen(home, Rewards.class);
        // Set after the screen is built; it still takes effect because the Play listener reads the
        // flag at each click.
        prefs().edit().putString("active", "true").commit();
        home.findViewById(R.id.btnPlay).performClick();
        nextScreen(home, Instructions.class);
    }

    @Test
    public void registerSavesThePlayerAndOpensInstructions() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        submit(register, "Ann Lee", "ann@example.com", "0412345678");

        clickOk(dialog("Registered successfully"));
        nextScreen(register, Instructions.class);
        assertEquals("true", prefs().getString("active", ""));
        assertEquals("3", prefs().getString("countryid", ""));
        assertEquals("ann@example.com", prefs().getString("email", ""));
        // The service must answer "true" to EligibleForNextGame for the uid saved on the device,
        // so the saved uid is one the service registered.
        assertEquals("true", call("EligibleForNextGame", "uid", prefs().getString("uid", "")));
    }

    @Test
    public void registerRejectsInvalidDetails() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // Each bad field is tried with the other two valid: an address with nothing after '@', a
        // nine-digit mobile number and a two-letter name.
        submit(register, "Ann Lee", "ann@", "0412345678");
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
        submit(register, "Ann Lee", "ann@example.com", "041234567");
        assertEquals("Invalid mobile number", ShadowToast.getTextOfLatestToast());
        submit(register, "Al", "ann@example.com", "0412345678");
        assertEquals("Invalid name", ShadowToast.getTextOfLatestToast());
        // None of the three rejected submits may open a screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registerReportsATakenEmail() throws Exception {
        // Registers the same email directly first, so the screen's attempt meets an address
        // already in use.
        call("Register", "fullname", "Ann Lee", "email", "ann@example.com", "mobile", "0412345678",
                "os", "1", "countryid", "3");
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        submit(register, "Ann Lee", "ann@example.com", "0412345678");

        clickOk(dialog("Unable to register your account"));
        // A refused registration must leave no uid behind.
        assertFalse(prefs().contains("uid"));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void verificationActivatesThePlayerWithTheEmailedCode() throws Exception {
        String[] uidAndCode = registerWithCode("ann@example.com");
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // With an email saved and active "false", Register sends the player straight on to
        // Verification without a click.
        Verification verification = Robolectric.buildActivity(Verification.class,
                nextScreen(register, Verification.class)).setup().get();
        clickOk(dialog("You have registered successfully"));

        ((EditText) verification.findViewById(R.id.txtCode)).setText(uidAndCode[1]);
        verification.findViewById(R.id.btnVerify).performClick();
        clickOk(dialog("Activation is successful"));
        nextScreen(verification, Instructions.class);
        assertEquals(uidAndCode[0], prefs().getString("uid", ""));
        assertEquals("true", prefs().getString("active", ""));
    }

    @Test
    public void verificationRefusesAWrongCode() throws Exception {
        String[] uidAndCode = registerWithCode("ann@example.com");
        Verification verification = Robolectric.buildActivity(Verification.class).setup().get();
        // Picks a code that always differs from the real one: a real "000000" gets "000001", and
        // anything else gets "000000".
        String wrong = uidAndCode[1].equals("000000") ? "000001" : "000000";
        ((EditText) verification.findViewById(R.id.txtCode)).setText(wrong);
        verification.findViewById(R.id.btnVerify).performClick();

        clickOk(dialog("Activation failed"));
        // "active" stays at the "false" that registerWithCode saved.
        assertEquals("false", prefs().getString("active", ""));
        assertNull(shadowOf(verification).getNextStartedActivity());
    }

    @Test
    public void registerAndVerificationReportAFailedRequest() throws Exception {
        // With nothing listening on the port, both screens' requests fail, and each screen must
        // show its failure dialog without moving on.
        stopService();
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        submit(register, "Ann Lee", "ann@example.com", "0412345678");
        clickOk(dialog("Unable to register your account"));
        assertFalse(prefs().contains("uid"));

        Verification verification = Robolectric.buildActivity(Verification.class).setup().get();
        ((EditText) verification.findViewById(R.id.txtCode)).setText("123456");
        verification.findViewById(R.id.btnVerify).performClick();
        clickOk(dialog("Activation failed"));
        assertNull(shadowOf(verification).getNextStartedActivity());
    }

    /**
     * Fills the three form fields and presses Register; validation and the request follow from the
     * click.
     */
    private static void submit(Activity register, String name, String email, String mobile) {
        ((EditText) register.findViewById(R.id.txtName)).setText(name);
        ((EditText) register.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) register.findViewById(R.id.txtMobile)).setText(mobile);
        register.findViewById(R.id.btnRegister).performClick();
    }

    // An unverified player, and the code that the service printed in place of its email
    private String[] registerWithCode(String email) throws Exception {
        // System.out is swapped for a buffer only around the Register call and restored in
        // finally, so a failing call does not leave test output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        String uid;
        try {
            uid = call("Register", "fullname", "Ann Lee", "email", email, "mobile", "0412345678",
                    "os", "1", "countryid", "3");
        } finally {
            System.setOut(out);
        }
        // The email is quoted so that '.' and other regex characters match literally; group 1 is
        // the run of digits after "email: ".
        Matcher code = Pattern.compile(Pattern.quote(email) + ": (\\d+)").matcher(mail.toString());
        code.find();
        // Leaves the device with the email and active "false" but no uid, the state from which
        // Register opens Verification.
        prefs().edit().putString("email", email).putString("active", "false").commit();
        return new String[]{uid, code.group(1)};
    }
}
