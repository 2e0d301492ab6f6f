/*
 * Resolves resources of the calling app's own package by name rather than by compiled R constants.
 * Each id lookup passes a resource type and context.getPackageName() to getIdentifier, which
 * returns 0 when nothing matches. getString builds on getStringId, and getAppIconByPackageName
 * fetches the app icon through the package manager.
 */
package demo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class ResourceUtil {

    /**
     * 根据名称获取当前的资源文件ID
     */

    public static int getLayoutId(Context context,String layoutName) {
        // A return of 0 means no layout of that name exists in this package.
        return context.getResources().getIdentifier(layoutName,"layout",context.getPackageName());
    }

    public static int getStringId(Context context,String stringName){

        return context.getResources().getIdentifier(stringName,"string",context.getPackageName());
    }

    public static String getString(Context context,String stringName){

        // An unknown name gives id 0, so this throws Resources.NotFoundException instead of
        // returning null.
        return context.getResources().getString(getStringId(context,stringName));
    }

    public static int getDrawableId(Context context,String drawableName){

        return context.getResources().getIdentifier(drawableName,"drawable",context.getPackageName());
    }

    public static int getStyleId(Context context,String styleName){

        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getAnimId(Context context,String animName){

        return context.getResources().getIdentifier(animName,"anim",context.getPackageName());
    }

    public static int getId(Context context,String idName){

        return context.getResources().getIdentifier(idName,"id",context.getPackageName());
    }

    public static int getColorId(Context context,String colorName){

        return context.getResources().getIdentifier(colorName,"color",context.getPackageName());
    }

    public static Drawable getAppIconByPackageName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Drawable drawable = null;
        try {
            // Looks up the app's own package; on NameNotFoundException the error is logged and
            // null is returned.
            drawable = packageManager.getApplicationIcon(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return drawable; // may be null if the package is not found.
    }
}
