/*
 * Covers the notice plugin end to end against a local ServidorAvisos. configurar saves the URL and
 * token in the fds_avisos preferences, creates the avisos channel and schedules a periodic job.
 * That job fetches the token's notices and posts one notification for each. Tests run the job by
 * hand through reintenta and check its retry flag, while apagar undoes the setup and limpiar
 * clears posted notifications. Each test gets a fresh server that holds notices 41 and 42 for
 * token tok and is stopped afterwards.
 */
package com.syvora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.syvora.servidor.ServidorAvisos;

import java.util.List;
import java.util.Map;

import org.godotengine.godot.GodotActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AvisosTest extends Juego {

    private FDSAvisos avisos;
    private ServidorAvisos servidor;
    private String url;
    private JobScheduler js;
    private NotificationManager nm;

    @Before
    public void servidor() throws Exception {
        avisos = plugin("FDSAvisos");
        // The server is created with 0 and then asked for its port, so the URL uses whatever port
        // it reports.
        servidor = new ServidorAvisos(0);
        url = "http://127.0.0.1:" + servidor.puerto() + "/avisos";
        servidor.agregar("tok", 41, "Evento", "Empieza el torneo");
        // The quotes and the accented letter check that the text reaches the notification
        // unchanged.
        servidor.agregar("tok", 42, "Regalo", "Tenés \"50\" gemas");
        js = (JobScheduler) juego.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        nm = juego.getSystemService(NotificationManager.class);
    }

    @After
    public void detener() {
        servidor.detener();
    }

    // El sistema corre el trabajo como lo tiene programado, o el servicio si no hay ninguno;
    // devuelve si el trabajo pidió reintentar.
    private boolean reintenta() throws Exception {
        // If several jobs are pending, only the first runs. If none is pending, as after apagar or
        // a cancelled job, the service class itself is built, so its behaviour without a schedule
        // still gets tested.
        List<JobInfo> pendientes = js.getAllPendingJobs();
        String clase = pendientes.isEmpty() ? FDSAvisos.Servicio.class.getName()
                : pendientes.get(0).getService().getClassName();
        JobService s = Robolectric.buildService(Class.forName(clase).asSubclass(JobService.class)).create().get();
        // The job starts with null parameters and finishes on its own thread. The loop therefore
        // polls up to 250 times at 20 ms, about 5 s, before asserting that it ended.
        s.onStartJob(null);
        for (int i = 0; i < 250 && !shadowOf(s).getIsJobFinished(); i++) Thread.sleep(20);
        assertTrue(shadowOf(s).getIsJobFinished());
        return shadowOf(s).getIsRescheduleNeeded();
    }

    @Test
    public void configurarGuardaYProgramaElTrabajo() {
        avisos.configurar(url, "tok");
        SharedPreferences sp = juego.getSharedPreferences("fds_avisos", Context.MODE_PRIVATE);
        assertEquals(Map.of("url", url, "token", "tok"), sp.getAll());
        assertNotNull(nm.getNotificationChannel("avisos"));
        // The plugin schedules its job under id 7311; any other id gives null here, and the next
        // line fails on it.
        JobInfo job = js.getPendingJob(7311);
        // 15 minutes, 900000 ms, is the shortest period Android allows for a periodic job.
        assertEquals(15 * 60 * 1000L, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertTrue(job.isPersisted());
        assertEquals(FDSAvisos.Servicio.class.getName(), job.getService().getClassName());
    }

    @Test
    public void elTrabajoConvierteLosAvisosEnNotificaciones() throws Exception {
        avisos.configurar(url, "tok");
        assertFalse(reintenta());
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        // Each notification is posted under its notice's number, so notice 42 is notification 42.
        Notification n = shadowOf(nm).getNotification(42);
        assertEquals("avisos", n.getChannelId());
        assertEquals("Regalo", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tenés \"50\" gemas", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_aviso, n.getSmallIcon().getResId());
        Intent abrir = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GodotActivity.class.getName(), abrir.getComponent().getClassName());
        // Limpiar al abrir el juego.
        avisos.limpiar();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void unTokenRechazadoCancelaYSinServidorReintenta() throws Exception {
        avisos.configurar(url, "otro");
        assertFalse(reintenta());
        // A token the server rejects ends the job without a retry and also cancels the schedule.
        assertTrue(js.getAllPendingJobs().isEmpty());
        servidor.detener();
        avisos.configurar(url, "tok");
        // With the server stopped it cannot be reached, so the job asks to be rescheduled.
        assertTrue(reintenta());
    }

    @Test
    public void sinNotificacionesOApagadoNoPublicaNada() throws Exception {
        avisos.configurar(url, "tok");
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(avisos.permitido());
        // With notifications blocked, the job ends without a retry and posts nothing.
        assertFalse(reintenta());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        shadowOf(nm).setNotificationsEnabled(true);
        servidor.agregar("tok", 43, "Mensaje", "Hola");
        avisos.apagar();
        assertTrue(js.getAllPendingJobs().isEmpty());
        assertTrue(juego.getSharedPreferences("fds_avisos", Context.MODE_PRIVATE).getAll().isEmpty());
        // No job is pending after apagar, so reintenta builds the service directly. With the
        // preferences cleared it posts nothing, even though notice 43 is waiting on the server.
        assertFalse(reintenta());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void pedirPermisoPreguntaYAvisaLaRespuesta() {
        assertTrue(avisos.permitido());
        avisos.pedirPermiso();
        assertEquals(4711, shadowOf(juego).getLastRequestedPermission().requestCode);
        // Delivering a denial for request 4711 makes the plugin record permiso(false).
        juego.onRequestPermissionsResult(4711, new String[] { Manifest.permission.POST_NOTIFICATIONS },
                new int[] { PackageManager.PERMISSION_DENIED });
        shadowOf(juego.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Once the permission is granted, this call records permiso(true) with no result
        // delivered, since the list holds exactly two signals.
        avisos.pedirPermiso();
        assertEquals(List.of("FDSAvisos.permiso(false)", "FDSAvisos.permiso(true)"), godot.getSignals());
    }

    @Test
    public void compartirAbreLaHojaDelSistema() {
        avisos.compartir("Jugá conmigo");
        Intent elegir = shadowOf(juego).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent enviar = elegir.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("text/plain", enviar.getType());
        assertEquals("Jugá conmigo", enviar.getStringExtra(Intent.EXTRA_TEXT));
    }
}
