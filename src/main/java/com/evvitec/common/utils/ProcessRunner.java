/*
 * Launches an external command and drains its standard output and error on two background threads,
 * feeding each line to a ProcessStreamProcessor. The constructor fixes the executable and the
 * arguments used on every launch. start adds per-launch arguments, spawns the process and its two
 * reader threads, then optionally sleeps; run calls start with no pause and waits for exit.
 * isRunning, stop and kill check, end and clean up the last process started, so start or run must
 * come first. The process, its streams and its reader threads are kept in fields and replaced by
 * each start.
 */
package com.evvitec.common.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Class for controlling a process, like launching it, reading its input and
 * output.
 */

public class ProcessRunner {

    /**
     * Handle reader output from running processes
     */
    private static class ProcessStreamReader
        extends Thread {

        private final BufferedReader reader;
        private final ProcessStreamProcessor processor;

        private boolean verboseOutput = false;

        public void setVerboseOutput(boolean flag){
            verboseOutput = flag;
        }
        
        private void printMessage(String m) {
            if (verboseOutput) {
                System.out.println(m);
            }
        }

        public ProcessStreamReader(InputStream is, ProcessStreamProcessor processor) {
            // No charset is given, so bytes are decoded with the platform default charset.
            this.reader = new BufferedReader(new InputStreamReader(is));
            this.processor = processor;
        }

        /**
         * Reads line by line until end of stream, which comes when the process closes its output.
         * An IOException ends the loop and is printed only when verbose output is on; otherwise
         * the remaining lines are lost silently.
         */
        @Override
        public void run() {
            String line = null;
            printMessage("ProcessStreamReader started");
            try {
                while ((line = reader.readLine()) != null) {
                    processor.processLine(line);
                }
            } catch (IOException e) {
                StringWriter st = new StringWriter();
                e.printStackTrace(new PrintWriter(st));
                printMessage(st.toString());
            } finally {
                printMessage("ProcessStreamReader stopped");
            }
        }
    }

    /**
     * Interface for handling process streams
     */
    public static interface ProcessStreamProcessor {
        void processLine(String line);
    }

    /**
     * Implementation of ProcessStreamProcessor that does a simple copy to
     * standard out.
     */
    public static class DefaultProcessStreamProcessor
        implements ProcessStreamProcessor {

        private final String prefix;

        public DefaultProcessStreamProcessor(String prefix) {
            this.prefix = prefix;
        }

        public void processLine(String line) {
            copyToOutput(prefix, line);
        }

        /**
         * Static and synchronized, so the stdout and stderr threads never interleave a prefix from
         * one with a line from the other.
         */
        private synchronized static void copyToOutput(String prefix, String line) {
            System.out.print(prefix);
            System.out.println(line);
        }
    }

    public static class SimpleProcessStreamProcessor
        implements ProcessStreamProcessor {

        private String output;

        public void processLine(String line) {
            // Joins lines with a newline and adds no trailing newline; getOutput stays null if the
            // process printed nothing.
            output = (output == null) ? line : output + "\n" + line;
        }

        public String getOutput() {
            return output;
        }
    }

    private final String executableFilePath;
    
    private Process process = null;
    private String fixedArgs = null;
    private InputStream processOut = null;
    private InputStream processErr = null;
    private ProcessStreamReader processOutReader = null;
    private ProcessStreamReader processErrReader = null;
    private boolean verboseOutput = false;

    /**
     * Allows you to set some fixed arguments for a process. These arguments
     * will be set each time you start the process.
     * 
     * @param executableFilePath
     * @param args
     */
    public ProcessRunner(String executableFilePath, String ... args) {
        this.executableFilePath = executableFilePath;
        // The fixed arguments are joined with spaces once, here, and placed before the per-launch
        // arguments on every start.
        fixedArgs = StringUtils.join(Arrays.asList(args), " ");
    }
    /**
     *  Turn on output for the process to be run from this class
     * @param val
     */
    public void setVerboseOutput(boolean val){
        verboseOutput=val;
    }
    private void printMessage(String m){
        if (verboseOutput){
            System.out.println(m);
        }
    }
    /**
     * Starts the process (with a built in wait) without closing it. The process
     * can be stopped with join, kill or waitFor which is not handled for you.
     * 
     * @param arg
     * @throws Exception
     */
    public void start(String ... arg) throws Exception {
        // Uses a 5-second pause after launching.
        start(5, arg);
    }
    /**
     * Starts the process without closing it. The process can be stopped with
     * join, kill or waitFor which is not handled for you.
     * 
     * @param pause
     *            pause in seconds after launching process.
     * @param arg
     *            Arguments to add when being launched
     * @throws Exception
     */
    public void start(int pause, String ... arg) throws Exception {
        start(pause,
                new DefaultProcessStreamProcessor("Process stdout: "),
                new DefaultProcessStreamProcessor("Process stderr: "),
                arg);
    }

