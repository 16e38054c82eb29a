/*
 * Checks that the built classes run as an OSGi bundle. The contents of target/classes and its
 * manifest are packed into a jar, started in the Felix framework found through ServiceLoader, and
 * used through reflection to log in to the StandIn server and parse a qualification. The helper
 * dependencies packs jars that lack OSGi headers into one bundle exporting every package they
 * hold, while the log4j and commons-lang jars are installed unchanged. With implicit boot
 * delegation off and the platform loader as context loader, the bundle reaches only what its
 * imports wire. The framework is stopped in finally.
 */
package com.zaldetra.arsys.api.osgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.zaldetra.arsys.api.StandIn;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.ClassRule;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

public class ActivatorTest {
    /**
     * Started once for the class; the bundle's classes connect to its port.
     */
    @ClassRule
    public static final StandIn server = new StandIn(0, "Demo:pw:Administrator");

    /** Packs the files under the roots (directories or jars), but their META-INF, into a jar. */
    private static void pack(Path jar, Manifest mf, Path... roots) throws IOException {
        // JarOutputStream writes the given manifest first, and skipping each root's META-INF keeps
        // a second manifest entry from clashing with it.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()), mf)) {
            for (Path root : roots) {
                try (Stream<Path> files = Files.walk(root)) {
                    // The walk stream is viewed as an Iterable so that Files.copy, which throws
                    // IOException, can run in a plain loop instead of a lambda.
                    for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        // Jar entry names use "/" whatever the file system's separator, hence the
                        // replacement.
                        String name = root.relativize(p).toString().replace('\\', '/');
                        if (name.startsWith("META-INF/")) {
                            continue;
                        }
                        out.putNextEntry(new JarEntry(name));
                        Files.copy(p, out);
                        out.closeEntry();
                    }
                }
            }
        }
    }

    private static Path jarOf(Class<?> c) throws Exception {
        // The jar or directory a class was loaded from, taken from its code source.
        return Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /**
     * The library's dependencies without OSGi headers (ANTLR's runtime and Spring), packed into one
     * bundle that exports their packages.
     */
    private static Path dependencies(Path dir) throws Exception {
        // One class for each jar needed; each jar is opened as a zip file system so its root can
        // be walked and packed.
        Class<?>[] classes = {org.antlr.runtime.Parser.class, ReloadableResourceBundleMessageSource.class,
                org.springframework.beans.factory.Aware.class, org.springframework.core.io.Resource.class,
                org.apache.commons.logging.Log.class};
        Path[] roots = new Path[classes.length];
        Set<String> packages = new TreeSet<String>();
        for (int i = 0; i < classes.length; i++) {
            roots[i] = FileSystems.newFileSystem(jarOf(classes[i])).getPath("/");
            try (Stream<Path> files = Files.walk(roots[i])) {
                // The package comes from the parent directory of each .class file with the leading
                // "/" dropped and slashes turned into dots; /org/antlr/runtime/Parser.class gives
                // org.antlr.runtime. The TreeSet drops duplicates and sorts the names.
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> packages.add(p.getParent().toString().substring(1).replace('/', '.')));
            }
        }
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        a.putValue("Bundle-SymbolicName", "dependencies");
        a.putValue("Export-Package", String.join(",", packages));
        // DynamicImport-Package "*" lets the packed classes load classes from any exported package
        // at run time.
        a.putValue("DynamicImport-Package", "*");
        Path jar = dir.resolve("dependencies.jar");
        pack(jar, mf, roots);
        // The zip file systems are closed only after packing, because pack reads through them.
        for (Path root : roots) {
            root.getFileSystem().close();
        }
        return jar;
    }

    /**
     * The built classes, packed with the build's manifest, start as a bundle in Felix beside their
     * dependencies' bundles; through the bundle's classes a user logs in to the stand-in and parses
     * a qualification, and a refused one gets the catalog's text.
     */
    @Test
    public void jarStartsAsBundleAndLogsIn() throws Exception {
        // A relative path, so the test has to run from the project directory after the build has
        // written target/classes and its manifest.
        Path classes = Paths.get("target/classes");
        Path dir = Files.createTempDirectory("osgi");
        Path jar = dir.resolve("arapi.jar");
        Manifest mf;
        try (FileInputStream in = new FileInputStream(classes.resolve("META-INF/MANIFEST.MF").toFile())) {
            mf = new Manifest(in);
        }
        pack(jar, mf, classes);
        Map<String, String> config = new HashMap<String, String>();
        // The framework keeps its bundle cache under the temp directory.
        config.put("org.osgi.framework.storage", dir.resolve("cache").toString());
        // No class of the test's class path reaches a bundle but through an import.
        config.put("felix.bootdelegation.implicit", "false");
        // Uses the first FrameworkFactory that ServiceLoader finds on the class path.
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        // Saved so the finally can put it back.
        ClassLoader threadLoader = Thread.currentThread().getContextClassLoader();
        // As in a framework, the thread's loader doesn't see the bundle's resources.
        Thread.currentThread().setContextClassLoader(ClassLoader.getPlatformClassLoader());
        try {
            BundleContext context = framework.getBundleContext();
            context.installBundle(jarOf(org.apache.log4j.Logger.class).toUri().toString());
            context.installBundle(jarOf(org.apache.commons.lang.builder.ToStringBuilder.class).toUri().toString());
            context.installBundle(dependencies(dir).toUri().toString());
            // Installed last, after the bundles it imports from; ACTIVE after start means it
            // resolved and its activation succeeded.
            Bundle bundle = context.installBundle(jar.toUri().toString());
            bundle.start();
            assertEquals(Bundle.ACTIVE, bundle.getState());
            assertEquals("com.zaldetra.arsys.api", bundle.getSymbolicName());

            // Loaded through the bundle so that its imports, not the test's class path, supply its
            // dependencies; this class differs from the one the test compiles against, hence
            // reflection.
            Class<?> userClass = bundle.loadClass("com.zaldetra.arsys.api.ARServerUser");
            Constructor<?> user = userClass.getConstructor(String.class, String.class, String.class, String.class,
                    int.class);
            Method login = userClass.getMethod("login");
            Object demo = user.newInstance("Demo", "pw", "", "127.0.0.1", server.getPort());
            login.invoke(demo);
            assertNotNull(userClass.getMethod("parseQualification", String.class, List.class, List.class, int.class)
                    .invoke(demo, "1 = 1", null, null, 0));
            userClass.getMethod("logout").invoke(demo);
            try {
                // With a wrong password the call fails, and reflection wraps the thrown exception
                // in InvocationTargetException. Its text must come from the message catalog for
                // number 350, which shows the bundle finds its message resources.
                login.invoke(user.newInstance("Demo", "wrong", "", "127.0.0.1", server.getPort()));
                fail("accepted");
            } catch (InvocationTargetException e) {
                assertEquals("StatusInfo[Type=2,Number=350,Text=Login failed: unknown user or wrong password,"
                        + "Appended Text=Demo]", e.getCause().toString());
            }

            bundle.stop();
            // Stopping the bundle takes it from ACTIVE back to RESOLVED.
            assertEquals(Bundle.RESOLVED, bundle.getState());
        } finally {
            Thread.currentThread().setContextClassLoader(threadLoader);
            framework.stop();
            // Waits up to 10000 ms for the framework to finish stopping.
            framework.waitForStop(10000);
        }
    }
}
