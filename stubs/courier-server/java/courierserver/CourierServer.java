/*
 * Stand-in for the courier admin server's web services (webservices/*.php and the pictures under
 * public/mainLayout/files/), which can't be had here. It serves the same form fields and replies
 * the app's screens use, from data held in memory and loaded from seed.json beside this folder.
 */
package courierserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class CourierServer {

    /** The folder holding seed.json and files/, relative to the project's root. */
    static final Path HOME = Paths.get("stubs", "courier-server");
    /** The keys of an order that getPedidosDomiciliarios and getHistorialDomiciliarios send. */
    static final String[] CAMPOS_PEDIDO = {"Id", "Fecha", "Nombre", "Direccion", "Ciudad", "Total", "TotalEnvio",
            "DirLatitud", "DirLongitud", "Telefono", "TipoPago", "Estado", "Productos", "Descuento",
            "DireccionEntrega", "DirLatitudEntrega", "DirLongitudEntrega", "CiudadEntrega", "Km", "IdayVuelta",
            "ValorSeguro", "TipoServicio", "Instrucciones", "LatitudZoom", "LongitudZoom"};

    private final HttpServer server;
    private JSONArray domiciliarios;
    private JSONArray pedidos;

    /** Starts on 127.0.0.1 at the given port (0: any free one) with the seed's data. */
    public CourierServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/admin/webservices/", this::webservice);
        server.createContext("/admin/public/mainLayout/files/", this::archivo);
        server.start();
    }

    /** The base address the app's Webservices.IP_SERVIDOR takes, with its trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/admin/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Drops every change and loads the seed again. */
    public synchronized void reset() throws IOException {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(HOME.resolve("seed.json")), StandardCharsets.UTF_8));
            domiciliarios = seed.getJSONArray("domiciliarios");
            pedidos = seed.getJSONArray("pedidos");
        } catch (JSONException e) {
            throw new IOException("seed.json: " + e.getMessage(), e);
        }
    }

    /** The stored record with that Id in "domiciliarios" or "pedidos", or null. */
    public synchronized JSONObject registro(String lista, String id) {
        return buscar(lista.equals("pedidos") ? pedidos : domiciliarios, "Id", id);
    }

    private static JSONObject buscar(JSONArray lista, String campo, String valor) {
        for (int i = 0; i < lista.length(); i++) {
            JSONObject o = lista.optJSONObject(i);
            if (o != null && o.optString(campo).equals(valor)) {
                return o;
            }
        }
        return null;
    }

    private void webservice(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String servicio = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = formulario(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String respuesta;
        try {
            synchronized (this) {
                respuesta = responder(servicio, form);
            }
        } catch (JSONException e) {
            respuesta = null;
        }
        if (respuesta == null) {
            enviar(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } else {
            enviar(exchange, 200, "text/html; charset=UTF-8", respuesta.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String responder(String servicio, Map<String, String> form) throws JSONException {
        String domiciliario = form.getOrDefault("txtDomiciliario", "");
        switch (servicio) {
            case "LoginDomiciliario.php": {
                JSONArray resultado = new JSONArray();
                JSONObject d = buscar(domiciliarios, "Documento", form.getOrDefault("txtDocumento", ""));
                if (d != null && d.getString("Password").equals(form.getOrDefault("txtPassword", ""))) {
                    d.put("Token", form.getOrDefault("txtTokenUsuario", ""));
                    JSONObject usuario = new JSONObject();
                    for (String campo : new String[]{"Id", "Nombre", "Documento", "Extencion", "Telefono", "Imagen", "Estado"}) {
                        usuario.put(campo, d.getString(campo));
                    }
                    resultado.put(usuario);
                }
                return resultado.toString();
            }
            case "getPedidosDomiciliarios.php":
                return listaPedidos(domiciliario, null, null);
            case "getHistorialDomiciliarios.php":
                return listaPedidos(domiciliario, form.getOrDefault("txtInicio", ""), form.getOrDefault("txtFin", ""));
            case "setEstadoPedido.php": {
                JSONObject p = buscar(pedidos, "Id", form.getOrDefault("txtPedido", ""));
                if (p == null) {
                    return "Error";
                }
                p.put("Estado", form.getOrDefault("txtEstado", ""));
                return "Success";
            }
            case "getEstadoDomi.php": {
                JSONObject d = buscar(domiciliarios, "Id", domiciliario);
                return d == null ? "" : d.getString("Disponibilidad");
            }
            case "setEstadoDomi.php": {
                JSONObject d = buscar(domiciliarios, "Id", domiciliario);
                if (d == null) {
                    return "Error";
                }
                d.put("Disponibilidad", form.getOrDefault("txtEstado", ""));
                return "Sucess";
            }
            default:
                return null;
        }
    }

    /**
     * The courier's orders: without dates those not Finalizado; with dates the Finalizado ones whose
     * Fecha (yyyy-MM-dd, maybe followed by the time) lies in the range, both ends included.
     */
    private String listaPedidos(String domiciliario, String inicio, String fin) throws JSONException {
        JSONArray resultado = new JSONArray();
        for (int i = 0; i < pedidos.length(); i++) {
            JSONObject p = pedidos.getJSONObject(i);
            boolean finalizado = p.getString("Estado").equals("Finalizado");
            if (!p.getString("Domiciliario").equals(domiciliario)) {
                continue;
            }
            if (inicio == null ? finalizado : !finalizado || !enRango(p.getString("Fecha"), inicio, fin)) {
                continue;
            }
            JSONObject fila = new JSONObject();
            for (String campo : CAMPOS_PEDIDO) {
                fila.put(campo, p.get(campo));
            }
            resultado.put(fila);
        }
        return resultado.toString();
    }

    private static boolean enRango(String fecha, String inicio, String fin) {
        String dia = fecha.length() > 10 ? fecha.substring(0, 10) : fecha;
        return dia.compareTo(inicio) >= 0 && dia.compareTo(fin) <= 0;
    }

    private void archivo(HttpExchange exchange) throws IOException {
        String nombre = exchange.getRequestURI().getPath().substring("/admin/public/mainLayout/files/".length());
        Path archivo = HOME.resolve("files").resolve(nombre);
        if (!Files.isRegularFile(archivo)) {
            enviar(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } else {
            enviar(exchange, 200, "image/png", Files.readAllBytes(archivo));
        }
    }

    private static Map<String, String> formulario(String cuerpo) {
        Map<String, String> campos = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                campos.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return campos;
    }

    private static void enviar(HttpExchange exchange, int codigo, String tipo, byte[] cuerpo) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", tipo);
        exchange.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(cuerpo);
        }
    }
}
