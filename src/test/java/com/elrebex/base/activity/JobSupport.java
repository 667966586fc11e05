package com.elrebex.base.activity;

import com.elrebex.design.AppRun;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account, VIP and settings jobs' tests: the app on the stand-in server, whose log they read as its user reads messages. */
final class JobSupport {
    private static final ByteArrayOutputStream sLog = new ByteArrayOutputStream();
    private static boolean sLogKept;

    private JobSupport() {
    }

    /** The app on the stand-in server; what the server prints (the codes it sends, the orders it keeps) is kept. */
    static synchronized void useStubServer() throws ReflectiveOperationException {
        AppRun.prepare();
        if (!sLogKept) {
            sLogKept = true;
            PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (sLog) {
                        sLog.write(b);
                    }
                }
            }, true));
        }
    }

    /** What the server printed so far. */
    static String log() {
        synchronized (sLog) {
            return sLog.toString();
        }
    }

    /** The last code of a type the server sent to target. */
    static String sentCode(String type, String target) {
        Matcher m = Pattern.compile(type + " code for " + Pattern.quote(target) + ": (\\d+)").matcher(log());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }
}
