/*
 * Resolves the one activity that the manifest marks as MAIN/LAUNCHER for this package, starts it
 * under Robolectric, then walks its window's view tree and checks the visible texts of the first
 * screen. Going through the package manager means the test follows whatever activity the manifest
 * names. collectTexts gathers texts depth-first, so the final assertion fixes both the labels and
 * their order.
 */
package com.brivolia.lottery_result;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as the launcher would, from the manifest, and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOffersTheThreeDrawsAndTheSavedResults() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Exactly one launcher activity must match; none or several fails here, before anything
        // starts.
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        // setup() runs create, start, post-create, resume and visible, so the layout is attached
        // before its texts are read.
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        List<String> shown = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), shown);
        System.out.println("First screen: " + shown);

        assertEquals(List.of("11:55 AM", "04:00 PM", "08:00 PM", "Old Results", "Lottery Result"), shown);
    }

    private static void collectTexts(View view, List<String> out) {
        // A hidden or gone view is skipped along with all its children, so only what the user
        // could see is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is tested first, so its subclasses such as Button are read as text and not
        // descended into.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
