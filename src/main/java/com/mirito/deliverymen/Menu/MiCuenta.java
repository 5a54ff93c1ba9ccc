/*
 * Shows the courier's account: the name, phone and photo from stored preferences, a switch for the
 * courier's active state, and a log-out button. The view is inflated once and kept, so the stored
 * data, the photo and the state request load only on the first creation. The three server calls
 * share one Volley queue. getEstadoDomiciliario sets the switch from the server, and
 * updateStateDomiciliario posts "A" or "I" when the switch changes. outSessionDomiciliario posts
 * "I" and, on success, wipes the stored data and returns to Login.
 */
package com.mirito.deliverymen.Menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.material.snackbar.Snackbar;
import com.mirito.deliverymen.Login;
import com.mirito.deliverymen.R;
import com.mirito.deliverymen.Webservices.Webservices;

import java.util.HashMap;
import java.util.Map;

public class MiCuenta extends Fragment {

    ImageView imgFoto;
    TextView tvNombre;
    TextView tvTelefono;
    LabeledSwitch cbEstado;
    ProgressBar loadImagen;
    RequestQueue queue;
    StringRequest stringRequest;
    String id_domiciliario = "";
    View view;
    SharedPreferences sharedPreferences;
    AppCompatButton btnOutSession;
    String estado = "";
    RelativeLayout contGeneral;
    /**
     * This is true while a log-out request is in flight; both of its listeners set it back to
     * false, so the button works again afterwards.
     */
    boolean send = false;
    ProgressBar loadPerfil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below, including the server lookup of the switch state, runs only on the
        // first call; later calls return the kept view as it was.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mi_cuenta, container, false);
            contGeneral = view.findViewById(R.id.contGeneral);
            imgFoto = view.findViewById(R.id.imgFoto);
            tvNombre = view.findViewById(R.id.tvNombre);
            tvTelefono = view.findViewById(R.id.tvTelefono);
            cbEstado = view.findViewById(R.id.cbEstado);
            loadImagen = view.findViewById(R.id.loadImagen);
            btnOutSession = view.findViewById(R.id.btnOutSession);
            loadPerfil = view.findViewById(R.id.loadPerfil);
            // The log-out spinner is tinted here and stays hidden until the button is tapped.
            loadPerfil.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.negro_general), PorterDuff.Mode.SRC_IN);
            loadPerfil.setVisibility(View.GONE);


            btnOutSession.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made while a request is pending are ignored, so only one log-out
                    // request is sent at a time.
                    if (!send){
                        send = true;
                        loadPerfil.setVisibility(View.VISIBLE);
                        outSessionDomiciliario();

                    }

                }
            });

            //Configurando loading imagen
            loadImagen.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue_general), PorterDuff.Mode.SRC_IN);

            //Obtener datos del sharepreferencesS
            sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preferences_datos_user), Context.MODE_PRIVATE);
            id_domiciliario = sharedPreferences.getString(getString(R.string.id_user), "");
            // Missing preference values read as empty strings, so a missing name leaves just the
            // greeting followed by a space.
            tvNombre.setText(getString(R.string.text_hola) + " " + sharedPreferences.getString(getString(R.string.name_user), ""));
            //Si el usuario ya tiene el "+" en su extensin asi se muestra con su celular, sino se lo agregamos
            if (sharedPreferences.getString(getString(R.string.ext_user), "").contains("+")){
                tvTelefono.setText(sharedPreferences.getString(getString(R.string.ext_user), "") + " " +sharedPreferences.getString(getString(R.string.tel_user), ""));
            }else {
                tvTelefono.setText("+"+sharedPreferences.getString(getString(R.string.ext_user), "") + " " +sharedPreferences.getString(getString(R.string.tel_user), ""));
            }

            Typeface oswaldMedium = ResourcesCompat.getFont(getActivity(), R.font.oswald_medium);
            cbEstado.setTypeface(oswaldMedium);
            cbEstado.setOnToggledListener(new OnToggledListener() {
                @Override
                public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                    // Turning the switch on sends "A" and turning it off sends "I", and each
                    // change posts the new state straight away.
                    if (isOn){
                        estado = "A";

                    }else {
                        estado = "I";

                    }
                    updateStateDomiciliario(estado);

                }
            });

            // The photo URL is the base image URL followed by the stored photo name.
            Glide.with(getActivity()).load(Webservices.URL_IMAGEN_DOMICILIARIOS+ sharedPreferences.getString(getString(R.string.foto_user), "")).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // The spinner is hidden whether the load fails or succeeds; returning false
                    // lets Glide go on with its usual handling of the result.
                    loadImagen.setVisibility(View.GONE);
                    // On failure a bundled drawable is set as the image view's background.
                    imgFoto.setBackgroundResource(R.drawable.expresion_guino);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loadImagen.setVisibility(View.GONE);
                    return false;
                }
            }).into(imgFoto);
            // The switch starts from the server's state, not from the stored preferences.
            getEstadoDomiciliario();
        }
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
     * Shows a short white Snackbar with grey, centred text on the given view.
     */
    public void alerta( String mensaje, View view) {
        Snackbar generalBar = Snackbar.make(view, mensaje, Snackbar.LENGTH_SHORT);
        View convertView = generalBar.getView();
        TextView tv = convertView.findViewById(R.id.snackbar_text);

        tv.setTextColor(getResources().getColor(R.color.md_grey_600));
        convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Text alignment needs API 17 or later; older versions center the text with gravity
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        generalBar.show();
    }

    //Limpiar todos los datos almacenando para q no salga mas la vista principal
    private void clearSharedPreferences() {
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preferences_datos_user), Context.MODE_PRIVATE);
        // commit() writes synchronously, so the stored data is gone before Login starts.
        sharedPreferences.edit().clear().commit();
    }

    public void outSessionDomiciliario() {
        // The three requests share one queue, made on the first of them and kept until the
        // fragment is destroyed. Each call clears its cache.
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        queue.getCache().clear();
        // Log-out uses the same state endpoint as the switch and posts the same value the switch
        // sends when it is turned off.
        stringRequest = new StringRequest(Request.Method.POST,
                Webservices.URL_SET_ESTADO_DOMI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                send = false;
                loadPerfil.setVisibility(View.GONE);
                // Only a reply of exactly "Sucess" clears the stored data and opens Login. Any
                // other reply keeps the session and just hides the spinner, and so does one that
                // comes after the courier left this screen, when there is no activity to use.
                if (response.equals("Sucess") && getActivity() != null) {
                    clearSharedPreferences();
                    // finish() removes this screen's activity, so Back does not return to it after
                    // logging out.
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                    getActivity().finish();

                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error keeps the session, and the courier can tap log-out again.
                send = false;
                loadPerfil.setVisibility(View.GONE);
                Log.i("ResultadoRegistroerror", "error");

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("txtDomiciliario", id_domiciliario);
                // This is always "I", whatever the switch shows.
                params.put("txtEstado", "I");
                return params;

            }

        };

        // The request is added after the field is replaced, so any other pending request on the
        // queue still runs.
        queue.add(stringRequest);
    }

    /**
     * The estado parameter, not the field of the same name, is what getParams sends.
     */
    public void updateStateDomiciliario(final String estado) {
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        queue.getCache().clear();
        stringRequest = new StringRequest(Request.Method.POST,
                Webservices.URL_SET_ESTADO_DOMI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a reply of exactly "Sucess" shows the confirmation. Any other reply, and
                // any error, leaves the switch as the courier set it, with no message on screen.
                if (response.equals("Sucess")){
                    alerta(getString(R.string.text_success), contGeneral);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("ResultadoRegistroerror", "error");

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("txtDomiciliario", id_domiciliario);
                params.put("txtEstado", estado);
                return params;
            }

        };

        queue.add(stringRequest);
    }


    /**
     * Posts only the courier id; the reply is the state as plain text.
     */
    public void getEstadoDomiciliario() {
        if (queue == null) {
            queue = Volley.newRequestQueue(getActivity());
        }
        queue.getCache().clear();
        stringRequest = new StringRequest(Request.Method.POST,
                Webservices.URL_ESTADO_DOMICILIARIO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Exactly "A" turns the switch on; any other reply, including an empty one, turns
                // it off.
                if (response.equals("A")){
                    cbEstado.setOn(true);

                }else {
                    cbEstado.setOn(false);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the switch keeps whatever position it already had, and the failure is
                // only logged.
                Log.i("ResultadoRegistroerror", "error");

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("txtDomiciliario", id_domiciliario);
                return params;
            }

        };

        queue.add(stringRequest);
    }
}
