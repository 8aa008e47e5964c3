package com.adventnet.management.util;

import java.io.PrintStream;

/**
 * The management server's two logs: MSOUT for progress, MSERR for errors. A message is printed
 * when its level is at most the log's level (1 = errors and main events, 4 = every message sent).
 */
public class MSLogger {
    public static final Log MSOUT = new Log(System.out, 1);
    public static final Log MSERR = new Log(System.err, 1);

    /**
     * One log: a stream and the highest level it prints.
     */
    public static class Log {
        private final PrintStream out;
        public int level;

        public Log(PrintStream out, int level) {
            this.out = out;
            this.level = level;
        }

        public void log(String message, int level) {
            if (level <= this.level)
                out.println(message);
        }

        public void logException(Exception e, int level) {
            if (level <= this.level)
                e.printStackTrace(out);
        }

        /**
         * A failure is always printed, with its stack trace.
         */
        public void fail(String message, Exception e) {
            out.println(message);
            if (e != null)
                e.printStackTrace(out);
        }
    }
}
