/*
 * Checks Login against CourierServer. The right document and password store seven session values
 * in the user-data preferences and open MenuPrincipal. Each rejected attempt shows its own
 * snackbar, keeps Login open and leaves the preferences empty.
 */
package com.mirito.deliverymen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import courierserver.CourierServer;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    /**
     * The same preferences file that MenuPrincipal reads for the session.
     */
    private SharedPreferences datos() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.preferences_datos_user), Context.MODE_PRIVATE);
    }

    @Test
    public void rightDocumentAndPasswordStoreTheCourierAndOpenTheMenu() {
        MenuPrincipal menu = entrar("1094880001", "mirito2026");

        assertFalse(menu.isFinishing());
        SharedPreferences datos = datos();
        assertEquals("Success", datos.getString(menu.getString(R.string.session), ""));
        assertEquals("1", datos.getString(menu.getString(R.string.id_user), ""));
        assertEquals("Carlos Gómez", datos.getString(menu.getString(R.string.name_user), ""));
        assertEquals("1094880001", datos.getString(menu.getString(R.string.docu_user), ""));
        assertEquals("57", datos.getString(menu.getString(R.string.ext_user), ""));
        assertEquals("3104567890", datos.getString(menu.getString(R.string.tel_user), ""));
        assertEquals("carlos.png", datos.getString(menu.getString(R.string.foto_user), ""));
    }

    private Login intentar(String documento, String password, int aviso) {
        Login login = ingresar(documento, password);
        // Waits for the snackbar text, so the request has returned before the preferences are
        // checked.
        esperar(() -> avisos(login).contains(login.getString(aviso)));
        assertFalse(login.isFinishing());
        assertTrue(datos().getAll().isEmpty());
        return login;
    }

    @Test
    public void rejectedLoginsShowTheirMessageAndStoreNothing() throws Exception {
        // An empty password gets alert_informacion, a wrong password gets alert_login_response,
        // and the third document gets estado_cuenta.
        intentar("1094880001", "", R.string.alert_informacion);
        intentar("1094880001", "otra", R.string.alert_login_response);
        intentar("1094880002", "luisa2026", R.string.estado_cuenta);

        int puerto = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/.*", "$1"));
        server.stop();
        try {
            intentar("1094880001", "mirito2026", R.string.alert_conexion);
        } finally {
            // Runs even if the assertion fails, so later tests still reach the URL already stored.
            server = new CourierServer(puerto);
        }
    }
}
