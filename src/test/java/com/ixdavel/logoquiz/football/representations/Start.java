/*
 * Finds the launcher activity named in the manifest, runs it through Robolectric's create, start
 * and resume, then walks its content view depth-first and prints each TextView's text on its own
 * line.
 */
package com.ixdavel.logoquiz.football.representations;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here (not a test of a job): takes the launcher activity from the manifest,
 * starts it with Robolectric and prints what the menu shows. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Null when the manifest declares no launcher activity, and getComponent then throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        // The launch intent is passed on, so the activity's getIntent returns it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // android.R.id.content is the frame that holds the layout set with setContentView.
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Checked first, so buttons, being TextViews, print their labels too.
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
