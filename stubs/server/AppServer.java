// Stand-in for the app server at http://apps.example/: sign-in, the list of a user's apps and an
// app's files as a zip, read from a data folder. Run: java stubs/server/AppServer.java stubs/server/data
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServer
{
    public static void main( String[] args ) throws IOException {
        File data = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for ( String pair : raw == null ? new String[0] : raw.split("&") ) {
                String[] kv = (pair + "=").split("=", -1);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            String user = query.get("username");
            File userApps = new File(data, "apps/" + user);
            File appDir = new File(userApps, "" + query.get("appid"));
            String path = exchange.getRequestURI().getPath();
            if ( path.equals("/auth.ashx") ) {
                Properties users = new Properties();
                try ( FileReader in = new FileReader(new File(data, "users.properties")) ) {
                    users.load(in);
                }
                boolean ok = users.containsKey("" + user) && users.getProperty(user).equals(query.get("password"));
                send(exchange, 200, (ok ? "ok" : "Wrong username or password").getBytes());
            } else if ( path.equals("/myapps.aspx") ) {
                StringBuilder page = new StringBuilder("<html><body><h1>My apps</h1>\n");
                String[] apps = userApps.list();
                for ( String app : apps == null ? new String[0] : apps ) {
                    page.append("<p><a href=\"app://" + user + "/" + app + "\">" + app + "</a></p>\n");
                }
                send(exchange, 200, page.append("</body></html>").toString().getBytes());
            } else if ( path.equals("/appfiles.ashx") && appDir.isDirectory() ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try ( ZipOutputStream zip = new ZipOutputStream(bytes) ) {
                    for ( File file : appDir.listFiles() ) {
                        zip.putNextEntry(new ZipEntry(file.getName()));
                        zip.write(Files.readAllBytes(file.toPath()));
                    }
                }
                send(exchange, 200, bytes.toByteArray());
            } else {
                send(exchange, 404, "Not found".getBytes());
            }
        });
        server.start();
        System.out.println("AppServer: serving " + data + " on port 80");
    }

    private static void send( HttpExchange exchange, int status, byte[] body ) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
