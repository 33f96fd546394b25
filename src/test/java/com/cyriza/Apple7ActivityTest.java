/*
 * Robolectric tests drive Apple7Activity through its views and read back what the shadows
 * recorded: loaded URLs, started intents, dialogs and toasts. The main looper is paused, so
 * nothing posted runs until idleFor moves its fake clock, while waitFor also sleeps in real time
 * so network downloads can land. The activity's interstitial is read by reflection, and the
 * InterstitialAd class shown here marks itself loaded 1000 ms after loadAd, which sets every ad
 * timing below.
 */
package com.cyriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Apple7ActivityTest {
    private Apple7Activity activity;
    private WebView page;

    @Before
    public void setUp() {
        // Android creates the declared providers before the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // setup() carries the activity through create, start and resume, so each test starts with
        // the page loading and the ad requests already made.
        activity = Robolectric.buildActivity(Apple7Activity.class).setup().get();
        page = activity.findViewById(R.id.webView1);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the fake clock run, with real time for the network, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 100 ms fake time and 50 ms real sleep, about 20 s fake and 10 s
        // real, before the final assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idleFor(100);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private InterstitialAd interstitial() {
        // The private field is found by name at run time, so renaming "interstitial" in the
        // activity breaks these tests only when they run.
        return ReflectionHelpers.getField(activity, "interstitial");
    }

    private AlertDialog closeDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to close this app?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void launchLoadsThePageAndAsksForAds() {
        assertEquals("file:///android_asset/a.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        // The load callback is posted 1000 ms after loadAd, so this is the shortest idle that
        // marks the ad loaded.
        idleFor(1000);
        assertTrue(interstitial().isLoaded());
    }

    @Test
    public void recImageIsDownloadedOntoTheButton() throws InterruptedException {
        ImageButton rec = activity.findViewById(R.id.imageButton1);
        waitFor(() -> rec.getDrawable() instanceof BitmapDrawable);
        Bitmap image = ((BitmapDrawable) rec.getDrawable()).getBitmap();
        // The exact pixel size checks that the downloaded image itself reached the button, not
        // some other drawable.
        assertEquals(430, image.getWidth());
        assertEquals(138, image.getHeight());
    }

    @Test
    public void recClickOpensTheDownloadedAddress() throws InterruptedException {
        // With no app for the address, the tap opens nothing and the app goes on.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.imageButton1).performClick();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this latch counts down only after
        // every task queued ahead of it has finished; idleFor(0) then runs whatever those tasks
        // posted to the main looper.
        CountDownLatch downloaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        assertTrue(downloaded.await(10, TimeUnit.SECONDS));
        idleFor(0);
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // With checks off, Robolectric records the intent even though no installed activity can
        // take it.
        shadowOf(activity.getApplication()).checkActivities(false);
        activity.findViewById(R.id.imageButton1).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/", intent.getDataString());
    }

    @Test
    public void linkOpensInTheSameWebView() {
        // False means the WebView handles the link itself, and the recorded load of the same URL
        // shows it stays in this page.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughHistoryThenAsksToClose() {
        // Two entries give the first back press an earlier page, so it calls goBack once and shows
        // no dialog; the second press gets the close dialog.
        shadowOf(page).pushEntryToHistory("file:///android_asset/a.html");
        shadowOf(page).pushEntryToHistory("https://example.org/");
        activity.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        closeDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The button's click work may be posted, so the looper runs it before finishing is
        // checked.
        idleFor(0);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        closeDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitShowsTheLoadedInterstitialThenTheCloseDialog() {
        // With no ad loaded yet, the close dialog comes all the same.
        activity.findViewById(R.id.button1).performClick();
        AlertDialog first = closeDialog();
        // After 1000 ms the ad is loaded, so the second click shows it; show clears loaded and
        // calls onAdClosed, and a dialog other than the first one must follow.
        idleFor(1000);
        activity.findViewById(R.id.button1).performClick();
        assertFalse(interstitial().isLoaded());
        assertNotSame(first, closeDialog());
    }

    @Test
    public void rateOpensTheMarketOrToastsWithoutOne() {
        activity.findViewById(R.id.button2).performClick();
        assertEquals("market://details?id=com.cyriza", shadowOf(activity).getNextStartedActivity().getDataString());

        // With checks on, no activity takes the market URI, so starting it fails and the toast is
        // shown.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.button2).performClick();
        assertEquals("У вас не установлен Play маркет", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchShowsTheLoadedInterstitialAndReloadsIt150sAfter() {
        idleFor(1000);
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(interstitial().isLoaded());
        // The reload waits 150000 ms after the ad closes and then needs 1000 ms more, so it is
        // still unloaded at 150000 ms and loaded at 151000 ms.
        idleFor(150000);
        assertFalse(interstitial().isLoaded());
        idleFor(1000);
        assertTrue(interstitial().isLoaded());
    }
}
