/*
 * Stand-in for the VPN gateways: listens on 127.0.0.1:443, reads a user name and a password line,
 * answers OK when stubs/accounts.txt holds that pair and DENIED otherwise, then keeps an accepted
 * session open until the client closes it.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Gateway {

    public static void start() throws IOException {
        final ServerSocket server = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    }
                } catch (IOException ignored) {
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String user = in.readLine();
            String[] account = PastebinServer.account(in.readLine());
            boolean accepted = account != null && account[0].equals(user);
            s.getOutputStream().write((accepted ? "OK\n" : "DENIED\n").getBytes(StandardCharsets.UTF_8));
            while (accepted && in.read() >= 0) {
                // the session stays open until the client closes it
            }
        } catch (IOException ignored) {
        }
    }
}
