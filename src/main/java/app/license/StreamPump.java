package app.license;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A class used to funnel (or "pump") data read from
 * an InputStream (or the standard input) into the
 * OutputStream of a Process.
 */
final class StreamPump
    extends Thread
{
    /**
     * Static Initialization Section.
     */
    private	static boolean disabled;
    static {
        // The null check below runs only when assertions are enabled for Gnupg.
        disabled = !Gnupg.class.desiredAssertionStatus();
    };

    /**
     * Handle to a Process.
     */
    private	Process       process;

    /**
     * Source of data for this Pump.
     */
    private	InputStream   input;
    
    /**
     * Construct and Start a Thread for the Process/Source pair.
     *
     * @param   parent  owner of this Pump (not used)
     * @param   proc    valid Process handle
     * @param   in      optional source of data
     *                  (if <code>null</code>, <var>System.in</var> is used)
     */
	public StreamPump(Gnupg parent, Process proc, InputStream in) {
        if (!disabled) {
            if (null == proc) {
                throw new AssertionError();
            }
        }

        process = proc;
        input = in;

        // The thread starts only after both fields are assigned, so run sees them set.
        start();
    }

    /**
     * Entry Point for a Thread 
     */
    @Override
    public final void run() {
        try {
            final OutputStream output =
                new BufferedOutputStream(process.getOutputStream());

            int b = -1;
            // Bytes are copied one at a time until end of stream, and the buffers keep each read
            // and write cheap.
            for (final InputStream in = new BufferedInputStream((null != input) ? input : System.in); 
                    (b = in.read()) != -1; 
                    output.write(b));

            // Closing flushes the remaining bytes and ends the process's input.
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
