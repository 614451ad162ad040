/*
 * Tests DocumentHistoryPluginManager.getAvailableProviders against jars written into a plugins
 * directory under the working directory. writePlugin builds a jar holding only a manifest with the
 * PluginClass and RequiresJTidy keys. The tests check that a good jar yields its provider. They
 * also check that jars needing Tidy while Tidy.jar is absent, naming a class that does not exist,
 * or lacking a manifest are skipped with a message on System.err.
 */
package cue.historyflow.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.research.cue.util.FileSystemUtility;

import cue.historyflow.api.IHistoryProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DocumentHistoryPluginManagerTest {

    static final File PLUGINS = new File("plugins");

    /**
     * Runs before and after each test, so each test starts with no plugins directory and leaves
     * none behind.
     */
    @Before
    @After
    public void removePlugins() throws IOException {
        FileSystemUtility.rm(PLUGINS);
    }

    /** Writes a provider jar into ./plugins with the two manifest keys the manager reads. */
    public static File writePlugin(String name, String pluginClass, boolean requiresTidy)
    throws IOException {
        FileSystemUtility.mkdirs(PLUGINS);
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("PluginClass", pluginClass);
        manifest.getMainAttributes().putValue("RequiresJTidy", String.valueOf(requiresTidy));
        File jar = new File(PLUGINS, name);
        // The jar holds no classes, so the named provider class has to load from classes the test
        // can already reach.
        new JarOutputStream(new FileOutputStream(jar), manifest).close();
        return jar;
    }

    @Test
    public void findsTheProviderThatAPluginJarNames() throws IOException {
        // The upper-case .JAR name checks that the manager still picks the file up.
        writePlugin("Sample-Plugin.JAR", SampleProvider.class.getName(), false);

        IHistoryProvider[] providers = DocumentHistoryPluginManager.getAvailableProviders();

        assertEquals(1, providers.length);
        assertEquals("Sample provider...", providers[0].getActionText());
    }

    @Test
    public void skipsJarsThatCannotLoadAndTellsWhy() throws IOException {
        // With no plugins directory at all the manager returns an empty array rather than failing.
        assertEquals(0, DocumentHistoryPluginManager.getAvailableProviders().length);

        writePlugin("sample.jar", SampleProvider.class.getName(), false);
        writePlugin("tidy-plugin.jar", SampleProvider.class.getName(), true);
        writePlugin("missing-plugin.jar", "cue.NoSuchProvider", false);
        // A plain zip with one text entry and no manifest, so there is no PluginClass to read.
        ZipOutputStream bare = new ZipOutputStream(new FileOutputStream(new File(PLUGINS, "bare-plugin.jar")));
        bare.putNextEntry(new ZipEntry("readme.txt"));
        bare.close();

        // System.err is swapped for an in-memory stream to capture the manager's messages, and
        // restored in finally so a failed assert does not leave it redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        System.setErr(new PrintStream(messages, true));
        try {
            // While Tidy.jar is missing, no provider at all is expected from this set, sample.jar
            // included.
            assertEquals(0, DocumentHistoryPluginManager.getAvailableProviders().length);
        } finally {
            System.setErr(err);
        }
        // The Tidy message names the jar file alone, while the load failures name its path under
        // plugins/.
        assertTrue(messages.toString(), messages.toString().contains("tidy-plugin.jar requires Tidy.jar"));
        assertTrue(messages.toString(), messages.toString().contains("Cannot load plugins/missing-plugin.jar"));
        assertTrue(messages.toString(), messages.toString().contains("Cannot load plugins/bare-plugin.jar"));

        // createNewFile returns true only when the file did not exist, and an empty Tidy.jar is
        // enough for one provider to be returned.
        assertTrue(new File(PLUGINS, "Tidy.jar").createNewFile());
        assertEquals(1, DocumentHistoryPluginManager.getAvailableProviders().length);
    }
}
