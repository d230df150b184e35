/*
 * Drives the capture screen that the example host opens before each test: the camera surface,
 * album picks, the sheet and back controls, and network broadcasts. It checks the screen's
 * package-visible state. The helpers are surface, which makes the texture available so the camera
 * opens and previews; showResult, which pauses, picks the sample, resumes and waits for results;
 * and network, which sets the active network and broadcasts the change. lastClick is set to 0
 * before clicks that must take effect.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import static com.example.productsearch.ProductSearchRun.openCaptureScreen;
import static com.example.productsearch.ProductSearchRun.pickFromAlbum;
import static com.example.productsearch.ProductSearchRun.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.productsearch.ProductListFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.mlplugin.productvisionsearch.activity.TakePhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Camera preview and focus, back and close, and network state on the capture screen that the
 * example host opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreenTest {
    /**
     * Resolved from the example.dir system property.
     */
    private static final File SAMPLE = new File(System.getProperty("example.dir"), "sample.png");

    /**
     * The capture screen under test, reopened for every test by open.
     */
    private TakePhotoActivity a;
    private ProductListFragment fragment;

    @Before
    public void open() {
        // A fresh screen for each test, so camera, sheet and network state never carry over.
        a = openCaptureScreen("household");
        fragment = (ProductListFragment) a.fragment;
    }

    private Camera camera() {
        // Reads the manager's private camera field; it is null while the camera is closed, for
        // example once a result is shown.
        return ReflectionHelpers.getField(a.cameraManager, "camera");
    }

    private void surface() {
        a.textureView.setSurfaceTexture(new SurfaceTexture(0));
        // The listener is called directly with a 320x470 size, which the preview-size assertions
        // rely on.
        a.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(a.textureView.getSurfaceTexture(), 320, 470);
        // Runs the main-thread work that opening the camera posted.
        ShadowLooper.idleMainLooper();
    }

    /** The album covers the screen (pause), answers with the sample, and the screen resumes. */
    private void showResult() throws InterruptedException {
        // Cleared so that the wait below only succeeds on a fresh result.
        fragment.results = null;
        a.lastClick = 0;
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause before the pick and resume after it, the way a real album covers and then uncovers
        // the screen.
        instrumentation.callActivityOnPause(a);
        pickFromAlbum(a, SAMPLE);
        instrumentation.callActivityOnResume(a);
        // Waits for results only, not errors, so a failed search ends in waitUntil's 20 second
        // timeout.
        waitUntil(() -> fragment.results != null);
        a.lastClick = 0;
    }

    private boolean sheetShowing() {
        // getDialog is null until the sheet has been created.
        return a.productDialog.getDialog() != null && a.productDialog.getDialog().isShowing();
    }

    private void network(NetworkInfo info) {
        Context context = a.getApplicationContext();
        // Sets the active network, then broadcasts the change; idling the looper delivers it to
        // the screen's receiver.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static NetworkInfo net(int type, String extra, boolean connected) {
        // The arguments are type, subtype 0, available true, and the connected flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
        shadowOf(info).setExtraInfo(extra);
        return info;
    }

    @Test
    public void surfaceOpensCameraPreviewFocusAndOversizeTouchRefocusesPauseResumeReopens() {
        surface();
        Camera camera = camera();
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        assertTrue(shadow.hasRequestedAutoFocus());
        // Preview 640x480 on the 320x470 screen: the view keeps 4:3 and grows past the width.
        assertEquals(352, a.textureView.getMeasuredWidth());
        // 352 - 320 = 32 pixels overflow the width; the height fits, so nothing overflows there.
        assertEquals(32, a.textureView.getOverWidth());
        assertEquals(0, a.textureView.getOverHeight());

        // Completes the first autofocus, so the touch below has to request a new one.
        shadow.invokeAutoFocusCallback(true, camera);
        // A touch at the centre of the 320x470 surface.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 235, 0));
        assertTrue(shadow.hasRequestedAutoFocus());

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(a);
        // Pausing releases the camera; resuming opens a different instance and starts previewing
        // again.
        assertTrue(shadow.isReleased());
        instrumentation.callActivityOnResume(a);
        assertNotSame(camera, camera());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void backClosesResultViewDropsLateResultThenClosesScreen() throws InterruptedException {
        surface();
        showResult();
        // Once a result is shown, the camera is closed.
        assertNull(camera());
        assertTrue(sheetShowing());
        // The screen goes to the background and back: the sheet restarts, and hiding it shows it once.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(a);
        instrumentation.callActivityOnStop(a);
        instrumentation.callActivityOnStart(a);
        instrumentation.callActivityOnResume(a);
        ShadowLooper.idleMainLooper();
        int shown = ShadowDialog.getShownDialogs().size();
        a.productDialog.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Advances the main looper by one second, so the delayed re-show of the sheet runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(sheetShowing());

        // Another object's search is under way; its result is posted, then back is pressed.
        fragment.results = null;
        // The sample gives two objects, so 1 - objectIndex is the other one: index 0 becomes 1,
        // and 1 becomes 0.
        a.imageView.dotViews.get(a.objects.get(1 - a.objectIndex)).performClick();
        // Spins until the background search posts to the main looper, so the result is queued but
        // not yet delivered.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }
        // Kept so the test can check that back detached its listener.
        CloudDetectCallback pending = a.callback;
        a.productDialog.getDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        // With the listener detached, the queued result is dropped and the fragment never sees it.
        assertNull(pending.listener);
        assertNull(fragment.results);
        assertEquals(View.GONE, a.productResultView.getVisibility());
        // Back also removes the object dots and reopens the camera preview.
        assertEquals(0, a.imageView.getChildCount());
        assertFalse(sheetShowing());
        assertTrue(shadowOf(camera()).isPreviewing());

        showResult();
        // The sheet's close button hides the result view and the sheet, like back does.
        a.productDialog.closeButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.productResultView.getVisibility());
        assertFalse(sheetShowing());

        showResult();
        // The back image only hides the result view; the screen stays open.
        a.findViewById(R.id.ml_pvs_img_back).performClick();
        assertEquals(View.GONE, a.productResultView.getVisibility());
        assertFalse(a.isFinishing());
        // The close button has no branch of its own: the screen stays.
        a.lastClick = 0;
        a.findViewById(R.id.ml_pvs_img_close).performClick();
        assertFalse(a.isFinishing());
        // With no result view showing, back finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void disconnectShowsBarConnectRestartsScanBarOpensSettings() throws InterruptedException {
        // A null network info means no active network.
        network(null);
        assertEquals(View.VISIBLE, a.netErrorLayout.getVisibility());
        assertEquals(a.getString(R.string.ml_pvs_net_disconnected),
                ((android.widget.TextView) a.findViewById(R.id.ml_pvs_tv_net_tips)).getText().toString());
        a.netErrorLayout.performClick();
        // Tapping the bar opens the system settings.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // Picked while offline: the picture shows but no scan starts until the network is back.
        a.lastClick = 0;
        pickFromAlbum(a, SAMPLE);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.productResultView.getVisibility());
        // No objects yet, because detection waits for the network.
        assertNull(a.objects);
        network(net(ConnectivityManager.TYPE_WIFI, null, true));
        assertEquals(View.GONE, a.netErrorLayout.getVisibility());
        // Reconnecting starts the scan for the picture already picked.
        waitUntil(() -> fragment.results != null);
        assertTrue(sheetShowing());
    }

    @Test
    public void receiverClassifiesWifiMobileCmnetAndNone() {
        // Case by case: connected Wi-Fi hides the bar, disconnected Wi-Fi shows it, connected
        // mobile with "cmwap" hides it, no network shows it, and connected mobile with "CMNET"
        // hides it.
        int[] expected = {View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE};
        NetworkInfo[] infos = {
            net(ConnectivityManager.TYPE_WIFI, null, true),
            net(ConnectivityManager.TYPE_WIFI, null, false),
            net(ConnectivityManager.TYPE_MOBILE, "cmwap", true),
            null,
            net(ConnectivityManager.TYPE_MOBILE, "CMNET", true),
        };
        // Cases run in order on the same screen; the message names the index of any case that
        // fails.
        for (int i = 0; i < infos.length; i++) {
            network(infos[i]);
            assertEquals("case " + i, expected[i], a.netErrorLayout.getVisibility());
        }
    }
}