    /**
     * Starts the process without closing it. The process can be stopped with
     * join, kill or waitFor which is not handled for you.
     * 
     * 
     * @param pause
     *            pause in seconds after launching process.
     * @param stdout
     *            A processor for the stdout stream from the process.
     * @param stderr
     *            A processor for the stderr stream from the process.
     * @param newArgs
     *            Arguments to add when being launched
     */
    public void start(int pause, ProcessStreamProcessor stdout, ProcessStreamProcessor stderr, String ... newArgs)
        throws Exception {

        String formalArgs = StringUtils.join(Arrays.asList(newArgs), " ");
        // The command is one string, and Runtime.exec splits it on whitespace, so an argument
        // containing spaces becomes several arguments. When either side has no arguments, the
        // extra spaces only make empty tokens, which the split drops.
        String command = executableFilePath + " " + fixedArgs + " " + formalArgs;
        printMessage("ProcessRunner commandline: " + command);
        process = Runtime.getRuntime().exec(command);

        processOut = process.getInputStream();
        // The readers start before the pause, so the process is not blocked by full output pipes
        // while this thread sleeps.
        processOutReader = new ProcessStreamReader(processOut, stdout);
        processOutReader.setVerboseOutput(verboseOutput);
        processOutReader.start();

        processErr = process.getErrorStream();
        processErrReader = new ProcessStreamReader(processErr, stderr);
        processErrReader.setVerboseOutput(verboseOutput);
        processErrReader.start();

        if (pause > 0) {
            printMessage("Process started - sleeping " + pause + " seconds");
            // The pause is in seconds; a value of 0 or less skips the sleep, which is how run
            // starts without delay.
            Thread.sleep(pause * 1000);
            printMessage("Sleep over");
        } else {
            printMessage("Process started - no delay");
        }
    }

    /**
     * Stops the process and closes the streams
     */
    public void stop() {
        printMessage("Stopping process");
        // Kills only if isRunning reports the process alive; if it has already exited, isRunning
        // itself joins the readers and closes the streams.
        if (isRunning()){
            kill();
        }
        printMessage("Process stopped");
    }
    /** 
     * is the process running?
     */
    public boolean isRunning(){
        // Uses exitValue as a probe: it throws IllegalThreadStateException while the process is
        // alive, which leaves result true. Once the process has exited, the reader threads are
        // joined and the streams closed before false is returned; a failure during that cleanup
        // still returns false.
        boolean result = true;
        try{
            int exitCode = process.exitValue();
            printMessage("Process stopped with exit code: " + exitCode);
            processOutReader.join();
            processErrReader.join();
            processOut.close();
            processErr.close();
            result = false;
        } catch (IllegalThreadStateException e){
            // process is still running
        } catch (IOException | InterruptedException e) {
            // problem closing
            printMessage("Failed to close process readers after process has stopped");
            result = false;
        }
        return result;        
    }
    /**
     * kill the process
     */
    public void kill() {
        // destroy asks the process to end, then waitFor blocks until it has. The reader threads
        // are not joined here.
        process.destroy();
        try {
            // Waiting for process to stop
            process.waitFor();
            processOut.close();
            processErr.close();
        } catch (InterruptedException e) {
            printMessage("Shutdown of process was interrupted");
        } catch (IOException e) {
            printMessage("Failed to close process readers");
        }
    }

    /**
     * Runs the process and waits for it to stop as well as handling of stdout
     * and stderr streams.
     * 
     * @return Returns the exitcode of the process.
     * @throws java.lang.Exception
     */
    public int run() throws Exception {
        // Passes one empty argument, which adds nothing to the command line.
        return run("");
    }

    /**
     * Runs the process and waits for it to stop as well as handling of stdout
     * and stderr streams.
     * 
     * @return Returns the exitcode of the process.
     * @throws java.lang.Exception
     */
    public int run(String... args) throws Exception {
        return run(new DefaultProcessStreamProcessor("Process stdout: "),
                new DefaultProcessStreamProcessor("Process stderr: "),
                args);
    }
    /**
     * Runs the process and waits for it to stop as well as handling of stdout
     * and stderr streams.
     * 
     * @param stdout
     *            A processor for the stdout stream from the process.
     * @param stderr
     *            A processor for the stderr stream from the process.
     * @return Returns the exitcode of the process.
     * @throws java.lang.Exception
     */
    public int run(ProcessStreamProcessor stdout, ProcessStreamProcessor stderr, String... args) throws Exception {
        // Starts with no pause, waits for exit, then joins both readers before closing the
        // streams, so every output line reaches the processors before the exit code is returned.
        start(0, stdout, stderr, args);
        // Waiting for process to stop
        int exitCode = process.waitFor();
        processOutReader.join();
        processErrReader.join();
        processOut.close();
        processErr.close();
        printMessage("Process stopped with exit code: " + exitCode);
        return exitCode;
    }
}
