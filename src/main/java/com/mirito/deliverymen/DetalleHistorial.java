/*
 * Shows the details of one past order from the extras of the intent that opened it: text fields, a
 * payment badge, costs, a list of items parsed from JSON and a map with markers. onCreate fills
 * the views and stores the coordinates and service type in fields, then asks for the map, so
 * onMapReady and the marker-click route reuse what onCreate read. A local broadcast receiver
 * raises a snackbar and sets reload_servicio to "Si" when an order notification arrives. That flag
 * goes back to the calling screen through setResult when the user leaves by the back key or the
 * back button.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the map-ready callback and the marker-click listener, so one instance gets
 * the loaded map and every marker tap.
 */
public class DetalleHistorial extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    //General
    RelativeLayout btnVolver;
    TextView tvIdPedido, tvFecha, tvCliente, tvDireccion, tvCiudad, tvIdayvuelta, tvDistancia, tvTituloDirEntrega, tvDireccionEntrega, tvCiudadEntrega, tvInstrucciones;
    AppCompatButton btnLlamar;
    TextView tvCostosProductos, tvCostosEnvio, tvTotal, tvMetodoPago;
    ImageView imgTipoPago;
    CardView contTipoPago;

    LinearLayout contDireccionEntrega, contCostDescuento, contCostProductos, contGeneral;
    /**
     * Money is formatted with grouping and up to two fraction digits, and then commas become dots.
     * Under a locale that groups with commas, 1234567 gives "1,234,567" and is shown as
     * "1.234.567".
     */
    DecimalFormat formatea = new DecimalFormat("###,###.##");

    TextView tvCostosDescuento;
    TextView tvTituloDir, tvTituloPedido, tvTituloObservaciones;

    RecyclerView rvPedido;

    GridLayoutManager gridLayoutManager;
    AdapterPedido adapterPedido;
    List<ModelPedido> modelPedidos = new ArrayList<>();
    JSONArray jsonArray;
    JSONObject jsonObject;

    /**
     * A value of 0.0 means "not given": onMapReady only uses a coordinate pair when both parts are
     * nonzero.
     */
    double latitud = 0.0, longitud = 0.0, latitud_entrega = 0.0, longitud_entrega = 0.0;
    /**
     * reload_servicio is a "Si"/"No" string returned to the caller. response is not reassigned in
     * this class, so "txtResponse" goes back as the empty string it starts with.
     */
    String estado = "", telefono = "", id_pedido = "", reload_servicio = "No", response = "",id_pedido_notificado = "";
    int descuento = 0;
    String tipo_entrega = "";
    /**
     * ciudad_zoom is stored from "txtCiudad". The zoom coordinates are the camera centre for
     * courier services only.
     */
    String ciudad_zoom = "";
    double latitud_zoom = 0.0, longitud_zoom = 0.0;

    /* Casos al momento de resivir alguna notificación*/
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reload and type extras are dereferenced directly, so every broadcast on this
            // action is expected to carry "txtReloadPedidos" and, when that is "Si", also
            // "txtTipo".
            String receiveReload = intent.getStringExtra("txtReloadPedidos");
            String idReceives = intent.getStringExtra("txtIdPedido");
            String tipo = intent.getStringExtra("txtTipo");

            if (receiveReload.equals("Si")) {
                // id_pedido_notificado remembers the last order id that raised an alert. Repeated
                // broadcasts for the same id alert only once, and a different id replaces it and
                // alerts again.
                if (id_pedido_notificado.isEmpty()) {
                    id_pedido_notificado = idReceives;
                    /*Que hacer si es asignado a un pedido o se cancela una solicitud*/
                    if(tipo.equals("A")){
                        alerta(getString(R.string.alert_firebase), contGeneral);
                    } else {
                        alerta(getString(R.string.alert_firebase_cancela), contGeneral);
                    }
                    // Setting the flag does not refresh anything here. It only changes what
                    // backScreenParameters reports to the caller on exit.
                    reload_servicio = "Si";
                }else{
                    if(!id_pedido_notificado.equals(idReceives)){
                        id_pedido_notificado = idReceives;
                        /*Que hacer si es asignado a un pedido o se cancela una solicitud*/
                        if(tipo.equals("A")){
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
     * Unregistering on pause pairs with the registration in onResume, so alerts are only raised
     * while the screen is in the foreground.
     */
    @Override protected void onPause() { super.onPause(); LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver); }

    @Override protected void onResume() {
        super.onResume(); hiddeButtonNav();
        // The action string must match the one the notification sender broadcasts, or the receiver
        // never fires.
        IntentFilter filter= new IntentFilter("mirito.soyrio_TARGET_NOTIFICATION");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why these window
        // calls come first.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // onResume registers the same receiver again right after creation, and onPause removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("mirito.soyrio_TARGET_NOTIFICATION"));
        setContentView(R.layout.activity_detalle_historial);

        btnVolver = findViewById(R.id.btnVolver);

        tvIdayvuelta = findViewById(R.id.tvIdayvuelta);
        tvDistancia = findViewById(R.id.tvDistancia);

        tvTituloDirEntrega = findViewById(R.id.tvTituloDirEntrega);
        tvDireccionEntrega = findViewById(R.id.tvDireccionEntrega);
        tvTituloPedido = findViewById(R.id.tvTituloPedido);
        contDireccionEntrega = findViewById(R.id.contDireccionEntrega);
        tvTituloObservaciones = findViewById(R.id.tvTituloObservaciones);
        contCostProductos = findViewById(R.id.contCostProductos);
        tvCiudadEntrega = findViewById(R.id.tvCiudadEntrega);
        tvInstrucciones = findViewById(R.id.tvInstrucciones);
        tvTituloDir = findViewById(R.id.tvTituloDir);

        btnLlamar = findViewById(R.id.btnLlamar);
        tvIdPedido = findViewById(R.id.tvIdPedido);
        tvFecha = findViewById(R.id.tvFecha);
        tvCliente = findViewById(R.id.tvCliente);

        tvCostosProductos = findViewById(R.id.tvCostosProductos);
        tvCostosEnvio = findViewById(R.id.tvCostosEnvio);
        tvTotal = findViewById(R.id.tvTotal);
        tvMetodoPago = findViewById(R.id.tvMetodoPago);

        tvCiudad = findViewById(R.id.tvCiudad);
        tvDireccion = findViewById(R.id.tvDireccion);

        contTipoPago = findViewById(R.id.contTipoPago);
        imgTipoPago = findViewById(R.id.imgTipoPago);

        contCostDescuento = findViewById(R.id.contCostDescuento);
        tvCostosDescuento = findViewById(R.id.tvCostosDescuento);

        rvPedido = findViewById(R.id.rvPedido);

        // A one-column grid acts as a plain vertical list. Nested scrolling is turned off so the
        // list moves with its scrolling parent instead of scrolling on its own.
        gridLayoutManager = new GridLayoutManager(this, 1);
        rvPedido.setLayoutManager(gridLayoutManager);
        rvPedido.setNestedScrollingEnabled(false);
        contGeneral = findViewById(R.id.contGeneral);

        // Without extras every field keeps its layout default and all coordinates stay 0, so the
        // map falls back to its fixed position.
        if (getIntent().getExtras() != null){
            Intent intent = getIntent();

            tvIdPedido.setText(getString(R.string.id_order)+" "+intent.getExtras().getString("txtId",""));
            tvFecha.setText(intent.getExtras().getString("txtFecha",""));
            tvCliente.setText(intent.getExtras().getString("txtCliente",""));
            tvDireccion.setText(intent.getExtras().getString("txtDireccion",""));
            tvCiudad.setText(intent.getExtras().getString("txtCiudad",""));
            ciudad_zoom = intent.getExtras().getString("txtCiudad","");

            // Payment names are matched exactly against Spanish strings. "Efectivo" and "Tarjeta
            // de crédito" show localized labels and the other matches show the raw value. An
            // unmatched value leaves the badge as the layout defines it.
            if(intent.getExtras().getString("txtMetodoPago","").equals("Efectivo")){
                tvMetodoPago.setText(getString(R.string.lbl_efectivo));
                contTipoPago.setCardBackgroundColor(getResources().getColor(R.color.efectivo));
                imgTipoPago.setBackgroundResource(R.mipmap.efectivo);
            }else if(intent.getExtras().getString("txtMetodoPago","").equals("Apple Pay")){
                tvMetodoPago.setText(intent.getExtras().getString("txtMetodoPago",""));
                contTipoPago.setCardBackgroundColor(getResources().getColor(R.color.apple));
                imgTipoPago.setBackgroundResource(R.mipmap.apple);
            }else if(intent.getExtras().getString("txtMetodoPago","").equals("PayPal")){
                tvMetodoPago.setText(intent.getExtras().getString("txtMetodoPago",""));
                contTipoPago.setCardBackgroundColor(getResources().getColor(R.color.paypal));
                imgTipoPago.setBackgroundResource(R.mipmap.paypal);
            }else if(intent.getExtras().getString("txtMetodoPago","").equals("Tarjeta de crédito")){
                tvMetodoPago.setText(getString(R.string.lbl_card));
                contTipoPago.setCardBackgroundColor(getResources().getColor(R.color.apple));
                imgTipoPago.setBackgroundResource(R.mipmap.icon_tarjetas_pagos);
            }else if(intent.getExtras().getString("txtMetodoPago","").equals("Nequi")){
                tvMetodoPago.setText(intent.getExtras().getString("txtMetodoPago",""));
                contTipoPago.setCardBackgroundColor(getResources().getColor(R.color.paypal));
                imgTipoPago.setBackgroundResource(R.mipmap.icon_nequi_pagos);
            }else if(intent.getExtras().getString("txtMetodoPago","").equals("Datáfono")){
                tvMetodoPago.setText(intent.getExtras().getString("txtMetodoPago",""));
                contTipoPago.setCardBackgroundColor(getResources().getColor(R.color.datafono));
                imgTipoPago.setBackgroundResource(R.mipmap.icon_datafono_pagos);
            }

            // The product cost is the total minus shipping, and both must be integer strings here.
            // For example, txtTotal "25000" and txtTotalEnvio "5000" give 20000, shown as
            // "$20.000".
            int valorProductos = Integer.parseInt(intent.getExtras().getString("txtTotal","0")) - Integer.parseInt(intent.getExtras().getString("txtTotalEnvio","0"));
            String costoProducto = formatea.format(valorProductos).replace(',','.');
            tvCostosProductos.setText("$"+costoProducto);

            // Shipping is parsed as a double for display, so a value such as "4500" shows as
            // "$4.500".
            String TotalEnvio = formatea.format(Double.parseDouble(intent.getExtras().getString("txtTotalEnvio","0"))).replace(',','.');
            tvCostosEnvio.setText("$"+TotalEnvio);

            // tipo_entrega is kept because onMapReady and onMarkerClick choose their behaviour
            // from it after onCreate returns.
            tipo_entrega = intent.getExtras().getString("txtTipoServicio","");
            // For courier orders the total shown is the shipping cost alone. The first address
            // becomes the pickup, a drop-off block appears, the product cost row hides and the
            // instructions replace the item list.
            if(intent.getExtras().getString("txtTipoServicio","").equals("Mensajeria")) {
                tvTotal.setText("$" + TotalEnvio);
                tvIdayvuelta.setVisibility(View.VISIBLE);
                tvDistancia.setVisibility(View.VISIBLE);
                tvTituloDirEntrega.setVisibility(View.VISIBLE);
                tvDireccionEntrega.setText(intent.getExtras().getString("txtDireccionEntrega", ""));
                tvCiudadEntrega.setText(intent.getExtras().getString("txtCiudadEntrega", ""));
                tvTituloDir.setText(getString(R.string.str_direccion_recogida));
                contDireccionEntrega.setVisibility(View.VISIBLE);
                contCostProductos.setVisibility(View.GONE);

                if (intent.getExtras().getString("txtIdayVuelta", "").equals("Si")) {
                    tvIdayvuelta.setText(getString(R.string.str_idayvuelta) + " " + getString(R.string.str_si));
                } else {
                    tvIdayvuelta.setText(getString(R.string.str_idayvuelta) + " " + getString(R.string.str_no));
                }

                // The distance is shown exactly as sent; a missing extra shows "0 Km".
                tvDistancia.setText(getString(R.string.str_distancia) + " " + intent.getExtras().getString("txtKm", "0 Km"));
                // The drop-off coordinates default to 0, which keeps the second marker off the
                // map.
                latitud_entrega = Double.parseDouble(intent.getExtras().getString("txtLatitudEntrega", "0"));
                longitud_entrega = Double.parseDouble(intent.getExtras().getString("txtLongitudEntrega", "0"));

                 // Sección del pedido
                rvPedido.setVisibility(View.GONE);
                tvTituloPedido.setVisibility(View.GONE);

                tvTituloObservaciones.setVisibility(View.VISIBLE);
                tvInstrucciones.setVisibility(View.VISIBLE);
                tvInstrucciones.setText(intent.getExtras().getString("txtInstrucciones",""));
            }else{
                tvIdayvuelta.setVisibility(View.GONE);
                tvDistancia.setVisibility(View.GONE);
                tvTituloDirEntrega.setVisibility(View.GONE);
                contDireccionEntrega.setVisibility(View.GONE);
                // For product orders there is only one address, titled as the delivery address,
                // and the total is the full txtTotal.
                tvTituloDir.setText(getString(R.string.dir_entrega));

                contCostProductos.setVisibility(View.VISIBLE);
                int total_general = Integer.parseInt(intent.getExtras().getString("txtTotal","0"));
                String total = formatea.format(total_general).replace(',','.');
                tvTotal.setText("$"+total);

                rvPedido.setVisibility(View.VISIBLE);
                tvTituloPedido.setVisibility(View.VISIBLE);

                tvTituloObservaciones.setVisibility(View.GONE);
                tvInstrucciones.setVisibility(View.GONE);
            }

            // The item JSON is loaded for both service types; for courier orders the list it fills
            // is already hidden.
            loadDatosPedido(intent.getExtras().getString("txtPedido",""));
            latitud = Double.parseDouble(intent.getExtras().getString("txtLatitud","0"));
            longitud = Double.parseDouble(intent.getExtras().getString("txtLongitud","0"));

            latitud_zoom = Double.parseDouble(intent.getExtras().getString("txtLatitudZoom","0"));
            longitud_zoom = Double.parseDouble(intent.getExtras().getString("txtLongitudZoom","0"));

            estado = intent.getExtras().getString("txtEstado","");

            // The discount is only displayed. None of the totals computed above subtract it.
            descuento = Integer.parseInt(intent.getExtras().getString("txtDescuento","0"));

            if(descuento > 0){
                contCostDescuento.setVisibility(View.VISIBLE);
                String costoDescuento = formatea.format(descuento).replace(',','.');
                tvCostosDescuento.setText("$"+costoDescuento);
            }else{
                contCostDescuento.setVisibility(View.GONE);
                tvCostosDescuento.setText("$0");
            }

            // The phone is trimmed because it is placed directly after "tel:+" in llamarCliente.
            telefono = intent.getExtras().getString("txtTelefono","").trim();
            id_pedido = intent.getExtras().getString("txtId","");
        }

        // The map is requested only after every coordinate extra is read, so onMapReady always
        // sees the final values. The layout must contain a SupportMapFragment with this id for the
        // cast and the call to succeed.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        hiddeButtonNav();

        /*Funciones de los botones*/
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

        // Each creation starts with the flag at "No"; only the receiver can turn it to "Si"
        // afterwards.
        reload_servicio = "No";
    }

    /* Función para mostrar mensajes de alertas con el snackbar*/
    public void alerta(String mensaje, View view) {
        // The snackbar is restyled with a white background and grey centered text.
        // setTextAlignment needs API 17, so older devices center with gravity instead.
        Snackbar snackbar = Snackbar.make(view, mensaje, Snackbar.LENGTH_SHORT);
        View snackview = snackbar.getView();
        TextView textView = snackview.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.md_grey_600));
        snackview.setBackgroundColor(Color.parseColor("#FFFFFF"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    /**
     * Routing the system back key through backScreenParameters makes both exits return the same
     * result instead of a cancelled one.
     */
    @Override public void onBackPressed() { backScreenParameters(); }

    private void backScreenParameters() {

        Intent data = new Intent();
        data.putExtra("txtResponse", response);
        data.putExtra("txtReloadSolicitudes", reload_servicio);
        // The result is always RESULT_OK. The caller reads "txtReloadSolicitudes" to decide
        // whether to refresh its list.
        setResult(RESULT_OK, data);
        finish();
    }

    private void llamarCliente(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // A "+" is prepended, so the stored number is expected without one: digits 12345 become
        // "tel:+12345". ACTION_DIAL only opens the dialer prefilled; it does not place the call.
        intent.setData(Uri.parse("tel:+"+phone));
        startActivity(intent);
    }

    /* Cargar datos del pediddo y establecerlos en sus campos correspondientes */
    private void loadDatosPedido(String lista_pedido) {
        try {
            // An empty or malformed string throws JSONException here. It is caught, and no adapter
            // is attached.
            jsonArray = new JSONArray(lista_pedido);
            modelPedidos = new ArrayList<>();
            // An empty array "[]" also attaches no adapter, so the list stays blank.
            if (jsonArray.length() > 0) {
                for (int y = 0; y < jsonArray.length(); y++) {
                    jsonObject = jsonArray.getJSONObject(y);
                    // Each element needs all five keys. A missing key throws, ends the whole load
                    // and skips setAdapter, because the adapter is only set after the loop.
                    modelPedidos.add(new ModelPedido(jsonObject.getString("Nombre"), jsonObject.getString("Cantidad"), jsonObject.getString("Subtotal"), jsonObject.getString("ItemsProducto"),jsonObject.getString("Imagen")));
                }
                adapterPedido = new AdapterPedido(this, modelPedidos);
                rvPedido.setAdapter(adapterPedido);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* Ocultar barra inferior de android, botones y barras principales */
    private void hiddeButtonNav() {
        // Immersive mode hides the navigation and status bars. The system brings them back after
        // the user swipes, so onResume applies the flags again.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void openGoogleMaps(String tipo){
        if(tipo.equals("Mensajeria")){
            // Courier orders open a route from pickup to drop-off. Other orders open a single pin
            // at the delivery point. setPackage limits the intent to the Google Maps app.
            String strUri = "http://maps.google.com/maps?saddr="+latitud+","+longitud+"&daddr="+ latitud_entrega+","+longitud_entrega;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
        }else{
            String strUri = "http://maps.google.com/maps?q=loc:" + latitud + "," + longitud;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
        }
    }

    /**
     * mMap is null until onMapReady runs and is only used inside that callback.
     */
    private GoogleMap mMap;

    /* Manipulation del mapa una vez se halla cargado */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng latitudLongitud, centro;

        // Both parts must be nonzero to use the stored point; otherwise the fixed fallback
        // coordinates are used.
        if (latitud != 0 && longitud != 0) {
            latitudLongitud = new LatLng(latitud, longitud);
        } else {
            latitudLongitud = new LatLng(4.537993, -75.676430);
        }

        // The inflated view is never attached to a window, so it is measured and laid out by hand.
        // Without this it would have no size, and the drawing cache would hold no bitmap for the
        // marker icon.
        LinearLayout marker = (LinearLayout) getLayoutInflater().inflate(R.layout.marker_entrega, null, false);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latitudLongitud);

        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        marker.setDrawingCacheEnabled(true);
        marker.buildDrawingCache();

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(marker.getDrawingCache()));
        // For courier orders the camera centres on the zoom coordinates, which default to 0,0 when
        // absent. The first marker is the pickup point.
        if(tipo_entrega.equals("Mensajeria")) {
            centro = new LatLng(latitud_zoom, longitud_zoom);
            markerOptions.title("Recogida");

            // A second, drop-off marker is added only when both drop-off coordinates are nonzero.
            // It is tagged 2 so it can be told apart from the first.
            if(latitud_entrega != 0 && longitud_entrega != 0){
                LinearLayout markerDom = (LinearLayout) getLayoutInflater().inflate(R.layout.marker_entrega, null, false);
                MarkerOptions markerOptionsDom = new MarkerOptions();
                markerOptionsDom.position(new LatLng(latitud_entrega, longitud_entrega));

                markerDom.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                markerDom.layout(0, 0, markerDom.getMeasuredWidth(), markerDom.getMeasuredHeight());
                markerDom.setDrawingCacheEnabled(true);
                markerDom.buildDrawingCache();

                markerOptionsDom.icon(BitmapDescriptorFactory.fromBitmap(markerDom.getDrawingCache()));

                markerOptionsDom.title("Entrega");
                Marker m2 = mMap.addMarker(markerOptionsDom);
                m2.setTag(2);
            }
        }else{
            // For other orders the camera centres on the delivery marker itself, or on the same
            // fallback point.
            if (latitud != 0 && longitud != 0) {
                centro = new LatLng(latitud, longitud);
            } else {
                centro = new LatLng(4.537993, -75.676430);
            }
            markerOptions.title("Entrega");
        }

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        Marker m  = mMap.addMarker(markerOptions);
        // The tags are not read in this class: onMarkerClick opens the same route for either
        // marker.
        m.setTag(1);

        mMap.setOnMarkerClickListener(this);
        // The camera jumps without animation to zoom level 12.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centro, 12));
    }

    /* Acción al momento de presionar un marcador: abre la ruta en Google Maps */
    @Override
    public boolean onMarkerClick(Marker marker) {
        openGoogleMaps(tipo_entrega);
        // Returning false also lets the map run its default marker behaviour, which moves the
        // camera to the marker and shows its title.
        return false;
    }
}
