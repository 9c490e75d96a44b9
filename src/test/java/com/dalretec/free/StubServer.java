/*
 * Launches the Node server script the tests need, at most once per JVM, unless something already
 * answers on the proxy port. The static process field, guarded by the synchronized `start`, marks
 * a launch by this JVM. The server's output is echoed until it prints ready, then drained by a
 * background thread.
 */
package com.dalretec.free;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Starts the server stand-in (stubs/server) once for the test JVM, on the port that the JVM's
 * proxy setting names, and stops it when the JVM ends.
 */
public class StubServer {

    private static Process process;

    public static synchronized void start() throws Exception {
        if (process != null) {
            return;
        }
        // The HTTP port defaults to 18090; the chat and gift ports are the next two, e.g. 18091
        // and 18092.
        String port = System.getProperty("http.proxyPort", "18090");
        // A successful connection means a server is already listening, so none is started and
        // process stays null.
        try (Socket ignored = new Socket("127.0.0.1", Integer.parseInt(port))) {
            return; // already running
        } catch (Exception notRunning) {
            // start it below
        }
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js");
        builder.environment().put("PORT", port);
        builder.environment().put("CHAT_PORT", String.valueOf(Integer.parseInt(port) + 1));
        builder.environment().put("GIFT_PORT", String.valueOf(Integer.parseInt(port) + 2));
        builder.redirectErrorStream(true);
        process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // Blocks until the exact line ready, so callers never reach a server that is still
        // starting.
        while ((line = out.readLine()) != null && !line.equals("ready")) {
            System.out.println("stub server: " + line);
        }
        // Output ending before ready means the script exited.
        if (line == null) {
            throw new IllegalStateException("stub server did not start");
        }
        // Reading continues for the server's life so its output pipe never fills and stalls it.
        new Thread(() -> {
            try {
                String l;
                while ((l = out.readLine()) != null) {
                    System.out.println("stub server: " + l);
                }
            } catch (Exception ignored) {
            }
        }).start();
    }
}
