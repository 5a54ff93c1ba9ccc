/*
 * Tests the pending-order list in Solicitudes and the DetallePedido screen against the seeded
 * CourierServer. Rows and details are read through the AppTestBase helpers. Between steps the
 * server's records are edited directly, so that a reload drops an order or fails. avanzar taps the
 * state button and waits on both the server record and the activity's send field. The last test
 * feeds a finished detail's result back into MenuPrincipal to check that the list reloads.
 */
package com.mirito.deliverymen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PedidosTest extends AppTestBase {

    /** The live Volley network threads, four for each request queue that runs. */
    private static long despachadores() {
        // Counts NetworkDispatcher threads across the JVM; comparing the count before and after a
        // reload shows whether a new request queue was built.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void theCourierSeesPendingOrdersAndPullingDownReadsThemAgain() throws Exception {
        MenuPrincipal menu = entrar("1094880001", "mirito2026");
        RecyclerView lista = lista(menu);
        // Taken after the first list has loaded, as the baseline for the check at the end.
        long despachadores = despachadores();

        // Courier 1 has four pending orders in the seed.
        assertEquals(4, cantidad(lista));
        View producto = fila(lista, 0);
        assertEquals("Pedido N° 101", texto(producto, R.id.tvIdPedido));
        assertEquals("Ana María López", texto(producto, R.id.tvCliente));
        assertEquals("$45.000", texto(producto, R.id.tvTotal));
        // A product order hides the delivery-address block; the mensajeria row at index 2 shows
        // it, along with the origin label.
        assertEquals(View.GONE, producto.findViewById(R.id.contDireccionEntrega).getVisibility());
        View mensajeria = fila(lista, 2);
        assertEquals(View.VISIBLE, mensajeria.findViewById(R.id.contDireccionEntrega).getVisibility());
        assertEquals(View.VISIBLE, mensajeria.findViewById(R.id.lblOrigen).getVisibility());
        assertEquals("Avenida Bolívar # 40N-15", texto(mensajeria, R.id.tvDireccionEntrega));

        // A finished order 101 no longer comes back on the next reload, leaving three rows with
        // 102 first.
        server.registro("pedidos", "101").put("Estado", "Finalizado");
        // A pull ends in the listener the list registered; Robolectric draws no frames to run the spinner to it.
        SwipeRefreshLayout swipe = menu.findViewById(R.id.swipe_layout);
        // mListener is SwipeRefreshLayout's private field holding the listener that Solicitudes
        // registered; calling it runs the same reload a pull would.
        SwipeRefreshLayout.OnRefreshListener tirar = ReflectionHelpers.getField(swipe, "mListener");
        tirar.onRefresh();
        esperar(() -> cantidad(lista) == 3);
        assertEquals("Pedido N° 102", texto(fila(lista, 0), R.id.tvIdPedido));

        // A failing reload stops the spinner the pull started, and no reload starts more threads.
        server.registro("pedidos", "102").remove("Estado");
        // Puts the spinner in the state a real pull leaves, so the test can see the failing reload
        // turn it off.
        swipe.setRefreshing(true);
        tirar.onRefresh();
        // loadSolicitudes turning INVISIBLE marks the end of the failed reload.
        esperar(() -> menu.findViewById(R.id.loadSolicitudes).getVisibility() == View.INVISIBLE);
        assertFalse(swipe.isRefreshing());
        // <= rather than ==: reloads may reuse the existing queue but must not add dispatcher
        // threads.
        assertTrue(despachadores() <= despachadores);
    }

    @Test
    public void aCourierWithoutOrdersSeesTheAlert() {
        // Courier 3 has no pending orders in the seed.
        MenuPrincipal menu = entrar("1094880003", "jorge2026");

        assertEquals(0, cantidad(lista(menu)));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.contAlerta).getVisibility());
        // An empty result hides the list completely (GONE) and shows the alert instead.
        assertEquals(View.GONE, menu.findViewById(R.id.rvSolicitudes).getVisibility());
    }

    @Test
    public void aRowOpensTheOrderDetail() {
        MenuPrincipal menu = entrar("1094880001", "mirito2026");
        // Row 0 is product order 101.
        DetallePedido detalle = detalle(menu, 0);
        View raiz = detalle.findViewById(R.id.contGeneral);

        assertEquals("Pedido N° 101", texto(raiz, R.id.tvIdPedido));
        assertEquals("Ana María López", texto(raiz, R.id.tvCliente));
        assertEquals("Calle 21 # 14-32", texto(raiz, R.id.tvDireccion));
        assertEquals("Efectivo", texto(raiz, R.id.tvMetodoPago));
        assertEquals("$40.000", texto(raiz, R.id.tvCostosProductos));
        assertEquals("$5.000", texto(raiz, R.id.tvCostosEnvio));
        assertEquals("$45.000", texto(raiz, R.id.tvTotal));
        // This order has no discount, so its row is GONE; row 1 in the next test has one and shows
        // it.
        assertEquals(View.GONE, raiz.findViewById(R.id.contCostDescuento).getVisibility());
        assertEquals(detalle.getString(R.string.btn_state_one), texto(raiz, R.id.tvTextEstado));
        RecyclerView productos = detalle.findViewById(R.id.rvPedido);
        assertEquals(3, productos.getAdapter().getItemCount());
        View hamburguesa = fila(productos, 0);
        // The name line is the quantity, a space and the product name.
        assertEquals("2 Hamburguesa doble", texto(hamburguesa, R.id.tvNombre));
        assertEquals("Sin cebolla, salsa de la casa", texto(hamburguesa, R.id.tvDescripcion));
        assertEquals("$28.000", texto(hamburguesa, R.id.tvPrecio));

        detalle.findViewById(R.id.btnLlamar).performClick();
        Intent llamada = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        // The call button opens the dialer (ACTION_DIAL), which needs no call permission, with the
        // client's number including its country code.
        assertEquals("tel:+573201234567", llamada.getDataString());

        detalle.findViewById(R.id.btnVolver).performClick();
        assertTrue(detalle.isFinishing());
        // Volver returns RESULT_OK with "" and "No", which MenuPrincipal.onActivityResult treats
        // as no reload.
        assertEquals(Activity.RESULT_OK, shadowOf(detalle).getResultCode());
        assertEquals("", shadowOf(detalle).getResultIntent().getStringExtra("txtResponse"));
        assertEquals("No", shadowOf(detalle).getResultIntent().getStringExtra("txtReloadSolicitudes"));
    }

    @Test
    public void theDetailShowsTheDiscountAndTheMensajeriaVariant() {
        MenuPrincipal menu = entrar("1094880001", "mirito2026");
        // Row 1 starts with the btn_state_two label rather than btn_state_one, and its discount
        // row is visible.
        DetallePedido descuento = detalle(menu, 1);

        assertEquals("Tarjeta de crédito", texto(descuento.findViewById(R.id.contGeneral), R.id.tvMetodoPago));
        assertEquals(View.VISIBLE, descuento.findViewById(R.id.contCostDescuento).getVisibility());
        assertEquals("$5.000", texto(descuento.findViewById(R.id.contGeneral), R.id.tvCostosDescuento));
        assertEquals(descuento.getString(R.string.btn_state_two), texto(descuento.findViewById(R.id.contGeneral), R.id.tvTextEstado));

        // detalle can be called again on the same menu: the list is still showing, and abrir pops
        // the next started-for-result intent.
        DetallePedido mensajeria = detalle(menu, 2);
        View raiz = mensajeria.findViewById(R.id.contGeneral);
        assertEquals("Nequi", texto(raiz, R.id.tvMetodoPago));
        assertEquals("$12.000", texto(raiz, R.id.tvTotal));
        assertEquals(mensajeria.getString(R.string.str_direccion_recogida), texto(raiz, R.id.tvTituloDir));
        assertEquals("Avenida Bolívar # 40N-15", texto(raiz, R.id.tvDireccionEntrega));
        assertEquals("Ida y vuelta: Sí", texto(raiz, R.id.tvIdayvuelta));
        assertEquals("Distancia: 4.5 Km", texto(raiz, R.id.tvDistancia));
        assertEquals("Entregar el sobre en portería y pedir firma", texto(raiz, R.id.tvInstrucciones));
        // The mensajeria variant hides the product list and product costs, and uses the
        // pickup-address title and the _m state labels.
        assertEquals(View.GONE, raiz.findViewById(R.id.rvPedido).getVisibility());
        assertEquals(View.GONE, raiz.findViewById(R.id.contCostProductos).getVisibility());
        assertEquals(mensajeria.getString(R.string.btn_state_one_m), texto(raiz, R.id.tvTextEstado));
    }

    /** Taps the state button and waits until the stand-in holds the next state. */
    private static void avanzar(DetallePedido detalle, String id, String estado) throws Exception {
        detalle.findViewById(R.id.btnCambiarEstado).performClick();
        // Waiting on the record alone is not enough: the test also waits for the activity's send
        // field to turn false before the caller reads labels or taps again.
        esperar(() -> server.registro("pedidos", id).optString("Estado").equals(estado));
        esperar(() -> !detalle.send);
    }

    @Test
    public void eachTapAdvancesTheOrderAndFinalizadoReloadsTheList() throws Exception {
        MenuPrincipal menu = entrar("1094880001", "mirito2026");
        DetallePedido mensajeria = detalle(menu, 2);
        View raiz = mensajeria.findViewById(R.id.contGeneral);

        // Mensajeria order 103 needs three taps, to EnDireccionRecogida, then Entregado, then
        // Finalizado, and the label changes after each one.
        avanzar(mensajeria, "103", "EnDireccionRecogida");
        assertEquals(mensajeria.getString(R.string.btn_state_two_m), texto(raiz, R.id.tvTextEstado));
        avanzar(mensajeria, "103", "Entregado");
        assertEquals(mensajeria.getString(R.string.btn_state_three), texto(raiz, R.id.tvTextEstado));
        assertTrue(!mensajeria.isFinishing());
        // Finalizado finishes the activity; its result carries txtResponse "Success".
        avanzar(mensajeria, "103", "Finalizado");
        assertTrue(mensajeria.isFinishing());
        Intent resultado = shadowOf(mensajeria).getResultIntent();
        assertEquals("Success", resultado.getStringExtra("txtResponse"));

        // Product order 101 reaches Entregado on its first tap and stays in the pending list.
        DetallePedido producto = detalle(menu, 0);
        avanzar(producto, "101", "Entregado");
        assertEquals(producto.getString(R.string.btn_state_two), texto(producto.findViewById(R.id.contGeneral), R.id.tvTextEstado));

        // The finished detail's saved result is fed into MenuPrincipal's onActivityResult;
        // "Success" makes it reload Solicitudes, which is the fragment on screen.
        shadowOf(menu).receiveResult(new Intent(menu, DetallePedido.class), Activity.RESULT_OK, resultado);
        RecyclerView lista = menu.findViewById(R.id.rvSolicitudes);
        // Four pending orders minus the finished 103 leaves three.
        esperar(() -> lista.getAdapter().getItemCount() == 3);
        for (int i = 0; i < 3; i++) {
            // None of the remaining rows is order 103.
            assertTrue(!texto(fila(lista, i), R.id.tvIdPedido).endsWith(" 103"));
        }
    }
}
