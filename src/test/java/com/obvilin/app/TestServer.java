package com.obvilin.app;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the replacement of the app's backend (stubs/server, main class stubserver.Server) in its
 * own JVM for the tests, unless something already listens on 127.0.0.1:443. Inside Robolectric's
 * sandbox a TLS server fails its handshake, hence the separate process. Its output goes to
 * target/stubserver.log and it is destroyed when the test JVM exits.
 */
public class TestServer {

    /**
     * A relative path that projectRoot() also uses as its marker when it looks for the root
     * directory.
     */
    private static final String SEED = "stubs/server/seed.json";
    private static Process process;

    public static synchronized void start() {
        if (listening()) {
            return;
        }
        File root = projectRoot();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Under Maven Surefire this property holds the full test classpath; otherwise the JVM's
        // own class path is used.
        String cp = System.getProperty("surefire.test.class.path");
        if (cp == null || cp.isEmpty()) {
            cp = System.getProperty("java.class.path");
        }
        File log = new File(root, "target/stubserver.log");
        log.getParentFile().mkdirs();
        ProcessBuilder pb = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", cp, "stubserver.Server",
                new File(root, SEED).getAbsolutePath());
        pb.directory(root);
        pb.redirectErrorStream(true);
        // Appending keeps the output of earlier runs in the same log.
        pb.redirectOutput(ProcessBuilder.Redirect.appendTo(log));
        try {
            process = pb.start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server", e);
        }
        final Process started = process;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        // The server has a 20 s deadline and is polled every 200 ms; each probe may add up to 500
        // ms of connect timeout.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (listening()) {
                return;
            }
            // If the child has already exited, start() fails at once with its exit code instead of
            // waiting out the deadline.
            if (!started.isAlive()) {
                throw new IllegalStateException("stub server exited with " + started.exitValue() + ", see " + log);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and start() returns without confirming that the
                // server listens.
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new IllegalStateException("stub server did not listen on 127.0.0.1:443 within 20 s, see " + log);
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            // Any IOException, whether a refused connection or the 500 ms timeout, counts as not
            // listening. try-with-resources closes the probe socket.
            s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File projectRoot() {
        // The search walks up from the working directory to the first directory that contains the
        // seed file, and falls back to the working directory itself.
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            if (new File(d, SEED).isFile()) {
                return d;
            }
        }
        return dir;
    }
}
