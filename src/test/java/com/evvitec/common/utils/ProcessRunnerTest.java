/*
 * Runs "seq 1 20000" once through the blocking run and once through start with polling, checking
 * that all 20000 lines arrive in order and that both paths collect the same text. The
 * constructor's arguments come first and the call's arguments are appended, giving "seq 1 20000".
 */
package com.evvitec.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ProcessRunnerTest {

    @Test
    void runAndStartCollectTheWholeOutput() throws Exception {
        ProcessRunner.SimpleProcessStreamProcessor out = new ProcessRunner.SimpleProcessStreamProcessor();
        ProcessRunner.SimpleProcessStreamProcessor err = new ProcessRunner.SimpleProcessStreamProcessor();
        assertEquals(0, new ProcessRunner("seq", "1").run(out, err, "20000"));
        String[] lines = out.getOutput().split("\n");
        assertEquals(20000, lines.length);
        assertEquals("1", lines[0]);
        assertEquals("20000", lines[19999]);
        ProcessRunner.SimpleProcessStreamProcessor started = new ProcessRunner.SimpleProcessStreamProcessor();
        ProcessRunner runner = new ProcessRunner("seq", "1");
        runner.start(0, started, err, "20000");
        // The output is compared only after isRunning turns false, so the reading of the stream
        // must be complete by then.
        while (runner.isRunning()) {
            Thread.sleep(10);
        }
        assertEquals(out.getOutput(), started.getOutput());
    }
}
