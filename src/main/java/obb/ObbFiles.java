/*
 * Builds and caches the paths of the app's expansion files inside the Activity's OBB directory,
 * and deletes older main files. Each getter fills its static field once, and only while external
 * storage is mounted. Until then it returns an empty string and tries again on the next call.
 */
package obb;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ObbFiles {

    private static  String _obbRootPath = "";
    private static  String _obbMainPath = "";
    private static  String _obbPatchPath = "";

    public static String getObbRootPath(Activity instance){
        if(_obbRootPath.equals("")){
            String stats = Environment.getExternalStorageState();
            if(stats.equals(Environment.MEDIA_MOUNTED)){
                _obbRootPath = instance.getObbDir().toString();
            }
        }
        return _obbRootPath;
    }


    public static String getAPKExpansionMainPath(Activity instance,int mainVersion){
        if(_obbMainPath.equals("")){
            String stats = Environment.getExternalStorageState();
            if(stats.equals(Environment.MEDIA_MOUNTED)){
                // Follows the pattern main.<version>.<package>.obb, so version 13 gives
                // <root>/main.13.<package>.obb. Once set, the cached path is returned by later
                // calls whatever version they pass.
                _obbMainPath = getObbRootPath(instance)+File.separator+"main."+mainVersion+"."+instance.getPackageName()+".obb";
            }
        }
        return _obbMainPath;
    }

    public static String getAPKExpansionPatchPath(Activity instance,int patchVersion){
        if(_obbPatchPath.equals("")){
            String stats = Environment.getExternalStorageState();
            if(stats.equals(Environment.MEDIA_MOUNTED)){
                _obbPatchPath = getObbRootPath(instance)+File.separator+"patch."+patchVersion+"."+instance.getPackageName()+".obb";
            }
        }
        return _obbPatchPath;
    }


    /*
        删除之前的所有obb文件
     */
    public static void removeBeforeMainObb(Activity instance, int mainVersion){
        String root = getObbRootPath(instance);
        // Counts down from mainVersion-1 to 0, so mainVersion 13 checks versions 12 to 0 and
        // leaves the current file. The result of delete is not checked.
        for(int i=mainVersion-1;i>=0;i--){
            String path = root+File.separator+"main."+i+"."+instance.getPackageName()+".obb";
            File file = new File(path);
            if(file.exists()){
                Log.e("removeBeforeMainObb",path);
                file.delete();
            }
        }
    }
}
