/*
 * Drives Historial's date range through the date dialog. A range with no finished order shows the
 * alert. A wider range lists the finished orders. The second row's Ver button opens
 * DetalleHistorial, and its fields are checked against the seeded order.
 */
package com.mirito.deliverymen;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class HistorialTest extends AppTestBase {

    @Test
    public void pickedDatesListThatRangesFinishedOrders() {
        MenuPrincipal menu = entrar("1094880001", "mirito2026");
        historial(menu);
        RecyclerView lista = menu.findViewById(R.id.rvHistorial);

        // DatePickerDialog months are zero-based, so the month argument 9 appears as 10 in the
        // start label checked below.
        elegir(menu, R.id.tvInicio, 2026, 9, 1);
        elegir(menu, R.id.tvFin, 2026, 9, 31);
        assertEquals("01/10/2026", texto(menu.findViewById(R.id.contGeneral), R.id.lblInicio));
        // This first range holds no finished order in the seed, so the alert container is visible.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.contAlerta).getVisibility());

        elegir(menu, R.id.tvFin, 2026, 10, 28);
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals(2, lista.getAdapter().getItemCount());
        // fila gives the list a fixed size and lays it out, so the second row has a view holder to
        // read.
        View fila = fila(lista, 1);
        assertEquals("Pedido N° 91", texto(fila, R.id.tvIdPedido));
        assertEquals("$9.000", texto(fila, R.id.tvTotal));

        fila.findViewById(R.id.btnVer).performClick();
        DetalleHistorial detalle = abrir(menu, DetalleHistorial.class);
        View raiz = detalle.findViewById(R.id.contGeneral);
        assertEquals("Pedido N° 91", texto(raiz, R.id.tvIdPedido));
        assertEquals("Ferretería La 14", texto(raiz, R.id.tvCliente));
        assertEquals("Apple Pay", texto(raiz, R.id.tvMetodoPago));
        assertEquals("Calle 10N # 15-30", texto(raiz, R.id.tvDireccionEntrega));
        assertEquals("Ida y vuelta: No", texto(raiz, R.id.tvIdayvuelta));
        assertEquals("Llevar la factura firmada", texto(raiz, R.id.tvInstrucciones));
    }
}
