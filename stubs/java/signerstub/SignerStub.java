/*
 * Stand-in for the Signer 4 server and its HTTP forwarder, and for the Signer 3 server (SIGNER3_PATH,
 * worked by Signer3Service), which we don't have, and for the version web service (VERSION_PATH) that tells
 * clients which server generation to use.
 * Listens on loopback only: the forwarder endpoint (one user-protocol frame POSTed to FORWARDER_PATH,
 * the answer frame in the body), and the same frames on a raw TCP port and a TLS port (one frame per
 * connection). The protocol work is done by Signer4Service; users, tokens and keys are in stubs/signer.
 * Start (from the repository root): mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.cp
 *   && java -cp target/classes:target/test-classes:$(cat target/test.cp) signerstub.SignerStub [httpPort [version]]
 * The TCP and TLS ports are httpPort + 1 and httpPort + 2. Tests start it in-process: the SDK tests on free
 * ports, the signing-library tests on DEFAULT_PORT, which the shipped settings name.
 */
package signerstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SignerStub implements Closeable {

    public static final int DEFAULT_PORT = 18480;
    public static final String FORWARDER_PATH = "/signer-forwarder/";
    public static final String SIGNER3_PATH = "/signer3/";
    public static final String VERSION_PATH = "/SignerVersionWebService/";

    private final Signer4Service signer4;
    private final Signer3Service signer3;
    private final HttpServer http;
    private final ServerSocket tcp;
    private final ServerSocket tls;
    private final Certificate tlsCertificate;
    private volatile String version = "4.x";
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "signer-stub");
        t.setDaemon(true);
        return t;
    });

    /**
     * @param dir folder with signer4.properties and signer4.p12; a port of 0 takes a free one
     */
    public SignerStub(Path dir, int httpPort, int tcpPort, int tlsPort) throws Exception {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(dir.resolve("signer4.properties"))) {
            props.load(in);
        }
        char[] password = props.getProperty("keystore.password").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("signer4.p12"))) {
            keys.load(in, password);
        }
        signer4 = new Signer4Service(props, keys, password);
        Properties props3 = new Properties();
        try (InputStream in = Files.newInputStream(dir.resolve("signer3.properties"))) {
            props3.load(in);
        }
        signer3 = new Signer3Service(props3, (PrivateKey) keys.getKey("sign", password),
                (X509Certificate) keys.getCertificate("sign"));

        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        // one context per endpoint path
        http.createContext(FORWARDER_PATH, this::forward);
        http.createContext(SIGNER3_PATH, this::signer3);
        http.createContext(VERSION_PATH, this::version);
        http.setExecutor(pool);
        http.start();

        KeyStore tlsKey = KeyStore.getInstance("PKCS12");
        tlsKey.load(null, null);
        tlsKey.setKeyEntry("tls", keys.getKey("tls", password), password, keys.getCertificateChain("tls"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(tlsKey, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tlsCertificate = keys.getCertificate("tls");

        tcp = new ServerSocket(tcpPort, 50, loopback);
        tls = context.getServerSocketFactory().createServerSocket(tlsPort, 50, loopback);
        pool.execute(() -> accept(tcp));
        pool.execute(() -> accept(tls));
    }

    public Signer4Service getSigner4() {
        return signer4;
    }

    public Signer3Service getSigner3() {
        return signer3;
    }

    public String getSigner3Url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + SIGNER3_PATH;
    }

    /**
     * The version the version web service answers ("4.x" until set; e.g. "3.x" to choose Signer 3).
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public String getForwarderUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + FORWARDER_PATH;
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    public int getTlsPort() {
        return tls.getLocalPort();
    }

    /**
     * A client context that trusts the TLS port's self-signed certificate.
     */
    public SSLContext clientContext() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("signer-stub", tlsCertificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    private void forward(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] reply;
            try {
                // the forwarder passes on the HTTP peer as the client address
                reply = signer4.handle(exchange.getRequestBody(), exchange.getRemoteAddress().getAddress().getHostAddress());
            } catch (IOException e) {
                System.out.println("signer stub: bad frame: " + e.getMessage());
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        } finally {
            exchange.close();
        }
    }

    private void signer3(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] reply = signer3.handle(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        }
    }

    // the version web service: a POST of the four bytes 00 00 00 01, answered with the version as text
    private void version(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] request = exchange.getRequestBody().readAllBytes();
            if (!"POST".equals(exchange.getRequestMethod()) || !Arrays.equals(request, new byte[] {0, 0, 0, 1})) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            byte[] reply = version.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        }
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(10000);
            byte[] reply = signer4.handle(socket.getInputStream(), socket.getInetAddress().getHostAddress());
            socket.getOutputStream().write(reply);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            System.out.println("signer stub: " + e.getMessage());
        }
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        tcp.close();
        tls.close();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        SignerStub stub = new SignerStub(Paths.get("stubs", "signer"), port, port + 1, port + 2);
        if (args.length > 1) {
            stub.setVersion(args[1]);
        }
        System.out.println("signer stub: forwarder " + stub.getForwarderUrl() + ", TCP " + stub.getTcpPort()
                + ", TLS " + stub.getTlsPort());
        Thread.currentThread().join();
    }
}
