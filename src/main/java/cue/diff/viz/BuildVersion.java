package cue.diff.viz;

import java.io.IOException;
import java.util.Properties;

/**
 * Holds the current build number.
 */
public abstract class BuildVersion {
    public static final String BUILD_VERSION;

    static {
        final Properties properties = new Properties();
        String version;
        try {
            properties.load(BuildVersion.class
                            .getResourceAsStream("buildversion.properties"));
            // If the file loads but has no "build" key, BUILD_VERSION is null rather than the
            // fallback text.
            version = properties.getProperty("build");
        } catch (IOException e) {
            version = "unknown version";
        }
        BUILD_VERSION = version;
    }
}
