/*
 * Immutable search settings for a capture session: maximum result count, product set id, result
 * fragment and service region. Instances come only from Factory, which holds mutable defaults and
 * validates each setter before create copies the current values into a new config. The REGION_DR_*
 * constants are the values setRegion accepts.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import com.huawei.hms.mlplugin.productvisionsearch.MLProductVisionSearchCapture.AbstractProductFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class MLProductVisionSearchCaptureConfig {
    public static final int REGION_DR_CHINA = 1002;

    public static final int REGION_DR_AFILA = 1003;

    public static final int REGION_DR_EUROPE = 1004;

    public static final int REGION_DR_RUSSIA = 1005;

    public static final int REGION_DR_GERMAN = 1006;

    public static final int REGION_DR_SINGAPORE = 1007;

    /**
     * Between 1 and 100 when set through the factory; defaults to 20.
     */
    public final int largestNumOfReturns;

    public final String productSetId;

    public final MLProductVisionSearchCapture.AbstractProductFragment productFragment;

    public final int region;

    private MLProductVisionSearchCaptureConfig(int largestNumOfReturns, String productSetId,
                                               AbstractProductFragment productFragment, int region) {
        this.largestNumOfReturns = largestNumOfReturns;
        this.productSetId = productSetId;
        this.productFragment = productFragment;
        this.region = region;

    }

    public int getLargestNumOfReturns() {
        return largestNumOfReturns;
    }

    public AbstractProductFragment getProductFragment() {
        return productFragment;
    }

    public String getProductSetId() {
        return productSetId;
    }

    public int getRegion() {
        return region;
    }

    /**
     * Hashes only the result count, product set id and fragment, so configs that differ only in
     * region hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(largestNumOfReturns, productSetId, productFragment);
    }

    public static final class Factory {

        /**
         * Static, so every Factory shares this list, and each constructor call appends the six
         * region constants to it.
         */
        public static final List<Integer> availableRegions = new ArrayList<>();

        public String productSetId;

        public AbstractProductFragment productFragment;

        public int largestNumOfReturns;

        public int region;

        public Factory() {
            availableRegions.add(REGION_DR_CHINA);
            availableRegions.add(REGION_DR_AFILA);
            availableRegions.add(REGION_DR_SINGAPORE);
            availableRegions.add(REGION_DR_EUROPE);
            availableRegions.add(REGION_DR_GERMAN);
            availableRegions.add(REGION_DR_RUSSIA);
            largestNumOfReturns = 20;
            // Default region; not one of the regions accepted by setRegion
            region = 1001;

        }

        /**
         * The bounds are inclusive: 1 and 100 are accepted, while 0 or 101 throw
         * IllegalArgumentException.
         */
        public Factory setLargestNumOfReturns(int largestNumOfReturns) {
            if (largestNumOfReturns < 1 || largestNumOfReturns > 100) {
                throw new IllegalArgumentException(
                        String.format(Locale.ENGLISH, "maxResults must be between %d and %d", 1, 100));
            }
            this.largestNumOfReturns = largestNumOfReturns;
            return this;
        }

        public <T> Factory setProductFragment(AbstractProductFragment<T> productFragment) {
            this.productFragment = productFragment;
            return this;
        }

        public Factory setProductSetId(String productSetId) {
            this.productSetId = productSetId;
            return this;
        }

        /**
         * Membership is checked with autoboxed Integer values, e.g. REGION_DR_EUROPE (1004) passes
         * and 1001 throws.
         */
        public Factory setRegion(int region) {
            if (!availableRegions.contains(region)) {
                throw new IllegalArgumentException("region is not available");
            }

            this.region = region;
            return this;
        }

        /**
         * The productSetId and fragment are not checked here and may be null; the factory can keep
         * being changed and reused after create.
         */
        public MLProductVisionSearchCaptureConfig create() {
            return new MLProductVisionSearchCaptureConfig(largestNumOfReturns, productSetId, productFragment, region);
        }
    }
}
