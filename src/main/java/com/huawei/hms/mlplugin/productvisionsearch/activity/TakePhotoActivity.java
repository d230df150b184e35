/*
 * An activity that takes a product image from the live camera preview or from the gallery, finds
 * objects in it with an on-device object analyzer, and sends one cropped object to a cloud product
 * search. onCreate looks up a config by the key passed in the intent, builds both analyzers, the
 * camera manager and the usable screen size, then wires the views and registers a connectivity
 * receiver. A camera shot and an album pick both go through scaleBitmap and showProductResult,
 * whose startScanAnimation filters the detections and calls cropAndDetect to start the cloud
 * request. onDetectSuc and onDetectEnd show the outcome, or store it in result and hasResult while
 * paused so that onResume can replay it. The flags hasObjectDetect and hasCallback decide when the
 * loading dialog appears and whether the fragment receives results.
 */
package com.huawei.hms.mlplugin.productvisionsearch.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.ml.camera.CameraConfig;
import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.mlplugin.productvisionsearch.ActivityCallback;
import com.huawei.hms.mlplugin.productvisionsearch.ActivityUtils;
import com.huawei.hms.mlplugin.productvisionsearch.BorderComparator;
import com.huawei.hms.mlplugin.productvisionsearch.CloudDetectCallback;
import com.huawei.hms.mlplugin.productvisionsearch.ConfigStore;
import com.huawei.hms.mlplugin.productvisionsearch.CustomerSheetDialogFragment;
import com.huawei.hms.mlplugin.productvisionsearch.LoadingDialogManager;
import com.huawei.hms.mlplugin.productvisionsearch.LogUtils;
import com.huawei.hms.mlplugin.productvisionsearch.MLProductVisionSearchCapture;
import com.huawei.hms.mlplugin.productvisionsearch.MLProductVisionSearchCaptureConfig;
import com.huawei.hms.mlplugin.productvisionsearch.NoOpTouchListener;
import com.huawei.hms.mlplugin.productvisionsearch.NotchUtils;
import com.huawei.hms.mlplugin.productvisionsearch.R;
import com.huawei.hms.mlplugin.productvisionsearch.TakePhotoTouchListener;
import com.huawei.hms.mlplugin.productvisionsearch.TypePossibilityComparator;
import com.huawei.hms.mlplugin.productvisionsearch.receiver.NetWorkReceiver;
import com.huawei.hms.mlplugin.productvisionsearch.view.CustomerImageView;
import com.huawei.hms.mlplugin.productvisionsearch.view.CustomerTextureView;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.objects.MLObject;
import com.huawei.hms.mlsdk.objects.MLObjectAnalyzer;
import com.huawei.hms.mlsdk.objects.MLObjectAnalyzerSetting;
import com.huawei.hms.mlsdk.productvisionsearch.cloud.MLRemoteProductVisionSearchAnalyzer;
import com.huawei.hms.mlsdk.productvisionsearch.cloud.MLRemoteProductVisionSearchAnalyzerSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This Activity Is Used To Take Photo
 */
