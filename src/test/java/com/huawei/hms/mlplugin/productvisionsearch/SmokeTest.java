package com.huawei.hms.mlplugin.productvisionsearch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.huawei.hms.mlplugin.productvisionsearch.activity.TakePhotoActivity;
import com.huawei.hms.mlsdk.productvisionsearch.MLProductVisionSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    public static class F extends MLProductVisionSearchCapture.AbstractProductFragment<String> {
        public boolean onError(Exception e) { return false; }
        public List<String> getProductList(List<MLProductVisionSearch> l) { return new ArrayList<>(); }
        public void onResult(List<String> r) {}
    }

    @Test
    public void starts() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MLProductVisionSearchCaptureConfig config = new MLProductVisionSearchCaptureConfig.Factory()
                .setProductSetId("set").setProductFragment(new F()).create();
        MLProductVisionSearchCaptureFactory.getInstance().create(config).startCapture(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        TakePhotoActivity a = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();
        assertFalse(a.isFinishing());
        assertNotNull(a.textureView);
        System.out.println("screen " + a.screenSize + " tv " + a.textureView.getWidth() + "x" + a.textureView.getHeight());
    }
}
