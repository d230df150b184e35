package com.example.productsearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.huawei.hms.mlplugin.productvisionsearch.R;
import com.huawei.hms.mlplugin.productvisionsearch.activity.TakePhotoActivity;
import com.huawei.hms.mlsdk.objects.MLObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the host app under Robolectric: the host starts capture, the capture screen opens from the
 * intent that startCapture sent, the album returns the picture named by -Dimage, and the objects
 * and results are printed; then each other object's dot is tapped in turn. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchRun {
    public static final String PRODUCTS_PROPERTY = "mlsdk.productsearch.dir";

    /** The host app starts capture; the capture screen is opened from the intent it sent. */
    public static TakePhotoActivity openCaptureScreen(String setId) {
        if (System.getProperty(PRODUCTS_PROPERTY) == null) {
            System.setProperty(PRODUCTS_PROPERTY, new File(System.getProperty("example.dir"), "products").getPath());
        }
        Intent start = new Intent().putExtra(HostActivity.EXTRA_SET_ID, setId);
        Activity host = Robolectric.buildActivity(HostActivity.class, start).setup().get();
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
    }

    /** Taps the album button and has the album answer with the picture. */
    public static void pickFromAlbum(TakePhotoActivity activity, File picture) {
        activity.findViewById(R.id.ml_pvs_img_bt_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Runs the main looper until the condition holds: search results arrive from a background task. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws InterruptedException {
        String image = System.getProperty("image", new File(System.getProperty("example.dir"), "sample.png").getPath());
        TakePhotoActivity activity = openCaptureScreen(System.getProperty("setId", "household"));
        ProductListFragment fragment = (ProductListFragment) activity.fragment;
        pickFromAlbum(activity, new File(image));
        waitUntil(() -> fragment.results != null || fragment.error != null);
        List<MLObject> objects = activity.objects;
        System.out.println("Objects found: " + objects.size());
        for (int i = 0; i < objects.size(); i++) {
            System.out.println("  " + i + ": " + objects.get(i).getBorder().toShortString());
        }
        report(activity, fragment);
        int first = activity.objectIndex;
        for (int i = 1; i < objects.size(); i++) {
            MLObject other = objects.get((first + i) % objects.size());
            fragment.results = null;
            activity.imageView.dotViews.get(other).performClick();
            waitUntil(() -> fragment.results != null || fragment.error != null);
            report(activity, fragment);
        }
    }

    private static void report(TakePhotoActivity activity, ProductListFragment fragment) {
        System.out.println("Chosen object: " + activity.objectIndex);
        if (fragment.error != null) {
            System.out.println("onError: " + fragment.error.getMessage());
        } else {
            System.out.println("onResult: " + fragment.results);
        }
    }
}
