package com.mirito.deliverymen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test (Surefire's default names leave it out): opens the launcher activity as a
 * device would, with the courier server's stand-in on 127.0.0.1, follows the screen it hands over
 * to and saves a picture of it to target/screen.png. Run it with `mvn -B test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mirito.deliverymen");
        Activity pantalla = Robolectric.buildActivity(MenuPrincipal.class, lanzador).setup().get();
        if (pantalla.isFinishing()) {
            pantalla = Robolectric.buildActivity(Login.class, shadowOf(pantalla).getNextStartedActivity()).setup().get();
        }
        View decor = pantalla.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream("target/screen.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Showing " + pantalla.getClass().getSimpleName() + " (picture: target/screen.png), courier server stand-in at " + server.url());
    }
}
