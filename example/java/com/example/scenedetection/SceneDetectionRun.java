/*
 * Decodes one picture and runs a single detection: the detector singleton is initialized with the
 * wrapped application context and empty options, detect runs on a bitmap frame, each returned
 * parcel's labels and confidences are printed with its result code, and destroy is called last.
 * The order matters: detect needs the handle that initialize set up, and destroy releases it.
 */
package com.example.scenedetection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.mlkit.scd.SceneDetectionImpl;
import com.huawei.hms.mlkit.scd.common.ScdFrameParcel;
import com.huawei.hms.mlkit.scd.common.ScdOptionsParcel;
import com.huawei.hms.mlkit.scd.common.ScdParcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * Does the loader's part under Robolectric: initialize with the wrapped application context, detect
 * the scenes of the picture named by -Dimage, print them, destroy. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneDetectionRun {
    @Test
    public void run() throws RemoteException {
        // The -Dimage property overrides the default, which is resolved under the example.dir
        // property.
        String image = System.getProperty("image",
            new File(System.getProperty("example.dir"), "scenes/sky.png").getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(image);
        // decodeFile returns null for a missing or undecodable file, so the run stops here instead
        // of passing a null bitmap on.
        if (bitmap == null) {
            throw new IllegalArgumentException("cannot decode " + image);
        }
        SceneDetectionImpl detector = SceneDetectionImpl.getInstance();
        IObjectWrapper wrapper = ObjectWrapper.wrap(RuntimeEnvironment.getApplication());
        ScdOptionsParcel options = new ScdOptionsParcel(new Bundle());
        // A handle of 0 means initialization failed; this is only printed, and detect still runs,
        // so its result code shows the failure.
        long handle = detector.initialize(wrapper, options);
        System.out.println("initialize: " + (handle != 0 ? "ok" : "failed"));

        ScdFrameParcel frame = new ScdFrameParcel();
        frame.bitmap = bitmap;
        frame.width = bitmap.getWidth();
        frame.height = bitmap.getHeight();
        // Any format other than 1 makes detection read the bitmap, so bytes can stay null.
        frame.format = 0;
        List<ScdParcel> parcels = detector.detect(frame, options);
        System.out.println("Picture: " + image + " (" + frame.width + "x" + frame.height + ")");
        for (ScdParcel parcel : parcels) {
            System.out.println("sceneCount: " + parcel.sceneCount);
            // Only the first sceneCount slots hold results; the array can be longer.
            for (int i = 0; i < parcel.sceneCount; i++) {
                ScdParcel.SceneInfo scene = parcel.sceneInfos[i];
                // Example: label "Sky" with confidence 0.9534 prints "  Sky 0.953".
                System.out.printf("  %s %.3f%n", scene.result, scene.confidence);
            }
            System.out.println("result: " + parcel.result);
        }
        detector.destroy();
    }
}
