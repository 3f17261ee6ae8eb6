/*
 * Part of the server stand-in: the HTTPS side of its proxy, for the app's https:// calls (the
 * phone login). The app reaches it as the JVM's HTTPS proxy (https.proxyHost/https.proxyPort):
 * it answers the CONNECT, takes the TLS session with a certificate for api.wardrobe.example that
 * the JDK's keytool makes when the stand-in starts, and hands the requests inside on to the
 * stand-in's HTTP port. Its client side trusts that certificate alone. It is not the real server.
 */
package stub.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

class TlsTunnel {

    private static final String HOST = "api.wardrobe.example";
    private static final String PASSWORD = "stand-in";

    private final int mTargetPort;
    private final ExecutorService mExecutor;
    private final ServerSocket mSocket;
    private final File mKeyStore;
    private final SSLSocketFactory mServerFactory;
    private final SSLSocketFactory mClientFactory;

    TlsTunnel(int targetPort, ExecutorService executor) throws IOException {
        mTargetPort = targetPort;
        mExecutor = executor;
        mKeyStore = Files.createTempDirectory("wardrobe-tls").resolve("tls.p12").toFile();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", HOST, "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", mKeyStore.getPath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the certificate");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(mKeyStore)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            // the JDK's own TLS, whatever other providers the host installs
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, PASSWORD.toCharArray());
            SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
            server.init(keyManagers.getKeyManagers(), null, null);
            mServerFactory = server.getSocketFactory();

            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry(HOST, keys.getCertificate(HOST));
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init(trusted);
            SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
            client.init(null, trustManagers.getTrustManagers(), null);
            mClientFactory = client.getSocketFactory();
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
        mSocket = new ServerSocket(0);
        mExecutor.execute(this::accept);
    }

    int getPort() {
        return mSocket.getLocalPort();
    }

    /** Connections that trust the stand-in's certificate, for the app's HttpsURLConnection. */
    SSLSocketFactory getClientSocketFactory() {
        return mClientFactory;
    }

    File getKeyStore() {
        return mKeyStore;
    }

    void stop() throws IOException {
        mSocket.close();
        mKeyStore.delete();
        mKeyStore.getParentFile().delete();
    }

    private void accept() {
        while (true) {
            try {
                final Socket socket = mSocket.accept();
                mExecutor.execute(() -> tunnel(socket));
            } catch (IOException e) {
                // closed by stop()
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try {
            // the CONNECT request's head, up to its empty line
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.append((char) b);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            client.getOutputStream().flush();
            final Socket tls = mServerFactory.createSocket(client, null, true);
            final Socket server = new Socket(InetAddress.getLoopbackAddress(), mTargetPort);
            mExecutor.execute(() -> pipe(server, tls));
            pipe(tls, server);
        } catch (IOException e) {
            close(client);
        }
    }

    /** Copies one direction until it ends, then closes both sides. */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // the other direction closed the sockets
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
