// Stand-in for the game's server, the part that FDSAvisos polls: GET <path>?action=poll&t=<token> answers a
// player's queued notices, each sent once, and err.av_token for a token that is no player's. Its players and
// notices come from its caller: a file of "token|id|title|text" lines, or a test's call to agregar().
//   java -cp target/classes com.syvora.servidor.ServidorAvisos <port, 0 for any free one> [file]
package com.syvora.servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServidorAvisos {

    private final HttpServer http;
    private final Map<String, List<String>> avisos = new HashMap<>();

    public ServidorAvisos(int puerto) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext("/", this::responder);
        http.start();
    }

    public int puerto() {
        return http.getAddress().getPort();
    }

    public void detener() {
        http.stop(0);
    }

    /** Queues a notice for the player of this token, who is then known to the server. */
    public synchronized void agregar(String token, int id, String titulo, String texto) {
        avisos.computeIfAbsent(token, t -> new ArrayList<>()).add(
                "{\"id\":" + id + ",\"ti\":" + json(titulo) + ",\"tx\":" + json(texto) + "}");
    }

    private synchronized void responder(HttpExchange pedido) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String par : String.valueOf(pedido.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = par.split("=", 2);
            if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        List<String> cola = "poll".equals(query.get("action")) ? avisos.get(query.get("t")) : null;
        String cuerpo = cola == null ? "{\"ok\":false,\"code\":\"err.av_token\"}"
                : "{\"ok\":true,\"avisos\":[" + String.join(",", cola) + "]}";
        if (cola != null) cola.clear();
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        pedido.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        pedido.sendResponseHeaders(200, bytes.length);
        pedido.getResponseBody().write(bytes);
        pedido.close();
    }

    private static String json(String texto) {
        StringBuilder s = new StringBuilder("\"");
        for (char c : texto.toCharArray()) {
            s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
        }
        return s.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        ServidorAvisos servidor = new ServidorAvisos(Integer.parseInt(args[0]));
        for (String linea : args.length > 1 ? Files.readAllLines(Paths.get(args[1])) : List.<String>of()) {
            String[] campos = linea.split("\\|", 4);
            if (campos.length == 4) servidor.agregar(campos[0], Integer.parseInt(campos[1].trim()), campos[2], campos[3]);
        }
        System.out.println("Game server stand-in on http://127.0.0.1:" + servidor.puerto() + "/");
    }
}
