package com.syvora.game;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.collection.ArraySet;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;
import org.json.JSONArray;
import org.json.JSONObject;

// Avisos del sistema (Android) para los jugadores que cerraron la app.
//
// La consulta no corre dentro del juego sino en un trabajo programado del
// sistema operativo, que Android pone en marcha con red incluso con la app
// cerrada. Si no hay red o el servidor no responde, se reintenta después.
//   Configurar tras el login: configurar(url, token)
//   Apagar al cerrar sesión / borrar la cuenta: apagar()
//   Permiso (13+ lo pide solo): permitido() / pedirPermiso() -> señal permiso(bool)
//   Al abrir el juego: limpiar()
//   Compartir (Share del sistema): compartir(texto)
public class FDSAvisos extends GodotPlugin {

    @Override
    public String getPluginName() {
        return "FDSAvisos";
    }

    /**
     * Preferences file shared by the game and the background job. The job reads the url and token
     * only from here.
     */
    static final String PREFS = "fds_avisos";
    static final String CANAL = "avisos";
    /**
     * configurar(), apagar() and preguntar() must all use this id, so that scheduling replaces and
     * cancelling stops the same job.
     */
    static final int TRABAJO = 7311;

    public FDSAvisos(Godot godot) {
        super(godot);
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        Set<SignalInfo> signals = new ArraySet<>();
        signals.add(new SignalInfo("permiso", Boolean.class));
        return signals;
    }

    @UsedByGodot
    public void configurar(String url, String token) {
        Activity a = getActivity();
        if (a == null) return;
        Context ctx = a.getApplicationContext();
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString("url", url)
                .putString("token", token)
                .apply();
        crearCanal(ctx);
        // Cada 15 minutos (el mínimo de Android), con red.
        JobInfo job = new JobInfo.Builder(TRABAJO, new ComponentName(ctx, Servicio.class))
                .setPeriodic(15 * 60 * 1000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();
        JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js != null) js.schedule(job);
    }

    @UsedByGodot
    public void apagar() {
        Activity a = getActivity();
        if (a == null) return;
        Context ctx = a.getApplicationContext();
        JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Both steps are needed: a run already under way then finds an empty url or token and
        // stops without notifying.
        if (js != null) js.cancel(TRABAJO);
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    // ¿Pueden verse las notificaciones? El usuario pudo apagar los avisos del
    // juego desde Ajustes.
    @UsedByGodot
    public boolean permitido() {
        Activity a = getActivity();
        if (a == null) return false;
        return NotificationManagerCompat.from(a).areNotificationsEnabled();
    }

    @UsedByGodot
    public void pedirPermiso() {
        Activity a = getActivity();
        if (a == null) return;
        // Below API 33 there is no runtime permission to request, so the answer is just whether
        // notifications are enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(a, Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED) {
            emitSignal("permiso", permitido());
            return;
        }
        // 4711 must match the check in onMainRequestPermissionsResult().
        runOnUiThread(() -> ActivityCompat.requestPermissions(a,
                new String[] { Manifest.permission.POST_NOTIFICATIONS }, 4711));
    }

