/*
 * Tests the map screens of DetallePedido and DetalleHistorial. delegado builds reflection proxies
 * whose handler records added markers, the camera target and the marker-click listener, and
 * answers every other call with a nested proxy or a zero value. mostrar hands proxies to the map
 * factories, calls the activity's onMapReady, taps a marker and returns the intent it starts. Each
 * test then compares the recorded markers, camera and intent URI with the seeded order.
 */
package com.mirito.deliverymen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play services, which draws the map and calls onMapReady, is absent here: the test builds
 * the GoogleMap as that host would, over delegates that record what the screen asks of them.
 */
public class MapaTest extends AppTestBase {

    /**
     * Filled in the order the screen adds markers; marcador reads them by index. JUnit creates a
     * new test instance for each method, so the list starts empty in every test.
     */
    private final List<MarkerOptions> marcadores = new ArrayList<>();
    /**
     * Target of the last newLatLngZoom call.
     */
    private LatLng camara;
    /**
     * Listener the screen registered; mostrar calls it to stand for a marker tap.
     */
    private zzat alTocarMarcador;

    private Object delegado(Class<?> tipo) {
        // One handler serves every interface: the calls of interest are recorded first, then a
        // return value is built from the method's declared return type.
        return Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[]{tipo}, (proxy, metodo, args) -> {
            switch (metodo.getName()) {
                case "addMarker":
                    marcadores.add((MarkerOptions) args[0]);
                    break;
                case "newLatLngZoom":
                    camara = (LatLng) args[0];
                    // The screen must zoom to 12; any other value fails inside the handler.
                    assertEquals(12f, (float) args[1], 0f);
                    break;
                case "setOnMarkerClickListener":
                    alTocarMarcador = (zzat) args[0];
                    break;
                // equals and hashCode are answered by identity; in the default branch they would
                // return false and 0, so a proxy would not even equal itself.
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    break;
            }
            Class<?> resultado = metodo.getReturnType();
            // An interface result gets a fresh proxy of its own, so calls chained on the returned
            // object also reach this handler instead of a null.
            if (resultado.isInterface()) {
                return delegado(resultado);
            }
            if (resultado == boolean.class) {
                return false;
            }
            if (resultado == float.class) {
                return 0f;
            }
            // Remaining types get 0 for int and null otherwise.
            return resultado == int.class ? (Object) 0 : null;
        });
    }

    /** Readies the map, taps a marker and returns the intent the screen opens. */
    private Intent mostrar(Activity detalle) throws Exception {
        // Both factories get proxies before onMapReady, so the screen's camera and marker-icon
        // calls reach the handler above.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) delegado(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza((zzi) delegado(zzi.class));
        ((OnMapReadyCallback) detalle).onMapReady(new GoogleMap((IGoogleMapDelegate) delegado(IGoogleMapDelegate.class)));
        // Throws NullPointerException if onMapReady registered no marker listener.
        alTocarMarcador.zzb((zzx) delegado(zzx.class));
        Intent intent = shadowOf(detalle).getNextStartedActivity();
        // The tap must start a view intent aimed at the Google Maps app package.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
        return intent;
    }

    private void marcador(int indice, String titulo, double latitud, double longitud) {
        assertEquals(titulo, marcadores.get(indice).getTitle());
        assertEquals(new LatLng(latitud, longitud), marcadores.get(indice).getPosition());
    }

    @Test
    public void aMensajeriaOrderGetsPickupAndDeliveryMarkersAndTheRoute() throws Exception {
        // Row 2 of the pending list is the mensajeria order, which carries both pickup and
        // delivery coordinates.
        Intent ruta = mostrar(detalle(entrar("1094880001", "mirito2026"), 2));

        assertEquals(2, marcadores.size());
        // Delivery is added before pickup, so index 0 is Entrega.
        marcador(0, "Entrega", 4.5512, -75.6604);
        marcador(1, "Recogida", 4.5355, -75.6758);
        assertEquals(new LatLng(4.533889, -75.681106), camara);
        // The route runs from pickup (saddr) to delivery (daddr).
        assertEquals("http://maps.google.com/maps?saddr=4.5355,-75.6758&daddr=4.5512,-75.6604", ruta.getDataString());
    }

    @Test
    public void anOrderWithoutCoordinatesFallsBackToTheFixedPoint() throws Exception {
        // Row 3 has no coordinates: the marker and camera use a fixed point, while the intent
        // still carries 0.0,0.0.
        Intent punto = mostrar(detalle(entrar("1094880001", "mirito2026"), 3));

        assertEquals(1, marcadores.size());
        marcador(0, "Entrega", 4.537993, -75.67643);
        assertEquals(new LatLng(4.537993, -75.67643), camara);
        assertEquals("http://maps.google.com/maps?q=loc:0.0,0.0", punto.getDataString());
    }

    @Test
    public void aFinishedOrderGetsOneMarkerOnItsPoint() throws Exception {
        MenuPrincipal menu = entrar("1094880001", "mirito2026");
        historial(menu);
        elegir(menu, R.id.tvInicio, 2026, 11, 1);
        elegir(menu, R.id.tvFin, 2026, 11, 10);
        // Tapping the row itself, not its Ver button, also opens DetalleHistorial.
        fila(menu.findViewById(R.id.rvHistorial), 0).performClick();
        Intent punto = mostrar(abrir(menu, DetalleHistorial.class));

        assertEquals(1, marcadores.size());
        marcador(0, "Entrega", 4.527, -75.69);
        assertEquals(new LatLng(4.527, -75.69), camara);
        // A finished order opens a single point as a loc: query rather than a route.
        assertEquals("http://maps.google.com/maps?q=loc:4.527,-75.69", punto.getDataString());
    }
}
