/*
 * The game script's ways into the native side and the native side's ways back to the script.
 * Messages in are JSON text; messages out are JSON objects, each handed through the engine to its
 * own handler in the game script.
 */
package demo;

import org.json.JSONObject;

import layaair.game.browser.ConchJNI;
import obb.ObbProxy;

public class JSClientMessage {

    /** A script message for NativeMgr; the reply goes back to the script as text, or null. */
    public static String receiveClientMsg(String msg) {
        JSONObject reply = NativeMgr.receiveClientMsg(msg);
        return reply == null ? null : reply.toString();
    }

    /** A script message about the expansion-file download. */
    public static void receiveDownloadMsg(String msg) {
        ObbProxy.receiveClientMsg(msg);
    }

    public static void sendMessageToClientByObj(JSONObject jsonObject) {
        sendToScript("onClientMessage", jsonObject);
    }

    public static void sendMessageToNativeByObj(JSONObject jsonObject) {
        sendToScript("onNativeMessage", jsonObject);
    }

    public static void sendDownloadMessageToClient(JSONObject jsonObject) {
        sendToScript("onDownloadMessage", jsonObject);
    }

    private static void sendToScript(String handler, JSONObject jsonObject) {
        ConchJNI.RunJS("NativeBridge." + handler + "(" + JSONObject.quote(jsonObject.toString()) + ")");
    }
}
