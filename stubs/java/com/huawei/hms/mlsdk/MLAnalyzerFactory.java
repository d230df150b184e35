/* Stand-in for com.huawei.hms.mlsdk.MLAnalyzerFactory: a small working replacement written for this project (see README). */
package com.huawei.hms.mlsdk;

import com.huawei.hms.mlsdk.objects.MLObjectAnalyzer;
import com.huawei.hms.mlsdk.objects.MLObjectAnalyzerSetting;
import com.huawei.hms.mlsdk.productvisionsearch.cloud.MLRemoteProductVisionSearchAnalyzer;
import com.huawei.hms.mlsdk.productvisionsearch.cloud.MLRemoteProductVisionSearchAnalyzerSetting;

/** Hands out analyzers. */
public class MLAnalyzerFactory {
    private static final MLAnalyzerFactory INSTANCE = new MLAnalyzerFactory();

    private MLAnalyzerFactory() {
    }

    public static MLAnalyzerFactory getInstance() {
        return INSTANCE;
    }

    public MLObjectAnalyzer getLocalObjectAnalyzer(MLObjectAnalyzerSetting setting) {
        return new MLObjectAnalyzer(setting);
    }

    public MLRemoteProductVisionSearchAnalyzer getRemoteProductVisionSearchAnalyzer(
        MLRemoteProductVisionSearchAnalyzerSetting setting) {
        return new MLRemoteProductVisionSearchAnalyzer(setting);
    }
}
