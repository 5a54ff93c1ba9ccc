package com.mirito.deliverymen.Webservices;

public class Webservices {
    /**
     * Every URL is built by plain concatenation, so this and PROJECT must keep their trailing
     * slash; URL_LOGIN becomes ".../admin/webservices/LoginDomiciliario.php". The system property
     * deliverymen.server replaces the default, as the tests do to reach a server on this machine.
     */
    public static final String IP_SERVIDOR = System.getProperty("deliverymen.server", "https://delivery.example/admin/");
    public static final String PROJECT = "webservices/";

    /**
     * Image paths skip PROJECT, so they resolve under admin/public.
     */
    public static final String URL_IMAGEN_PRODUCTOS = IP_SERVIDOR + "public/mainLayout/files/";
    public static final String URL_IMAGEN_DOMICILIARIOS = IP_SERVIDOR + "public/mainLayout/files/domiciliarios/";
    public static final String URL_LOGIN = IP_SERVIDOR + PROJECT + "LoginDomiciliario.php";
    public static final String URL_GET_SOLICITUDES = IP_SERVIDOR + PROJECT + "getPedidosDomiciliarios.php";
    public static final String URL_CHANGE_STATE_PEDIDO = IP_SERVIDOR + PROJECT + "setEstadoPedido.php";

    public static final String URL_ESTADO_DOMICILIARIO = IP_SERVIDOR + PROJECT + "getEstadoDomi.php";

    public static final String URL_SET_ESTADO_DOMI = IP_SERVIDOR + PROJECT + "setEstadoDomi.php";


    public static final String URL_GET_HISTORIAL = IP_SERVIDOR + PROJECT + "getHistorialDomiciliarios.php";




    public Webservices() {
    }


}
