/* Stand-in for com.huawei.hms.mlsdk.productvisionsearch.cloud.MLRemoteProductVisionSearchAnalyzer: a small working replacement written for this project (see README). */
package com.huawei.hms.mlsdk.productvisionsearch.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.productvisionsearch.MLProductVisionSearch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Product search on this machine: each image in folder {@code <mlsdk.productsearch.dir>/<set id>} is a product
 * (id: file name without extension), ranked by colour likeness: the distance between the per-channel cumulative
 * histograms, which changes smoothly with colour.
 */
public class MLRemoteProductVisionSearchAnalyzer {
    /** System property naming the folder of product sets. */
    public static final String DIR_PROPERTY = "mlsdk.productsearch.dir";
    /** Side that images are sampled down to, roughly. */
    private static final int SIDE = 256;

    private final MLRemoteProductVisionSearchAnalyzerSetting setting;

    public MLRemoteProductVisionSearchAnalyzer(MLRemoteProductVisionSearchAnalyzerSetting setting) {
        this.setting = setting;
    }

    /** Holds nothing between searches, so there is nothing to release. */
    public void stop() {
    }

    /** Ranks the set's products by likeness to the frame's bitmap, best first; possibility 1 means identical. */
    public List<MLProductVisionSearch> analyseFrame(MLFrame frame) throws IOException {
        String setId = setting.productSetId;
        String root = System.getProperty(DIR_PROPERTY);
        File[] files = root == null || setId == null ? null : new File(root, setId).listFiles();
        if (files == null || frame == null || frame.getPreviewBitmap() == null) {
            throw new IOException("No product set folder or no image for product set " + setId);
        }
        float[] target = histogram(frame.getPreviewBitmap());
        Arrays.sort(files);
        List<MLProductVisionSearch> hits = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            Bitmap product = name.matches("(?i).+\\.(png|jpe?g|webp)") ? decode(file) : null;
            if (product == null) {
                continue;
            }
            float[] hist = histogram(product);
            product.recycle();
            float distance = 0;
            for (int i = 0; i < hist.length; i++) {
                distance += Math.abs(hist[i] - target[i]);
            }
            String id = name.substring(0, name.lastIndexOf('.'));
            hits.add(new MLProductVisionSearch(id, Math.max(0f, 1f - distance / (3 * 255))));
        }
        hits.sort((a, b) -> Float.compare(b.getPossibility(), a.getPossibility()));
        return new ArrayList<>(hits.subList(0, Math.max(0, Math.min(hits.size(), setting.largestNumOfReturns))));
    }

    /** Decodes a file sampled down near SIDE; null if it does not decode. */
    private static Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** Normalised cumulative histograms of the R, G and B channels, 256 levels each. */
    private static float[] histogram(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        float[] hist = new float[3 * 256];
        for (int c : px) {
            hist[(c >> 16) & 0xff]++;
            hist[256 + ((c >> 8) & 0xff)]++;
            hist[512 + (c & 0xff)]++;
        }
        for (int i = 0; i < hist.length; i++) {
            hist[i] = (i % 256 == 0 ? 0 : hist[i - 1]) + hist[i] / px.length;
        }
        return hist;
    }
}
