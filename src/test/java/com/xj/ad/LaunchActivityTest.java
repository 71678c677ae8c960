/*
 * These tests drive LaunchActivity under Robolectric, starting it as the launcher would and then
 * checking what it does. Each test finds dialog widgets by walking the dialog's view tree, and
 * reads the activities it started from the shadow's queue of intents. Tests share the privacy_pref
 * preferences and the static AdActivity.mActivity. Both decide whether a launch shows the consent
 * dialog, goes straight to AdActivity, or starts nothing.
 */
package com.xj.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the same store the activity writes, so tests can seed or read the privacy_agreed
     * flag here.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("privacy_pref", Context.MODE_PRIVATE);

    @After
    public void forgetAdActivity() {
        // The static field outlives each test's activities; a value left set would make a later
        // launch start nothing, as the last test shows.
        AdActivity.mActivity = null;
    }

    /** Starts the app as the launcher does: the activity that the package's launch intent names. */
    private Activity launch() throws Exception {
        // The component comes from the manifest's launcher entry, so the first test checks that it
        // resolves to LaunchActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.xj.ad");
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so any dialog shown on
        // creation already exists when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A depth-first, preorder walk: each view is added before its children, all into the one list
     * passed in.
     */
    private static List<View> views(View view, List<View> found) {
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The text view of the dialog showing the given text, or, for null, the one holding links. */
    private static TextView textView(Dialog dialog, String text) {
        // Returns the first match in walk order, or null when nothing matches.
        for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            // Button extends TextView, so buttons match here by their label too.
            if (view instanceof TextView && (text == null ? ((TextView) view).getUrls().length > 0
                    : ((TextView) view).getText().toString().equals(text))) {
                return (TextView) view;
            }
        }
        return null;
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent from the queue; calling again gives the next
        // one or null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void launchIntentOpensBareWindowWithConsentDialog() throws Exception {
        Activity activity = launch();

        assertTrue(activity instanceof LaunchActivity);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // FLAG_FULLSCREEN is one bit of the flags mask, so a nonzero AND means it is set.
        assertNotEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(textView(dialog, "隐私政策"));
        assertTrue(textView(dialog, "拒绝") instanceof Button);
        assertTrue(textView(dialog, "同意") instanceof Button);
    }

    @Test
    public void noticeIsLinkedHtmlInLargeDialogThatBackDoesNotClose() throws Exception {
        Activity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();

        TextView notice = textView(dialog, null);
        // The links are checked in span order: the first two addresses are the first two spans.
        assertEquals(8, notice.getUrls().length);
        assertEquals("http://game-site.example/yhxy.html", notice.getUrls()[0].getURL());
        assertEquals("http://game-site.example/yszc.html", notice.getUrls()[1].getURL());
        assertTrue(notice.getText().toString().startsWith("亲爱的用户"));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        // The cast truncates; for example, 1080 wide gives 972 and 1920 high gives 1536.
        assertEquals((int) (metrics.widthPixels * 0.9), size.width);
        assertEquals((int) (metrics.heightPixels * 0.8), size.height);

        // The dialog still showing after back means it was made non-cancelable.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void tappingLinkOpensItsAddress() throws Exception {
        Activity activity = launch();
        TextView notice = textView(ShadowDialog.getLatestDialog(), null);

        // Robolectric's stand-in text measurement can't place a touch on a link, so the tap is the
        // link's own click, which LinkMovementMethod makes of a touch on it.
        assertTrue(notice.getMovementMethod() instanceof LinkMovementMethod);
        notice.getUrls()[1].onClick(notice);

        // The link click starts a view intent through the activity, so it lands in this activity's
        // queue.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://game-site.example/yszc.html"), opened.getData());
    }

    @Test
    public void refusingFinishesStoresNothingAndAsksAgainNextLaunch() throws Exception {
        Activity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();

        textView(dialog, "拒绝").performClick();
        assertTrue(activity.isFinishing());
        // An empty map means no key was written at all, not merely false.
        assertTrue(prefs.getAll().isEmpty());
        assertNull(startedClass(activity));

        // A new launch builds a new LaunchActivity; a different, showing dialog proves the refusal
        // was not remembered.
        launch();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreeingStoresConsentAndOpensAdActivity() throws Exception {
        Activity activity = launch();

        textView(ShadowDialog.getLatestDialog(), "同意").performClick();
        // The false default makes a missing key fail the check.
        assertTrue(prefs.getBoolean("privacy_agreed", false));
        assertEquals(AdActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedConsentGoesStraightToAdActivity() throws Exception {
        // commit() writes synchronously, so the flag is stored before the activity reads it.
        prefs.edit().putBoolean("privacy_agreed", true).commit();
        Activity activity = launch();

        // No dialog was created in this test, so the consent prompt was skipped.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AdActivity.class.getName(), startedClass(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchWhileAdActivityLivesStartsNoSecondOne() throws Exception {
        prefs.edit().putBoolean("privacy_agreed", true).commit();
        Activity first = launch();
        // Building AdActivity from the started intent runs its onCreate, which sets mActivity.
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class,
                shadowOf(first).getNextStartedActivity()).setup();

        Activity second = launch();
        // With mActivity set, the launch still finishes but starts nothing.
        assertNull(startedClass(second));
        assertTrue(second.isFinishing());

        // destroy() runs onDestroy, which clears mActivity, so the next launch starts AdActivity
        // again.
        ad.destroy();
        assertEquals(AdActivity.class.getName(), startedClass(launch()));
    }
}
