/*
 * Shows a fullscreen login form that posts the entered document and password, plus the Firebase
 * messaging token, to a login web service through Volley. onCreate wires the button and starts the
 * token fetch in parallel. A click runs IngresarLogin, whose response listener either saves the
 * returned user fields in shared preferences and opens the main menu, or shows a Snackbar through
 * alerta. The send flag lets only one request run at a time. Immersive mode is reapplied on resume
 * and on touch.
 */
package com.mirito.deliverymen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mirito.deliverymen.Webservices.Webservices;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    private static final String TAG = "Login";
    EditText tvCedula, tvPassword;
    AppCompatButton btnIngresar;
    RequestQueue queue;
    StringRequest stringRequest;
    ProgressBar loadLogin;
    /**
     * True while a login request is in flight. The click handler sets it and both Volley listeners
     * clear it, so taps made during a request are ignored.
     */
    boolean send = false;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    JSONArray jsonArray;
    JSONObject jsonObject;
    /**
     * Stays at its initial value until the asynchronous token fetch in onCreate succeeds. A login
     * sent before then posts that initial value.
     */
    String token_firebase = "";

    @Override
    protected void onResume() {
        super.onResume();
        hiddeButtonNav();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the threads of the queue that the login attempts share.
        if (queue != null) {
            queue.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultNightMode applies to the whole app, not just this screen, so every activity
        // created afterwards uses the light theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        loadLogin = findViewById(R.id.loadLogin);
        tvCedula = findViewById(R.id.tvCedula);
        tvPassword = findViewById(R.id.tvPassword);
        btnIngresar = findViewById(R.id.btnIngresar);
        // Tints only the indeterminate spinner drawable. The bar stays hidden until a request
        // starts.
        loadLogin.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.amarillo_general), PorterDuff.Mode.SRC_IN);
        loadLogin.setVisibility(View.INVISIBLE);
        hiddeButtonNav();
        btnIngresar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // isEmpty does not trim, so a field holding only spaces passes this check and is
                // sent.
                if (tvCedula.getText().toString().isEmpty() || tvPassword.getText().toString().isEmpty()){
                    alerta(getString(R.string.alert_informacion),v);
                }else{
                    if (!send) {
                        send = true;
                        loadLogin.setVisibility(View.VISIBLE);
                        IngresarLogin(tvCedula.getText().toString(), tvPassword.getText().toString(), v);
                    }
                }
            }
        });
        // The token arrives asynchronously. A failed fetch only logs a warning and leaves
        // token_firebase unchanged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d(TAG, getString(R.string.msg_token_fmt, token));
                        token_firebase = token;
                    }
                });
    }

    private void IngresarLogin(final String documento, final String password, final View v) {
        // The queue is built on the first attempt and reused by the next ones. Its cache is
        // cleared before each POST is added.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        queue.getCache().clear();
        // The params and both listeners capture documento, password and v, so each request keeps
        // the values from its own click.
        stringRequest = new StringRequest(Request.Method.POST,
                Webservices.URL_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadLogin.setVisibility(View.INVISIBLE);
                try {
                    // The body must be a JSON array, and only its first element is read. Text that
                    // is not an array throws JSONException and shows the connection alert.
                    jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        jsonObject = jsonArray.getJSONObject(0);
                        // getString throws JSONException when a key is missing. This happens for
                        // Estado and for any of the user fields below, so an incomplete record
                        // ends in the connection alert and nothing is saved.
                        if (jsonObject.getString("Estado").equals("A")) {
                            sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.preferences_datos_user), MODE_PRIVATE);
                            editor = sharedPreferences.edit();
                            editor.putString(getString(R.string.id_user), jsonObject.getString("Id"));
                            editor.putString(getString(R.string.name_user), jsonObject.getString("Nombre"));
                            editor.putString(getString(R.string.docu_user), jsonObject.getString("Documento"));
                            editor.putString(getString(R.string.ext_user), jsonObject.getString("Extencion"));
                            editor.putString(getString(R.string.tel_user), jsonObject.getString("Telefono"));
                            editor.putString(getString(R.string.foto_user), jsonObject.getString("Imagen"));
                            editor.putString(getString(R.string.session),  "Success");
                            // commit writes synchronously, so the user data and session marker are
                            // on disk before the main menu activity starts and reads them.
                            editor.commit();
                            screenMain();
                        }else
                            alerta(getString(R.string.estado_cuenta), v);
                    }else
                        alerta(getString(R.string.alert_login_response), v);
                } catch (JSONException e) {
                    e.printStackTrace();
                    alerta(getString(R.string.alert_conexion), v);
                }
                // Reached after every branch, including the catch, so a failed or rejected login
                // can be retried. After a success the activity is already finishing.
                send = false;
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors, timeouts and HTTP error statuses arrive here instead of
                        // onResponse. The spinner and send flag are reset so the button works
                        // again.
                        loadLogin.setVisibility(View.INVISIBLE);
                        send = false;
                        alerta(getString(R.string.alert_conexion), v);
                        Log.i("ResultadoRegistroerror", "error");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("txtDocumento", documento);
                params.put("txtPassword", password);
                params.put("txtTokenUsuario", token_firebase);
                return params;
            }
        };

        queue.add(stringRequest);
    }


    private void screenMain(){
        // finish removes the login screen from the back stack, so pressing back from the menu does
        // not return here.
        startActivity(new Intent(this, MenuPrincipal.class));
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch while a view has focus hides the keyboard and re-hides the system bars. The
        // event still goes to super, so normal touch handling continues.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            hiddeButtonNav();
        }
        return super.dispatchTouchEvent(event);
    }


    public void alerta(String mensaje,View vista) {
        // The Snackbar needs a view to find its parent layout. Callers pass the clicked button.
        Snackbar snack = Snackbar.make(vista, mensaje, Snackbar.LENGTH_SHORT);
//Obtener la vista y cambiar algunos parámetros
        View sbView = snack.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.md_grey_600));
        sbView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // setTextAlignment exists only from API 17. Older devices center the text through gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        else
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

//Mostrar la snackBar
        snack.show();
    }

    private void hiddeButtonNav(){
        // The system clears these flags when the user swipes the bars in or the keyboard opens.
        // That is why onResume and dispatchTouchEvent call this again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }


}
