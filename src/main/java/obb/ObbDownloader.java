/*
 * Drives the expansion-file download for the main Activity and reports each stage to ObbProxy,
 * which forwards it to the JS client. startDownload moves to the UI thread, creates one shared
 * ObbDownloader on first use and asks the library whether a download is needed. If one is, it
 * creates a client stub and connects it. The service's later onServiceConnected callback registers
 * that stub's messenger, so state and progress callbacks flow back here. expansionFilesDelivered
 * is a separate static check of the files listed in ObbXAPKFile.xAPKS.
 */
package obb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class ObbDownloader implements IDownloaderClient {
    /**
     * Single shared instance, created on the first startDownload and kept afterwards. Each call
     * gives it the Activity passed in, so a recreated Activity replaces the destroyed one.
     */
    private static ObbDownloader downloader = null;
    private static String TAG = "ObbDownloader";
    /**
     * Assigned in startDownload_private before connect is called. onServiceConnected dereferences
     * it, so the connect must follow this assignment.
     */
    private IStub mDownloaderClientStub = null;
    private IDownloaderService mRemoteService;
    private Activity _instance = null;


    ObbDownloader(Activity instance){
        _instance = instance;
    }

    public static void startDownload(final Activity instance){
        // Both the lazy creation and the start run inside this Runnable on the UI thread, so
        // callers on other threads never race on the static field.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(downloader==null){
                    downloader = new ObbDownloader(instance);
                }
                downloader._instance = instance;
                downloader.startDownload_private();
            }
        });
    }

    public static boolean expansionFilesDelivered(final Activity instance) {

        // Returns false at the first listed file that is missing or not of the expected mFileSize.
        // With the single main entry, that is the main file for ObbProxy.fileVersion.
        for (ObbXAPKFile xf : ObbXAPKFile.xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(instance,
                    xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(instance, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }


    @Override
    public void onServiceConnected(Messenger m) {
        Log.e(TAG, "onServiceConnected");
        // Wraps the service's messenger in a proxy, then gives the service this client's messenger
        // so it can send state and progress back.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }
    @Override
    public void onDownloadStateChanged(int newState) {


        String str  = _instance.getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        Log.e(TAG, "onDownloadStateChanged "+newState+" "+str);


        // Only these states produce a message for the client: completed, the pause for a
        // disabled Wi-Fi, and the failure states. Every other state is only logged.
        switch (newState){
            case STATE_COMPLETED:
                sendDownloaderCompleted();
                break;
            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                sendDownloaderWifiFail();
                break;
            case STATE_FAILED_UNLICENSED:
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_SDCARD_FULL:
            case STATE_FAILED_CANCELED:
            case STATE_FAILED:
                sendDownloaderFail();
                break;
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // The cast to float before dividing keeps the ratio from truncating to 0. For example, 50
        // of 200 gives 0.25, which becomes 25.0 after scaling. A zero total gives NaN or Infinity,
        // which only reaches the log.
        float pro = (float)progress.mOverallProgress/progress.mOverallTotal;
        pro *= 100;
        String str = "progress: "+"pro="+pro+" remaining:"+ progress.mTimeRemaining+" speed:"+progress.mCurrentSpeed;
        Log.e(TAG, str);
        sendDownloaderProgress(progress);
    }


    private void startDownload_private(){
        try {
            Intent launchIntent = _instance.getIntent();
            // Relaunch intent for the same Activity class, copying the action and categories of
            // the intent that started it. NEW_TASK with CLEAR_TOP clears any activities above an
            // existing instance instead of stacking another.
            Intent intent = new Intent(_instance,
                    _instance.getClass());

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(launchIntent.getAction());
            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intent.addCategory(category);
                }
            }

            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request
            // code 0 rather than keeping the old ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(_instance,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(_instance
                    , pendingIntent, ObbDownloaderService.class);



            System.out.println("startResult = "+startResult);
            // Any result other than NO_DOWNLOAD_REQUIRED means the service was started, so the
            // client is told the download began and a stub is connected to receive callbacks.
            // Otherwise the files are already present, and completed is sent at once without
            // connecting.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                Log.e(TAG, "enter downloader");

                sendDownloaderStart();

                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                        ObbDownloaderService.class);
                mDownloaderClientStub.connect(_instance);
            }else{
                Log.e(TAG, "file exist");
                sendDownloaderCompleted();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed package lookup is reported to the client as a download failure, so a start
            // request never ends silently on this path.
            sendDownloaderFail();
        }
    }


    private void sendDownloaderStart(){
        ObbProxy.receiveDownloaderStart();
    }

    private void sendDownloaderCompleted(){
        ObbProxy.receiveDownloaderCompleted();
    }

    private void sendDownloaderFail(){
        ObbProxy.receiveDownloaderFail();
    }

    private void sendDownloaderWifiFail(){
        ObbProxy.receiveDownloaderWifiFail();
    }


    /**
     * Sends the raw byte counts, remaining time and speed, not the percentage computed for the
     * log.
     */
    private void sendDownloaderProgress(DownloadProgressInfo progress){
        ObbProxy.receiveDownloaderProgress(progress.mOverallProgress,progress.mOverallTotal,progress.mTimeRemaining,progress.mCurrentSpeed);
    }
}
