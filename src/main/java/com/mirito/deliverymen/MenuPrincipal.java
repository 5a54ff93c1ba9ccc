/*
 * Acts as the app's launcher. onCreate reads the session value from the user-data preferences and,
 * unless it is "Success", starts Login and finishes before any layout is set. With a session it
 * inflates the menu, points the three buttons at showFragment and opens Solicitudes first.
 * showFragment swaps the single container, remembers the active fragment and marks the matching
 * button; onActivityResult uses that record to reload Solicitudes only while it is on screen.
 * hiddeButtonNav sets immersive flags again on every resume.
 */
package com.mirito.deliverymen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.mirito.deliverymen.Menu.Historial;
import com.mirito.deliverymen.Menu.MiCuenta;
import com.mirito.deliverymen.Menu.Solicitudes;

/**
 * Main screen and launcher. Without a stored session it hands over to Login; otherwise it shows
 * Solicitudes, Historial and MiCuenta in one container, one instance of each.
 */
public class MenuPrincipal extends AppCompatActivity {

    /**
     * Built once with the activity and reused by every switch, so showFragment and
     * onActivityResult can tell the screens apart by reference (==).
     */
    Solicitudes solicitudes = new Solicitudes();
    Historial historial = new Historial();
    MiCuenta miCuenta = new MiCuenta();
    /**
     * Last fragment passed to showFragment; null until onCreate's first showFragment call.
     */
    Fragment fragmentActivo;
    AppCompatButton btnSolicitudes, btnHistorial, btnMiCuenta;
    SharedPreferences sharedPreferences;

    @Override
    protected void onResume() {
        super.onResume();
        // With the non-sticky immersive flag, a swipe brings the bars back and clears the flags,
        // so they are set again each time the activity returns.
        hiddeButtonNav();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies to the whole process, before any view is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Must run before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Login stores "Success" here and MiCuenta's logout clears it.
        sharedPreferences = getSharedPreferences(getString(R.string.preferences_datos_user), MODE_PRIVATE);
        // A missing key yields the "" default, so a first launch also goes to Login.
        if (!sharedPreferences.getString(getString(R.string.session), "").equals("Success")) {
            startActivity(new Intent(this, Login.class));
            finish();
            // Stops onCreate here, so a finishing activity never inflates the menu or looks up
            // buttons that would not exist.
            return;
        }

        setContentView(R.layout.activity_menu_principal);
        btnSolicitudes = findViewById(R.id.btnSolicitudes);
        btnHistorial = findViewById(R.id.btnHistorial);
        btnMiCuenta = findViewById(R.id.btnMiCuenta);
        hiddeButtonNav();

        btnSolicitudes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(solicitudes);
            }
        });
        btnHistorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(historial);
            }
        });
        btnMiCuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(miCuenta);
            }
        });

        showFragment(solicitudes);
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever the container held, and nothing is added to the back stack, so
        // Back leaves the activity instead of stepping through screens. commit only schedules the
        // transaction, which runs later on the main looper.
        getSupportFragmentManager().beginTransaction().replace(R.id.contFragment, fragment).commit();
        fragmentActivo = fragment;
        // Exactly one of the three buttons ends up selected: the one whose fragment was passed.
        btnSolicitudes.setSelected(fragment == solicitudes);
        btnHistorial.setSelected(fragment == historial);
        btnMiCuenta.setSelected(fragment == miCuenta);
    }

    /**
     * DetallePedido and DetalleHistorial answer request code 1 with txtResponse ("" or "Success")
     * and txtReloadSolicitudes ("Si" or "No").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a result intent is handled; a detail closed without data
        // changes nothing.
        if (requestCode == 1 && data != null) {
            // Either flag is enough: a finished order ("Success") or an explicit reload request.
            // The detail's Volver button returns "" and "No", so nothing reloads.
            if ("Success".equals(data.getStringExtra("txtResponse")) || "Si".equals(data.getStringExtra("txtReloadSolicitudes"))) {
                // If another screen is showing, or Solicitudes is not attached, the result is
                // ignored here.
                if (fragmentActivo == solicitudes && solicitudes.isAdded()) {
                    solicitudes.onRefresh();
                }
            }
        }
    }

    public void hiddeButtonNav() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
