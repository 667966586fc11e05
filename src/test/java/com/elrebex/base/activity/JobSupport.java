package com.elrebex.base.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.design.AppRun;

import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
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
        // a loading dialog an earlier test left up belongs to that test's looper
        Field loading = ProgressUtils.class.getDeclaredField("sLoadingDialog");
        loading.setAccessible(true);
        loading.set(null, null);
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

    /** Lets time pass on the main looper until done holds, or fails after 20 s. */
    static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** A picture from the server's data folder, as a file on the device. */
    static File picture(String name) throws IOException {
        File file = new File(BaseApplication.getDefaultApplication().getFilesDir(), name);
        try (InputStream in = JobSupport.class.getClassLoader().getResourceAsStream("stubserver/images/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
