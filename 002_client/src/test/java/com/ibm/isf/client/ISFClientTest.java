/*
 * Integration tests that boot Equinox in a fresh temporary install folder, install the runtime and
 * stubs jars found on the test class path, then install and start the plug-in jar named by the
 * client.jar system property. A synchronous log listener collects the plug-in's log entries into a
 * shared list, which messages filters by level. Tests call write before start so that activation
 * finds the link file and setupEnv.sh. stop shuts the framework down and clears the system
 * properties the tests touch.
 */
package com.ibm.isf.client;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.isf.client.resources.Constants;
import com.ibm.isf.client.resources.Strings;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.equinox.log.SynchronousLogListener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogLevel;
import org.osgi.service.log.LogReaderService;

/** Starts the packaged plug-in in Equinox with the runtime bundles and the stubs bundle. */
class ISFClientTest
{
    @TempDir Path install;
    Framework framework;
    Bundle client;
    /**
     * A copy-on-write list, because framework threads add entries while the test thread reads and
     * clears the list.
     */
    final List<LogEntry> log = new CopyOnWriteArrayList<>();

    /** A fresh framework (configuration inside the install folder) with the plug-in started. */
    void start() throws Exception
    {
        // Takes the first FrameworkFactory the ServiceLoader finds; both areas sit in the temp
        // folder, so no configuration carries over between tests.
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
            "osgi.install.area", install.toUri().toString(),
            "osgi.configuration.area", install.resolve("configuration").toUri().toString()));
        framework.start();
        BundleContext ctx = framework.getBundleContext();
        // Only entries whose bundle's symbolic name equals PLUGIN_ID are kept, so warnings from
        // other bundles never reach the assertions.
        ctx.getService(ctx.getServiceReference(LogReaderService.class)).addLogListener(
            (SynchronousLogListener) e -> { if (e.getBundle().getSymbolicName().equals(ISFClient.PLUGIN_ID)) log.add(e); });
        // The runtime bundles and the stubs jar, as they are on the test class path.
        for (String jar : System.getProperty("java.class.path").split(File.pathSeparator))
            if (new File(jar).getName().matches("(org\\.eclipse\\.(?!osgi-)|org\\.osgi\\.service|stubs-).*\\.jar"))
                ctx.installBundle(new File(jar).toURI().toString());
        client = ctx.installBundle(new File(System.getProperty("client.jar")).toURI().toString());
        // Bundle 0 is the system bundle, which is already running; the activation policy lets
        // lazily activated bundles start on first class load.
        for (Bundle b : ctx.getBundles())
            if (b != client && b.getBundleId() != 0) b.start(Bundle.START_ACTIVATION_POLICY);
        // The client starts last, after every other bundle has been given a start call.
        client.start();
    }

    /** Writes a file of the install folder; the link file's path names the folder "feature". */
    Path write(String path, String text) throws Exception
    {
        Path file = install.resolve(path);
        // Writing FEATURE as an absolute path with forward slashes means a Windows path such as
        // C:\t\feature is written as C:/t/feature.
        text = text.replace("FEATURE", install.resolve("feature").toString().replace('\\', '/'));
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    List<String> messages(LogLevel level)
    {
        return log.stream().filter(e -> e.getLogLevel() == level).map(LogEntry::getMessage).collect(Collectors.toList());
    }

    @AfterEach
    void stop() throws Exception
    {
        // framework is null when a test failed before start; waitForStop allows up to ten seconds.
        if (framework != null) { framework.stop(); framework.waitForStop(10000); }
        // System properties are global to the JVM, so clearing them here keeps one test's values
        // out of the next test.
        for (String name : new String[] { "a", "b", "c", "d", Constants.REGISTERED_SERVERS_PROPERTY })
            System.clearProperty(name);
    }

    @Test
    void setsTheJ2EEOptionsOfSetupEnv() throws Exception
    {
        // Expected results: -Db=x=y splits at the first '=' into "x=y", and -Dc gives "". -Dd=new
        // leaves the preset "old" in place and logs no line for d.
        Path setupEnv = write("feature/bin/setupEnv.sh", "J2EEOPTS=-Da=1 -Db=x=y -Dc -Dd=new\n");
        write("links/com.ibm.isf.client.link", "path=FEATURE");
        System.setProperty("d", "old");
        start();
        assertEquals(List.of("1", "x=y", "", "old"),
                     List.of(System.getProperty("a"), System.getProperty("b"), System.getProperty("c"), System.getProperty("d")));
        assertEquals(List.of(Strings.INFO_SET_SYSTEM_PROPS.getText(new Object[] { "J2EEOPTS", setupEnv.toString() }),
                             Strings.INFO_SET_SYSTEM_PROP.getText(new Object[] { "a", "1" }),
                             Strings.INFO_SET_SYSTEM_PROP.getText(new Object[] { "b", "x=y" }),
                             Strings.INFO_SET_SYSTEM_PROP.getText(new Object[] { "c", "" })),
                     messages(LogLevel.INFO));
    }

    @Test
    void registeredServersDefaultToTheBundledFile() throws Exception
    {
        start();
        String url = System.getProperty(Constants.REGISTERED_SERVERS_PROPERTY);
        assertTrue(url.startsWith("file:") && url.endsWith("/registered-servers.xml"), url);
        assertEquals(new String(client.getEntry("registered-servers.xml").openStream().readAllBytes()),
                     Files.readString(Path.of(new URL(url).getPath())));
        client.stop();
        // After a restart, a preset property is left unchanged rather than replaced by the bundled
        // file.
        System.setProperty(Constants.REGISTERED_SERVERS_PROPERTY, "file:/servers.xml");
        client.start();
        assertEquals("file:/servers.xml", System.getProperty(Constants.REGISTERED_SERVERS_PROPERTY));
    }

    @Test
    void eachFailureIsAWarningAndStartCompletes() throws Exception
    {
        // Each case adds one more file, so every later case gets past the failure of the one
        // before and reaches the next.
        String[][] cases = { // file to write, its text, a part of the warning
            { null, null, "com.ibm.isf.client.link" },
            { "links/com.ibm.isf.client.link", "other=x", "property path" },
            { "links/com.ibm.isf.client.link", "path=FEATURE", "setupEnv.sh" },
            { "feature/bin/setupEnv.sh", "OTHER=1", "No J2EEOPTS" } };
        for (String[] c : cases)
        {
            if (c[0] != null) write(c[0], c[1]);
            // The first case starts the framework; later cases only restart the client, which
            // re-reads the files.
            if (framework == null) start(); else { client.stop(); client.start(); }
            assertEquals(Bundle.ACTIVE, client.getState());
            List<String> warnings = messages(LogLevel.WARN);
            // Exactly one warning per case, and it must contain the expected fragment.
            assertTrue(warnings.size() == 1 && warnings.get(0).contains(c[2]), warnings::toString);
            // Cleared so the next case counts only its own warnings.
            log.clear();
        }
    }

    @Test
    void getDefaultIsTheStartedPluginUntilStop() throws Exception
    {
        start();
        // The class is loaded through the bundle, because the test's own ISFClient class may be a
        // different class object from the bundle's copy.
        Method getDefault = client.loadClass(ISFClient.class.getName()).getMethod("getDefault");
        Object plugin = getDefault.invoke(null);
        assertSame(client, plugin.getClass().getMethod("getBundle").invoke(plugin));
        client.stop();
        // Once the plug-in has stopped, getDefault returns null.
        assertNull(getDefault.invoke(null));
    }
}
