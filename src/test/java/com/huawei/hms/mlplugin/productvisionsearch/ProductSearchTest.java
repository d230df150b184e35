/*
 * Robolectric tests that drive the product vision search plugin through an example host. A capture
 * config is built, a host activity starts the capture, and the TakePhotoActivity screen opens from
 * the start intent. A picture, taken from the album or by the shutter, is then searched, and the
 * outcome lands in a ProductListFragment as results or as an error. Results arrive later than the
 * call that starts the search, so tests poll fragment fields with waitUntil and reset those fields
 * before a second search. Configs reach the screen through the ConfigStore singleton, keyed by a
 * string passed as an intent extra.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import static com.example.productsearch.ProductSearchRun.openCaptureScreen;
import static com.example.productsearch.ProductSearchRun.pickFromAlbum;
import static com.example.productsearch.ProductSearchRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;
import android.util.SparseArray;
import android.view.View;

import com.example.productsearch.ProductListFragment;
import com.example.productsearch.ProductSearchRun;
import com.huawei.hms.mlplugin.productvisionsearch.activity.TakePhotoActivity;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.objects.MLObject;
import com.huawei.hms.mlsdk.objects.MLObjectAnalyzer;
import com.huawei.hms.mlsdk.productvisionsearch.MLProductVisionSearch;
import com.huawei.hms.mlsdk.productvisionsearch.cloud.MLRemoteProductVisionSearchAnalyzer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Product searches as the example host runs them, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {
    /**
     * Sample picture in the folder named by the example.dir system property; the failure test
     * copies a product from products/household in the same folder. With the property unset, the
     * file resolves as a relative sample.png.
     */
    private static final File SAMPLE = new File(System.getProperty("example.dir"), "sample.png");

    /**
     * Factory defaults are 20 returns and region 1001. The return limit accepts 1 to 100: 0 and
     * 101 throw, and 100 passes. setRegion rejects 1001 and accepts 1002 to 1007. Each create()
     * reads the factory's current values, so the two early calls both see the defaults.
     */
    @Test
    public void configFactoryKeepsLimitsAndRegions() {
        MLProductVisionSearchCaptureConfig.Factory factory = new MLProductVisionSearchCaptureConfig.Factory();
        assertEquals(20, factory.create().getLargestNumOfReturns());
        assertEquals(1001, factory.create().getRegion());
        assertThrows(IllegalArgumentException.class, () -> factory.setLargestNumOfReturns(0));
        assertThrows(IllegalArgumentException.class, () -> factory.setLargestNumOfReturns(101));
        assertThrows(IllegalArgumentException.class, () -> factory.setRegion(1001));
        // Every setter changes this one factory, so the loop leaves region 1007, which the config
        // built below reports.
        for (int region = 1002; region <= 1007; region++) {
            factory.setRegion(region);
        }
        ProductListFragment fragment = new ProductListFragment();
        MLProductVisionSearchCaptureConfig config = factory.setLargestNumOfReturns(100).setProductSetId("set")
                .setProductFragment(fragment).create();
        assertEquals(100, config.getLargestNumOfReturns());
        assertEquals(1007, config.getRegion());
        assertEquals("set", config.getProductSetId());
        assertSame(fragment, config.getProductFragment());
    }

    /**
     * A null host is refused with IllegalArgumentException, and a null config is refused by the
     * time startCapture runs. A good start launches TakePhotoActivity with a string key in the
     * extra. ConfigStore maps that key to the very config object passed in, as assertSame shows.
     */
    @Test
    public void startCaptureStoresConfigAndStartsScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MLProductVisionSearchCaptureConfig config = new MLProductVisionSearchCaptureConfig.Factory().create();
        MLProductVisionSearchCapture capture = MLProductVisionSearchCaptureFactory.getInstance().create(config);
        assertThrows(IllegalArgumentException.class, () -> capture.startCapture(null));
        assertThrows(IllegalArgumentException.class,
                () -> MLProductVisionSearchCaptureFactory.getInstance().create(null).startCapture(host));

        capture.startCapture(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), intent.getComponent().getClassName());
        String key = intent.getStringExtra("mlkit.productvisionsearch.config");
        assertSame(config, ConfigStore.SingletonHolder.INSTANCE.configs.get(key));
    }

    @Test
    public void startCaptureWithDeniedPermissionShowsTipOnly() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Renaming the CAMERA entry in the shadow package info makes checkPermission report it as
        // denied, as the assert below confirms.
        PackageInfo info = shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName());
        // indexOf gives -1 when the manifest requests no CAMERA permission, and the next line
        // would then throw ArrayIndexOutOfBoundsException, so the test relies on the manifest
        // listing it.
        int camera = Arrays.asList(info.requestedPermissions).indexOf(android.Manifest.permission.CAMERA);
        info.requestedPermissions[camera] = "withdrawn";
        assertEquals(PackageManager.PERMISSION_DENIED,
                host.getPackageManager().checkPermission(android.Manifest.permission.CAMERA, host.getPackageName()));

        // With the permission denied, startCapture launches no activity and only shows the
        // permission tip as a toast.
        MLProductVisionSearchCaptureFactory.getInstance()
                .create(new MLProductVisionSearchCaptureConfig.Factory().create()).startCapture(host);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(host.getString(R.string.ml_pvs_permission_tip), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The opened screen has its detector, object analyzer and camera manager ready, and hands the
     * same fragment to its product dialog. It shows the shutter and keeps the result view hidden
     * until a search.
     */
    @Test
    public void captureScreenOpensFromStartIntentAndFinishesOnUnknownKey() {
        TakePhotoActivity activity = openCaptureScreen("household");
        assertFalse(activity.isFinishing());
        assertNotNull(activity.detector);
        assertNotNull(activity.objectAnalyzer);
        assertNotNull(activity.cameraManager);
        assertSame(activity.fragment, activity.productDialog.fragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ml_pvs_img_bt_take_photo).getVisibility());
        assertEquals(View.GONE, activity.productResultView.getVisibility());

        // A key with no ConfigStore entry makes the screen finish itself during onCreate, since
        // only create() runs here.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class)
                .putExtra("mlkit.productvisionsearch.config", "unknown");
        assertTrue(Robolectric.buildActivity(TakePhotoActivity.class, unknown).create().get().isFinishing());
    }

    /**
     * The sample yields two objects and 3 results, with red-mug first. The chosen object's dot is
     * hidden, while the other object's dot stays visible and can be tapped.
     */
    @Test
    public void albumPictureIsSearchedAndOtherObjectCanBeChosen() throws Exception {
        TakePhotoActivity activity = openCaptureScreen("household");
        ProductListFragment fragment = (ProductListFragment) activity.fragment;
        pickFromAlbum(activity, SAMPLE);
        waitUntil(() -> fragment.results != null);
        // The red box is nearest the centre: it is chosen and searched first.
        assertEquals(2, activity.objects.size());
        MLObject chosen = activity.objects.get(activity.objectIndex);
        // With exactly two objects, 1 - objectIndex picks the one not chosen.
        MLObject other = activity.objects.get(1 - activity.objectIndex);
        assertTrue(fragment.results.get(0).startsWith("red-mug"));
        assertEquals(3, fragment.results.size());
        assertTrue(activity.productDialog.getDialog().isShowing());
        assertNotNull(fragment.list);
        assertEquals(View.GONE, activity.imageView.dotViews.get(chosen).getVisibility());
        assertEquals(View.VISIBLE, activity.imageView.dotViews.get(other).getVisibility());

        // Clearing results makes the next wait see only the new search's results, not the first
        // ones still held.
        fragment.results = null;
        // Tapping the other object's dot makes it the chosen one and searches it, with blue-ball
        // first, and swaps which dot is hidden.
        activity.imageView.dotViews.get(other).performClick();
        waitUntil(() -> fragment.results != null);
        assertSame(other, activity.objects.get(activity.objectIndex));
        assertTrue(fragment.results.get(0).startsWith("blue-ball"));
        assertEquals(View.GONE, activity.imageView.dotViews.get(other).getVisibility());
        assertEquals(View.VISIBLE, activity.imageView.dotViews.get(chosen).getVisibility());
    }

    @Test
    public void shutterSearchesThePreviewFrame() throws Exception {
        TakePhotoActivity activity = openCaptureScreen("household");
        ProductListFragment fragment = (ProductListFragment) activity.fragment;
        // Gives the texture view a surface so the shutter has a preview frame to capture.
        activity.textureView.setSurfaceTexture(new SurfaceTexture(0));
        activity.findViewById(R.id.ml_pvs_img_bt_take_photo).performClick();
        waitUntil(() -> fragment.results != null);
        // This host's preview holds no camera pixels: the blank frame has no objects.
        assertEquals(activity.screenSize.x, activity.productBitmap.getWidth());
        assertEquals(View.VISIBLE, activity.productResultView.getVisibility());
        assertTrue(activity.objects.isEmpty());
        assertTrue(fragment.results.isEmpty());
    }

    @Test
    public void failedSearchShowsErrorViewUntilLaterSuccess() throws Exception {
        File dir = Files.createTempDirectory("products").toFile();
        // Product sets are read from an empty temporary folder, so the set named later does not
        // exist yet. The first search fails: error set, results still null, error layout visible.
        System.setProperty(ProductSearchRun.PRODUCTS_PROPERTY, dir.getPath());
        try {
            TakePhotoActivity activity = openCaptureScreen("later");
            ProductListFragment fragment = (ProductListFragment) activity.fragment;
            pickFromAlbum(activity, SAMPLE);
            waitUntil(() -> fragment.error != null);
            assertNull(fragment.results);
            assertEquals(View.VISIBLE, activity.productDialog.errorLayout.getVisibility());

            // Creating the later set with one household product lets the retry succeed. Back
            // closes the dialog first, and a successful search hides the error layout again.
            File set = new File(dir, "later");
            set.mkdir();
            Files.copy(new File(SAMPLE.getParent(), "products/household/red-mug.png").toPath(), new File(set, "red-mug.png").toPath());
            activity.onBackPressed();
            // The screen ignores a tap within a second of the last one.
            activity.lastClick = 0;
            pickFromAlbum(activity, SAMPLE);
            waitUntil(() -> fragment.results != null);
            assertEquals(View.GONE, activity.productDialog.errorLayout.getVisibility());
        } finally {
            // Cleared in finally, so later tests don't search the temporary folder, even when an
            // assert here fails.
            System.clearProperty(ProductSearchRun.PRODUCTS_PROPERTY);
        }
    }

    @Test
    public void searchThatThrowsAnErrorIsReportedAsFailureOnly() throws Exception {
        TakePhotoActivity activity = openCaptureScreen("household");
        ProductListFragment fragment = (ProductListFragment) activity.fragment;
        // This detector throws an OutOfMemoryError, an Error rather than an Exception. It must
        // still reach the fragment as its error, with the text kept somewhere in the message.
        activity.detector = new MLRemoteProductVisionSearchAnalyzer(null) {
            @Override
            public List<MLProductVisionSearch> analyseFrame(MLFrame frame) {
                throw new OutOfMemoryError("no memory for the search");
            }
        };
        pickFromAlbum(activity, SAMPLE);
        waitUntil(() -> fragment.error != null);
        // Sleeping and then running the main looper lets any late callback land, so the null
        // results check shows that no success followed the failure.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.error.getMessage().contains("no memory for the search"));
        assertNull(fragment.results);
        assertEquals(View.VISIBLE, activity.productDialog.errorLayout.getVisibility());
    }

    /**
     * Worked case: boxes 0 and 1 drop by type. Box 3 lies inside box 2 and drops despite the top
     * score of 0.95. Of boxes 2, 4, 5, 6 and 7, the likeliest are 2 (0.9) and 4 (0.8). Of the
     * rest, box 6 is largest at 100x100, against 50x30 and 30x20. The kept boxes stay in input
     * order.
     */
    @Test
    public void objectsAreFilteredToThreeAndNearestCentreIsChosen() {
        TakePhotoActivity activity = openCaptureScreen("household");
        List<MLObject> found = new ArrayList<>(Arrays.asList(
                new MLObject(new Rect(0, 0, 50, 50), 5, 0.99f),
                new MLObject(new Rect(0, 60, 50, 110), 6, 0.99f),
                new MLObject(new Rect(100, 100, 200, 200), 1, 0.9f),
                new MLObject(new Rect(110, 110, 190, 190), 1, 0.95f),
                new MLObject(new Rect(0, 200, 40, 240), 1, 0.8f),
                new MLObject(new Rect(250, 0, 300, 30), 1, 0.7f),
                new MLObject(new Rect(110, 185, 210, 285), 1, 0.1f),
                new MLObject(new Rect(0, 400, 30, 420), 1, 0.2f)));
        // Returns the eight boxes keyed 0 to 7 whatever the frame holds, so only the filtering and
        // the choice are tested.
        activity.objectAnalyzer = new MLObjectAnalyzer(null) {
            @Override
            public SparseArray<MLObject> analyseFrame(MLFrame frame) {
                SparseArray<MLObject> objects = new SparseArray<>();
                for (int i = 0; i < found.size(); i++) {
                    objects.put(i, found.get(i));
                }
                return objects;
            }
        };
        activity.productBitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        // Analysis and choice finish before startScanAnimation returns, since the asserts follow
        // without any wait.
        activity.startScanAnimation();
        // Types 5 and 6 go, the box inside another goes, then the two likeliest and the largest of
        // the rest stay.
        assertEquals(Arrays.asList(found.get(2), found.get(4), found.get(6)), activity.objects);
        // The 320x470 bitmap has its centre at (160,235). Box 6 (110,185,210,285) centres exactly
        // there, box 2 centres at (150,150) and box 4 at (20,220), so index 2 wins.
        assertEquals(2, activity.objectIndex);
    }

    @Test
    public void cropIsClampedToTheBitmap() throws Exception {
        TakePhotoActivity activity = openCaptureScreen("household");
        List<Bitmap> frames = new ArrayList<>();
        activity.detector = new MLRemoteProductVisionSearchAnalyzer(null) {
            @Override
            public List<MLProductVisionSearch> analyseFrame(MLFrame frame) {
                frames.add(frame.getPreviewBitmap());
                return new ArrayList<>();
            }
        };
        // The bitmap is 300x200. Box (-10,-10,330,220) clamps to the whole 300x200, and
        // (250,150,350,260) clamps to (250,150,300,200), giving 50x50.
        activity.productBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        activity.cropAndDetect(new MLObject(new Rect(-10, -10, 330, 220), 1, 1f));
        // Waiting after each crop keeps the frames list in call order.
        waitUntil(() -> frames.size() == 1);
        activity.cropAndDetect(new MLObject(new Rect(250, 150, 350, 260), 1, 1f));
        waitUntil(() -> frames.size() == 2);
        assertEquals(Arrays.asList(300, 200, 50, 50), Arrays.asList(frames.get(0).getWidth(),
                frames.get(0).getHeight(), frames.get(1).getWidth(), frames.get(1).getHeight()));
    }

    @Test
    public void albumPictureIsTurnedByItsExifOrientation() throws Exception {
        TakePhotoActivity activity = openCaptureScreen("household");
        File picture = File.createTempFile("turned", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The rotate-90 tag is written into the saved JPEG, so only the EXIF data says the picture
        // is turned.
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        pickFromAlbum(activity, picture);
        // 200x100 turned upright is 100x200, then scaled to the screen width.
        assertEquals(activity.screenSize.x, activity.productBitmap.getWidth());
        assertEquals(activity.screenSize.x * 2, activity.productBitmap.getHeight());
    }
}
