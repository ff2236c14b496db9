// Stand-in for the JCDecaux self-service bikes API (api.jcdecaux.com is not reachable here).
package com.rennevio.velibco.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class JCDecauxServer
{
    private static final String PREFIXE = "/vls/v1/stations";

    private final File data;
    private final HttpServer server;

    // Serves the stations of the data file (read again at each request); port 0 = a free port.
    public JCDecauxServer(File data, int port) throws IOException
    {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIXE, new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                repondre(exchange);
            }
        });
        server.start();
    }

    public static JCDecauxServer start(File data, int port) throws IOException
    {
        return new JCDecauxServer(data, port);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void repondre(HttpExchange exchange) throws IOException
    {
        // Only the path is matched; the query string is ignored, so the apiKey and contract
        // parameters the real API requires are never checked.
        String chemin = exchange.getRequestURI().getPath();
        boolean get = "GET".equals(exchange.getRequestMethod());
        String corps = null;
        if (get && (chemin.equals(PREFIXE) || chemin.equals(PREFIXE + "/")))
        {
            corps = lire();
        }
        else if (get && chemin.startsWith(PREFIXE + "/"))
        {
            String numero = chemin.substring(PREFIXE.length() + 1);
            JSONArray stations;
            try
            {
                stations = new JSONArray(lire());
            }
            catch (JSONException e)
            {
                throw new IOException(e);
            }
            for (int i = 0; i < stations.length(); i++)
            {
                JSONObject station = stations.optJSONObject(i);
                // Numbers are matched across the whole file, not within one contract, and a later
                // match overwrites an earlier one.
                if (station.optString("number").equals(numero)) corps = station.toString();
            }
        }

        int code = 200;
        if (corps == null)
        {
            code = 404;
            corps = "{\"error\":\"Station not found\"}";
        }
        byte[] octets = corps.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, octets.length);
        OutputStream out = exchange.getResponseBody();
        out.write(octets);
        out.close();
    }

    private String lire() throws IOException
    {
        return new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
    }

    // Manual run: java ... JCDecauxServer [data file] [port]
    public static void main(String[] args) throws IOException
    {
        File fichier = new File(args.length > 0 ? args[0] : "stubs/stations.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        JCDecauxServer s = start(fichier, port);
        System.out.println("JCDecaux stand-in on http://127.0.0.1:" + s.getPort() + PREFIXE);
    }
}
