/*
 * Bridges the JS client and the expansion-file downloader. receiveClientMsg parses a JSON message
 * and dispatches on msgType to a check, a download start or a native restart. ObbDownloader calls
 * back the receive* methods, and each builds a JSON object tagged with msgType and sends it
 * through JSClientMessage. All work targets NativeSdk.mMainActivity and the single main file
 * described by fileVersion and fileSize.
 */
package obb;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import demo.JSClientMessage;
import demo.NativeMgr;
import demo.NativeSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ObbProxy {

    /**
     * Version of the main expansion file. It sets the expected file name through ObbXAPKFile.xAPKS
     * and getObbPath, and checkDownload deletes every older main version.
     */
    public static final int fileVersion = 13;
    /**
     * Expected byte size of the main file. A file of any other size counts as not delivered.
     */
    public static final long fileSize = 222901956L;
    public final static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";


    public static boolean expansionFilesDelivered(Activity instance){
        return ObbDownloader.expansionFilesDelivered(instance);
    }


    /**
     * ObbFiles caches this path after the first non-empty result. It is an empty string while
     * external storage is not mounted.
     */
    public static String getObbPath(Activity instance){
        return ObbFiles.getAPKExpansionMainPath(instance,fileVersion);
    }

    public static void receiveDownloaderStart(){
        JSONObject jsonObject = new JSONObject();
        // A JSONException from put is only printed, and the object is still sent, possibly without
        // msgType. The other receive methods follow the same pattern.
        try {
            jsonObject.put("msgType", "downloaderStart");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSClientMessage.sendDownloadMessageToClient(jsonObject);
    }

    public static void receiveDownloaderFail(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", "downloaderFail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSClientMessage.sendDownloadMessageToClient(jsonObject);
    }

    public static void receiveDownloaderWifiFail(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", "wifiFail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSClientMessage.sendDownloadMessageToClient(jsonObject);
    }

    public static void receiveDownloaderCompleted(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgType", "downloaderCompleted");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSClientMessage.sendDownloadMessageToClient(jsonObject);
    }

    /**
     * Sends raw counts only, so a percentage has to be derived on the receiving side as progress
     * divided by total.
     */
    public static void receiveDownloaderProgress(long progress, long total, long timeRemaining, float speed){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mOverallProgress", progress);
            jsonObject.put("mOverallTotal", total);
            jsonObject.put("mTimeRemaining", timeRemaining);
            jsonObject.put("mCurrentSpeed", speed);
            jsonObject.put("msgType", "downloaderProgress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSClientMessage.sendDownloadMessageToClient(jsonObject);
    }

    public static void receiveClientMsg(String msg){
        try {
            // A message that is not valid JSON or lacks msgType throws JSONException here and is
            // only printed. An unrecognised msgType matches no case and is ignored.
            JSONObject jsonObject = new JSONObject(msg);
            String type = jsonObject.getString("msgType");
            Log.d("JSClientMessage_obb", "java: " +type);
            switch (type) {
                case "checkDownload":
                    checkDownload();
                    break;
                case "startDownload":
                    startDownload();
                    break;
                case "restart":
                    NativeMgr.restart();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static void checkDownload(){

        // Older main files are removed before the check, so they do not stay on disk once a newer
        // version is expected.
        ObbFiles.removeBeforeMainObb(NativeSdk.mMainActivity,fileVersion);


        // 1 when the expansion files still have to be downloaded
        boolean result = false;
        if(!expansionFilesDelivered(NativeSdk.mMainActivity)){
            result = true;
        }


        JSONObject jsonObject = new JSONObject();
        try {
            // The boolean is sent as the number 1 or 0. A value of 0 means the main file is
            // present with the expected size.
            jsonObject.put("result", result?1:0);
            jsonObject.put("msgType", "checkDownload");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSClientMessage.sendDownloadMessageToClient(jsonObject);
    }



    private static void startDownload(){
        // Only queues the work, because ObbDownloader.startDownload posts to the UI thread. The
        // outcome arrives later through the receive methods.
        ObbDownloader.startDownload(NativeSdk.mMainActivity);
    }


    private static void requestPermissions(Activity instance)
    {
        //在Android6.0以上的，进行动态权限使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            String[] NEEDED_PERMISSIONS =
                    {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            //循环遍历需求权限
            for (String perssion : NEEDED_PERMISSIONS)
            {
                //检测权限状态
                if (instance.checkSelfPermission(perssion) != PackageManager.PERMISSION_GRANTED)
                {
                    /*请求权限*/
                    instance.requestPermissions(NEEDED_PERMISSIONS,101);
                    return;
                }
            }
        }
    }

}
