/*
 * Tests the scene detector singleton under Robolectric. Initialize should copy the model asset
 * into the files directory and return a non-zero handle. Detect on solid-colour 32x24 bitmaps
 * should return one parcel with the expected labels. Detect after destroy should fail softly, and
 * a null frame or an NV21 frame without bytes should give null. Because every test shares the
 * singleton, each one initializes first.
 */
package com.huawei.hms.mlkit.scd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.mlkit.scd.common.ScdFrameParcel;
import com.huawei.hms.mlkit.scd.common.ScdOptionsParcel;
import com.huawei.hms.mlkit.scd.common.ScdParcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneDetectionImplTest {
    /**
     * Asset whose byte length is compared with the copy that initialize writes.
     */
    private static final String MODEL = "SceneRecognition_v2_new.om";

    /**
     * The same instance in every test; destroyReleasesHandle leaves it destroyed, which is why the
     * other tests call init themselves.
     */
    private final SceneDetectionImpl scd = SceneDetectionImpl.getInstance();

    private final ScdOptionsParcel options = new ScdOptionsParcel(new Bundle());

    private long init() {
        return scd.initialize(ObjectWrapper.wrap(RuntimeEnvironment.getApplication()), options);
    }

    /**
     * Bitmap size and frame size agree, and format keeps its default of 0, so detection reads the
     * bitmap.
     */
    private static ScdFrameParcel frame(int color) {
        ScdFrameParcel frame = new ScdFrameParcel();
        frame.bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        frame.bitmap.eraseColor(color);
        frame.width = 32;
        frame.height = 24;
        return frame;
    }

    private ScdParcel detect(ScdFrameParcel frame) {
        List<ScdParcel> parcels = scd.detect(frame, options);
        // Every detect in these tests yields exactly one parcel.
        assertEquals(1, parcels.size());
        return parcels.get(0);
    }

    @Test
    public void initializeCopiesModelAndGivesHandle() throws Exception {
        assertNotEquals(0, init());
        Context context = RuntimeEnvironment.getApplication();
        File model = new File(context.getFilesDir(), MODEL);
        try (InputStream in = context.getAssets().open(MODEL)) {
            assertTrue(model.isFile());
            // Only the length is compared, not the content.
            assertEquals(in.readAllBytes().length, model.length());
        }
    }

    @Test
    public void detectGivesScenesEachPictureWarrants() {
        init();
        ScdParcel sky = detect(frame(0xFF4682E6));
        assertEquals(0, sky.result);
        assertEquals("Sky", sky.sceneInfos[0].result);
        assertTrue(sky.sceneInfos[0].confidence > 0.9f);
        ScdParcel plant = detect(frame(0xFF3C9632));
        assertEquals(0, plant.result);
        assertEquals(3, plant.sceneCount);
        assertEquals("Greenplant", plant.sceneInfos[0].result);
        assertEquals("Grass", plant.sceneInfos[1].result);
        assertEquals("Other", plant.sceneInfos[2].result);
        // sceneInfos has more slots than sceneCount; the slot after the last scene has a null
        // label.
        assertNull(plant.sceneInfos[3].result);
    }

    @Test
    public void destroyReleasesHandle() throws Exception {
        init();
        scd.destroy();
        ScdParcel after = detect(frame(0xFF4682E6));
        // After destroy, detect still returns a parcel, with a non-zero result code and no scenes,
        // instead of throwing.
        assertNotEquals(0, after.result);
        assertEquals(0, after.sceneCount);
    }

    @Test
    public void detectRejectsNullFrameAndNv21WithoutBytes() {
        init();
        // Rejected frames give null rather than an empty list.
        assertNull(scd.detect(null, options));
        ScdFrameParcel nv21 = frame(0xFF4682E6);
        // Format 1 selects NV21, and bytes is still null here.
        nv21.format = 1;
        assertNull(scd.detect(nv21, options));
    }
}
