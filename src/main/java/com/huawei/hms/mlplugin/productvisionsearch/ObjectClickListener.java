/*
 * Handles a click on one detected object's dot in a CustomerImageView. The view's dotClickListener
 * may refuse the selection. If it accepts, this object's dot is hidden, every other dot is shown,
 * and the mask gets a new animated frame around the object's border, clamped to the bitmap size.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.huawei.hms.mlplugin.productvisionsearch.view.CustomerImageView;
import com.huawei.hms.mlsdk.objects.MLObject;

/**
 * ObjectClickListener
 */
public class ObjectClickListener implements View.OnClickListener {

    public final CustomerImageView imageView;

    public final MLObject mlObject;

    public final Bitmap bitmap;

    /**
     * 构造方法初始化
     */
    public ObjectClickListener(CustomerImageView imageView, MLObject mlObject, Bitmap bitmap) {
        this.imageView = imageView;
        this.mlObject = mlObject;
        this.bitmap = bitmap;
    }

    /**
     * onClick
     */
    @Override
    public void onClick(View view) {
        // With no listener set, the click counts as accepted.
        boolean result = true;
        if (imageView.dotClickListener != null) {
            result = imageView.dotClickListener.onDotClick(mlObject);
        }
        // 监听方未接受本次点击时不切换选中对象
        if (!result) {
            return;
        }
        // The object is matched by reference, so only the very instance this listener was built
        // with is treated as selected.
        for (MLObject object : imageView.objects) {
            if (object == mlObject) {
                imageView.dotViews.get(object).setVisibility(View.GONE);
            } else {
                imageView.dotViews.get(object).setVisibility(View.VISIBLE);
            }
        }

        imageView.invalidate();
        // A new drawable on each click restarts the 200 ms frame animation; 0xA2000000 is partly
        // transparent black, so the hole shows the object undimmed.
        imageView.maskView.setBackground(new AnimatedBorderDrawable(
                new ColorDrawable(0xA2000000),
                mlObject.getBorder(),
                bitmap.getWidth(),
                bitmap.getHeight()));
    }
}
