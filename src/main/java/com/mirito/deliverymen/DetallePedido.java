/*
 * Shows one delivery order passed in through intent extras, lets the user advance its status on a
 * server, and reports back to the calling screen. onCreate copies the extras into views and
 * fields, fills the item list through loadDatosPedido and requests the map. Later, onMapReady
 * places markers from the coordinates those fields hold. The status button posts the next state
 * through changeStateService, guarded by the send flag; each reply updates estado and the label,
 * or closes the screen after Finalizado. A local broadcast receiver shows a snackbar for order
 * notifications and, like some state changes, sets reload_servicio, which backScreenParameters
 * returns to the caller along with response_send.
 */
package com.mirito.deliverymen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.mirito.deliverymen.Adapter.AdapterPedido;
import com.mirito.deliverymen.Model.ModelPedido;
import com.mirito.deliverymen.Webservices.Webservices;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map callback and marker click listener, so the map reads the coordinate and
 * delivery type fields that onCreate has already filled.
 */
public class DetallePedido extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    TextView tvIdayvuelta, tvDistancia, tvTituloDirEntrega, tvDireccionEntrega, tvTituloObservaciones, tvInstrucciones, tvCiudadEntrega, tvTituloPedido, tvTituloDir;
    LinearLayout contDireccionEntrega, contCostProductos;

    AppCompatButton btnLlamar;

    //declaración de variables
    TextView tvIdPedido, tvFecha, tvCliente, tvDireccion, tvCostosProductos, tvCostosEnvio, tvTotal, tvMetodoPago, tvCiudad, tvTextEstado;
    /**
     * Groups thousands by three and keeps at most two decimals, with no forced zeros; callers then
     * swap ',' for '.' before showing amounts.
     */
    DecimalFormat formatea = new DecimalFormat("###,###.##");
    RecyclerView rvPedido;
    AdapterPedido adapterPedido;
    /**
     * Rebuilt by loadDatosPedido on each parse, so the adapter always receives a list holding only
     * the current order's items.
     */
    List<ModelPedido> modelPedidos = new ArrayList<>();
    GridLayoutManager gridLayoutManager;
    JSONArray jsonArray;
    JSONObject jsonObject;
    CardView contTipoPago;
    ImageView imgTipoPago;
    RelativeLayout btnVolver, btnCambiarEstado;
    /**
     * A value of 0 means the coordinate did not arrive; onMapReady checks for 0 to choose a
     * fallback point or to skip the delivery marker.
     */
    double latitud = 0, longitud = 0, latitud_entrega = 0, longitud_entrega = 0;
    /**
     * estado drives which state the button posts next; it changes only after the server accepts an
     * intermediate state.
     */
    String estado = "", telefono = "";
    /**
     * True while a state change request is in flight, so extra taps on the status button are
     * ignored until one of the listeners clears it.
     */
    boolean send = false;
    /**
     * reload_servicio and response_send travel back to the caller as txtReloadSolicitudes and
     * txtResponse; id_pedido is sent as txtPedido in every state change.
     */
    String id_pedido = "", reload_servicio = "No", response_send = "";
    /**
     * Id of the last notified order; the receiver compares against it so repeated notifications
     * for the same order show only one alert.
     */
    String id_pedido_notificado = "";
    LinearLayout contGeneral;

    LinearLayout contCostDescuento;
    TextView tvCostosDescuento;

    /**
     * Parsed from txtDescuento and used only to show or hide the discount row.
     */
    int descuento = 0;
    /**
     * Holds txtTipoServicio; "Mensajeria" switches the layout, the state sequence, the map markers
     * and the Maps link to their pickup-and-delivery variants.
     */
    String tipo_entrega = "";

    String ciudad_zoom = "";
    /**
     * City coordinates that onMapReady centers the camera on for Mensajeria orders.
     */
    double latitud_zoom = 0, longitud_zoom = 0;

    /**
     * Stored when the map becomes ready; it stays null until onMapReady runs.
     */
    private GoogleMap mMap;

    //Servicio para recibir las notificaciones
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The notification carries a reload flag, the order id and a type; type "A" picks one
            // alert text and any other value picks the cancellation text.
            String reloadPedidos = intent.getStringExtra("txtReloadPedidos");
            String idPedido = intent.getStringExtra("txtIdPedido");
            String tipo = intent.getStringExtra("txtTipo");

            // Only notifications flagged "Si" are handled; the first one is always shown, and
            // later ones only when their id differs from the stored one.
            if (reloadPedidos.equals("Si")) {
                if (id_pedido_notificado.isEmpty()) {
                    id_pedido_notificado = idPedido;

                    if (tipo.equals("A")) {
                        alerta(getString(R.string.alert_firebase), contGeneral);
                    } else {
                        alerta(getString(R.string.alert_firebase_cancela), contGeneral);
                    }

                    // Makes the caller reload its list once this screen returns, even if the user
                    // changed nothing here.
                    reload_servicio = "Si";
                } else {
                    //verifico que sea diferente
                    if (!id_pedido_notificado.equals(idPedido)) {
                        // A new order id replaces the stored one, so a later repeat of this id is
                        // ignored while a different id alerts again.
                        id_pedido_notificado = idPedido;

                        if (tipo.equals("A")) {
                            alerta(getString(R.string.alert_firebase), contGeneral);
                        } else {
                            alerta(getString(R.string.alert_firebase_cancela), contGeneral);
                        }
                        reload_servicio = "Si";
                    }
                }
            }

        }
    };

    /**
     * Unregistering removes every registration of this receiver with LocalBroadcastManager,
     * including the one made in onCreate, so no alerts appear while the screen is paused.
     */
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Each resume reapplies the immersive flags and registers the receiver again for the same
     * notification action.
     */
    protected void onResume() {
        super.onResume();
        hiddeButtonNav();
        // The action string must match the one the notification sender broadcasts, or onReceive
        // never fires.
        IntentFilter filter = new IntentFilter("mirito.soyrio_TARGET_NOTIFICATION");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the threads of the queue that the state changes share.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Order data comes only from the intent extras; no network call is made here apart from later
     * state changes.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window title feature must be requested before setContentView, so these calls stay
        // above it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registered before the layout is inflated; onReceive runs later on the main thread, after
        // contGeneral has been assigned.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("mirito.soyrio_TARGET_NOTIFICATION"));

        setContentView(R.layout.activity_detalle_pedido);

        tvIdayvuelta = findViewById(R.id.tvIdayvuelta);
        tvDistancia = findViewById(R.id.tvDistancia);
        tvTituloDirEntrega = findViewById(R.id.tvTituloDirEntrega);
        tvDireccionEntrega = findViewById(R.id.tvDireccionEntrega);
        tvTituloObservaciones = findViewById(R.id.tvTituloObservaciones);
        tvInstrucciones = findViewById(R.id.tvInstrucciones);
        tvCiudadEntrega = findViewById(R.id.tvCiudadEntrega);
        contCostProductos = findViewById(R.id.contCostProductos);
        tvTituloPedido = findViewById(R.id.tvTituloPedido);
        tvTituloDir = findViewById(R.id.tvTituloDir);
        contDireccionEntrega = findViewById(R.id.contDireccionEntrega);

        btnVolver = findViewById(R.id.btnVolver);
        btnLlamar = findViewById(R.id.btnLlamar);

        tvIdPedido = findViewById(R.id.tvIdPedido);
        tvFecha = findViewById(R.id.tvFecha);
        tvCliente = findViewById(R.id.tvCliente);

        contCostDescuento = findViewById(R.id.contCostDescuento);
        tvCostosDescuento = findViewById(R.id.tvCostosDescuento);

        tvCostosProductos = findViewById(R.id.tvCostosProductos);
        tvCostosEnvio = findViewById(R.id.tvCostosEnvio);
        imgTipoPago = findViewById(R.id.imgTipoPago);
        tvTotal = findViewById(R.id.tvTotal);
        tvMetodoPago = findViewById(R.id.tvMetodoPago);
        tvTextEstado = findViewById(R.id.tvTextEstado);

        tvCiudad = findViewById(R.id.tvCiudad);
        contTipoPago = findViewById(R.id.contTipoPago);
        tvDireccion = findViewById(R.id.tvDireccion);

        rvPedido = findViewById(R.id.rvPedido);
        // A grid with one column lays items out as a vertical list; turning off nested scrolling
        // leaves scrolling to the enclosing layout.
        gridLayoutManager = new GridLayoutManager(this, 1);
        rvPedido.setLayoutManager(gridLayoutManager);
        rvPedido.setNestedScrollingEnabled(false);

        btnCambiarEstado = findViewById(R.id.btnCambiarEstado);

        contGeneral = findViewById(R.id.contGeneral);

        // Without extras every view keeps its layout default and the fields keep their initial
        // values, so the map falls back to the fixed coordinates.
        if (getIntent().getExtras() != null) {
            Intent intent = getIntent();

            //Id del pedido
            tvIdPedido.setText(getString(R.string.id_order) + " " + intent.getExtras().getString("txtId", ""));
            //fecha del pedido
            tvFecha.setText(intent.getExtras().getString("txtFecha", ""));
            //nombre del cliente
            tvCliente.setText(intent.getExtras().getString("txtCliente", ""));
            //direccion del cliente
            tvDireccion.setText(intent.getExtras().getString("txtDireccion", ""));
            //Ciudad del cliente
            tvCiudad.setText(intent.getExtras().getString("txtCiudad", ""));

            ciudad_zoom = intent.getExtras().getString("txtCiudad", "");
            //metodo de pago
            if (intent.getExtras().getString("txtMetodoPago", "").equals("Efectivo")) {
                // Each payment method picks a label, card color and icon; Efectivo and card use
                // translated strings while the others show the incoming value as is, and an
                // unmatched value leaves the layout defaults.
                tvMetodoPago.setText(getString(R.string.lbl_efectivo));
                contTipoPago.setCardBackgroundColor(getResources().getColor(R.color.efectivo));
                imgTipoPago.setBackgroundResource(R.mipmap.efectivo);
            } else if (intent.getExtras().getString("txtMetodoPago", "").equals("Apple Pay")) {
                tvMetodoPago.setText(intent.getExtras().getString("txtMetodoPago", ""));
                contTipoPago.setCardBackgroundColor(getResources().getColor(R.color.apple));
                imgTipoPago.setBackgroundResource(R.mipmap.apple);
            } else if (intent.getExtras().getString("txtMetodoPago", "").equals("PayPal")) {
                tvMetodoPago.setText(intent.getExtras().getString("txtMetodoPago", ""));
                contTipoPago.setCardBackgroundColor(getResources().getColor(R.color.paypal));
                imgTipoPago.setBackgroundResource(R.mipmap.paypal);
            } else if (intent.getExtras().getString("txtMetodoPago", "").equals("Tarjeta de crédito")) {
                tvMetodoPago.setText(getString(R.string.lbl_card));
                contTipoPago.setCardBackgroundColor(getResources().getColor(R.color.apple));
                imgTipoPago.setBackgroundResource(R.mipmap.icon_tarjetas_pagos);
            } else if (intent.getExtras().getString("txtMetodoPago", "").equals("Nequi")) {
                tvMetodoPago.setText(intent.getExtras().getString("txtMetodoPago", ""));
                contTipoPago.setCardBackgroundColor(getResources().getColor(R.color.paypal));
                imgTipoPago.setBackgroundResource(R.mipmap.icon_nequi_pagos);
            } else if (intent.getExtras().getString("txtMetodoPago", "").equals("Datáfono")) {
                tvMetodoPago.setText(intent.getExtras().getString("txtMetodoPago", ""));
                contTipoPago.setCardBackgroundColor(getResources().getColor(R.color.datafono));
                imgTipoPago.setBackgroundResource(R.mipmap.icon_datafono_pagos);
            }
            //Costos de los productos
            int prod = Integer.parseInt(intent.getExtras().getString("txtTotal", "0")) - Integer.parseInt(intent.getExtras().getString("txtTotalEnvio", "0"));
            // Product cost is total minus shipping; for example, txtTotal "25000" and
            // txtTotalEnvio "5000" give 20000, which formats as 20,000 with comma grouping and is
            // shown as $20.000. A non-integer total string makes parseInt throw.
            String resultado_prod = formatea.format(prod).replace(',', '.');
            tvCostosProductos.setText("$" + resultado_prod);

            // Shipping is parsed as a double, so a value such as "8000" is shown as $8.000 with
            // comma grouping.
            String resultado = formatea.format(Double.parseDouble(intent.getExtras().getString("txtTotalEnvio", "0"))).replace(',', '.');
            tvCostosEnvio.setText("$" + resultado);

            // Stored here because the button handler, the response handler and the map callbacks
            // all branch on it later.
            tipo_entrega = intent.getExtras().getString("txtTipoServicio", "");

            //Costo total del pedido
            if (intent.getExtras().getString("txtTipoServicio", "").equals("Mensajeria")) {
                // For Mensajeria the total shown is the shipping cost alone, and the product cost
                // row is hidden below.
                tvTotal.setText("$" + resultado);

                tvIdayvuelta.setVisibility(View.VISIBLE);
                tvDistancia.setVisibility(View.VISIBLE);
                tvTituloDirEntrega.setVisibility(View.VISIBLE);

                tvDireccionEntrega.setText(intent.getExtras().getString("txtDireccionEntrega", ""));
                tvCiudadEntrega.setText(intent.getExtras().getString("txtCiudadEntrega", ""));
                tvTituloDir.setText(getString(R.string.str_direccion_recogida));
                contDireccionEntrega.setVisibility(View.VISIBLE);
                // The pickup address reuses the main address views, with the title changed above,
                // while the delivery address gets its own container.
                contCostProductos.setVisibility(View.GONE);
                //si el pedido es idayvuelta
                if (intent.getExtras().getString("txtIdayVuelta", "").equals("Si")) {
                    // Anything other than "Si" in txtIdayVuelta is shown as "no".
                    tvIdayvuelta.setText(getString(R.string.str_idayvuelta) + " " + getString(R.string.str_si));
                } else {
                    tvIdayvuelta.setText(getString(R.string.str_idayvuelta) + " " + getString(R.string.str_no));
                }

                //distancia
                tvDistancia.setText(getString(R.string.str_distancia) + " " + intent.getExtras().getString("txtKm", "0 Km"));

                //Latitud y longitud de la direccion de entrega
                latitud_entrega = Double.parseDouble(intent.getExtras().getString("txtLatitudEntrega", "0"));
                // Missing delivery coordinates default to 0, which keeps the delivery marker off
                // the map.
                longitud_entrega = Double.parseDouble(intent.getExtras().getString("txtLongitudEntrega", "0"));

                // Mensajeria orders have no product list; free-text instructions are shown in its
                // place.
                rvPedido.setVisibility(View.GONE);
                tvTituloPedido.setVisibility(View.GONE);

                tvTituloObservaciones.setVisibility(View.VISIBLE);
                tvInstrucciones.setVisibility(View.VISIBLE);
                tvInstrucciones.setText(intent.getExtras().getString("txtInstrucciones", ""));

            } else {
                // Every non-Mensajeria type shows the items and product cost, and treats the
                // customer address as the delivery address.
                tvIdayvuelta.setVisibility(View.GONE);
                tvDistancia.setVisibility(View.GONE);
                tvTituloDirEntrega.setVisibility(View.GONE);
                contDireccionEntrega.setVisibility(View.GONE);

                tvTituloDir.setText(getString(R.string.dir_entrega));
                contCostProductos.setVisibility(View.VISIBLE);

                // Here the total is txtTotal itself, shipping included, parsed as an integer.
                int nuevo_total = Integer.parseInt(intent.getExtras().getString("txtTotal", "0"));
                String nuevo_total_resultado = formatea.format(nuevo_total).replace(',', '.');

                tvTotal.setText("$" + nuevo_total_resultado);

                rvPedido.setVisibility(View.VISIBLE);
                tvTituloPedido.setVisibility(View.VISIBLE);

                tvTituloObservaciones.setVisibility(View.GONE);
                tvInstrucciones.setVisibility(View.GONE);
            }

            // An empty or invalid txtPedido string ends in the caught JSONException, leaving the
            // list without an adapter.
            loadDatosPedido(intent.getExtras().getString("txtPedido", ""));

            //latitud y longitud de la direccion
            latitud = Double.parseDouble(intent.getExtras().getString("txtLatitud", "0"));
            // These are the pickup point for Mensajeria and the delivery point otherwise; both
            // Maps links and the main marker use them.
            longitud = Double.parseDouble(intent.getExtras().getString("txtLongitud", "0"));

            //Latitud y longitud de la Ciudad
            latitud_zoom = Double.parseDouble(intent.getExtras().getString("txtLatitudZoom", "0"));
            // Read for every order but used by the map only for Mensajeria.
            longitud_zoom = Double.parseDouble(intent.getExtras().getString("txtLongitudZoom", "0"));


            //obtengo el estado para cambiar
            estado = intent.getExtras().getString("txtEstado", "");

            //valor de descuento que viene como parametro
            descuento = Integer.parseInt(intent.getExtras().getString("txtDescuento", "0"));

            // The discount row appears only for a positive value; zero or a negative value hides
            // it.
            if (descuento > 0) {
                contCostDescuento.setVisibility(View.VISIBLE);

                //formatea el precio
                String rdescuento = formatea.format(descuento).replace(',', '.');
                tvCostosDescuento.setText("$" + rdescuento);
            } else {
                contCostDescuento.setVisibility(View.GONE);
                tvCostosDescuento.setText("$0");
            }

            // The label follows the current state: EnCamino, then EnDireccionRecogida for
            // Mensajeria, then any other state; the response handler sets the same strings after a
            // successful change.
            if (intent.getExtras().getString("txtEstado").equals("EnCamino")) {
                if (tipo_entrega.equals("Mensajeria")) {
                    tvTextEstado.setText(getString(R.string.btn_state_one_m));
                } else {
                    tvTextEstado.setText(getString(R.string.btn_state_one));
                }

            } else if (intent.getExtras().getString("txtEstado").equals("EnDireccionRecogida")) {
                if (tipo_entrega.equals("Mensajeria")) {
                    tvTextEstado.setText(getString(R.string.btn_state_two_m));
                }
            } else {

                if (tipo_entrega.equals("Mensajeria")) {
                    tvTextEstado.setText(getString(R.string.btn_state_three));
                } else {
                    tvTextEstado.setText(getString(R.string.btn_state_two));
                }
            }

            //telefono para llamar al cliente
            telefono = intent.getExtras().getString("txtTelefono", "").trim();

            // Read after the loop above so the POST parameters carry the same id shown in the
            // header.
            id_pedido = intent.getExtras().getString("txtId", "");
        }

        //jalo la información para la barra de google maps
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The layout must contain a SupportMapFragment with this id; onMapReady runs after
        // onCreate returns and reads the fields filled above.
        mapFragment.getMapAsync(this);

        hiddeButtonNav();

        // Opens the dialer with the trimmed number stored from txtTelefono.
        btnLlamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llamarCliente(telefono);
            }
        });

        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backScreenParameters();
            }
        });

        // Each tap posts the next state: EnCamino goes to EnDireccionRecogida for Mensajeria or
        // straight to Entregado otherwise, EnDireccionRecogida goes to Entregado, and any other
        // state goes to Finalizado.
        btnCambiarEstado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag before posting blocks a second request until the response or
                // error listener clears it.
                if (!send) {
                    send = true;

                    //cambiar estado
                    if (estado.equals("EnCamino")) {
                        if (tipo_entrega.equals("Mensajeria")) {
                            changeStateService("EnDireccionRecogida");
                        } else {
                            changeStateService("Entregado");
                        }
                    } else if (estado.equals("EnDireccionRecogida")) {
                        if (tipo_entrega.equals("Mensajeria")) {
                            changeStateService("Entregado");
                        }
                    } else {
                        // Covers Entregado and any unrecognized state; a successful Finalizado
                        // closes the screen.
                        changeStateService("Finalizado");
                    }
                }
            }
        });

        // The screen starts reporting no reload; only a later notification or an accepted
        // intermediate state sets it to "Si".
        reload_servicio = "No";
    }

    //permite hacer hacer al presionar el boton ir atras en el celular
    @Override
    public void onBackPressed() {
        // Closing with the back key returns the same result extras as the back button. The result
        // is set before finishing, since a result set after finish() never reaches the caller.
        backScreenParameters();
    }

    //abre la aplicacion de maps
    public void openGoogleMaps(String tipo) {
        // Mensajeria opens directions from the pickup point to the delivery point; other types
        // open a single pin at the customer coordinates.
        String map = "";
        if (tipo.equals("Mensajeria")) {
            map = "http://maps.google.com/maps?saddr=" + latitud + "," + longitud + "&daddr=" + latitud_entrega + "," + longitud_entrega;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
            // Limiting the intent to the Google Maps package makes startActivity throw
            // ActivityNotFoundException when that app is not installed.
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
        } else {
            map = "http://maps.google.com/maps?q=loc:" + latitud + "," + longitud;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
        }
    }

    /**
     * Kept as fields so onDestroy can stop the queue and each state change reuses it.
     */
    RequestQueue queue;
    StringRequest stringRequest;

    /**
     * Posts one state change and reacts to the reply on the main thread; nuevoEstado is captured
     * so the listener knows which transition was sent.
     */
    public void changeStateService(final String nuevoEstado) {
        // The queue is created on the first state change and reused by the next ones. Its cache
        // is cleared before posting.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        queue.getCache().clear();

        // Volley delivers both listeners on the main thread, so they can update views directly.
        stringRequest = new StringRequest(Request.Method.POST, Webservices.URL_CHANGE_STATE_PEDIDO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared on every reply, so another tap is possible even when the reply is not
                // "Success".
                send = false;

                // Only the exact body "Success" counts as accepted; any other body changes nothing
                // and shows no message.
                if (response.equals("Success")) {

                    // Entregado keeps the screen open so the user can still post Finalizado from
                    // it.
                    if (nuevoEstado.equals("Entregado")) {

                        if (tipo_entrega.equals("Mensajeria")) {
                            tvTextEstado.setText(getString(R.string.btn_state_three));
                        } else {
                            tvTextEstado.setText(getString(R.string.btn_state_two));
                        }

                        // Updating estado makes the next tap post the following state in the
                        // sequence.
                        estado = "Entregado";

                        reload_servicio = "Si";
                    } else if (nuevoEstado.equals("EnDireccionRecogida")) {

                        if (tipo_entrega.equals("Mensajeria")) {
                            tvTextEstado.setText(getString(R.string.btn_state_two_m));
                        }

                        estado = "EnDireccionRecogida";
                        reload_servicio = "Si";
                    } else {
                        // Reports success to the caller, which receives txtResponse "Success" when
                        // the screen closes.
                        response_send = "Success";
                        backScreenParameters();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only clears the guard and shows a connection alert;
                // estado stays as it was.
                send = false;
                alerta(getString(R.string.alert_conexion), contGeneral);
                Log.i("ResultadoRegistroerror", "");
            }
        }) {
            // Volley form-encodes these values as the POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("txtPedido", id_pedido);
                parametros.put("txtEstado", nuevoEstado);
                parametros.put("txtTipo", tipo_entrega);

                return parametros;
            }
        };

        // Adding the request sends it asynchronously; this method returns before any reply
        // arrives.
        queue.add(stringRequest);
    }

    /**
     * Always returns RESULT_OK; the caller tells outcomes apart only through the two extras.
     */
    private void backScreenParameters() {
        Intent result = new Intent();

        result.putExtra("txtResponse", response_send);
        result.putExtra("txtReloadSolicitudes", reload_servicio);

        // The result has to be set before finish(), or the caller would not receive it.
        setResult(RESULT_OK, result);

        //it the end of your current activity
        finish();
    }

    //muestro mensajes
    public void alerta(String mensaje, View view) {
        // Shows a short snackbar on the given view with white background and grey centered text.
        Snackbar snackbar = Snackbar.make(view, mensaje, Snackbar.LENGTH_SHORT);

        View mensajeSnack = snackbar.getView();

        TextView snackBarText = mensajeSnack.findViewById(com.google.android.material.R.id.snackbar_text);
        snackBarText.setTextColor(getResources().getColor(R.color.md_grey_600));

        mensajeSnack.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // setTextAlignment exists only from API 17; older devices center the text through gravity
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            snackBarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            snackBarText.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        snackbar.show();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed.
     */
    private void llamarCliente(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // A plus sign is always prepended, so the stored digits are dialed as an international
        // number.
        intent.setData(Uri.parse("tel:" + "+" + phone));
        startActivity(intent);
    }

    /**
     * Turns the order's JSON array into item models for the adapter.
     */
    private void loadDatosPedido(String lista_pedido) {
        try {
            jsonArray = new JSONArray(lista_pedido);
            // A fresh list is created before parsing, so items from an earlier call never mix with
            // these.
            modelPedidos = new ArrayList<>();

            // An empty array sets no adapter, leaving the list blank.
            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);

                    // Every object needs all five keys; a missing one throws, and since the
                    // adapter is set only after the loop, the list then stays blank.
                    modelPedidos.add(new ModelPedido(jsonObject.getString("Nombre"), jsonObject.getString("Cantidad"), jsonObject.getString("Subtotal"), jsonObject.getString("ItemsProducto"), jsonObject.getString("Imagen")));
                }

                adapterPedido = new AdapterPedido(this, modelPedidos);
                rvPedido.setAdapter(adapterPedido);
            }

        } catch (JSONException e) {
            // Parsing failures are only printed; the screen still shows the remaining order data.
            e.printStackTrace();
        }
    }

    //permite ocultar la barra de navegacion que esta pordefecto
    private void hiddeButtonNav() {
        //oculto la barra de menu inferior
        View decorView = getWindow().getDecorView();
        // IMMERSIVE keeps the bars hidden until the user swipes from an edge, and the LAYOUT flags
        // let content draw under where the bars would be.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Runs once the map is ready, after onCreate has filled the coordinates and delivery type.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        LatLng marker = null;
        // If either coordinate is 0, the main marker uses fixed fallback coordinates.
        if (latitud != 0 && longitud != 0) {
            marker = new LatLng(latitud, longitud);
        } else {
            marker = new LatLng(4.537993, -75.67643);
        }

        // The marker icon is a layout drawn to a bitmap, so it must be measured and laid out
        // before its drawing cache is read.
        LinearLayout custom_marker = (LinearLayout) getLayoutInflater().inflate(R.layout.marker_entrega, null, false);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(marker);

        // UNSPECIFIED lets the layout take its natural size, which is then used as its bounds.
        custom_marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        custom_marker.layout(0, 0, custom_marker.getMeasuredWidth(), custom_marker.getMeasuredHeight());

        // The drawing cache supplies the bitmap of the laid-out view that becomes the marker icon.
        custom_marker.setDrawingCacheEnabled(true);
        custom_marker.buildDrawingCache();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(custom_marker.getDrawingCache()));

        LatLng marker_zoom = null;

        // For Mensajeria the main marker is the pickup point, the camera centers on the city, and
        // a second marker shows the delivery point when it is known.
        if (tipo_entrega.equals("Mensajeria")) {
            marker_zoom = new LatLng(latitud_zoom, longitud_zoom);
            markerOptions.title("Recogida");

            //muestro el marcador de la entrega
            if (latitud_entrega != 0 && longitud_entrega != 0) {
                // Built the same way as the main marker, from the same layout, at the delivery
                // coordinates.
                LinearLayout custom_markertwo = (LinearLayout) getLayoutInflater().inflate(R.layout.marker_entrega, null, false);

                MarkerOptions markerOptionstwo = new MarkerOptions();
                markerOptionstwo.position(new LatLng(latitud_entrega, longitud_entrega));

                custom_markertwo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                custom_markertwo.layout(0, 0, custom_markertwo.getMeasuredWidth(), custom_markertwo.getMeasuredHeight());

                custom_markertwo.setDrawingCacheEnabled(true);
                custom_markertwo.buildDrawingCache();
                markerOptionstwo.icon(BitmapDescriptorFactory.fromBitmap(custom_markertwo.getDrawingCache()));
                markerOptionstwo.title("Entrega");

                final Marker markerintwo = mMap.addMarker(markerOptionstwo);
                // Tag 2 marks the delivery marker; the main marker gets tag 1 below.
                markerintwo.setTag(2);
            }

        } else {

            // For other types the camera centers on the customer point, or on the same fallback as
            // the marker.
            if (latitud != 0 && longitud != 0) {
                marker_zoom = new LatLng(latitud, longitud);
            } else {
                marker_zoom = new LatLng(4.537993, -75.67643);
            }

            markerOptions.title("Entrega");
        }

        //muestro la vista del mapa
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Only the button setting is changed here; the map's own my-location layer is not turned
        // on in this class.
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        final Marker markerin = mMap.addMarker(markerOptions);
        // The main marker is added after the delivery marker.
        markerin.setTag(1);

        // Every marker click goes to onMarkerClick, whichever tag it has.
        mMap.setOnMarkerClickListener(this);

        // Zoom level 12 shows roughly city scale around the chosen center.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker_zoom, 12.0f));
    }

    /**
     * Any marker opens the external Maps app with the route or pin that suits the delivery type.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        openGoogleMaps(tipo_entrega);
        // Returning false keeps the map's default behavior, which centers the camera on the marker
        // and shows its title.
        return false;
    }
}
