/* Stand-in for com.huawei.hms.mlsdk.objects.MLObjectAnalyzerSetting: a small working replacement written for this project (see README). */
package com.huawei.hms.mlsdk.objects;

/** Options of the local object analyzer. */
public class MLObjectAnalyzerSetting {
    /**
     * The stub analyzer ignores analyzerType and classification and always reports TYPE_GOODS; in
     * the library they choose picture or video mode and turn on classification.
     */
    final int analyzerType;
    final boolean classification;
    final boolean multiResults;

    private MLObjectAnalyzerSetting(Factory factory) {
        analyzerType = factory.analyzerType;
        classification = factory.classification;
        multiResults = factory.multiResults;
    }

    /** Builds a setting. */
    public static class Factory {
        private int analyzerType;
        private boolean classification;
        private boolean multiResults;

        public Factory setAnalyzerType(int analyzerType) {
            this.analyzerType = analyzerType;
            return this;
        }

        public Factory allowClassification() {
            classification = true;
            return this;
        }

        public Factory allowMultiResults() {
            multiResults = true;
            return this;
        }

        public MLObjectAnalyzerSetting create() {
            return new MLObjectAnalyzerSetting(this);
        }
    }
}