    @Override
    public void onMainRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4711) {
            // An empty result, such as an interrupted request, counts as denied.
            emitSignal("permiso", grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @UsedByGodot
    public void limpiar() {
        Activity a = getActivity();
        if (a == null) return;
        NotificationManagerCompat.from(a).cancelAll();
    }

    // Hoja de compartir del sistema: el usuario elige por dónde mandarlo.
    @UsedByGodot
    public void compartir(String texto) {
        Activity a = getActivity();
        if (a == null) return;
        runOnUiThread(() -> {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, texto);
            a.startActivity(Intent.createChooser(i, "Compartir Fuego del Sur II"));
        });
    }

    /**
     * Calling this again for an existing channel does not reset the importance the user chose, so
     * it can run on every poll.
     */
    static void crearCanal(Context ctx) {
        NotificationChannel canal = new NotificationChannel(
                CANAL, "Avisos del juego", NotificationManager.IMPORTANCE_DEFAULT);
        canal.setDescription("Eventos que empiezan, regalos, mensajes y recordatorios de Fuego del Sur II");
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm != null) nm.createNotificationChannel(canal);
    }

    // Una consulta al servidor y las notificaciones que traiga.
    // true si la consulta falló y conviene reintentar; false en otro caso.
    // Si el token ya no sirve, se cancela el trabajo.
    static boolean preguntar(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String url = sp.getString("url", "");
        String token = sp.getString("token", "");
        if (url.isEmpty() || token.isEmpty()) return false;
        try {
            // "?action=poll" is appended, so the stored url must not already carry a query string.
            String u = url + "?action=poll&t=" + URLEncoder.encode(token, "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            StringBuilder resp = new StringBuilder();
            // For error statuses (400 and up) the body is still read, so the JSON error code below
            // can be checked.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8"))) {
                String line;
                while ((line = br.readLine()) != null) resp.append(line);
            }
            JSONObject r = new JSONObject(resp.toString());
            // A rejected token cancels the job and returns false so that nothing is retried. The
            // stored preferences stay until apagar().
            if (!r.optBoolean("ok") && "err.av_token".equals(r.optString("code"))) {
                JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (js != null) js.cancel(TRABAJO);
                return false;
            }
            JSONArray avisos = r.optJSONArray("avisos");
            // A missing or empty list means nothing to show and no retry.
            if (avisos == null || avisos.length() == 0) return false;

            crearCanal(ctx);
            Intent abrir = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (abrir != null) {
                // SINGLE_TOP brings back the running game instead of opening another copy on top.
                abrir.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            // FLAG_IMMUTABLE is required from API 31 on. Request code 0 means every notification
            // shares this one PendingIntent.
            int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pi = abrir == null ? null
                    : PendingIntent.getActivity(ctx, 0, abrir, piFlags);
            int icono = ctx.getResources().getIdentifier("ic_aviso", "drawable", ctx.getPackageName());
            // Without an ic_aviso drawable, the app icon is used.
            if (icono == 0) icono = ctx.getApplicationInfo().icon;

            NotificationManagerCompat nm = NotificationManagerCompat.from(ctx);
            // With notifications off, this poll's notices are dropped and not retried.
            if (!nm.areNotificationsEnabled()) return false; // negado
            for (int i = 0; i < avisos.length(); i++) {
                JSONObject a = avisos.getJSONObject(i);
                NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CANAL)
                        .setSmallIcon(icono)
                        .setColor(0xFFE8A431)
                        .setContentTitle(a.optString("ti", "Fuego del Sur II"))
                        .setContentText(a.optString("tx", ""))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(a.optString("tx", "")))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                if (pi != null) b.setContentIntent(pi);
                try {
                    // Posting an id that is already shown replaces that notification. A notice
                    // without "id" uses its index, so index 0 can overwrite an earlier notice 0.
                    nm.notify(a.optInt("id", i), b.build());
                } catch (SecurityException e) {
                    // Losing permission mid-loop drops the remaining notices without a retry.
                    return false;
                }
            }

            return false;
        } catch (Exception e) {
            // Any exception, including a body that is not valid JSON, asks for a retry.
            return true; // red o viaje fallido: reintentar la próxima vuelta
        }
    }

    // El trabajo que despierta el sistema por su cuenta. La consulta corre en
    // un thread aparte (onStartJob llega en el hilo principal) y avisa al
    // terminar.
    public static class Servicio extends JobService {

        @Override
        public boolean onStartJob(final JobParameters params) {
            final Context ctx = getApplicationContext();
            // The result of preguntar() goes straight to jobFinished(); true asks the system to
            // run the job again later.
            new Thread(() -> jobFinished(params, preguntar(ctx))).start();
            return true; // hay trabajo en un thread: avisar cuando termine
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            return true; // reintentar cuando vuelvan las condiciones
        }
    }
}
