/*
 * Shows a bitmap with a mask over it and a tappable marker over each detected object. showImage
 * adds an image view and gives the mask view the bitmap's height. showDots must come after it,
 * because it sets the mask's background and so needs the mask to exist. showDots puts a 70 dp icon
 * at the centre of each object's border, gives each icon an ObjectClickListener built from this
 * view, the object and the bitmap, and paints an AnimatedBorderDrawable for the object at the
 * given index while hiding that object's icon. findNearestIndex returns the object closest to the
 * bitmap centre, and clear removes every child and resets the state.
 */
package com.huawei.hms.mlplugin.productvisionsearch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.hms.mlplugin.productvisionsearch.AnimatedBorderDrawable;
import com.huawei.hms.mlplugin.productvisionsearch.NotchUtils;
import com.huawei.hms.mlplugin.productvisionsearch.ObjectClickListener;
import com.huawei.hms.mlplugin.productvisionsearch.R;
import com.huawei.hms.mlsdk.objects.MLObject;

import java.util.HashMap;
import java.util.List;

public class CustomerImageView extends RelativeLayout {
    public ImageView imageView;
    public View maskView;
    public List<MLObject> objects;

    public OnDotClickListener dotClickListener;

    /**
     * Keyed by object, so showDots can find and hide the icon of the chosen object.
     */
    public HashMap<MLObject, View> dotViews = new HashMap<>();

    public CustomerImageView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public Context context;

    public void showImage(Bitmap bitmap){
        // A new image view is added on each call, while the mask below is created once and reused
        // until clear resets both.
        imageView = new ImageView(context);
        this.addView(imageView);
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = LayoutParams.MATCH_PARENT;
        // CENTER draws the bitmap unscaled, and the mask takes the bitmap's height in pixels.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setImageBitmap(bitmap);

        if(maskView == null){
            maskView = new View(context);
            this.addView(maskView);
        }
        LayoutParams maskParams = (LayoutParams) maskView.getLayoutParams();
        maskParams.height = bitmap.getHeight();
        maskParams.width = LayoutParams.MATCH_PARENT;
        maskView.setLayoutParams(maskParams);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnDotClickListener(OnDotClickListener clickListener){
        this.dotClickListener = clickListener;
    }

    public void showDots(List<MLObject> objects,Bitmap bitmap,int index){
        this.objects = objects;
        // The list is stored even when it is null or empty, and then no views change; a non-empty
        // list needs index within its range or the get calls below throw.
        if(objects == null || objects.size() == 0) return;
        dotViews.clear();
        for (MLObject object : this.objects) {
            ImageView imageView = new ImageView(context);
            this.addView(imageView);
            dotViews.put(object,imageView);
            LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            params.height = NotchUtils.dpToPx(70.0F);
            params.width = NotchUtils.dpToPx(70.0F);
            // Center the dot on the middle of the object's border
            params.leftMargin = (object.getBorder().left + (object.getBorder().right-object.getBorder().left)/2) - params.height/2;
            // Example: with a border from top 100 to bottom 300 and 70 dp equal to 210 px,
            // topMargin is 100 + 100 - 105 = 95; the square size lets height stand for width on
            // the line above.
            params.topMargin = (object.getBorder().top + (object.getBorder().bottom - object.getBorder().top)/2) - params.height/2;
            imageView.setMaxHeight(NotchUtils.dpToPx(70.0F));
            imageView.setMaxWidth(NotchUtils.dpToPx(70.0F));
            imageView.setLayoutParams(params);

            imageView.setImageResource(R.drawable.ml_pvs_icon_expand);
            // The 20 dp padding on each side draws the icon at 30 dp while the whole 70 dp area
            // still takes taps.
            imageView.setPadding(
                    NotchUtils.dpToPx(20.0F),
                    NotchUtils.dpToPx(20.0F),
                    NotchUtils.dpToPx(20.0F),
                    NotchUtils.dpToPx(20.0F));
            imageView.setOnClickListener(new ObjectClickListener(this,object, bitmap));
        }
        // A translucent black drawable is combined with the chosen object's border and the
        // bitmap's size to form the mask background.
        AnimatedBorderDrawable animatedBorderDrawable = new AnimatedBorderDrawable(new ColorDrawable(0xa2000000), objects.get(index).getBorder(), bitmap.getWidth(), bitmap.getHeight());
        maskView.setBackground(animatedBorderDrawable);
        dotViews.get(objects.get(index)).setVisibility(GONE);
    }

    /**
     * Uses the straight-line distance from each border centre, clamped at 0 on each axis, to the
     * bitmap centre. Example: with a 400x300 bitmap the centre is (200,150), and a border from 0
     * to 100 on both axes has its centre at (50,50), about 180.3 away. The strict comparison keeps
     * the earlier index on a tie. A list of one or zero objects returns 0, and a null list throws.
     */
    public int findNearestIndex(Bitmap bitmap,List<MLObject> objects){
        if(objects.size() > 1){
            int index = 0;
            float minDistance = Float.MAX_VALUE;
            for (int i = 0; i < objects.size(); i++) {
                MLObject object = objects.get(i);
                float bx = object.getBorder().left + (object.getBorder().right - object.getBorder().left)*1f/2;
                float by = object.getBorder().top + (object.getBorder().bottom - object.getBorder().top)*1f/2;
                PointF objectCenter = new PointF(Math.max(bx,0),Math.max(by,0));
                PointF bitmapCenter = new PointF(bitmap.getWidth()*1f/2,bitmap.getHeight()*1f/2);
                float distance = (float) Math.sqrt(Math.pow(objectCenter.y - bitmapCenter.y,2) + Math.pow(objectCenter.x - bitmapCenter.x,2));
                if(distance < minDistance){
                    minDistance = distance;
                    index = i;
                }
            }

            return index;
        }
        return 0;

    }

    public void clear(){
        // Takes off the image, the mask and every dot icon, so showImage must run again before
        // showDots.
        this.removeAllViews();
        maskView = null;
        imageView = null;
        // Only the reference is dropped: the list belongs to the caller of showDots.
        objects = null;
        dotViews.clear();
    }

    /**
     * Returning false keeps the current selection.
     */
    public interface OnDotClickListener {
        boolean onDotClick(MLObject object);
    }
}
