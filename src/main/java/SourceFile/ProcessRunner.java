package SourceFile;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Allows synchronous execution of system processes.
 */
public class ProcessRunner {

    private static final Logger logger = Logger.getLogger(ProcessRunner.class.getName());

    /**
     * Synchronously executes a system process.
     * @param cmdline the command line to be executed
     * @param workingDirectory the working directory of the process
     * @param stdoutBuffer a target buffer for stdout
     * @param stderrBuffer a target buffer for stderr
     * @return the numeric return value of the executed command line
     * @throws IOException if the process cannot be started
     */
    public static int runProcess(String cmdline, File workingDirectory,
                                 StringBuilder stdoutBuffer, StringBuilder stderrBuffer) throws IOException {
        logger.log(Level.FINE, "starting sync proc: " + cmdline);
        // The command line is split on whitespace, so arguments containing spaces cannot be passed
        // this way.
        Process p = Runtime.getRuntime().exec(cmdline, null, workingDirectory);
        // Both streams are drained on their own threads; a process filling an unread pipe buffer
        // could otherwise block forever.
        StreamGobbler stdoutGobbler = new StreamGobbler(p.getInputStream());
        StreamGobbler stderrGobbler = new StreamGobbler(p.getErrorStream());
        Thread stdoutThread = new Thread(stdoutGobbler);
        Thread stderrThread = new Thread(stderrGobbler);
        stdoutThread.start();
        stderrThread.start();
        try {
            // An interrupt is swallowed; exitValue then throws IllegalThreadStateException if the
            // process is still running.
            p.waitFor();
            stdoutThread.join();
            stderrThread.join();
        } catch (InterruptedException e) {
            /* do nothing */
        }
        int retval = p.exitValue();
        // Output is copied once the process has exited and the reader threads have been joined.
        stdoutBuffer.append(stdoutGobbler.getOutput());
        stderrBuffer.append(stderrGobbler.getOutput());
        logger.log(Level.FINE, "sync proc finished (RC=" + retval + "): " + cmdline);
        return retval;
    }

    /**
     * Output is not read here, so a command writing a lot of output can block. Returns -1 if it
     * cannot start or is interrupted.
     */
    public static int runCommand(String cmdline) {
        logger.log(Level.FINE, "starting sync proc: " + cmdline);
        try {
            Process p = Runtime.getRuntime().exec(cmdline);
            p.waitFor();
            int retval = p.exitValue();
            logger.log(Level.FINE, "sync proc finished (RC=" + retval + "): " + cmdline);
            return retval;
        } catch (IOException | InterruptedException e) {
            logger.log(Level.SEVERE, "sync proc failed for command: " + cmdline, e);
        }
        return -1;
    }
}
