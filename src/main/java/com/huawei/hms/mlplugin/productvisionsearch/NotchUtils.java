/*
 * Measures screen insets for layout: the notch height in pixels, whether a navigation bar is
 * showing, and dp-to-pixel conversion. getNotchHeight tries vendor-specific checks keyed on
 * Build.MANUFACTURER, mostly through reflection or system resources. A vendor branch that finds a
 * notch returns immediately; otherwise control falls through to the generic DisplayCutout path on
 * API 28 and above. Reflection failures are logged and treated as "no notch" rather than thrown.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public class NotchUtils {

    public static int getNotchHeight(Context context) {
        // 华为
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            boolean hasNotch = false;
            // The helper class name is picked by Build.BRAND; any load or invoke exception leaves
            // hasNotch false so the method falls through to the later checks.
            try {
                ClassLoader cl = context.getClassLoader();
                Class notchSizeUtil = null;
                if (Build.BRAND.equals("HONOR")) {
                    notchSizeUtil = cl.loadClass("com.hihonor.android.util.HwNotchSizeUtil");
                } else {
                    notchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                }
                Method get = notchSizeUtil.getMethod("hasNotchInScreen");
                // hasNotchInScreen is invoked as a static method, so the receiver argument is
                // ignored.
                hasNotch = (boolean) get.invoke(notchSizeUtil);
            } catch (RuntimeException e) {
                String msg = "isNotchSupportedInHuaweiPhone e = " + e.getMessage();
                LogUtils.logError("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_NotchUtils", msg);
            } catch (Exception e) {
                String msg = "isNotchSupportedInHuaweiPhone e = " + e.getMessage();
                LogUtils.logError("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_NotchUtils", msg);
            }
            if (hasNotch) {
                // Defaults to two zeros so a failed lookup returns 0.
                int[] notchSize = new int[2];
                try {
                    ClassLoader cl = context.getClassLoader();
                    Class notchSizeUtil = null;
                    if (Build.BRAND.equals("HONOR")) {
                        notchSizeUtil = cl.loadClass("com.hihonor.android.util.HwNotchSizeUtil");
                    } else {
                        notchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    }
                    Method get = notchSizeUtil.getMethod("getNotchSize");
                    notchSize = (int[]) get.invoke(notchSizeUtil);
                } catch (RuntimeException e) {
                    String msg = "getNotchSizeInHuaweiPhone e = " + e.getMessage();
                    LogUtils.logError("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_NotchUtils", msg);
                } catch (Exception e) {
                    String msg = "getNotchSizeInHuaweiPhone e = " + e.getMessage();
                    LogUtils.logError("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_NotchUtils", msg);
                }
                // Returns from this branch whenever a notch was reported, even if the value read
                // is 0, skipping the cutout fallback.
                return notchSize[1];
            }

        }
        // 小米
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            boolean hasNotch = false;
            try {
                // Reads a system property through the hidden SystemProperties.getInt with default
                // 0; only the value 1 counts as a notch.
                Class systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getMethod("getInt", String.class, Integer.TYPE);
                int result = (Integer) get.invoke(null, "ro.miui.notch", 0);
                if (result == 1) {
                    hasNotch = true;
                }
            } catch (RuntimeException e) {
                String msg = "isNotchSupportedInXiaomiPhone e = " + e.getMessage();
                LogUtils.logError("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_NotchUtils", msg);
            } catch (Exception e) {
                String msg = "isNotchSupportedInXiaomiPhone e = " + e.getMessage();
                LogUtils.logError("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_NotchUtils", msg);
            }
            if (hasNotch) {
                // getIdentifier returns 0 when the resource is absent, which maps to a notch
                // height of 0.
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    return context.getResources().getDimensionPixelSize(resourceId);
                } else {
                    return 0;
                }
            }
        }
        //OPPO
        if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
            // A feature flag decides the notch, and its height is taken as the status bar height.
            boolean hasNotch = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (hasNotch) {
                Resources resources = context.getResources();
                int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        // vivo.
        if ("VIVO".equalsIgnoreCase(Build.MANUFACTURER)) {
            boolean hasNotch = false;
            try {
                ClassLoader cl = context.getClassLoader();
                // If the class cannot be loaded or invoked, the catch leaves hasNotch false.
                Class ftFeature = cl.loadClass("com.util.FtFeature");
                Method get = ftFeature.getMethod("isFeatureSupport", int.class);
                // The flag value is passed through as given; a true result makes the status bar
                // height the notch height.
                hasNotch = (boolean) get.invoke(ftFeature, 0x00000020);

            } catch (RuntimeException e) {
                String msg = "isNotchSupportedInVivoPhone e = " + e.getMessage();
                LogUtils.logError("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_NotchUtils", msg);
            } catch (Exception e) {
                String msg = "isNotchSupportedInVivoPhone e = " + e.getMessage();
                LogUtils.logError("ML_PRODUCT_VISUAL_SEARCH_PULGIN_SDK_NotchUtils", msg);
            }
            if (hasNotch) {
                Resources resources = context.getResources();
                int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                return resources.getDimensionPixelSize(resourceId);
            }
        }

        // DisplayCutout exists only from API 28, so older devices that passed no vendor check
        // report 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // The context must be an Activity; any other Context type throws ClassCastException here.
        Activity activity = (Activity) context;
        View decorView = activity.getWindow().getDecorView();
        // Null while the decor view is not attached to a window, in which case the height is 0.
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout displayCutout = insets.getDisplayCutout();
        if (displayCutout == null || displayCutout.getBoundingRects() == null) {
            return 0;
        } else {
            // Top safe inset in pixels, i.e. how far content must sit below the cutout.
            return displayCutout.getSafeInsetTop();
        }

    }

    /**
     * Finds a visible decor child whose resource entry name is navigationBarBackground, then
     * treats the bar as absent if SYSTEM_UI_FLAG_HIDE_NAVIGATION is set on the decor view.
     */
    public static boolean hasNavigationBar(Context context) {
        Activity activity = (Activity) context;
        boolean hasNavigationBar = false;
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        int size = rootView.getChildCount();

        for(int i = 0; i < size; ++i) {
            View child = rootView.getChildAt(i);
            int id = child.getId();
            // Children without an id are skipped because their entry name cannot be resolved.
            if(id != View.NO_ID) {
                String resourceName = activity.getApplication().getResources().getResourceEntryName(id);
                if("navigationBarBackground".equals(resourceName)) {
                    if(child.getVisibility() == View.VISIBLE) {
                        hasNavigationBar = true;
                        break;
                    }
                }
            }
        }

        if(hasNavigationBar) {
            int coordinate = rootView.getSystemUiVisibility();
            // A set hide-navigation flag means the bar is hidden even though its background view
            // is visible.
            hasNavigationBar = (coordinate & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        }

        return hasNavigationBar;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5, which is 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

}
