/*
 * Shared base for the screen tests. Before each test it starts the web service on the port in
 * connection_url and stops it afterwards, so the app's requests reach it. Helpers call the service
 * directly, seed a registered player, and wait for work that the screens finish on background
 * threads. Each wait polls while idling Robolectric's main looper so posted callbacks run, and
 * gives up after 10 seconds.
 */
package com.lanrolia.manoj.makemymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubs.server.WebService;

// The screens' tests, each against a fresh stand-in web service on connection_url's port
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {

    Application app;
    private HttpServer server;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = WebService.start(Uri.parse(app.getString(R.string.connection_url)).getPort());
    }

    /**
     * Tests also call this to make requests fail, since the port then has no listener.
     */
    @After
    public void stopService() {
        server.stop(0);
    }

    SharedPreferences prefs() {
        // Same file name as MyActivity.MYPREFS.
        return app.getSharedPreferences("MMMPref", Activity.MODE_PRIVATE);
    }

    // Calls the web service as the app does, with name/value pairs
    String call(String method, String... params) throws Exception {
        RestClient client = new RestClient(app.getString(R.string.connection_url) + method);
        // params alternate name and value, so they must come in pairs; an odd count reads past the
        // end and throws.
        for (int i = 0; i < params.length; i += 2) {
            client.AddParam(params[i], params[i + 1]);
        }
        // Runs on the test thread, and a non-200 reply throws IOException out of the test.
        client.Execute(RestClient.RequestMethod.GET);
        return client.getResponse();
    }

    // A registered player saved on the device, as Register leaves it
    String signIn(String email, String countryId) throws Exception {
        String uid = call("Register", "fullname", "Ann Lee", "email", email, "mobile", "0412345678",
                "os", "1", "countryid", countryId);
        // commit writes at once, so a screen built next sees the player.
        prefs().edit().putString("uid", uid).putString("email", email).putString("countryid", countryId)
                .putString("active", "true").commit();
        return uid;
    }

    static String text(Activity activity, int id) {
        // Trimmed, so spaces around a label's text don't affect comparisons.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Each 20 ms pause lets background requests progress, and idling runs whatever they
            // posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition that turned true at the deadline still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    // The next screen that the activity opens, once its web call has returned
    static Intent nextScreen(Activity activity, Class<?> expected) throws InterruptedException {
        // Peeking waits without consuming; getNextStartedActivity then takes the intent, so a
        // later check sees only newer screens.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // The dialog shown last, once it has a message
    static AlertDialog dialog(String message) throws InterruptedException {
        waitUntil(() -> showing(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static boolean showing(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Matches by prefix, so a message with extra text after the expected words still counts.
        return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage().toString().startsWith(message);
    }

    static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the click so that work posted by the button's listener has run before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