public class TakePhotoActivity extends AppCompatActivity implements View.OnClickListener,
        CameraManager.CameraSizeListener, TextureView.SurfaceTextureListener, NetWorkReceiver.ConnectionListener {

    /**
     * Used as the log tag, and also as the tag for the loading dialog, the sheet dialog's
     * constructor and showNow.
     */
    private static final String LOG_TAG = "ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_TakePhotoActivity";

    /**
     * onActivityResult matches this code to recognise the gallery pick started from the album
     * button.
     */
    private static final int REQUEST_CODE_ALBUM = 1000;

    /**
     * Set to true in onSurfaceTextureAvailable and to false in onSurfaceTextureDestroyed.
     * resumeCameraAndScanner opens the camera at once only while this is true.
     */
    public boolean hasSurface = false;

    /**
     * Time of the last accepted click in milliseconds, used by the one-second debounce in onClick.
     */
    public long lastClick = 0L;

    /**
     * Usable display size computed in onCreate, or 0x0 if the reflective lookup fails. It is used
     * to crop the screenshot, scale every shown bitmap to the screen width, center the image
     * vertically and time the scan animation.
     */
    public Point screenSize;

    /**
     * Shows the captured bitmap and draws dots over the detected objects. Dot taps reach
     * dotClickListener.
     */
    public CustomerImageView imageView;

    /**
     * Product
     */
    public RelativeLayout productResultView;

    /**
     * Album
     */
    public ImageButton albumBtn;

    /**
     * Take Photo
     */
    public ImageButton takePhotoBtn;

    /**
     * Picture that is shown and detected
     */
    public Bitmap productBitmap;

    /**
     * Scan
     */
    public View scannerView;

    /**
     * Shown by onDisconnected and hidden by onConnected. While it is visible, showProductResult
     * does not start scanning, and a tap on it opens the system settings.
     */
    public RelativeLayout netErrorLayout;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy. It reports connectivity
     * changes through onConnected and onDisconnected.
     */
    public NetWorkReceiver netReceiver;

    /**
     * View
     */
    public CustomerTextureView textureView;

    /**
     * Set when a result arrives while isPause is true. onResume then replays result through
     * onDetectSuc and clears this flag.
     */
    public boolean hasResult = false;

    /**
     * Set only on the early-finish path in onCreate, so onDestroy skips cleanup of fields that
     * were never assigned.
     */
    public boolean hasFinished = false;

    /**
     * Starts as true and becomes false only in onResume. While it is true, results are stored
     * instead of shown.
     */
    public boolean isPause = true;

    /**
     * Result list held back while paused, for onResume to pass to onDetectSuc.
     */
    public List result;

    /**
     * callback
     */
    public MLProductVisionSearchCapture.AbstractProductFragment fragment;

    /**
     * Cloud search analyzer built from the config's region, product set and return count. It is
     * stopped in onDestroy.
     */
    public MLRemoteProductVisionSearchAnalyzer detector;

    /**
     * On-device analyzer with classification and multiple results enabled. startScanAnimation runs
     * it synchronously on each shown bitmap.
     */
    public MLObjectAnalyzer objectAnalyzer;

    /**
     * String extra from the starting intent. It is the key of this activity's entry in the shared
     * ConfigStore map and is removed from that map in onDestroy.
     */
    public Object key;

    /**
     * The cloud request in flight. Before it is replaced, and on back or destroy, its listener and
     * fragment are set to null so the old request no longer points at this activity's listener or
     * fragment.
     */
    public CloudDetectCallback callback;

    /**
     * While this is true, onDetectSuc does not call fragment.onResult and dot taps are refused. It
     * is written through setHasCallback.
     */
    public boolean hasCallback = false;

    /**
     * True after the automatic local detection, false after a dot tap. While it is false,
     * cropAndDetect shows the loading dialog and onDetectSuc and onDetectEnd dismiss it; while it
     * is true, onDetectEnd draws the dots.
     */
    public boolean hasObjectDetect;

    /**
     * Bottom sheet that hosts the caller's fragment. onDetectEnd shows it half expanded.
     */
    public CustomerSheetDialogFragment productDialog;

    /**
     * Filtered detections, at most three after filtering. objectIndex and the drawn dots index
     * into this list.
     */
    public List<MLObject> objects;

    /**
     * Index in objects of the object sent to the cloud search.
     */
    public int objectIndex;

    /**
     * Scan
     */
    public AnimationSet animationSet;

    public long startTimestamp = 0L;

    /**
     * Drives the preview on textureView. It is set to null in onDestroy.
     */
    public CameraManager cameraManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setFullScreen(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.ml_pvs_activity_take_photo);
        // Any failure while reading the intent or config makes the activity finish before any view
        // is looked up or any receiver is registered.
        Intent intent = getIntent();
        boolean isValid = true;

        /*
         * Intent
         */
        if (intent == null) {
            LogUtils.logError(LOG_TAG, "Intent Is Null !!!");
            isValid = false;
        } else {
            try {
                // Reading the extra is wrapped in a try block, and any exception marks the launch
                // invalid.
                key = getIntent().getStringExtra("mlkit.productvisionsearch.config");
            } catch (Exception e) {
                LogUtils.logError(LOG_TAG, "The Extra Is Illegal");
                isValid = false;
            }
        }

        /*
         * Config
         */
        if (isValid) {
            // The config comes from a process-wide map; a missing key or a null entry ends the
            // activity.
            ConfigStore configStore = ConfigStore.SingletonHolder.INSTANCE;
            MLProductVisionSearchCaptureConfig config;
            if (configStore.configs.containsKey(key)) {
                config = configStore.configs.get(key);
            } else {
                config = null;
            }
            if (config == null) {
                LogUtils.logError(LOG_TAG, "Config Setting is Null,Please Check Your Params");
                isValid = false;
            } else {

                // Region 1001 keeps the analyzer's default region
                MLRemoteProductVisionSearchAnalyzerSetting setting;
                if (config.getRegion() == 1001) {
                    setting = new MLRemoteProductVisionSearchAnalyzerSetting.Factory()
                        .setBorderExtract(false)
                        .setLargestNumOfReturns(config.getLargestNumOfReturns())
                        .setProductSetId(config.getProductSetId())
                        .create();
                } else {
                    setting = new MLRemoteProductVisionSearchAnalyzerSetting.Factory()
                        .setBorderExtract(false)
                        .setLargestNumOfReturns(config.getLargestNumOfReturns())
                        .setProductSetId(config.getProductSetId())
                        .setRegion(config.getRegion())
                        .create();
                }

                // Get The Detector
                detector = MLAnalyzerFactory.getInstance().getRemoteProductVisionSearchAnalyzer(setting);

                // ObjectAnalyzer
                MLObjectAnalyzerSetting objectAnalyzerSetting = new MLObjectAnalyzerSetting.Factory().setAnalyzerType(0)
                    .allowClassification()
                    .allowMultiResults()
                    .create();
                objectAnalyzer = MLAnalyzerFactory.getInstance().getLocalObjectAnalyzer(objectAnalyzerSetting);

                /*
                 * CameraConfig
                 */
                ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                // totalMem is in bytes, and two divisions by 1024 turn it into MiB. For example,
                // 2147483648 bytes gives 2048, so the 1920x1080 preview is requested; under 1500
                // MiB the 960x540 preview is requested instead. Tablets use camera orientation 0,
                // other devices 90.
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                long totalMemorySize = info.totalMem / 1024 / 1024;
                CameraConfig cameraConfig;
                if (totalMemorySize < 1500) {
                    cameraConfig = new CameraConfig.Factory().setCameraExpectSize(new Point(960, 540))
                        .setRecordingHint(false)
                        .setCameraOrientation(ActivityUtils.isTablet(this) ? 0 : 90)
                        .create();
                    cameraManager = new CameraManager(getApplicationContext(), cameraConfig);
                } else {
                    cameraConfig = new CameraConfig.Factory().setCameraExpectSize(new Point(1920, 1080))
                        .setRecordingHint(false)
                        .setCameraOrientation(ActivityUtils.isTablet(this) ? 0 : 90)
                        .create();
                    cameraManager = new CameraManager(getApplicationContext(), cameraConfig);
                }

                // Screen Size
                boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                DisplayMetrics dm = getResources().getDisplayMetrics();
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                // getRealSize is called by reflection to get the full display size, bars included.
                // In landscape the width is that real width minus the notch height and the height
                // comes from the display metrics. In portrait the width comes from the metrics and
                // the height is the real height. For example, a real height of 2340 with a 126 px
                // navigation bar gives a usable height of 2214.
                try {
                    Point point = new Point();
                    Method method = Display.class.getMethod("getRealSize", Point.class);
                    method.invoke(display, point);

                    int notchHeight = NotchUtils.getNotchHeight(this);

                    int height;
                    int width;
                    if (isLandscape) {
                        width = point.x - notchHeight;
                        height = dm.heightPixels;
                    } else {
                        width = dm.widthPixels;
                        height = point.y;
                    }
                    if (NotchUtils.hasNavigationBar(this)) {
                        // Looks up the platform dimension by name. An id of 0 means it is absent,
                        // and the bar height then counts as 0 px.
                        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                        int naviHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
                        if (isLandscape) {
                            width -= naviHeight;
                        } else {
                            height -= naviHeight;
                        }
                    }
                    screenSize = new Point(width, height);
                } catch (IllegalAccessException e) {
                    LogUtils.logError("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_ScreenUtil", "Get ScreenSize Fail");
                    screenSize = new Point(0, 0);
                } catch (InvocationTargetException ex) {
                    LogUtils.logError("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_ScreenUtil", "Get ScreenSize Failed");
                    screenSize = new Point(0, 0);
                } catch (NoSuchMethodException ex) {
                    LogUtils.logError("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_ScreenUtil", "Get ScreenSize Fail");
                    screenSize = new Point(0, 0);
                }

                // NetWorkReceiver
                netReceiver = new NetWorkReceiver(this);

                // Fragment
                fragment = config.getProductFragment();
            }
        }

        /*
         * If The Config Is Illegal
         */
        if (!isValid) {
            // Set before finish so that onDestroy returns before touching the camera, the
            // analyzers, the views or the receiver, none of which were set up.
            hasFinished = true;
            finish();
            return;
        }

        /*
         * View
         */
        takePhotoBtn = findViewById(R.id.ml_pvs_img_bt_take_photo);
        albumBtn = findViewById(R.id.ml_pvs_img_bt_album);
        textureView = findViewById(R.id.ml_pvs_texture_view);
        imageView = findViewById(R.id.ml_pvs_img_product);
        productResultView = findViewById(R.id.mv_pvs_rl_product);
        scannerView = findViewById(R.id.ml_pvs_scanner);
        netErrorLayout = findViewById(R.id.ml_pvs_rl_net_error);
        // The sheet gets the caller's fragment here and its host callback further down, before it
        // is shown for the first time.
        productDialog = new CustomerSheetDialogFragment(LOG_TAG);
        productDialog.fragment = fragment;

        // Animation
        animationSet = new AnimationSet(true);

        /*
         * Set Listener
         */
        takePhotoBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        netErrorLayout.setOnClickListener(this);
        findViewById(R.id.ml_pvs_img_back).setOnClickListener(this);
        findViewById(R.id.ml_pvs_img_close).setOnClickListener(this);
        cameraManager.setCameraSizeListener(this);
        textureView.setOnTouchListener(new TakePhotoTouchListener(this));
        imageView.setOnDotClickListener(dotClickListener);
        productResultView.setOnTouchListener(new NoOpTouchListener());

        /*
         * Product Dialog
         */
        productDialog.host = new ActivityCallback(this);

        /*
         * Net
         */
        IntentFilter intentFilter = new IntentFilter();
        // Registered only on the valid path; onDestroy unregisters it after the hasFinished check,
        // so the two always pair up.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        // Any click within 1000 ms of the last accepted click is dropped, whichever view it came
        // from. For example, with an accepted click at 5000 ms, a click at 5800 ms is ignored and
        // one at 6100 ms is handled.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClick < 1000) {
            return;
        }
        lastClick = nowTime;

        if (v.getId() == R.id.ml_pvs_img_bt_album) {
            // 如果没有停止检测，不让打开相册
            if (productResultView.getVisibility() == View.VISIBLE) {
                return;
            }
            // Opens the gallery picker for images. The choice comes back in onActivityResult with
            // REQUEST_CODE_ALBUM.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } else if (v.getId() == R.id.ml_pvs_img_bt_take_photo) {
            // 如果没有停止检测，不让进行拍照检测
            if (productResultView.getVisibility() == View.VISIBLE) {
                return;
            }
            // The preview is stopped before the frame is grabbed. It restarts through
            // resumeCameraAndScanner when back leaves the result view.
            cameraManager.stopPreview();

            // Screenshot
            Bitmap originBitmap = textureView.getBitmap();
            int screenW = screenSize.x;
            int screenH = screenSize.y;
            // The texture frame is scaled to the view size, then a screen-sized region is cut from
            // its left edge, or from its right edge in right-to-left locales. For example, with a
            // view width of 1200 and a screen width of 1080, the RTL crop starts at x 120.
            Bitmap temp = Bitmap.createScaledBitmap(originBitmap, textureView.getWidth(), textureView.getHeight(), false);

            Bitmap resultBitmap;
            boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

            if (isRtl) {
                resultBitmap = Bitmap.createBitmap(temp, temp.getWidth() - screenW, 0, screenW, screenH);
            } else {
                resultBitmap = Bitmap.createBitmap(temp, 0, 0, screenW, screenH);
            }

            originBitmap.recycle();
            temp.recycle();

            // Scale Bitmap
            productBitmap = scaleBitmap(resultBitmap);
            showProductResult();
        } else if (v.getId() == R.id.ml_pvs_img_back) {
            // Back
            onBackPressed();
        } else if (v.getId() == R.id.ml_pvs_rl_net_error) {
            // Net Error Go Setting
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        } else {
            LogUtils.logInfo(LOG_TAG, "Error Click");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logInfo(LOG_TAG, "onResume");
        // isPause is cleared before the replay, because onDetectSuc would otherwise store the
        // result again instead of showing it.
        isPause = false;
        if (hasResult) {
            onDetectSuc(result);
            hasResult = false;
        }
        // Only Show Catch View Need Resume Camera
        if (productResultView.getVisibility() == View.VISIBLE) {
            return;
        }
        resumeCameraAndScanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logInfo(LOG_TAG, "onPause");
        // From here until the next onResume, detection results are stored in result and hasResult.
        isPause = true;
        /*
         * When App Is In Background
         */
        if (cameraManager != null) {
            cameraManager.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        /*
         * When App Is OnBackPressed
         */
        if (productResultView.getVisibility() == View.VISIBLE) {
            imageView.clear();
            productResultView.setVisibility(View.GONE);
            // Removed Productdialog
            if (productDialog != null && productDialog.getDialog() != null && productDialog.getDialog().isShowing()) {
                // restoreWindow is set before the dismiss so the sheet can read it while it
                // closes.
                productDialog.restoreWindow = true;
                productDialog.dismissAllowingStateLoss();
            }

            // Removed Loading
            if (callback != null) {
                callback.listener = null;
                callback.fragment = null;
            }
            resumeCameraAndScanner();
            scannerView.clearAnimation();
            scannerView.setVisibility(View.GONE);
            LoadingDialogManager.InstanceHolder.instance.dismiss(LOG_TAG);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An instance that finished early in onCreate has nothing to release.
        if (hasFinished) {
            return;
        }
        // Camera
        if (cameraManager != null) {
            cameraManager.onDestroy();
            cameraManager = null;
        }
        if (objectAnalyzer != null) {
            try {
                // Each resource is released and its field set to null; an IOException from
                // stopping the local analyzer is only logged.
                objectAnalyzer.stop();
            } catch (IOException e) {
                LogUtils.logError(LOG_TAG, "IOException = " + e.getMessage());
            }
            objectAnalyzer = null;
        }
        if (detector != null) {
            detector.stop();
            detector = null;
        }
        if (scannerView != null) {
            scannerView.clearAnimation();
        }
        if (callback != null) {
            callback.listener = null;
            callback.fragment = null;
        }
        LoadingDialogManager.InstanceHolder.instance.dismiss(LOG_TAG);
        imageView.clear();
        // The config entry for this key is dropped from the shared store when the activity ends.
        ConfigStore.SingletonHolder.INSTANCE.configs.remove(key);
        unregisterReceiver(netReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the album request except a cancel is processed; a null Intent is logged
        // and ignored.
        if (requestCode == REQUEST_CODE_ALBUM && resultCode != RESULT_CANCELED) {
            if (data == null) {
                LogUtils.logError(LOG_TAG, "onActivityResult Is Null");
                return;
            }
            Uri originUri = data.getData();

            // Rotation From Exif
            String path = ActivityUtils.getPath(this, originUri);
            Bitmap newBitmap = null;
            ExifInterface exifInterface;
            try {
                exifInterface = new ExifInterface(path);
            } catch (IOException e) {
                LogUtils.logWarning("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_ImageUtil", "Cannot Read Exif" + e);
                exifInterface = null;
            }
            int quality = 90;
            int degree = 0;
            if (exifInterface != null) {
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    degree = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    degree = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    degree = 270;
                }
            }
            LogUtils.logError(LOG_TAG, "Image Degree : " + degree);

            // Sample Size
            String imagePath = ActivityUtils.getPath(this, originUri);
            // Bounds are decoded first without pixels. For 90 or 270 degree images the limits are
            // swapped, because the bitmap is rotated after decoding.
            float maxWidth = screenSize.x;
            float maxHeight = screenSize.y;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inJustDecodeBounds = false;
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            if (degree == 90 || degree == 270) {
                float swap = maxWidth;
                maxWidth = maxHeight;
                maxHeight = swap;
            }
            // The sample size is the width ratio, truncated. If the width already fits and the
            // image is a tall portrait taller than the limit, the height ratio is used instead.
            // For example, 4000x3000 on a 1080 wide screen gives 3, which the decoder rounds down
            // to the power of two 2, so it decodes at 2000x1500. A result of 0 becomes 1.
            int sampleSize = (int) (options.outWidth / maxWidth);
            if (!(outWidth > maxWidth) && outWidth < outHeight && outHeight > maxHeight) {
                sampleSize = (int) (options.outHeight / maxHeight);
            }
            options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
            Bitmap sampledBitmap = BitmapFactory.decodeFile(imagePath, options);

            // Compress Until Small Enough
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            sampledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            quality -= 10;
            // Encoded first at 90, then again at falling quality (80, 70, ...) until the JPEG is at
            // most 153600 bytes or the quality reaches zero. The smaller JPEG is decoded back, so
            // the bitmap sent for detection carries that compression.
            while (stream.size() > 153600 && quality > 0) {
                stream.reset();
                sampledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                quality -= 10;
            }
            byte[] bytes = stream.toByteArray();
            if (bytes != null) {
                newBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            // Rotate
            if (degree != 0 && newBitmap != null) {
                // Rotates about the center with filtering; for 90 and 270 the new bitmap has its
                // width and height swapped. The unrotated bitmap is then recycled.
                Matrix matrix = new Matrix();
                matrix.setRotate(degree, newBitmap.getWidth() / 2.0F, newBitmap.getHeight() / 2.0F);
                Bitmap rotatedBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(),
                        newBitmap.getHeight(), matrix, true);
                newBitmap.recycle();
                newBitmap = rotatedBitmap;
            }
            // From here the album image takes the same display and detection path as a camera
            // shot.
            productBitmap = scaleBitmap(newBitmap);
            showProductResult();
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * @param surface Surface
     * @param width Width
     * @param height Height
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtils.logInfo(LOG_TAG, "onSurfaceTextureAvailable");
        // The surface is ready, so the camera can attach to it now.
        hasSurface = true;
        openCamera();
    }

    /**
     * @param surface Surface
     * @param width Width
     * @param height Height
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtils.logInfo(LOG_TAG, "onSurfaceTextureSizeChanged");
    }

    /**
     * @param surface Surface
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.logInfo(LOG_TAG, "onSurfaceTextureDestroyed");
        hasSurface = false;
        return false;
    }

    /**
     * Camera Open
     */
    public final void openCamera() {
        // If initCamera fails, the preview and focus request are skipped and the error is only
        // logged.
        try {
            cameraManager.initCamera(textureView);
        } catch (IOException e) {
            LogUtils.logError(LOG_TAG, "initCamera IOException = " + e.getMessage());
            return;
        }
        cameraManager.startPreview();
        cameraManager.requestFocus(1000);
    }

    /**
     * If the surface already exists, the camera opens at once. Otherwise this activity is
     * registered as the texture listener and onSurfaceTextureAvailable opens the camera later. On
     * the first onResume the second case applies.
     */
    public final void resumeCameraAndScanner() {
        if (cameraManager != null) {
            if (hasSurface) {
                openCamera();
            } else {
                textureView.setSurfaceTextureListener(this);
            }
        }
    }

    @Override
    public void postPreviewSize(Point optimalSize) {
        textureView.setCameraSize(optimalSize, screenSize.x, screenSize.y);
    }

    /**
     * Scales to the screen width and keeps the aspect ratio. For example, 2000x1500 on a 1080 wide
     * screen gives a ratio of 0.54 and a size of 1080x810. A bitmap whose width already matches is
     * returned unchanged. Otherwise the input is recycled, and productBitmap is also set to the
     * scaled copy.
     */
    public final Bitmap scaleBitmap(Bitmap rotationBitmap) {
        float widthSize = screenSize.x;
        if (Math.abs(rotationBitmap.getWidth() - widthSize) > 0.0000001) {
            float ratio = widthSize / rotationBitmap.getWidth();
            float height = ratio * rotationBitmap.getHeight();
            productBitmap = Bitmap.createScaledBitmap(rotationBitmap, (int) widthSize, (int) height, false);
            rotationBitmap.recycle();
            rotationBitmap = productBitmap;
        }
        return rotationBitmap;
    }

    public final void showProductResult() {
        imageView.clear();
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Centers the image vertically. For example, with a screen height of 2214 and a bitmap
        // height of 810, the top margin is 702.
        param.topMargin = (screenSize.y - productBitmap.getHeight()) / 2;
        imageView.setLayoutParams(param);
        imageView.showImage(productBitmap);
        productResultView.setVisibility(View.VISIBLE);
        // Show Catch View Need Start Animation
        if (netErrorLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        startScanAnimation();
    }

    public final void stopScanAnimation() {
        scannerView.clearAnimation();
        scannerView.setVisibility(View.GONE);
    }

    /**
     * Besides the scan-line animation, this runs the whole detection: local analysis, filtering,
     * choosing the object, and either the cloud call or an empty result.
     */
    public final void startScanAnimation() {
        // Init Scanner Animation
        animationSet.getAnimations().clear();

        // Show Scanner
        int top = (screenSize.y - productBitmap.getHeight()) / 2;
        // The line sweeps from the image top to its bottom, both offset up by 60 dp.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, top - NotchUtils.dpToPx(60), top + productBitmap.getHeight() - NotchUtils.dpToPx(60));
        // The duration is proportional to how much of the screen height the image fills, with a
        // floor of 3000 ms. For example, 5000 * 810 / 2214 is 1829, which is raised to 3000.
        long duration = 5000 * productBitmap.getHeight() / screenSize.y;
        duration = duration < 3 * 1000 ? 3 * 1000 : duration;
        translateAnimation.setDuration(duration);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        scannerView.setVisibility(View.VISIBLE);
        scannerView.startAnimation(animationSet);
        MLFrame frame = MLFrame.fromBitmap(productBitmap);

        // Object Detector
        SparseArray<MLObject> results = objectAnalyzer.analyseFrame(frame);
        objects = new ArrayList<>();
        // Copies the values stored under keys 0 through size-1 into a list.
        for (int i = 0, size = results.size(); i < size; i++) {
            objects.add(results.get(i));
        }

        // Processing
        List<MLObject> finalResults = objects;
        List<MLObject> filterResult = new ArrayList<>();

        // Miss Result
        Iterator<MLObject> objectIterator = finalResults.iterator();
        while (objectIterator.hasNext()) {
            MLObject object = objectIterator.next();
            int typeIdentity = object.getTypeIdentity();
            // Places and faces are removed before the overlap check.
            if (typeIdentity == MLObject.TYPE_PLACE || typeIdentity == MLObject.TYPE_FACE) {
                objectIterator.remove();
            }
        }
        // Intersect Result
        List<MLObject> deletedObjectList = new ArrayList<>();
        // The pairs are taken from the list after places and faces are dropped. Marked objects
        // stay in place until the loop ends, so every pair is still compared.
        int finalResultsSize = finalResults.size();
        for (int i = 0; i < finalResultsSize; i++) {
            for (int j = i + 1; j < finalResultsSize; j++) {
                MLObject one = finalResults.get(i);
                MLObject two = finalResults.get(j);
                Rect rectOne = one.getBorder();
                Rect rectTwo = two.getBorder();
                // Find The Smaller One
                MLObject smallRect = ActivityUtils.getArea(rectOne) > ActivityUtils.getArea(rectTwo) ? two : one;
                Rect intersection = new Rect();
                MLObject deletedObject = null;
                if (intersection.setIntersect(rectOne, rectTwo)) {
                    if (ActivityUtils.getArea(intersection) > (ActivityUtils.getArea(smallRect.getBorder()) / 2)) {
                        deletedObject = smallRect;
                    }
                }
                if (deletedObject != null) {
                    deletedObjectList.add(deletedObject);
                }
            }
        }
        // Removed Some Of The Processing Results
        if (deletedObjectList.size() > 0) {
            finalResults.removeAll(deletedObjectList);
        }
        finalResultsSize = finalResults.size();

        // If The Pictures Too Much But We Need Some Of Them
        if (finalResultsSize > 3) {
            // Sort
            Collections.sort(finalResults, new TypePossibilityComparator());
            // First Two
            if (finalResults.size() > 3) {
                filterResult.addAll(finalResults.subList(0, 2));
                List<MLObject> objects = finalResults.subList(2, finalResults.size());
                Collections.sort(objects, new BorderComparator());
                filterResult.add(objects.get(0));
            } else {
                filterResult.addAll(finalResults);
            }
            // The field now points to the three-item list; with three or fewer, objects stays the
            // filtered finalResults.
            objects = filterResult;
        }

        LogUtils.logInfo(LOG_TAG, "OM Detect Size = " + results.size());

        // Set before the cloud call, so cropAndDetect shows no loading dialog for this automatic
        // detection.
        hasObjectDetect = true;
        objectIndex = imageView.findNearestIndex(productBitmap, objects);

        // Call Cloud Detect
        if (!objects.isEmpty()) {
            cropAndDetect(objects.get(objectIndex));
        } else {
            onDetectSuc(new ArrayList());
        }
    }

    /**
     * While paused, the list is stored for onResume and the scanner keeps running. Otherwise the
     * scanner stops, onDetectEnd shows the dots and the sheet, and the fragment gets the list (an
     * empty list in place of null) unless hasCallback is set.
     */
    public final void onDetectSuc(List list) {
        // No More Loading
        if (!hasObjectDetect) {
            LoadingDialogManager.InstanceHolder.instance.dismiss(LOG_TAG);
        }
        if (isPause) {
            result = list;
            hasResult = true;
            return;
        }
        stopScanAnimation();
        onDetectEnd();
        if (!hasCallback) {
            fragment.onResult(list == null ? new ArrayList<>() : list);
        }
    }

    /**
     * Dots are drawn here only after the automatic detection; a dot tap has already redrawn them.
     * The sheet opens half expanded only if it is not already showing, and never while paused.
     */
    public final void onDetectEnd() {
        if (hasObjectDetect) {
            imageView.showDots(objects, productBitmap, objectIndex);
        }

        if (isPause) {
            hasResult = true;
            // No More Loading
            if (!hasObjectDetect) {
                LoadingDialogManager.InstanceHolder.instance.dismiss(LOG_TAG);
            }
            return;
        }
        if (productDialog.getDialog() == null || !productDialog.getDialog().isShowing()) {
            productDialog.sheetState = BottomSheetBehavior.STATE_HALF_EXPANDED;
            productDialog.showNow(getSupportFragmentManager(), LOG_TAG);
        }

        // No More Loading
        if (!hasObjectDetect) {
            LoadingDialogManager.InstanceHolder.instance.dismiss(LOG_TAG);
        }
    }

    /**
     * A loading dialog appears only for detections started by a dot tap. It passes its touches and
     * back presses on to this activity.
     */
    public final void cropAndDetect(MLObject object) {
        // Loading
        if (!hasObjectDetect) {
            LoadingDialogManager.InstanceHolder.instance.show(this, LOG_TAG, new LoadingDialogActivity.TouchTarget() {
                @Override
                public void dispatchTouchEvent(MotionEvent ev) {
                    // The loading dialog hands on its touches, already in screen coordinates.
                    TakePhotoActivity.this.dispatchTouchEvent(ev);
                }
            }, new LoadingDialogActivity.BackPressTarget() {
                @Override
                public void onBackPressed() {
                    TakePhotoActivity.this.onBackPressed();
                }
            });
        }

        Rect rect = object.getBorder();
        Bitmap bitmap = productBitmap;
        // The crop is kept inside the bitmap: left and top are raised to 0, then the size is cut
        // at the right and bottom edges. For example, the border (-10, 20, 500, 300) on a 480x800
        // bitmap gives x 0, y 20, a width of 510 cut to 480 and a height of 280.
        int xPos = Math.max(rect.left, 0);
        int yPos = Math.max(rect.top, 0);
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;

        // Bitmap Invalid Protection
        if (xPos + width > bitmap.getWidth()) {
            width = bitmap.getWidth() - xPos;
        }
        if (yPos + height > bitmap.getHeight()) {
            height = bitmap.getHeight() - yPos;
        }
        bitmap = Bitmap.createBitmap(bitmap, xPos, yPos, width, height);
        MLFrame frame = new MLFrame.Creator().setBitmap(bitmap).create();
        // The previous request is detached before a new one starts.
        if (callback != null) {
            callback.listener = null;
            callback.fragment = null;
        }
        // Each request gets a new callback that carries the caller's fragment and a listener bound
        // to this activity, and it runs on the shared cloud detector.
        callback = new CloudDetectCallback();
        callback.fragment = fragment;
        callback.listener = new TakePhotoListener(this);
        callback.detect(detector, frame);
    }

    /**
     * Tapping a dot re-runs the cloud search on that object. Taps are refused (return false) while
     * hasCallback is set or when there are no objects. Clearing hasObjectDetect makes
     * cropAndDetect show the loading dialog and makes onDetectSuc dismiss it.
     */
    public CustomerImageView.OnDotClickListener dotClickListener = new CustomerImageView.OnDotClickListener() {
        @Override
        public boolean onDotClick(MLObject object) {
            if (hasCallback || objects == null || objects.isEmpty()) {
                return false;
            }
            int dotIndex = objects.indexOf(object);
            imageView.clear();
            imageView.showImage(productBitmap);
            imageView.showDots(objects, productBitmap, dotIndex);
            LogUtils.logInfo(LOG_TAG, "On Dot Click = " + dotIndex);
            objectIndex = dotIndex;
            setHasObjectDetect(TakePhotoActivity.this, false);
            cropAndDetect(objects.get(dotIndex));
            return true;
        }
    };

    @Override
    public void onDisconnected() {
        LogUtils.logInfo(LOG_TAG, "Net Disconnect");
        netErrorLayout.setVisibility(View.VISIBLE);
        TextView netTips = findViewById(R.id.ml_pvs_tv_net_tips);
        netTips.setText(getResources().getString(R.string.ml_pvs_net_disconnected));
    }

    @Override
    public void onConnected() {
        LogUtils.logInfo(LOG_TAG, "Net connected");
        netErrorLayout.setVisibility(View.GONE);

        // Only Show Catch View Need Start Animation
        if (productResultView.getVisibility() == View.VISIBLE) {
            if (productDialog == null || productDialog.getDialog() == null || !productDialog.getDialog().isShowing()) {
                startScanAnimation();
            }
        }
    }

    /**
     * These static helpers set a flag on the given activity and return the value they set.
     */
    public static boolean setHasCallback(TakePhotoActivity activity, boolean hasCallback) {
        activity.hasCallback = hasCallback;
        return hasCallback;
    }

    public static boolean setHasObjectDetect(TakePhotoActivity activity, boolean hasObjectDetect) {
        activity.hasObjectDetect = hasObjectDetect;
        return hasObjectDetect;
    }

    /**
     * Static passthroughs to the given activity's scanner stop and its result view.
     */
    public static void stopScanner(TakePhotoActivity activity) {
        activity.stopScanAnimation();
    }

    public static RelativeLayout getProductResultView(TakePhotoActivity activity) {
        return activity.productResultView;
    }

    /**
     * Hands the cloud search outcome of one request to the activity that made it.
     */
    public static class TakePhotoListener implements CloudDetectCallback.DetectionListener {
        /**
         * Set once in the constructor. The activity drops this listener by setting
         * callback.listener to null before it starts another request, on back, and in onDestroy.
         */
        public final TakePhotoActivity activity;

        public TakePhotoListener(TakePhotoActivity activity) {
            this.activity = activity;
        }
    }
}
