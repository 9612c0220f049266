/*
 * Runs a jar file in a separate Java process. It builds a ProcessRunner whose executable is the
 * java launcher and whose fixed arguments are the JVM options followed by -jar and the jar path.
 * Everything after construction, such as start, run and stop, comes from ProcessRunner.
 */
package com.evvitec.common.utils;

/**
 * Utility for running java processes like main jar files
 * 
 * This finds the java executable according to a search defined below.
 * 
 * It also allows passing of arguments that are applied to the java command
 * itself with a separate constructor.
 */

public class JarProcessRunner extends ProcessRunner {
    /**
     * Constructs a runnable JavaProcess instance to run a Jar file or main
     * class
     * 
     * @param jarPath
     */
    public JarProcessRunner(String jarPath){
        this(jarPath, "");
    }
    /**
     * Constructs a runnable JavaProcess instance to run a Jar file or main
     * class with additional java options. It is possible with this constructor
     * to attach a debugger directly to this process by embedding the correct
     * libraries in to the the command line.
     * 
     * @param jarPath
     * @param jvmArgs
     */
    public JarProcessRunner(String jarPath, String jvmArgs){
        super(findJava(), setupJavaArgs(jarPath, jvmArgs));
    }
    /**
     *  Find java in it's environment path
     *  Explicitly find the java version that JAVA_HOME points to and execute that. 
     * @return String of the path to find java
     */
    private static String findJava(){
        // With JAVA_HOME set, its bin/java is used, quoted as a whole on Windows; without it,
        // plain java is left for the system path to resolve.
        String jHome = System.getenv("JAVA_HOME");
        String jBin="java";
        if (jHome != null){
            if (PlatformUtils.isWindows()){
                jBin = "\""+jHome+"/bin/java\"";
            } else{
                jBin = jHome+"/bin/java";
            }
        }
        return jBin;
    }
    /**
     *  Setup more Java args passed in to this for a jar file
     *  
     * @param jarPath
     * @param jvmArgs
     */
    private static String setupJavaArgs(String jarPath, String jvmArgs) {
        // JVM options must come before -jar; "-Xmx1g" and "app.jar" give "-Xmx1g -jar app.jar".
        return jvmArgs + " -jar " + jarPath;
    }
}
