/*
 * Reads an optional product set id from the launching intent, builds a capture config around it
 * and starts the capture screen from onCreate. The fragment field goes into that config, so search
 * results reach the host's own fragment, which tests then read.
 */
package com.example.productsearch;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.hms.mlplugin.productvisionsearch.MLProductVisionSearchCaptureConfig;
import com.huawei.hms.mlplugin.productvisionsearch.MLProductVisionSearchCaptureFactory;

/**
 * The host app's screen: it configures a product search and starts the capture screen.
 */
public class HostActivity extends Activity {
    /**
     * Intent extra read in onCreate; when it is absent, the set id falls back to "household".
     */
    public static final String EXTRA_SET_ID = "setId";

    public final ProductListFragment fragment = new ProductListFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String setId = getIntent().getStringExtra(EXTRA_SET_ID);
        MLProductVisionSearchCaptureConfig config = new MLProductVisionSearchCaptureConfig.Factory()
                .setRegion(MLProductVisionSearchCaptureConfig.REGION_DR_EUROPE)
                .setProductSetId(setId == null ? "household" : setId)
                .setLargestNumOfReturns(3)
                .setProductFragment(fragment)
                .create();
        // Starting capture launches another activity; the host puts no layout of its own on
        // screen.
        MLProductVisionSearchCaptureFactory.getInstance().create(config).startCapture(this);
    }
}
