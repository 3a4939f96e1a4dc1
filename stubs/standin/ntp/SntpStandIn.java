/*
 * Stand-in for the NTP servers the connector asks for the time (time.google.com and the like), which can't be had
 * here: a tiny SNTP responder (RFC 4330) on 127.0.0.1 that answers with this machine's clock moved by an offset.
 */
package standin.ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class SntpStandIn {

    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private final DatagramSocket socket;

    /**
     * @param offsetMillis how far its time is ahead of this machine's clock
     * @param stratum      its stratum: 1 to 15 for a synchronised server, 0 for one that refuses (kiss-of-death)
     */
    public SntpStandIn(final long offsetMillis, final int stratum) throws IOException {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[48];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    socket.receive(request);
                    long now = System.currentTimeMillis() + offsetMillis;
                    byte[] answer = new byte[48];
                    answer[0] = (byte) ((buffer[0] & 0x38) | 4); // leap 0, the client's version, mode 4 (server)
                    // Stratum 0 leaves the reference identifier zero, unlike a real kiss-of-death
                    // reply, which carries an ASCII kiss code there.
                    answer[1] = (byte) stratum;
                    System.arraycopy(buffer, 40, answer, 24, 8); // originate = the client's transmit time
                    writeTimestamp(answer, 32, now);
                    writeTimestamp(answer, 40, now);
                    socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                } catch (IOException e) {
                    // closed, or a broken request: go on until closed
                }
            }
        }, "sntp-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
