/*
 * Checks both branches of MenuPrincipal's launch. With empty preferences it must start Login and
 * finish. With the session value set to "Success" it must show Solicitudes, and each of its three
 * buttons must swap the container to its screen.
 */
package com.mirito.deliverymen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.mirito.deliverymen.Menu.Historial;
import com.mirito.deliverymen.Menu.MiCuenta;
import com.mirito.deliverymen.Menu.Solicitudes;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

    @Test
    public void withoutSessionTheLauncherOpensLoginAndFinishes() {
        // setup() runs the activity through onResume; the preferences start empty because
        // Robolectric gives each test a new application.
        MenuPrincipal menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();

        assertTrue(menu.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withSessionItShowsSolicitudesAndItsButtonsTheOtherScreens() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is in place before onCreate reads it.
        context.getSharedPreferences(context.getString(R.string.preferences_datos_user), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.session), "Success").commit();
        MenuPrincipal menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();

        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.contFragment) instanceof Solicitudes);
        menu.findViewById(R.id.btnHistorial).performClick();
        // Each click only commits a fragment transaction, so the new fragment is awaited with
        // esperar rather than checked at once.
        esperar(() -> menu.getSupportFragmentManager().findFragmentById(R.id.contFragment) instanceof Historial);
        menu.findViewById(R.id.btnMiCuenta).performClick();
        esperar(() -> menu.getSupportFragmentManager().findFragmentById(R.id.contFragment) instanceof MiCuenta);
        menu.findViewById(R.id.btnSolicitudes).performClick();
        esperar(() -> menu.getSupportFragmentManager().findFragmentById(R.id.contFragment) instanceof Solicitudes);
    }
}
