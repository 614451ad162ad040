package cue.diff.viz;

import java.io.IOException;
import java.io.InputStream;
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
            final InputStream in = BuildVersion.class.getResourceAsStream("buildversion.properties");
            // Without the resource, as when the classes run unpackaged, the fallback text is used.
            if (in == null) throw new IOException("buildversion.properties not found");
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            // If the file loads but has no "build" key, BUILD_VERSION is null rather than the
            // fallback text.
            version = properties.getProperty("build");
        } catch (IOException e) {
            version = "unknown version";
        }
        BUILD_VERSION = version;
    }
}
