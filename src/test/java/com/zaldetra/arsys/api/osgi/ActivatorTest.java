package com.zaldetra.arsys.api.osgi;

import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class ActivatorTest {

    /** The built classes, packed with the build's manifest, start as a bundle in Felix. */
    @Test
    public void jarStartsAsBundle() throws Exception {
        Path classes = Paths.get("target/classes");
        Path dir = Files.createTempDirectory("osgi");
        Path jar = dir.resolve("arapi.jar");
        Manifest mf;
        try (FileInputStream in = new FileInputStream(classes.resolve("META-INF/MANIFEST.MF").toFile())) {
            mf = new Manifest(in);
        }
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()), mf);
                Stream<Path> files = Files.walk(classes)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String name = classes.relativize(p).toString().replace('\\', '/');
                if (name.startsWith("META-INF/")) {
                    continue;
                }
                out.putNextEntry(new JarEntry(name));
                Files.copy(p, out);
                out.closeEntry();
            }
        }
        Map<String, String> config = new HashMap<String, String>();
        config.put("org.osgi.framework.storage", dir.resolve("cache").toString());
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        try {
            Bundle bundle = framework.getBundleContext().installBundle(jar.toUri().toString());
            bundle.start();
            assertEquals(Bundle.ACTIVE, bundle.getState());
            assertEquals("com.zaldetra.arsys.api", bundle.getSymbolicName());
            bundle.stop();
            assertEquals(Bundle.RESOLVED, bundle.getState());
        } finally {
            framework.stop();
            framework.waitForStop(10000);
        }
    }
}
