/*
 * Builds the app's launcher activity through its create, start and resume steps and prints the app
 * name with that activity's class. It then walks the content view tree and prints one line per
 * view.
 */
package com.lanrolia.manoj.makemymoney;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app from its launcher under Robolectric (the app's host here) and prints what its home screen shows:
// mvn -B test -Dtest=Launcher
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up from the launch intent rather than named, so the printout follows
        // whatever the manifest marks as the launcher.
        Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(home, launch).setup().get();
        System.out.println(app.getString(R.string.app_name) + ": " + home.getSimpleName());
        print(screen.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Buttons and other TextView subclasses print their text in quotes too; other views print
        // only their class.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
