/* Stand-in for com.huawei.hms.mlsdk.productvisionsearch.cloud.MLRemoteProductVisionSearchAnalyzerSetting: a small working replacement written for this project (see README). */
package com.huawei.hms.mlsdk.productvisionsearch.cloud;

/** Options of the product search analyzer. */
public class MLRemoteProductVisionSearchAnalyzerSetting {
    /**
     * This stub's analyzer reads only productSetId and largestNumOfReturns, so borderExtract and
     * region are stored but have no effect, unlike the HMS cloud service, which applies them.
     */
    final boolean borderExtract;
    final int largestNumOfReturns;
    final String productSetId;
    final int region;

    private MLRemoteProductVisionSearchAnalyzerSetting(Factory factory) {
        borderExtract = factory.borderExtract;
        largestNumOfReturns = factory.largestNumOfReturns;
        productSetId = factory.productSetId;
        region = factory.region;
    }

    /** Builds a setting. */
    public static class Factory {
        private boolean borderExtract;
        private int largestNumOfReturns = 20;
        private String productSetId;
        private int region;

        public Factory setBorderExtract(boolean borderExtract) {
            this.borderExtract = borderExtract;
            return this;
        }

        public Factory setLargestNumOfReturns(int largestNumOfReturns) {
            this.largestNumOfReturns = largestNumOfReturns;
            return this;
        }

        public Factory setProductSetId(String productSetId) {
            this.productSetId = productSetId;
            return this;
        }

        public Factory setRegion(int region) {
            this.region = region;
            return this;
        }

        public MLRemoteProductVisionSearchAnalyzerSetting create() {
            return new MLRemoteProductVisionSearchAnalyzerSetting(this);
        }
    }
}
