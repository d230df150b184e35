/*
 * Tests the loading dialog that a dot search opens, and the tag bookkeeping of
 * LoadingDialogManager. Before each test, a new manager replaces the singleton, so its map of
 * attached activities starts empty. The first test reaches the dialog through a real search, then
 * checks how touches and back on the dialog are handed to the capture screen. The second test
 * calls show and dismiss directly on a plain host activity to check empty, repeated and
 * early-dismissed tags.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import static com.example.productsearch.ProductSearchRun.openCaptureScreen;
import static com.example.productsearch.ProductSearchRun.pickFromAlbum;
import static com.example.productsearch.ProductSearchRun.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.example.productsearch.ProductListFragment;
import com.huawei.hms.mlplugin.productvisionsearch.activity.LoadingDialogActivity;
import com.huawei.hms.mlplugin.productvisionsearch.activity.TakePhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The loading dialog and the manager's tag rules. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    private LoadingDialogManager manager;

    @Before
    public void freshManager() {
        // Writing the holder's static field makes code that uses the singleton share this empty
        // instance.
        manager = LoadingDialogManager.InstanceHolder.instance = new LoadingDialogManager();
    }

    private static LoadingDialogActivity open(Intent intent) {
        // Only create is run; the manager assertions below show that the activity registers its
        // tag during creation.
        return Robolectric.buildActivity(LoadingDialogActivity.class, intent).create().get();
    }

    @Test
    public void dotSearchShowsLoadingThatForwardsTouchesAndBackUntilDismissed() throws InterruptedException {
        TakePhotoActivity a = openCaptureScreen("household");
        ProductListFragment fragment = (ProductListFragment) a.fragment;
        pickFromAlbum(a, new File(System.getProperty("example.dir"), "sample.png"));
        waitUntil(() -> fragment.results != null);
        // Tapping the other object's dot starts a new search, which starts the loading dialog.
        a.imageView.dotViews.get(a.objects.get(1 - a.objectIndex)).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadingDialogActivity.class.getName(), intent.getComponent().getClassName());
        LoadingDialogActivity loading = open(intent);
        // The dialog is registered under the "tag" extra of the intent that started it.
        assertSame(loading, manager.activities.get(intent.getStringExtra("tag")));

        // A touch on the dialog reaches the capture screen at its screen position.
        float[] seen = new float[2];
        a.productResultView.setOnTouchListener((v, e) -> {
            seen[0] = e.getX();
            seen[1] = e.getY();
            return false;
        });
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 460, 0);
        // The event starts at (20, 460) and is moved to (10, 430). The listener still sees (20,
        // 460), so the dialog forwards touches at their screen position.
        touch.offsetLocation(-10, -30);
        loading.dispatchTouchEvent(touch);
        assertArrayEquals(new float[] {20, 460}, seen, 0);

        // Back on the dialog is the capture screen's back, which dismisses the dialog.
        loading.onBackPressed();
        assertEquals(View.GONE, a.productResultView.getVisibility());
        assertTrue(loading.isFinishing());
        // Dismissing removes the tag from the manager.
        assertTrue(manager.activities.isEmpty());
    }

    @Test
    public void emptyRepeatedAndEarlyDismissedTags() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(host);
        // With an empty tag, show starts nothing, and a dialog opened without a tag finishes at
        // once.
        manager.show(host, "", null, null);
        assertNull(shadow.getNextStartedActivity());
        assertTrue(open(new Intent(host, LoadingDialogActivity.class)).isFinishing());

        // Shown twice before attaching: the first activity keeps the tag with the second show's
        // targets, the second activity is finished.
        LoadingDialogActivity.BackPressTarget back = () -> { };
        manager.show(host, "t", null, null);
        // The second show before attach replaces the back target kept for the tag.
        manager.show(host, "t", null, back);
        LoadingDialogActivity first = open(shadow.getNextStartedActivity());
        assertSame(back, first.backPressTarget);
        // The duplicate activity for the same tag finishes at once.
        assertTrue(open(shadow.getNextStartedActivity()).isFinishing());
        assertFalse(first.isFinishing());
        // Shown again while attached: ignored.
        manager.show(host, "t", null, null);
        // A tag already attached does not start another activity.
        assertNull(shadow.getNextStartedActivity());

        // Dismissed before its activity attaches: that activity is finished at once.
        manager.show(host, "u", null, null);
        // Dismissing before attach records the tag, so its activity finishes as soon as it is
        // created.
        manager.dismiss("u");
        assertTrue(open(shadow.getNextStartedActivity()).isFinishing());

        // An empty tag dismisses every attached dialog.
        manager.dismiss("");
        assertTrue(first.isFinishing());
        // Every entry is removed, leaving the map empty.
        assertTrue(manager.activities.isEmpty());
    }
}
