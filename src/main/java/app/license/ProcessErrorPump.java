/*
 * Copies a process's standard error to System.err line by line on a separate thread. The
 * constructor starts the thread, so draining begins as soon as the pump is created.
 */
package app.license;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A thread that simply pumps the error stream of a process to System.err.
 */
final class ProcessErrorPump extends Thread {
    private Process process;

    public ProcessErrorPump(Gnupg owner, Process process) {
        assert null != process;
        this.process = process;
        // Because the thread is already started here, a caller that calls start again gets an
        // IllegalThreadStateException.
        start(); // starts the thread
    }

    public final void run() {

        String line = null;
        InputStreamReader reader = null;
        BufferedReader br = null;

        try {

            reader = new InputStreamReader(
                    process.getErrorStream());
            br = new BufferedReader(reader);
            // readLine returns null at end of stream, which ends the loop once the process closes
            // its error output.
            while ( (line = br.readLine()) != null )
                System.err.println(line);
            br.close();

        } catch (IOException exception) {
            exception.printStackTrace();
        }

    }
}
