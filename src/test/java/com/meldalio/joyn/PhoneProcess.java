package com.meldalio.joyn;

import static org.junit.Assert.assertEquals;

import org.junit.runner.JUnitCore;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import imsnetwork.ImsNetwork;

/**
 * A phone of a two-phone test: a JVM of its own (this test's java and class path, Robolectric's properties as
 * surefire's argLine gives them and the packages it opens, the start's properties naming its number, a free SIP port
 * and the network) running a JUnit class that plays its part. The part ends when its input does, which {@link #finish}
 * closes; its output is kept in target/NAME.log.
 */
public final class PhoneProcess {

    private final Process process;

    private final File log;

    public PhoneProcess(Class<?> part, String number, String network) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (argument.startsWith("-XX:") || argument.startsWith("-Drobolectric.") || argument.startsWith("-Dmaven.")
                    || argument.startsWith("--add-opens")) {
                command.add(argument);
            }
        }
        command.add("-Dimsnetwork=" + network);
        command.add("-Dphone.number=" + number);
        command.add("-Dphone.sipPort=" + freePort());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(JUnitCore.class.getName());
        command.add(part.getName());
        log = new File("target", part.getSimpleName() + ".log");
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
    }

    /**
     * Two phones on a network of their own: B's part forked first and registered, then A's, which leads; both parts
     * must pass
     */
    public static void acrossTwoPhones(Class<?> partA, String a, Class<?> partB, String b) throws Exception {
        ImsNetwork network = ImsNetwork.start();
        try {
            PhoneProcess phoneB = new PhoneProcess(partB, b, network.address());
            for (int i = 0; i < 1200 && network.proxy.contact(b) == null; i++) {
                Thread.sleep(100);
            }
            PhoneProcess phoneA = new PhoneProcess(partA, a, network.address());
            phoneA.finish(300);
            phoneB.finish(60);
        } finally {
            network.stop();
        }
    }

    /** A UDP port that is free now on loopback */
    public static int freePort() throws IOException {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Gives the phone's part a line on its input, such as what the other phone tells it */
    public void tell(String line) throws IOException {
        process.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().flush();
    }

    /** The lines the phone's part has written on its output so far */
    public List<String> output() throws IOException {
        return Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Tells the phone that this one is done, and waits for its part to end
     *
     * @param seconds Longest wait
     * @throws AssertionError with the phone's output, when its part failed or did not end in time
     */
    public void finish(int seconds) throws IOException, InterruptedException {
        process.getOutputStream().close();
        boolean ended = process.waitFor(seconds, TimeUnit.SECONDS);
        if (!ended) {
            process.destroyForcibly().waitFor();
        }
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertEquals(output.substring(Math.max(0, output.length() - 6000)), 0, ended ? process.exitValue() : -1);
    }
}
