/* Stand-in for com.huawei.hms.mlkit.common.ha.HianalyticsLog: a small working replacement written for this project (see README). */
package com.huawei.hms.mlkit.common.ha;

/**
 * One analytics record; setters chain.
 */
public class HianalyticsLog {
    String apiName;

    String moduleName;

    String apkVersion;

    long beginTime = System.currentTimeMillis();

    public HianalyticsLog setApiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    public HianalyticsLog setModuleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    public HianalyticsLog setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
        return this;
    }
}
