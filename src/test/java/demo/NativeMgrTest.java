package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeMgrTest {

    @Test
    public void setItemLocalThenGetItemLocal() throws Exception {
        Host.start();
        JSONObject set = new JSONObject(Host.send("{\"msgType\":\"setItemLocal\",\"key\":\"lang\",\"value\":\"fr\"}"));
        assertEquals(0, set.getInt("result"));
        JSONObject got = new JSONObject(Host.send("{\"msgType\":\"getItemLocal\",\"key\":\"lang\"}"));
        assertEquals("fr", got.getString("value"));
        assertEquals("getItemLocal", got.getString("msgType"));
    }
}
