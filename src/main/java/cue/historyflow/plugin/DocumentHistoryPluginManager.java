package cue.historyflow.plugin;

import cue.historyflow.api.IHistoryProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * Simple plugin manager for locating and instantiating pluggable modules that provide document histories
 */
public class DocumentHistoryPluginManager {

	/**
	 * @return true if the Tidy.jar HTML cleaner is present.
	 */
	public static boolean hasJTidy() {
		// The path is relative, so the check depends on the process working directory, the same
		// one getAvailableProviders scans.
		return (new File("plugins/Tidy.jar")).exists();
	}

	/**
	 * Get a list of the available history providers from the 'plugins' directory.
	 * @return a list of the available history providers or an empty list if none are available
	 */
	public static IHistoryProvider [] getAvailableProviders() {
		File [] jars = new File("plugins") .listFiles(new FilenameFilter() { 
				public boolean accept(File dir, String name) {
					// Case-insensitive: any jar whose name contains "plugin" and ends in ".jar" is
					// tried, e.g. "MyPlugin.JAR".
					return name.matches("(?i).*plugin.*\\.jar$");
				}});
		// listFiles returns null when the plugins directory is missing or unreadable; that case
		// yields an empty array, not an error.
		if (jars == null) {
			return new IHistoryProvider[0];
		}
		Collection plugins = new ArrayList();
		for(int i=0; i < jars.length; i++) {
			try {
				plugins.add(getPlugin(jars[i]));
			}
			catch(Exception e) {
				// A jar that fails to load is reported and skipped, so one broken plugin does not
				// hide the others.
				System.err.println("Cannot load " + jars[i] + ": " + e);
			}
		}
		return (IHistoryProvider [])plugins.toArray(new IHistoryProvider[plugins.size()]);
	}


	/**
	 * The jar manifest must name the provider class under PluginClass; RequiresJTidy set to "true"
	 * (any case) makes Tidy.jar mandatory.
	 */
	private static IHistoryProvider getPlugin(File jarFile) throws IOException, MalformedURLException, ClassNotFoundException,
		InstantiationException, IllegalAccessException {
		JarFile jar = new JarFile(jarFile);
		try {
			// A jar without a manifest makes getManifest return null, and the resulting exception
			// is caught by the caller like any other load failure.
			Attributes attrs = jar.getManifest().getMainAttributes();
			String pluginClass = attrs.getValue("PluginClass");
			String needsJTidy = attrs.getValue("RequiresJTidy");
			if (Boolean.valueOf(needsJTidy).booleanValue()) {
				if (!hasJTidy()) {
					throw new ClassNotFoundException(jarFile.getName() + " requires Tidy.jar");
				}
			}
			URL jarUrl = jarFile.toURL();
			// Each plugin gets its own class loader whose parent is the system loader, so it can
			// see IHistoryProvider there.
			ClassLoader classLoader = new URLClassLoader(new URL [] {jarUrl});
			Class klass = classLoader.loadClass(pluginClass);
			// The class needs an accessible no-argument constructor and must implement
			// IHistoryProvider or the cast throws.
			return (IHistoryProvider)klass.newInstance();
		}
		finally {
			jar.close();
		}
	}
}
