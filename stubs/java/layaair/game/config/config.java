/*
 * Stand-in for the LayaAir engine's config holder (the engine is the host program and is not
 * rebuilt here). It keeps the key=value pairs of the config.ini that MainActivity loads.
 */
package layaair.game.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class config {
    private static final config instance = new config();
    private final Properties properties = new Properties();

    public static config GetInstance() {
        return instance;
    }

    public void init(InputStream in) throws IOException {
        properties.load(in);
    }

    public String getProperty(String key, String def) {
        return properties.getProperty(key, def);
    }
}
