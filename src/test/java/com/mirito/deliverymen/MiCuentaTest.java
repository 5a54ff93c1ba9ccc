/*
 * Checks MiCuenta through MenuPrincipal. The greeting and phone come from the stored session. The
 * availability switch writes its change to the courier's record on the server. Logout marks the
 * courier unavailable, empties the preferences and sends the next launch to Login.
 */
package com.mirito.deliverymen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class MiCuentaTest extends AppTestBase {

    /**
     * Logs in, switches to MiCuenta and waits until its switch exists, since the fragment
     * transaction runs later on the main looper.
     */
    private static MenuPrincipal cuenta(String documento, String password) {
        MenuPrincipal menu = entrar(documento, password);
        menu.findViewById(R.id.btnMiCuenta).performClick();
        esperar(() -> menu.findViewById(R.id.cbEstado) != null);
        return menu;
    }

    @Test
    public void theAccountShowsTheCourierAndSwitchingStoresTheAvailability() {
        MenuPrincipal menu = cuenta("1094880001", "mirito2026");
        View raiz = menu.findViewById(R.id.contGeneral);
        View estado = menu.findViewById(R.id.cbEstado);

        assertEquals("Hola, Carlos Gómez", texto(raiz, R.id.tvNombre));
        // The phone reads as "+", extension, a space and the number.
        assertEquals("+57 3104567890", texto(raiz, R.id.tvTelefono));
        // isOn is read from the switch by reflection; the test waits until the loaded availability
        // has turned it on before tapping it off.
        esperar(() -> ReflectionHelpers.<Boolean>getField(estado, "isOn"));
        estado.performClick();
        esperar(() -> avisos(menu).contains(menu.getString(R.string.text_success)));
        // Turning it off stores "I" in courier 1's Disponibilidad field.
        assertEquals("I", server.registro("domiciliarios", "1").optString("Disponibilidad"));
    }

    @Test
    public void anExtensionWithPlusIsShownAsItIs() {
        MenuPrincipal menu = cuenta("1094880003", "jorge2026");

        assertEquals("+57 3001112233", texto(menu.findViewById(R.id.contGeneral), R.id.tvTelefono));
    }

    @Test
    public void logOutSetsTheCourierInactiveClearsTheDataAndOpensLogin() {
        MenuPrincipal menu = cuenta("1094880001", "mirito2026");

        menu.findViewById(R.id.btnOutSession).performClick();
        esperar(menu::isFinishing);
        // Logout writes the same "I" before finishing.
        assertEquals("I", server.registro("domiciliarios", "1").optString("Disponibilidad"));
        assertTrue(menu.getSharedPreferences(menu.getString(R.string.preferences_datos_user), Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(Login.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // A fresh launch after logout finds no session and goes straight to Login again.
        MenuPrincipal siguiente = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        assertTrue(siguiente.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(siguiente).getNextStartedActivity().getComponent().getClassName());
        // Estado keeps "A": logout changes only Disponibilidad.
        assertEquals("A", server.registro("domiciliarios", "1").optString("Estado"));
    }
}
