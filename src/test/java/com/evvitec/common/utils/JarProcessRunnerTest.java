/*
 * Builds a one-class executable jar in a temporary directory and checks that JarProcessRunner
 * starts it with a JVM option and a program argument, returns the child's exit code and passes its
 * standard output to the given stream processor. The jar holds only a manifest naming the nested
 * Main class and that class's own bytecode, read back from the test classpath.
 */
package com.evvitec.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarProcessRunnerTest {

    /**
     * Entry point of the generated jar; it exits with 3 so the returned code cannot be mistaken
     * for a normal exit of 0.
     */
    static class Main {
        public static void main(String[] args) {
            System.out.println(System.getProperty("greeting") + " " + args[0]);
            System.exit(3);
        }
    }

    @Test
    void runsAJarWithJvmArgumentsAndGivesItsOutputAndExitCode(@TempDir Path dir) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Main.class.getName());
        // Path of the class inside the jar, with dots turned into slashes, so the nested class
        // ends up as its outer class name plus "$Main.class".
        String entry = Main.class.getName().replace('.', '/') + ".class";
        Path jar = dir.resolve("small.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            out.putNextEntry(new JarEntry(entry));
            out.write(Main.class.getResourceAsStream("/" + entry).readAllBytes());
        }
        ProcessRunner.SimpleProcessStreamProcessor out = new ProcessRunner.SimpleProcessStreamProcessor();
        // The expected "hello world" has no line break, so getOutput gives the printed line
        // without its terminator.
        assertEquals(3, new JarProcessRunner(jar.toString(), "-Dgreeting=hello")
                .run(out, new ProcessRunner.SimpleProcessStreamProcessor(), "world"));
        assertEquals("hello world", out.getOutput());
    }
}
