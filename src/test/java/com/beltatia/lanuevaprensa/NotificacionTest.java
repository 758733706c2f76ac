/*
 * Robolectric tests for the push path. A data message is handed to MyFirebaseMessagingService on a
 * worker thread and becomes a notification; the tests check its channel, its collapsed and
 * expanded RemoteViews and its tap intent. That tap intent is then fed to lists, which leads to
 * PreMuestraContenido and from there to MuestraContenido. Each test starts from AppHost.news()
 * with Firebase initialised again through its init provider, and ends with AppHost.settle(). A
 * message without a layout posts nothing and only queues a topic subscription in Firebase's
 * preferences. Some tests write lists' static fields directly, such as k_app_id and
 * k_vengo_de_noti.
 */
package com.beltatia.lanuevaprensa;

import static com.draravel.sdk.android.AdServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravel.sdk.android.view.interstitial.BBAdsInterstitialExternalActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class NotificacionTest {
    /**
     * The application's notification service, fetched again before every test. Its Robolectric
     * shadow lists the posted notifications, which is how the tests read what the service built.
     */
    NotificationManager notificaciones;

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    @Before
    public void servers() throws Exception {
        AppHost.news();
        // Android starts the manifest's providers with the process; Robolectric leaves that to the test.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        notificaciones = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message as Android does: on a worker thread of the service. */
    static void recibe(String layout, String imagen) throws Exception {
        // The bundle carries the keys the service reads, and only layout and image vary between
        // tests. A null layout leaves the key out entirely, and the service then posts no
        // notification.
        Bundle datos = new Bundle();
        datos.putString("noticia", "Cortes de luz programados");
        datos.putString("fuente", "La Voz");
        datos.putString("url", "http://127.0.0.1:8090/nota/101.html");
        datos.putString("imagen", imagen);
        // The <br> comes out as a space in the tap intent's string_noticia and in the preview
        // text, so those assertions also check the HTML conversion.
        datos.putString("descripcion", "Los barrios afectados<br>y los horarios.");
        if (layout != null) datos.putString("layout", layout);
        // setupService creates the service and runs its onCreate on the test thread before the
        // message goes to a worker.
        MyFirebaseMessagingService servicio = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The FutureTask wraps a Runnable with a null result. get() blocks until the worker ends
        // and rethrows any exception from onMessageReceived inside an ExecutionException, so a
        // crash in the service fails the calling test.
        FutureTask<Void> entrega = new FutureTask<>(() -> servicio.onMessageReceived(new RemoteMessage(datos)), null);
        new Thread(entrega).start();
        entrega.get();
    }

    static String texto(View vista, int id) {
        // Assumes the id exists in the view and is a TextView; otherwise the test fails with a
        // ClassCastException or NullPointerException rather than an assertion.
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    @Test
    public void mensajeConLayoutPublicaLaNotificacionQueAbreLists() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // layouts[i] is expected to show ribbon cintas[i]. The two arrays are paired by index, so
        // a new layout needs an entry at the same position in both.
        String[] layouts = {"n_0", "n_1", "n_3", "n_6", "n_15"};
        int[] cintas = {R.drawable.urgenteh, R.drawable.ulitmahorah, R.drawable.economiah, R.drawable.espectaculosh, R.drawable.deportesh};
        for (int i = 0; i < layouts.length; i++) {
            // Each message replaces the previous notification instead of adding one, as the size
            // check of 1 on every pass shows. The loop therefore ends with the n_15 notification
            // posted.
            recibe(layouts[i], "http://127.0.0.1:8090/img/n1.jpg");
            assertEquals(1, shadowOf(notificaciones).size());
            Notification n = shadowOf(notificaciones).getAllNotifications().get(0);
            assertEquals("default_channel_id", n.getChannelId());
            assertTrue(notificaciones.getNotificationChannel("default_channel_id") != null);
            // Applying the RemoteViews inflates the collapsed layout against the app context with
            // no parent, so the text and drawables the service set can be read back.
            View colapsada = n.contentView.apply(app, null);
            assertEquals("La Nueva Prensa. Ahora.", texto(colapsada, R.id.fuente));
            // The five leading spaces are part of the expected title text.
            assertEquals("     Cortes de luz programados", texto(colapsada, R.id.titulo));
            // getCreatedFromResId returns the resource the ribbon drawable was loaded from, so
            // this compares resources, not pixels.
            assertEquals(cintas[i], shadowOf(((ImageView) colapsada.findViewById(R.id.ribbon)).getDrawable()).getCreatedFromResId());
            View expandida = n.bigContentView.apply(app, null);
            assertEquals("Cortes de luz programados", texto(expandida, R.id.titulo));
            // The image from the local server on port 8090 is already in the expanded view when
            // recibe returns.
            assertTrue(((ImageView) expandida.findViewById(R.id.imagenexpandida)).getDrawable() != null);
        }
        // Only the n_15 notification is left, so this tap intent is the one built for layout n_15.
        // getSavedIntent reads the Intent held by the PendingIntent.
        Intent toque = shadowOf(shadowOf(notificaciones).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(lists.class.getName(), toque.getComponent().getClassName());
        // string_noticia joins fuente, noticia, url, imagen and the plain-text description with
        // '~' in that order, so readers tell the fields apart by position.
        assertEquals("La Voz~Cortes de luz programados~http://127.0.0.1:8090/nota/101.html~http://127.0.0.1:8090/img/n1.jpg"
                + "~Los barrios afectados y los horarios.", toque.getStringExtra("string_noticia"));
        assertEquals("http://127.0.0.1:8090/nota/101.html", toque.getStringExtra("page_url"));
        assertEquals("noti", toque.getStringExtra("desde"));
        assertEquals("vacio", toque.getStringExtra("idnoticia"));
        assertEquals("n_15", toque.getStringExtra("layout"));
    }

    @Test
    public void mensajeConOtroLayoutPublicaLaNotificacionSinCinta() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        recibe("n_15", "http://127.0.0.1:8090/img/n1.jpg");
        recibe("n_2", "http://127.0.0.1:8090/img/n1.jpg");
        View colapsada = shadowOf(notificaciones).getAllNotifications().get(0).contentView.apply(app, null);
        assertEquals("     Cortes de luz programados", texto(colapsada, R.id.titulo));
        // n_2 is not one of the ribbon layouts of the previous test, so its ribbon ImageView stays
        // empty while the title is still set.
        assertNull(((ImageView) colapsada.findViewById(R.id.ribbon)).getDrawable());
    }

    @Test
    public void mensajeViejoSoloSuscribeAlTopicoDeLaApp() throws Exception {
        // With no layout key, nothing is posted. The expected effect is a topic subscription
        // queued in Firebase Messaging's preferences for naas_ followed by lists.k_app_id.
        recibe(null, "http://127.0.0.1:8090/img/n1.jpg");
        assertEquals(0, shadowOf(notificaciones).size());
        String cola = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        // Passing the queue as the message prints its whole contents when the check fails.
        assertTrue(cola, cola.contains("S!naas_" + lists.k_app_id));
    }

    @Test
    public void pushQueArrancaElProcesoUsaLaConfiguracionGuardada() throws Exception {
        NewsTest.appKey("sinads"); // stores app 8, "Prensa Libre"
        // A new process: lists' statics as built, then Android creates the Application and the service, no screen.
        lists.k_app_id = "1";
        lists.k_app_nombre = "La Nueva Prensa";
        // Running onCreate again lets the Application load the stored configuration over the
        // statics just reset, as in a process that was started by a push.
        RuntimeEnvironment.getApplication().onCreate();
        recibe("n_1", "http://127.0.0.1:8090/img/n1.jpg");
        View colapsada = shadowOf(notificaciones).getAllNotifications().get(0).contentView.apply(RuntimeEnvironment.getApplication(), null);
        // The header uses the stored app name rather than the built-in 'La Nueva Prensa', followed
        // by '. Ahora.'.
        assertEquals("Prensa Libre. Ahora.", texto(colapsada, R.id.fuente));
        recibe(null, "http://127.0.0.1:8090/img/n1.jpg");
        String cola = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        // naas_8 shows that the topic follows the stored app id 8, not the default 1.
        assertTrue(cola, cola.contains("S!naas_8"));
    }

    @Test
    public void imagenQueNoCargaDejaElTexto() throws Exception {
        // This path does not exist on the local server, so the image load fails. The notification
        // is still posted, with its title and an empty expanded image.
        recibe("n_1", "http://127.0.0.1:8090/no-existe.jpg");
        Notification n = shadowOf(notificaciones).getAllNotifications().get(0);
        View expandida = n.bigContentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Cortes de luz programados", texto(expandida, R.id.titulo));
        assertNull(((ImageView) expandida.findViewById(R.id.imagenexpandida)).getDrawable());
    }

    @Test
    public void tocarLaNotificacionMuestraLaPrevia() throws Exception {
        recibe("n_1", "http://127.0.0.1:8090/img/n1.jpg");
        Intent toque = shadowOf(shadowOf(notificaciones).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Starting lists with the tap intent replays what Android does on a tap. lists then sets
        // k_vengo_de_noti and starts the preview.
        AppHost.startLists(toque);
        assertTrue(lists.k_vengo_de_noti);
        Intent abre = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreMuestraContenido.class.getName(), abre.getComponent().getClassName());
        // Exactly four extras are passed on to the preview, so adding or dropping one fails here.
        assertEquals(4, abre.getExtras().size());
        PreMuestraContenido previa = Robolectric.buildActivity(PreMuestraContenido.class, abre).setup().get();
        // Advances the main looper's clock by 2.5 s, so delayed work posted by the preview runs
        // before the visibility check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.VISIBLE, previa.findViewById(R.id.scrollpre).getVisibility());
        ImageView imagen = previa.findViewById(R.id.cellimagepre);
        // Polls instead of asserting once, because the image comes over the network from the local
        // server. It waits until the shown drawable is exactly as wide as previa.nCanvasW.
        waitFor(() -> imagen.getDrawable().getIntrinsicWidth() == previa.nCanvasW);
        assertEquals("Cortes de luz programados", texto(previa.getWindow().getDecorView(), R.id.titlepre));
        // pub_datepre shows the source name from the message, not a date.
        assertEquals("La Voz", texto(previa.getWindow().getDecorView(), R.id.pub_datepre));
        TextView descripcion = previa.findViewById(R.id.linkpre);
        // The <br> has become a space, and the text ends with the ' (Ver nota completa...)' link
        // that the click below acts on.
        assertEquals("Los barrios afectados y los horarios. (Ver nota completa...)", descripcion.getText().toString());
        NewsTest.volumeKeyNotConsumed(previa);
        // Clicking the description starts MuestraContenido with the article URL and finishes the
        // preview.
        descripcion.performClick();
        Intent nota = shadowOf(previa).getNextStartedActivity();
        assertEquals(MuestraContenido.class.getName(), nota.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8090/nota/101.html", nota.getStringExtra("page_url"));
        assertTrue(previa.isFinishing());
        lists.k_vengo_de_noti = false; // NoticiasActivity's back clears it; no back here
    }

    @Test
    public void previaDesdeNotiSSSMuestraElInterstitialAlVolver() throws Exception {
        // Turns ads on. The interstitial must be loaded before back is pressed, or there is no ad
        // for back to show.
        NewsTest.firstStartWithAds();
        waitFor(lists.miAdInterstitial::isLoaded);
        // The intent is built by hand with desde set to 'notiSSS' rather than the 'noti' the push
        // path sends. Here idnoticia carries the '~'-joined item string.
        Intent abre = new Intent(RuntimeEnvironment.getApplication(), PreMuestraContenido.class)
                .putExtra("page_url", "http://127.0.0.1:8090/nota/101.html").putExtra("desde", "notiSSS")
                .putExtra("idnoticia", "La Voz~Cortes de luz programados~http://127.0.0.1:8090/nota/101.html~http://127.0.0.1:8090/img/n1.jpg");
        PreMuestraContenido previa = Robolectric.buildActivity(PreMuestraContenido.class, abre).setup().get();
        // Clears the activities started during setup, so the next started activity read below is
        // the one that back triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Calls onKeyDown directly, so this tests the activity's own back handling rather than the
        // framework's key dispatch.
        previa.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BBAdsInterstitialExternalActivity.class.getName(), ad.getComponent().getClassName());
        // The preview stays open while the interstitial is shown.
        assertFalse(previa.isFinishing());
    }
}
