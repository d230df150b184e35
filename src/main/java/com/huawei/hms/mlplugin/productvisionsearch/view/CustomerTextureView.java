/*
 * A TextureView that keeps the camera's aspect ratio while covering the whole preview area.
 * setCameraSize stores the camera size and the preview size and requests a new layout. Until it is
 * called, measurement falls back to the default. onMeasure then enlarges the width or the height
 * past the preview size and records the excess in overWidth and overHeight for callers to read.
 */
package com.huawei.hms.mlplugin.productvisionsearch.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.TextureView;

import com.huawei.hms.mlplugin.productvisionsearch.ActivityUtils;
import com.huawei.hms.mlplugin.productvisionsearch.LogUtils;

public class CustomerTextureView extends TextureView {
    public Point cameraSize;
    public int previewWidth;
    public int previewHeight;
    /**
     * Stays 0 until a measure pass with a camera size has run.
     */
    public int overHeight = 0;
    public int overWidth = 0;


    public Context context;


    public CustomerTextureView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomerTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomerTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public CustomerTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public void setCameraSize(Point cameraSize,int width,int height){
        LogUtils.logError("TAG","setCameraSize");
        this.cameraSize = cameraSize;
        this.previewHeight = height;
        this.previewWidth = width;
        requestLayout();
    }

    public int getOverHeight() {
        return overHeight;
    }

    public int getOverWidth() {
        return overWidth;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(cameraSize == null){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }else{
            int width = cameraSize.x;
            int height = cameraSize.y;
            int measureWidth = 0;
            int measureHeight = 0;
            // The incoming measure specs are ignored on this path; only the stored preview size
            // counts, and previewWidth must not be 0.
            float previewRatio = previewHeight*1f/previewWidth;
            float cameraRatio;
            // On a tablet the ratio is height over width, and on other devices width over height.
            if(ActivityUtils.isTablet(context)){
                cameraRatio = height*1f/width;
            }else{
                cameraRatio = width*1f/height;
            }
            // Enlarge one side so the view keeps the camera ratio while covering the preview area
            if(previewRatio > cameraRatio){
                measureHeight = previewHeight;
                // Example: a 1000x2000 preview gives a ratio of 2.0 and a 1500x1000 camera on a
                // phone gives 1.5, so the height stays 2000 and the width becomes 2000 / 1.5 =
                // 1333 after truncation.
                measureWidth = (int) (measureHeight/cameraRatio);
            }else if(previewRatio < cameraRatio){
                measureWidth = previewWidth;
                measureHeight = (int) (measureWidth *cameraRatio);
            }else{
                measureHeight = previewHeight;
                measureWidth = previewWidth;
            }
            // With the numbers above, overHeight is 0 and overWidth is 333.
            overHeight = measureHeight - previewHeight;
            overWidth = measureWidth - previewWidth;
            setMeasuredDimension(measureWidth,measureHeight);
        }
    }



}
