/*
 * Shows a one-column list of requests fetched for the user id stored in shared preferences.
 * onCreateView finds the views, reads the id and starts the first fetch, and a swipe calls
 * onRefresh, which runs the same fetch again. getServiciosPendientes posts the id to the service.
 * A reply that is a non-empty JSON array becomes one ModelSolicitudes per element and a new
 * AdapterSolicitudes on the list, while an empty array shows the alert panel instead. The
 * RequestQueue field is shared by every fetch and released in onDestroy.
 */
package com.mirito.deliverymen.Menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mirito.deliverymen.Adapter.AdapterSolicitudes;
import com.mirito.deliverymen.Model.ModelSolicitudes;
import com.mirito.deliverymen.R;
import com.mirito.deliverymen.Webservices.Webservices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own swipe listener, so onRefresh below is the callback registered on
 * swipe_layout.
 */
public class Solicitudes extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    public RecyclerView rvSolicitudes;
    GridLayoutManager gridLayoutManager;
    RelativeLayout contGeneral;
    SwipeRefreshLayout swipe_layout;
    public ProgressBar loadSolicitudes;

    public LinearLayout contAlerta;
    SharedPreferences sharedPreferences;

    StringRequest stringRequest;
    RequestQueue queue;
    JSONArray jsonArray;
    JSONObject jsonObject;

    /**
     * Each successful reply assigns a fresh list rather than clearing this one, so an adapter
     * built from an earlier reply keeps its own list until a new adapter replaces it.
     */
    List<ModelSolicitudes> serviciosModels = new ArrayList<>();
    AdapterSolicitudes adapterSolicitudes;

    /**
     * Set in onCreateView before the first fetch, and read by getParams when the request body is
     * built.
     */
    String id_domiciliario = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * The view lookups must run before getServiciosPendientes, because its callbacks use
     * rvSolicitudes, contAlerta, loadSolicitudes and swipe_layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_solicitudes, container, false);

        contGeneral = view.findViewById(R.id.contGeneral);

        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preferences_datos_user), Context.MODE_PRIVATE);
        // Falls back to empty text when no id is stored; the fetch still runs and posts that empty
        // value.
        id_domiciliario = sharedPreferences.getString(getString(R.string.id_user), "");

        rvSolicitudes = view.findViewById(R.id.rvSolicitudes);
        // A span count of 1 makes the grid a single column.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        rvSolicitudes.setLayoutManager(gridLayoutManager);
        swipe_layout = view.findViewById(R.id.swipe_layout);
        contAlerta = view.findViewById(R.id.contAlerta);
        loadSolicitudes = view.findViewById(R.id.loadSolicitudes);

        swipe_layout.setOnRefreshListener(this);
        // The alert stays hidden until a reply arrives with an empty array.
        contAlerta.setVisibility(View.GONE);
        // SRC_IN keeps the spinner drawable's shape and paints it in the given colour.
        loadSolicitudes.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.amarillo_general), PorterDuff.Mode.SRC_IN);


        getServiciosPendientes();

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
     * The swipe layout shows its own spinner, and this also shows loadSolicitudes; the response
     * listener and the error listener both hide them again.
     */
    @Override
    public void onRefresh() {
        loadSolicitudes.setVisibility(View.VISIBLE);
        getServiciosPendientes();
    }

    /**
     * Posts txtDomiciliario to Webservices.URL_GET_SOLICITUDES and updates the views when the
     * reply comes back. Volley delivers both listeners on the main thread, so they can change
     * views directly.
     */
    public void getServiciosPendientes(){

        // The queue is made on the first call and kept until the fragment is destroyed. Its cache
        // is emptied before each request is added.
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        queue.getCache().clear();

        stringRequest = new StringRequest(Request.Method.POST, Webservices.URL_GET_SOLICITUDES,
            new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinners are hidden before parsing starts, so they clear even when the reply
                // does not parse.
                loadSolicitudes.setVisibility(View.INVISIBLE);
                swipe_layout.setRefreshing(false);

                try {
                    // A reply that is not a JSON array throws here, and the catch only prints the
                    // trace, so the list and the alert keep the visibility they already had.
                    jsonArray = new JSONArray(response);

                    serviciosModels = new ArrayList<>();

                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            jsonObject = jsonArray.getJSONObject(i);

                            // Each value is read with getString, which throws when a key is
                            // missing, so one incomplete element drops the whole reply. The
                            // argument order must match the ModelSolicitudes constructor; for
                            // example, the 13th key "Productos" lands in datos_pedido.
                            serviciosModels.add(new ModelSolicitudes(
                                    jsonObject.getString("Id"),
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
                                    jsonObject.getString("LongitudZoom")
                            ));

                        }

                        // A reply of 3 elements gives an adapter with 3 rows. A later empty reply
                        // only hides the list and leaves this adapter in place.
                        adapterSolicitudes = new AdapterSolicitudes(getActivity(), serviciosModels);
                        rvSolicitudes.setAdapter(adapterSolicitudes);

                        rvSolicitudes.setVisibility(View.VISIBLE);
                        contAlerta.setVisibility(View.GONE);

                    } else {

                        contAlerta.setVisibility(View.VISIBLE);
                        rvSolicitudes.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadSolicitudes.setVisibility(View.INVISIBLE);
                swipe_layout.setRefreshing(false);
                // String.valueOf turns a null message into the text "null". The views are not
                // changed here, so a list from an earlier reply stays on screen.
                Log.i("ResultadoRegistroerror", String.valueOf(error.getMessage()));

            }
        }){
            @Override
            protected Map<String, String> getParams(){

                Map<String,String> params = new HashMap<>();
                params.put("txtDomiciliario", id_domiciliario);
                return params;
            }
        };

        queue.add(stringRequest);

    }

}
