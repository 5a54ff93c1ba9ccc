/*
 * Shows the courier's delivery history between a start date and an end date, loaded from the
 * server as a JSON array and listed in a single-column RecyclerView. The view is inflated once and
 * kept, so the chosen dates and the courier id survive when the fragment's view is created again,
 * and each creation reloads the list. Two cards open a date picker; a picked date updates both the
 * label (dd/MM/yyyy) and the server value (yyyy-MM-dd), then reloads. getHistorial posts the
 * courier id and the two dates and fills the list, or shows the empty-state container when the
 * array has no items.
 */
package com.mirito.deliverymen.Menu;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mirito.deliverymen.Adapter.AdapterHistorial;
import com.mirito.deliverymen.MenuPrincipal;
import com.mirito.deliverymen.Model.ModelHistorial;
import com.mirito.deliverymen.R;
import com.mirito.deliverymen.Webservices.Webservices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Historial extends Fragment {

    /**
     * This is read once, when the fragment object is made, and mes, dia and anio come from it. So
     * the picker always opens on that day, not on the last date chosen.
     */
    public final Calendar c = Calendar.getInstance();
    //Constantes
    private static final String DOS_PUNTOS = ":";
    private static final String BARRA = "/";
    private static final String CERO = "0";
    //Instancia de variables
    public LinearLayout contAlerta;
    public ProgressBar loadHistorial;
    public RecyclerView rvHistorial;
    RequestQueue queue;
    StringRequest stringRequest;
    SharedPreferences sharedPreferences;
    View view;

    AdapterHistorial adapterHistorial;
    List<ModelHistorial> modelHistorials;
    GridLayoutManager gridLayoutManager;
    JSONArray jsonArray;
    JSONObject jsonObject;
    RelativeLayout contGeneral;
    CardView tvInicio, tvFin;
    TextView lblInicio , lblFin;
    final int mes = c.get(Calendar.MONTH);
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);
    /**
     * These hold the start and end of the range in the server's yyyy-MM-dd form. Both start as
     * today, and they are read when each request is sent.
     */
    String FechaInicio = "";
    String FechaFin = "";

    String id_domiciliario = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view and its state are built only on the first call; later calls return the same
        // view with its listeners and dates as they were.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_historial, container, false);
            sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preferences_datos_user), Context.MODE_PRIVATE);
            // When no courier id is stored this is empty, and each request then sends an empty
            // txtDomiciliario.
            id_domiciliario = sharedPreferences.getString(getString(R.string.id_user), "");
            tvInicio = view.findViewById(R.id.tvInicio);
            tvFin = view.findViewById(R.id.tvFin);
            rvHistorial = view.findViewById(R.id.rvHistorial);
            lblInicio = view.findViewById(R.id.lblInicio);
            lblFin = view.findViewById(R.id.lblFin);
            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            rvHistorial.setLayoutManager(gridLayoutManager);
            contAlerta = view.findViewById(R.id.contAlerta);
            loadHistorial = view.findViewById(R.id.loadHistorial);
            contGeneral = view.findViewById(R.id.contGeneral);
            //Obtención de la fecha actual
            // The server's dates always take ASCII digits, whatever the device's language.
            SimpleDateFormat formatoServidor = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat formatoEtiqueta = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String fechaServidor = formatoServidor.format(new Date());
            String fechaEtiqueta = formatoEtiqueta.format(new Date());
            // The label shows the same day as the server value; with the day-first pattern,
            // replacing the dashes gives the dd/MM/yyyy form that the picker also writes.
            lblInicio.setText(fechaEtiqueta.replace('-', '/'));
            lblFin.setText(fechaEtiqueta.replace('-', '/'));
            FechaInicio = fechaServidor;
            FechaFin = fechaServidor;

        }
        // This runs on every creation of the view: it hides the list and the empty message and
        // shows the spinner until getHistorial's reply or error hides it.
        contAlerta.setVisibility(View.GONE);
        rvHistorial.setVisibility(View.INVISIBLE);
        loadHistorial.setVisibility(View.VISIBLE);
        loadHistorial.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.amarillo_general), PorterDuff.Mode.SRC_IN);

        tvInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerFecha("Inicio");
            }
        });
        tvFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerFecha("Fin");
            }
        });
        // Each time the view is shown, the history is requested again with the stored dates.
        getHistorial();

        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the queue's threads. MenuPrincipal shows this same fragment again later, and the
        // next request then makes a new queue.
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }


    /**
     * A tipo of "Inicio" sets the start date; any other value sets the end date.
     */
    private void obtenerFecha(final String tipo) {
        DatePickerDialog recogerFecha = new DatePickerDialog(getActivity(), R.style.my_dialog_theme,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //Esta variable lo que realiza es aumentar en uno el mes ya que comienza desde 0 = enero
                final int mesActual = monthOfYear + 1;
                //Formateo el día obtenido: antepone el 0 si son menores de 10
                String diaFormateado = (dayOfMonth < 10)? CERO + String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
                //Formateo el mes obtenido: antepone el 0 si son menores de 10
                String mesFormateado = (mesActual < 10)? CERO + String.valueOf(mesActual):String.valueOf(mesActual);
                //Muestro la fecha con el formato deseado
                if (tipo.equals("Inicio")){
                    // For example, dayOfMonth 5 and monthOfYear 2 give "05" and "03". The label
                    // then reads 05/03/ followed by the year, and the server value is the year
                    // followed by -03-05.
                    lblInicio.setText(diaFormateado + BARRA + mesFormateado + BARRA + year);
                    FechaInicio = year+"-"+mesFormateado+"-"+diaFormateado;
                }else {
                    lblFin.setText(diaFormateado + BARRA + mesFormateado + BARRA + year);
                    FechaFin = year+"-"+mesFormateado + "-"+diaFormateado;
                }
                ((MenuPrincipal)getActivity()).hiddeButtonNav();
                // The cast above requires the host activity to be a MenuPrincipal. A new pick then
                // shows the spinner and hides the old results before reloading with both current
                // dates.
                loadHistorial.setVisibility(View.VISIBLE);
                rvHistorial.setVisibility(View.INVISIBLE);
                contAlerta.setVisibility(View.INVISIBLE);
                getHistorial();

            }
        }, anio, mes, dia);
        // Dismissal also reaches MenuPrincipal, so cancelling the picker or tapping outside it
        // calls hiddeButtonNav too; after a pick it is called from both places.
        recogerFecha.setOnDismissListener(mOnDismissListener);
        //Muestro el widget
        recogerFecha.show();
        // getButton gives the buttons only once the dialog has been shown, so the colors must be
        // set after show().
        recogerFecha.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        recogerFecha.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);


    }
    //al cerrar el dialog se llama a hiddeButtonNav del menu principal
    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((MenuPrincipal)getActivity()).hiddeButtonNav();

        }
    };

    public void getHistorial() {
        // The queue is made on the first call and kept until the fragment is destroyed. Its cache
        // is cleared on each call, so every load goes to the server.
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        queue.getCache().clear();
        // The request is kept in a field, but the queue holds its own reference, so a second call
        // replaces the field without cancelling the first request.
        stringRequest = new StringRequest(Request.Method.POST,
                Webservices.URL_GET_HISTORIAL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden before parsing, so it stays hidden even if parsing fails.
                loadHistorial.setVisibility(View.INVISIBLE);
                try {
                    // The reply must be a JSON array of objects, and each object needs every key
                    // read below, or getString throws.
                    jsonArray = new JSONArray(response);
                    modelHistorials = new ArrayList<>();

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            // Values are read as strings in this fixed order, which must match the
                            // order of ModelHistorial's constructor parameters.
                            modelHistorials.add(new ModelHistorial(jsonObject.getString("Id"),
                                    jsonObject.getString("Fecha"),
                                    jsonObject.getString("Nombre"),
                                    jsonObject.getString("Direccion"),
                                    jsonObject.getString("Ciudad"),
                                    jsonObject.getString("Total"),
                                    jsonObject.getString("TotalEnvio"),
                                    jsonObject.getString("DirLatitud"),
                                    jsonObject.getString("DirLongitud"),
                                    jsonObject.getString("Telefono"),
                                    jsonObject.getString("TipoPago"),
                                    jsonObject.getString("Estado"),
                                    jsonObject.getString("Productos"),
                                    jsonObject.getString("Descuento"),
                                    jsonObject.getString("DireccionEntrega"),
                                    jsonObject.getString("DirLatitudEntrega"),
                                    jsonObject.getString("DirLongitudEntrega"),
                                    jsonObject.getString("CiudadEntrega"),
                                    jsonObject.getString("Km"),
                                    jsonObject.getString("IdayVuelta"),
                                    jsonObject.getString("ValorSeguro"),
                                    jsonObject.getString("TipoServicio"),
                                    jsonObject.getString("Instrucciones"),
                                    jsonObject.getString("LatitudZoom"),
                                    jsonObject.getString("LongitudZoom")));

                        }

                        // A new adapter is made for every reply and replaces the previous list
                        // entirely.
                        adapterHistorial = new AdapterHistorial(getActivity(), modelHistorials);
                        rvHistorial.setAdapter(adapterHistorial);
                        rvHistorial.setVisibility(View.VISIBLE);
                        contAlerta.setVisibility(View.GONE);

                    } else {
                        // An empty array shows the empty-state container instead of the list.
                        contAlerta.setVisibility(View.VISIBLE);
                        rvHistorial.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {
                    // On a parse error, or a missing key in any item, nothing is listed. The list
                    // stays hidden and the empty-state container keeps its earlier visibility.
                    e.printStackTrace();
                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the spinner is hidden; the list and the
                // message stay hidden, and nothing is retried.
                loadHistorial.setVisibility(View.INVISIBLE);
                Log.i("ResultadoRegistroerror", String.valueOf(error.getMessage()));

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the request sends the
                // dates stored at that moment, all three as form fields of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("txtDomiciliario", id_domiciliario);
                params.put("txtInicio", FechaInicio);
                params.put("txtFin", FechaFin);
                return params;

            }
        };

        queue.add(stringRequest);
    }
}
