/* Stand-in for com.huawei.hms.mlsdk.productvisionsearch.MLProductVisionSearch: a small working replacement written for this project (see README). */
package com.huawei.hms.mlsdk.productvisionsearch;

/** One product search hit: the product id and its likeness (0..1, 1 = identical). */
public class MLProductVisionSearch {
    private final String productId;
    private final float possibility;

    public MLProductVisionSearch(String productId, float possibility) {
        this.productId = productId;
        this.possibility = possibility;
    }

    public String getProductId() {
        return productId;
    }

    public float getPossibility() {
        return possibility;
    }
}
