/*
 * Stand-in for the SSL-VPN tunnel library that OpenVpnService drives (a device-level engine that
 * no registry serves). It opens a TCP session to the gateway, sends the user name and password a
 * line each, reads "OK" or "DENIED", counts the bytes that pass both ways and closes on disconnect.
 */
package sslvpn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Tunnel {

    private final String host;
    private final int port;
    private final Socket socket = new Socket();
    private volatile long bytesIn;
    private volatile long bytesOut;

    public Tunnel(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void open() throws IOException {
        socket.connect(new InetSocketAddress(host, port), 4000);
    }

    /** True when the gateway accepts the user name and password. */
    public boolean login(String user, String password) throws IOException {
        byte[] credentials = (user + "\n" + password + "\n").getBytes(StandardCharsets.UTF_8);
        socket.getOutputStream().write(credentials);
        bytesOut += credentials.length;
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String answer = in.readLine();
        if (answer != null) {
            bytesIn += answer.length() + 1;
        }
        return "OK".equals(answer);
    }

    public long getBytesIn() {
        return bytesIn;
    }

    public long getBytesOut() {
        return bytesOut;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
