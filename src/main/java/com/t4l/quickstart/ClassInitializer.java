package com.t4l.quickstart;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads (without initializing) every class of the Java runtime, of the class path or of a jar,
 * so the operating system's file cache is warm when the application starts.
 */
public class ClassInitializer {
    /** When above 0, a line is printed for each jar or folder with its class count. */
    static long debugging = 0;

    /**
     * Loads the classes of the Java runtime: the jars of sun.boot.class.path (Java 8), or the
     * jrt:/ file system (Java 9 and later).
     */
    static void initializeRuntime() throws Exception {
        String bootPath = System.getProperty("sun.boot.class.path");
        if (bootPath != null) {
            String[] entries = bootPath.split(File.pathSeparator);
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].endsWith(".jar") && new File(entries[i]).isFile())
                    initializeJar(entries[i]);
            }
            return;
        }
        FileSystem jrt = FileSystems.getFileSystem(URI.create("jrt:/"));
        Path[] modules = listFiles(jrt.getPath("/modules"));
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        for (int i = 0; i < modules.length; i++) {
            int count = initializeDirectory(modules[i], loader);
            if (debugging > 0)
                System.out.println("ClassInitializer: " + modules[i] + ": " + count);
        }
    }

    /** Loads the classes of every folder and jar on java.class.path. */
    static void initializeClassPath() throws Exception {
        String[] entries = System.getProperty("java.class.path", "").split(File.pathSeparator);
        ClassLoader loader = ClassInitializer.class.getClassLoader();
        for (int i = 0; i < entries.length; i++) {
            File file = new File(entries[i]);
            if (file.isDirectory()) {
                int count = initializeDirectory(file.toPath(), loader);
                if (debugging > 0)
                    System.out.println("ClassInitializer: " + file + ": " + count);
            } else if (file.isFile() && entries[i].endsWith(".jar")) {
                initializeJar(entries[i]);
            }
        }
    }

    /** Loads every class of the given jar. */
    static void initializeJar(String path) throws Exception {
        File file = new File(path);
        JarFile jar = new JarFile(file);
        ClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() },
                ClassInitializer.class.getClassLoader());
        int count = 0;
        try {
            Enumeration e = jar.entries();
            while (e.hasMoreElements()) {
                String name = ((JarEntry) e.nextElement()).getName();
                if (load(name, loader)) count++;
            }
        } finally {
            jar.close();
        }
        if (debugging > 0)
            System.out.println("ClassInitializer: " + path + ": " + count);
    }

    private static Path[] listFiles(Path dir) throws IOException {
        List list = new ArrayList();
        DirectoryStream stream = Files.newDirectoryStream(dir);
        try {
            Iterator i = stream.iterator();
            while (i.hasNext()) list.add(i.next());
        } finally {
            stream.close();
        }
        return (Path[]) list.toArray(new Path[list.size()]);
    }

    /** Loads the .class files below root, named by their path relative to root. */
    private static int initializeDirectory(final Path root, final ClassLoader loader)
            throws IOException {
        final int[] count = new int[1];
        Files.walkFileTree(root, new SimpleFileVisitor() {
            public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) {
                String name = root.relativize((Path) file).toString();
                if (load(name.replace(File.separatorChar, '/'), loader)) count[0]++;
                return FileVisitResult.CONTINUE;
            }
        });
        return count[0];
    }

    /**
     * Loads the class stored under the given entry name, such as "a/b/C.class". Any failure,
     * errors included, only skips that class.
     */
    private static boolean load(String entryName, ClassLoader loader) {
        if (!entryName.endsWith(".class") || entryName.endsWith("module-info.class")
                || entryName.endsWith("package-info.class")) return false;
        String className = entryName.substring(0, entryName.length() - 6).replace('/', '.');
        try {
            Class.forName(className, false, loader);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
