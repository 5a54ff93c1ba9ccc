package com.mirito.deliverymen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import courierserver.CourierServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs every test against the courier server's stand-in on 127.0.0.1, with the seed's data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static CourierServer server;

    @Before
    public void iniciarServidor() throws Exception {
        if (server == null) {
            server = new CourierServer(0);
            // Read once, when Webservices is first loaded.
            System.setProperty("deliverymen.server", server.url());
        }
        server.reset();
        // The host's part: a device creates the manifest's FirebaseInitProvider, Robolectric does not.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mirito.deliverymen.firebaseinitprovider");
        // Also the host's part: a device starts each run in a new process, while these singletons would
        // keep the last test's receivers and snackbar.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    /** Polls the main looper until the condition holds; Volley, Glide and the server answer on other threads. */
    protected static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                fail("the condition never held");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens Login, types the document and password and taps Ingresar. */
    protected static Login ingresar(String documento, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.tvCedula)).setText(documento);
        ((TextView) login.findViewById(R.id.tvPassword)).setText(password);
        login.findViewById(R.id.btnIngresar).performClick();
        return login;
    }

    /** Logs in through the Login screen and opens the MenuPrincipal it starts. */
    protected static MenuPrincipal entrar(String documento, String password) {
        Login login = ingresar(documento, password);
        esperar(login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MenuPrincipal.class, intent).setup().get();
    }

    protected static RecyclerView lista(MenuPrincipal menu) {
        RecyclerView lista = menu.findViewById(R.id.rvSolicitudes);
        esperar(() -> lista.getAdapter() != null || menu.findViewById(R.id.contAlerta).getVisibility() == View.VISIBLE);
        return lista;
    }

    protected static int cantidad(RecyclerView lista) {
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getItemCount();
    }

    /** Taps the row's card and opens the DetallePedido it starts. */
    protected static DetallePedido detalle(MenuPrincipal menu, int posicion) {
        fila(lista(menu), posicion).performClick();
        return abrir(menu, DetallePedido.class);
    }

    /** Shows Historial and waits for its first load. */
    protected static void historial(MenuPrincipal menu) {
        menu.findViewById(R.id.btnHistorial).performClick();
        esperar(() -> menu.findViewById(R.id.loadHistorial) != null && menu.findViewById(R.id.loadHistorial).getVisibility() == View.INVISIBLE);
    }

    /** Picks a date in the picker that the card opens and waits for the list to load again. */
    protected static void elegir(MenuPrincipal menu, int tarjeta, int anio, int mes, int dia) {
        menu.findViewById(tarjeta).performClick();
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        selector.updateDate(anio, mes, dia);
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> menu.findViewById(R.id.loadHistorial).getVisibility() == View.INVISIBLE);
    }

    /** Opens the activity that the given one started for a result. */
    protected static <T extends Activity> T abrir(Activity desde, Class<T> clase) {
        Intent intent = shadowOf(desde).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** The row at that position, laid out. */
    protected static View fila(RecyclerView lista, int posicion) {
        lista.scrollToPosition(posicion);
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = lista.findViewHolderForAdapterPosition(posicion);
        assertNotNull("row " + posicion, holder);
        return holder.itemView;
    }

    protected static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** The texts of the snackbars shown in the activity's window. */
    protected static List<String> avisos(Activity activity) {
        List<String> textos = new ArrayList<>();
        buscarAvisos(activity.getWindow().getDecorView(), textos);
        return textos;
    }

    private static void buscarAvisos(View vista, List<String> textos) {
        if (vista.getId() == R.id.snackbar_text) {
            textos.add(((TextView) vista).getText().toString());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                buscarAvisos(((ViewGroup) vista).getChildAt(i), textos);
            }
        }
    }
}
