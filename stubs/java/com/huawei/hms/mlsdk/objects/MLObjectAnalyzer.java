/* Stand-in for com.huawei.hms.mlsdk.objects.MLObjectAnalyzer: a small working replacement written for this project (see README). */
package com.huawei.hms.mlsdk.objects;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A plain object finder: connected regions whose colour differs from the background (from the corners). */
public class MLObjectAnalyzer {
    /** Sum of absolute RGB differences above which a pixel is not background. */
    static final int THRESHOLD = 90;
    /** Smallest region, as a fraction of the image area. */
    static final float MIN_AREA = 0.01f;

    private final MLObjectAnalyzerSetting setting;

    public MLObjectAnalyzer(MLObjectAnalyzerSetting setting) {
        this.setting = setting;
    }

    /** Objects of the frame's bitmap, biggest first, keyed 0..n-1; possibility: the share of its box filled. */
    public SparseArray<MLObject> analyseFrame(MLFrame frame) {
        SparseArray<MLObject> found = new SparseArray<>();
        Bitmap bitmap = frame == null ? null : frame.getPreviewBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return found;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int bg = background(px[0], px[w - 1], px[(h - 1) * w], px[h * w - 1]);

        // Grid cells of up to 4 px: a cell is open (foreground) when half of its pixels differ.
        int cell = Math.max(1, Math.min(4, Math.min(w, h) / 16));
        int gw = (w + cell - 1) / cell;
        int[] hits = new int[gw * ((h + cell - 1) / cell)];
        int[] open = new int[hits.length];
        for (int i = 0; i < px.length; i++) {
            int c = (i / w / cell) * gw + i % w / cell;
            open[c]++;
            hits[c] += distance(px[i], bg) > THRESHOLD ? 1 : 0;
        }
        for (int i = 0; i < hits.length; i++) {
            open[i] = hits[i] * 2 >= open[i] ? 1 : 0;
        }

        // Iterative 4-connected flood fill of open cells; a region is {left, top, right, bottom, pixels}.
        int[] stack = new int[hits.length];
        List<int[]> regions = new ArrayList<>();
        for (int start = 0; start < hits.length; start++) {
            if (open[start] == 0) {
                continue;
            }
            int[] r = {gw, start / gw, -1, -1, 0};
            int top = 0;
            stack[top++] = start;
            open[start] = 0;
            while (top > 0) {
                int i = stack[--top];
                int cx = i % gw;
                r[0] = Math.min(r[0], cx);
                r[2] = Math.max(r[2], cx);
                r[3] = Math.max(r[3], i / gw);
                r[4] += hits[i];
                for (int n : new int[] {cx > 0 ? i - 1 : -1, cx < gw - 1 ? i + 1 : -1, i - gw, i + gw}) {
                    if (n >= 0 && n < open.length && open[n] == 1) {
                        open[n] = 0;
                        stack[top++] = n;
                    }
                }
            }
            if (r[4] >= Math.max(1f, MIN_AREA * w * h)) {
                regions.add(new int[] {r[0] * cell, r[1] * cell, Math.min(w, (r[2] + 1) * cell),
                    Math.min(h, (r[3] + 1) * cell), r[4]});
            }
        }
        regions.sort((a, b) -> Integer.compare(b[4], a[4]));
        int count = setting == null || setting.multiResults ? regions.size() : Math.min(1, regions.size());
        for (int k = 0; k < count; k++) {
            int[] r = regions.get(k);
            float boxArea = (float) (r[2] - r[0]) * (r[3] - r[1]);
            found.put(k, new MLObject(new Rect(r[0], r[1], r[2], r[3]), MLObject.TYPE_GOODS,
                Math.min(1f, r[4] / boxArea)));
        }
        return found;
    }

    public void stop() throws IOException {
    }

    /** Per-channel median of the four corner colours. */
    private static int background(int... corners) {
        int colour = 0xff000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int[] c = new int[4];
            for (int i = 0; i < 4; i++) {
                c[i] = (corners[i] >> shift) & 0xff;
            }
            Arrays.sort(c);
            colour |= ((c[1] + c[2]) / 2) << shift;
        }
        return colour;
    }

    /** Sum of absolute RGB differences. */
    static int distance(int c1, int c2) {
        int sum = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            sum += Math.abs(((c1 >> shift) & 0xff) - ((c2 >> shift) & 0xff));
        }
        return sum;
    }
}
