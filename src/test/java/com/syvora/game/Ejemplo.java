/*
 * Runs a scripted session against the real plug-ins. It starts the game activity, then handles
 * each semicolon-separated call from the llamadas property in turn. A call either invokes a
 * plug-in method by reflection or acts as the system, by running pending jobs or answering the
 * last permission request. After each call it drains the main looper and prints only what is new
 * since the previous call. Signals and notifications are tracked by the senales and avisos
 * counters, and started activities by consuming their queue.
 */
package com.syvora.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;

import org.godotengine.godot.Godot;
import org.godotengine.godot.GodotActivity;
import org.godotengine.godot.plugin.GodotPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// El ejemplo hace la parte del motor y del sistema, nada más:
//   mvn -q test -Dtest=Ejemplo -Dllamadas="FDSAvisos.permitido; FDSPagos.productos a,b; ..."
// Cada llamada es "Plugin.metodo arg1,arg2", como la haría un script del juego;
// "sistema.trabajos" corre los trabajos programados y "sistema.permiso si|no"
// responde el último pedido de permiso.
@RunWith(RobolectricTestRunner.class)
public class Ejemplo {

    @Test
    public void correr() throws Exception {
        GodotActivity juego = Robolectric.buildActivity(GodotActivity.class).setup().get();
        Godot godot = juego.getGodot();
        NotificationManager nm = juego.getSystemService(NotificationManager.class);
        System.out.println("plug-ins: " + godot.getPlugins().keySet());
        int senales = 0;
        int avisos = 0;
        for (String llamada : System.getProperty("llamadas", "").split(";")) {
            // The appended space makes split always give two parts. "FDSAvisos.permitido" becomes
            // ["FDSAvisos.permitido", ""], so resto is empty rather than missing.
            String[] partes = (llamada.trim() + " ").split(" ", 2);
            String resto = partes[1].trim();
            System.out.println("> " + llamada.trim());
            if (partes[0].equals("sistema.trabajos")) {
                // Every pending job runs once and is polled up to 100 times at 50 ms, about 5 s.
                // Its retry flag is printed whether or not it finished.
                for (JobInfo job : juego.getSystemService(JobScheduler.class).getAllPendingJobs()) {
                    JobService s = Robolectric.buildService(Class.forName(job.getService().getClassName())
                            .asSubclass(JobService.class)).create().get();
                    s.onStartJob(null);
                    for (int i = 0; i < 100 && !shadowOf(s).getIsJobFinished(); i++) Thread.sleep(50);
                    System.out.println("  trabajo " + job.getId() + ", reintentar: " + shadowOf(s).getIsRescheduleNeeded());
                }
            } else if (partes[0].equals("sistema.permiso")) {
                ShadowActivity.PermissionsRequest pedido = shadowOf(juego).getLastRequestedPermission();
                // The permission is granted before the result is delivered, so a check the plugin
                // makes in its callback already sees it.
                if (resto.equals("si")) shadowOf(juego.getApplication()).grantPermissions(pedido.requestedPermissions);
                juego.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                        new int[] { resto.equals("si") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
            } else if (!partes[0].isEmpty()) {
                String[] nombre = partes[0].split("\\.");
                GodotPlugin plugin = godot.getPlugin(nombre[0]);
                // Every public method with that name is invoked, so overloads all run with the
                // same text.
                for (Method m : plugin.getClass().getMethods()) {
                    if (m.getName().equals(nombre[1])) {
                        int n = m.getParameterCount();
                        // Arguments are strings split into at most n pieces. With one parameter,
                        // "a,b" stays whole as "a,b". With two, "a,b,c" gives "a" and "b,c".
                        Object r = m.invoke(plugin, n == 0 ? new Object[0] : (Object[]) resto.split(",", n));
                        if (m.getReturnType() != void.class) System.out.println("  = " + r);
                    }
                }
            }
            // Deja correr lo pendiente y muestra señales, avisos y pantallas nuevas.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            List<String> todas = godot.getSignals();
            for (; senales < todas.size(); senales++) System.out.println("  señal " + todas.get(senales));
            List<Notification> lista = shadowOf(nm).getAllNotifications();
            for (; avisos < lista.size(); avisos++) {
                Bundle extras = lista.get(avisos).extras;
                System.out.println("  notificación " + extras.getString(Notification.EXTRA_TITLE) + ": "
                        + extras.getString(Notification.EXTRA_TEXT));
            }
            // getNextStartedActivity consumes the queue, so each activity prints once. dentro is
            // null unless the intent wraps another one, as a chooser does.
            for (Intent i; (i = shadowOf(juego).getNextStartedActivity()) != null; ) {
                Intent dentro = i.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                System.out.println("  pantalla " + i.getAction() + (dentro == null ? ""
                        : " " + dentro.getAction() + " " + dentro.getType() + " " + dentro.getStringExtra(Intent.EXTRA_TEXT)));
            }
        }
    }
}
