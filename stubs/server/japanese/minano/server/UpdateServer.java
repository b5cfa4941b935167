// Stand-in for the app's update server, compiled with the tests and not into the app. HTTP on
// 127.0.0.1 (a free port) answers GET /json/data_version.html with {"minano": N}; FTP (Apache
// FtpServer) on 127.0.0.1 port 21 serves, to the user that the hello-jni stand-in names,
// home/appuser/minano/database/Japanese.mid, made at start from japanese.sql, and the images and
// sounds under files/, from a fresh temporary root.
package japanese.minano.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public final class UpdateServer {
    /** Where japanese.sql and files/ are, relative to the project folder. */
    private static final Path STUBS = Paths.get("stubs", "server");
    private static UpdateServer running;

    /** The version the HTTP side reports; the setting minano.server.version gives the first one. */
    public volatile int version = Integer.getInteger("minano.server.version", 1);
    public final File root;
    private final HttpServer http;

    private UpdateServer() throws Exception {
        root = Files.createTempDirectory("minano-server").toFile();
        copyFiles();
        makeDatabase(new File(root, "home/appuser/minano/database/Japanese.mid"));

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/json/data_version.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = ("{\"minano\": " + version + "}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        http.start();

        FtpServerFactory ftp = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        ftp.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("minano");
        user.setPassword("minano-pass");
        user.setHomeDirectory(root.getAbsolutePath());
        ftp.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        ftp.getUserManager().save(user);
        FtpServer server = ftp.createServer();
        server.start();
    }

    /** Starts the stand-in once for this JVM; later calls return it as it is. */
    public static synchronized UpdateServer start() throws Exception {
        if (running == null) {
            running = new UpdateServer();
        }
        return running;
    }

    /** host:port of the HTTP side, the value for DatabaseUpdater's setting minano.update.host. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    private void copyFiles() throws IOException {
        final Path from = STUBS.resolve("files");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = root.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void makeDatabase(File database) throws Exception {
        database.getParentFile().mkdirs();
        String script = new String(Files.readAllBytes(STUBS.resolve("japanese.sql")), StandardCharsets.UTF_8);
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + database.getAbsolutePath());
             Statement statement = connection.createStatement()) {
            for (String sql : script.split(";\\s*\n")) {
                if (!sql.trim().isEmpty()) {
                    statement.executeUpdate(sql);
                }
            }
        }
    }
}
