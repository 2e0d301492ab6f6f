/*
 * The host's part under Robolectric, shared by the tests and the start runner: it grants what a
 * device would, launches MainActivity, plays the game script's part through JSClientMessage and
 * reads what the engine hands back to the script.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Host {
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static final Map<ComponentName, Service> services = new HashMap<>();

    /**
     * Grants the manifest's permissions but the denied ones, mounts external storage, creates the manifest's services and
     * gives bindService their binders, as Android would on a bind, then launches MainActivity.
     */
    public static MainActivity start(String... denied) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> granted = new ArrayList<>(Arrays.asList(PERMISSIONS));
        granted.removeAll(Arrays.asList(denied));
        shadowOf(app).grantPermissions(granted.toArray(new String[0]));
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        services.clear();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName name = new ComponentName(app, info.name);
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
            services.put(name, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, service.onBind(null));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what the app posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a script message to NativeMgr; its reply, once what it posted has run. */
    public static String send(String msg) {
        String reply = JSClientMessage.receiveClientMsg(msg);
        idle();
        return reply;
    }

    /**
     * Sends a script message to the download way in; each service that it starts gets the start
     * once (Robolectric also records a bind as a start).
     */
    public static void sendDownload(String msg) {
        JSClientMessage.receiveDownloadMsg(msg);
        Set<Intent.FilterComparison> started = new HashSet<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.add(new Intent.FilterComparison(intent))) {
                services.get(intent.getComponent()).onStartCommand(intent, 0, 1);
            }
        }
        idle();
    }

    /** The messages logged under that tag, oldest first; ConchJNI's are the script's. */
    public static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The last message of that msgType that reached the script, or null. */
    public static JSONObject lastToScript(String msgType) throws JSONException {
        JSONObject found = null;
        for (String line : logged("ConchJNI")) {
            String quoted = line.substring(line.indexOf('(') + 1, line.length() - 1);
            JSONObject msg = new JSONObject((String) new JSONTokener(quoted).nextValue());
            if (msgType.equals(msg.optString("msgType"))) {
                found = msg;
            }
        }
        return found;
    }

    /** Runs what may end the process with System.exit, keeping the JVM alive; true if it tried. */
    public static boolean exits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }
}
