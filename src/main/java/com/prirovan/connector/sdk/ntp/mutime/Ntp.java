/*
 * Queries SNTP servers over UDP. resolveMultipleNtpHosts turns host names into addresses, and
 * performNtpAlgorithm sends one request to each through requestTime and passes the offset of the
 * answer with the least delay to MuTime. writeTimestamp and readTimestamp convert between Java
 * milliseconds and the 64-bit NTP timestamp format.
 */
package com.prirovan.connector.sdk.ntp.mutime;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A synchronous SNTP client (RFC 4330): asks each server for the time and hands the offset of the answer with
 * the shortest round trip to {@link MuTime}.
 */
public final class Ntp {

    /**
     * The field is not final and is visible in the package, so code there can send requests to
     * another port.
     */
    static int port = 123;

    private static final int PACKET_SIZE = 48;
    /**
     * Seconds between the NTP epoch and the Unix epoch.
     */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private Ntp() {
    }

    /**
     * @return the addresses of the hosts that could be resolved
     * @throws IOException when none could
     */
    public static InetAddress[] resolveMultipleNtpHosts(int timeoutMillis, String[] hosts) throws IOException {
        List<InetAddress> addresses = new ArrayList<>();
        for (String host : hosts) {
            try {
                // A host that fails to resolve is skipped, and the addresses keep the order of the
                // hosts.
                addresses.add(InetAddress.getByName(host));
            } catch (IOException e) {
                // try the next host
            }
        }
        if (addresses.isEmpty()) {
            throw new IOException("No NTP host could be resolved");
        }
        return addresses.toArray(new InetAddress[0]);
    }

    /**
     * Asks each address once; keeps the valid answer with the shortest round trip.
     *
     * @return whether any server answered validly
     */
    public static boolean performNtpAlgorithm(int timeoutMillis, InetAddress[] addresses) {
        Long bestOffset = null;
        long bestDelay = Long.MAX_VALUE;
        for (InetAddress address : addresses) {
            try {
                long[] offsetAndDelay = requestTime(address, timeoutMillis);
                // The comparison is strictly smaller, so on equal delays the earlier server's
                // offset wins.
                if (offsetAndDelay[1] < bestDelay) {
                    bestOffset = offsetAndDelay[0];
                    bestDelay = offsetAndDelay[1];
                }
            } catch (IOException e) {
                // try the next server
            }
        }
        if (bestOffset == null) {
            return false;
        }
        MuTime.setClockOffset(bestOffset);
        return true;
    }

    /**
     * @return the clock offset and the round-trip delay in milliseconds
     */
    static long[] requestTime(InetAddress address, int timeoutMillis) throws IOException {
        byte[] buffer = new byte[PACKET_SIZE];
        buffer[0] = 0x1B; // leap indicator 0, version 3, mode 3 (client)
        long requestTime = System.currentTimeMillis();
        // The request time goes into the transmit-timestamp field, and a server echoes it back as
        // the originate timestamp at byte 24, which is checked below.
        writeTimestamp(buffer, 40, requestTime);

        try (DatagramSocket socket = new DatagramSocket()) {
            // receive waits at most this long and then throws SocketTimeoutException, an
            // IOException that makes performNtpAlgorithm move on to the next server.
            socket.setSoTimeout(timeoutMillis);
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));
            DatagramPacket response = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();
            byte[] data = response.getData();

            if (response.getLength() < PACKET_SIZE) {
                throw new InvalidNtpResponseException("NTP answer too short: " + response.getLength());
            }
            // The top two bits are the leap indicator, where 3 means the server's clock is
            // unsynchronized; the low three bits are the mode, 4 for a server and 5 for broadcast.
            int leap = (data[0] >> 6) & 0x3;
            int mode = data[0] & 0x7;
            int stratum = data[1] & 0xff;
            if (leap == 3) {
                throw new InvalidNtpResponseException("NTP server clock is not synchronized");
            }
            if (mode != 4 && mode != 5) {
                throw new InvalidNtpResponseException("Invalid %s: %.0f (expected %.0f)", "mode", mode, 4);
            }
            if (stratum < 1 || stratum > 15) {
                throw new InvalidNtpResponseException("Invalid %s: %.0f (expected %.0f)", "stratum", stratum, 1);
            }
            // Both sides are decoded by readTimestamp, so the echoed bytes must match what was
            // sent, to the millisecond.
            if (readTimestamp(data, 24) != readTimestamp(buffer, 40)) {
                throw new InvalidNtpResponseException("NTP answer does not match the request");
            }
            long receiveTime = readTimestamp(data, 32);
            long transmitTime = readTimestamp(data, 40);
            // For example, a request sent at 1000 that the server receives at 1600 and answers at
            // 1610, arriving back at 1020, gives offset (600 + 590) / 2 = 595 and delay 20 - 10 =
            // 10.
            long offset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            long delay = (responseTime - requestTime) - (transmitTime - receiveTime);
            return new long[]{offset, delay};
        }
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (buffer[offset + i] & 0xff);
            fraction = (fraction << 8) | (buffer[offset + 4 + i] & 0xff);
        }
        // The 32-bit fraction counts units of 1/2^32 s, so 0x80000000 yields 500 ms; the product
        // of a fraction below 2^32 and 1000 fits in a long.
        return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L;
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        // For example, 250 ms becomes 250 * 2^32 / 1000 = 0x40000000.
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        // Writes both fields big-endian: the loop fills the lowest byte at index 3 first and
        // shifts each value right by 8 per step.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
