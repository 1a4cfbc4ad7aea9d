/*
 * Runs an external command and returns its standard output as text; a failure to start or read the
 * command gives an empty string.
 */
package com.epson.moverio.util.shell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ShellUtils {
    private ShellUtils() {
    }

    /**
     * Runs the command and returns what it printed, or "" when it could not be run.
     */
    public static String execCommand(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[256];
                // The loop ends when read returns -1 at end of stream; with a 256-byte buffer a
                // read never returns 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Waits for the process only after its output has been read to the end. The exit code
            // is not checked, so a failing command still returns whatever it printed.
            process.waitFor();
            return out.toString();
        } catch (IOException e) {
            return "";
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so that callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return "";
        }
    }
}
