/*
 * Tests how a push from Firebase Cloud Messaging reaches the app. `mensaje` hands the messaging
 * service a message and lets the main thread run. `alertasUnaVezPorPedido` sends three messages to
 * whichever detail screen is open, checks that each order alerts only once, and closes the screen
 * with its back button. The first test also checks the posted notification's tap target and that
 * the result makes the menu fetch its orders again.
 */
package com.mirito.deliverymen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.mirito.deliverymen.Firebase.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class PushTest extends AppTestBase {

    /** Hands the service a message as FCM delivers it: data plus a notification with its click action. */
    private static void mensaje(String idPedido, String tipo) {
        Bundle datos = new Bundle();
        datos.putString("ReloadPedidos", "Si");
        datos.putString("IdPedido", idPedido);
        datos.putString("Tipo", tipo);
        // Setting this flag to "1" makes RemoteMessage treat the bundle as a notification message,
        // so getNotification() is not null.
        datos.putString("gcm.n.e", "1");
        datos.putString("gcm.notification.body", "Pedido " + idPedido);
        datos.putString("gcm.notification.click_action", "mirito.soyrio_TARGET_NOTIFICATION");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(datos));
        // Runs whatever the service queued on the main looper, so the checks that follow see its
        // effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Sends three messages to the open screen and returns the result it closes with. */
    private static Intent alertasUnaVezPorPedido(Activity detalle) {
        String asignado = detalle.getString(R.string.alert_firebase);
        String cancelado = detalle.getString(R.string.alert_firebase_cancela);
        mensaje("101", "A");
        assertTrue(avisos(detalle).contains(asignado));
        mensaje("101", "C");
        // A second message for order 101 must not alert again, even with a different type.
        assertFalse(avisos(detalle).contains(cancelado));
        mensaje("102", "C");
        // A new order, 102, alerts again.
        assertTrue(avisos(detalle).contains(cancelado));

        detalle.findViewById(R.id.btnVolver).performClick();
        assertEquals("Si", shadowOf(detalle).getResultIntent().getStringExtra("txtReloadSolicitudes"));
        // The result is returned so the menu test can deliver it to MenuPrincipal.
        return shadowOf(detalle).getResultIntent();
    }

    @Test
    public void aPushNotifiesAlertsTheOpenDetailOncePerOrderAndReloadsTheMenu() throws Exception {
        MenuPrincipal menu = entrar("1094880001", "mirito2026");
        DetallePedido detalle = detalle(menu, 0);

        Intent resultado = alertasUnaVezPorPedido(detalle);

        NotificationManager notificaciones = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification at index 0 is expected to carry the last message: order 102, type C.
        Notification notificacion = shadowOf(notificaciones).getAllNotifications().get(0);
        Intent abre = shadowOf(notificacion.contentIntent).getSavedIntent();
        assertEquals("mirito.soyrio_TARGET_NOTIFICATION", abre.getAction());
        assertEquals("102", abre.getStringExtra("txtIdPedido"));
        assertEquals("C", abre.getStringExtra("txtTipo"));
        // The click action must resolve to MenuPrincipal through the app's manifest, so tapping
        // the notification opens the menu.
        assertEquals(MenuPrincipal.class.getName(), menu.getPackageManager().resolveActivity(abre, 0).activityInfo.name);

        // Order 104 is finalized on the server before the menu gets the result. The list can reach
        // 3 only through a fresh fetch, which proves the reload happened.
        server.registro("pedidos", "104").put("Estado", "Finalizado");
        shadowOf(menu).receiveResult(new Intent(menu, DetallePedido.class), Activity.RESULT_OK, resultado);
        RecyclerView lista = menu.findViewById(R.id.rvSolicitudes);
        esperar(() -> lista.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aPushAlertsTheOpenHistoryDetailOncePerOrder() {
        alertasUnaVezPorPedido(Robolectric.buildActivity(DetalleHistorial.class).setup().get());
    }
}
