/*
 * Turns each incoming push data message into a custom news notification and logs analytics events
 * for its receipt and display. onMessageReceived reads the payload keys and treats a message with
 * a "layout" key as coming from the newer platform. It classifies the target screen from the url
 * and hands newer messages to NotificoV2. NotificoV2 builds the intent that opens lists with the
 * article packed into extras, then calls ArmoLayoutPrevia to fill the collapsed and expanded
 * RemoteViews before posting. The builder and both RemoteViews are static fields shared by these
 * steps, so on each message the builder must exist before ArmoLayoutPrevia runs, and the views
 * must exist before NotificoV2 uses them.
 */
package com.beltatia.lanuevaprensa;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {
    public int k_corrida = 1;
    public int nMi_interes1=1;
    public int nMi_interes2=1;
    public int nMi_interes3=1;
    public int k_hora = 830;
    String cAdId="";
    private static final String NOTIFICATION_ID_EXTRA = "notificationId";
    private static final String IMAGE_URL_EXTRA = "imageUrl";
    private static final String ADMIN_CHANNEL_ID ="admin_channel";

    private NotificationManager notificationManager;

    Bitmap bmp;
    Bitmap bGrande;
    /**
     * Expanded view, with notificationLayoutColapsada below as the collapsed one; both are
     * replaced by new instances on every ArmoLayoutPrevia call.
     */
    public static  RemoteViews notificationLayout;
    public static  RemoteViews notificationLayoutColapsada;
    PendingIntent pendingIntentMain;
    Intent notificationIntentMain;
    /**
     * Recreated on every NotificoV2 call; ArmoLayoutPrevia calls build on it, so it must be
     * assigned before that method runs.
     */
    public static NotificationCompat.Builder builder;
    /**
     * Every posted notification uses this one id, so a new notification replaces whichever one is
     * still shown.
     */
    public static final int NOTIF_ID = 1;

    public String cLaFuenteHabitual="";
    public String cLaNoticiaHabitual="";
    public String cUrlImagenLaNoticia="";
    public String cLaNoticiaDeFoto ="";
    public String cUrlNoticiaHabitual="";
    public String cLaDescripcionDeFoto="";
    /**
     * Image URL of the current message, set in onMessageReceived and read by ArmoLayoutPrevia for
     * the Picasso download.
     */
    String picture;

    public static String[] HISTO_LINK = null;
    public static String[] HISTO_TITLE = null;
    public static String[] HISTO_PUB_DATE = null;
    public static String[] HISTO_DESCRIPCION = null;
    public static String[] HISTO_IMAGEN = null;
    public static String[] HISTO_FECHA_CARGA = null;
    public static String[] HISTO_TAG = null;
    public static String[] HISTO_TIPO_IMAGEN = null;
    /**
     * NotificoV2 posts a historias notification only while this is above zero; it starts at zero.
     */
    public static int nCantHistorias = 0;

    String cLayout = "";
    String cTipoAccion= ""; /*lista,previa,propia,dolar,historias*/

    public  String  K_TOPIC="";
    /**
     * Holds NUEVA when the payload has a layout key and V otherwise; only NUEVA messages are
     * logged as received and shown.
     */
    public String K_VERSION_NOTIFICACION="V";

    public static NotificationManagerCompat notificationManagerExtendida;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setupChannels creates the channel only when notificationManager is non-null, so on
            // the first message the channel is created by the second call, after the manager is
            // fetched.
            setupChannels();
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels();
        }



        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String versionName="";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String k_app_nombre = lists.k_app_nombre;

        // Each of these keys must be present, because get returns null for a missing key and
        // toString then throws out of onMessageReceived. Both link and titulo read the noticia
        // key.
        String link = remoteMessage.getData().get("noticia").toString();
        String fuente =  remoteMessage.getData().get("fuente").toString();
        String titulo =  remoteMessage.getData().get("noticia").toString();
        String url = remoteMessage.getData().get("url").toString();
        String imagen = remoteMessage.getData().get("imagen").toString();
        String descripcion = remoteMessage.getData().get("descripcion").toString();

        /*sin "layout" el mensaje viene de la plataforma vieja*/
        try{
            // A missing layout key makes toString throw here, and that is how an older-platform
            // message is recognised; such a message only triggers the topic subscription and is
            // not shown.
            cLayout =  remoteMessage.getData().get("layout").toString();
            K_VERSION_NOTIFICACION="NUEVA";
        }catch(Exception e){
            K_VERSION_NOTIFICACION="V";
            SuscribirAVersionNueva();
        }

        /*vuelo tipo de acción*/
        if (url.equals("MuestraDolar.class")) {
            cTipoAccion="dolar";
        }else if(url.contains("lists.class")) {
            cTipoAccion="lista";
        }else if(url.contains("PreMuestraHistoriasV2.class")){
            cTipoAccion="historias";
        }else if(url.contains("MuestraContenidoPropio.class")){
            cTipoAccion="propia";
        }else{
            cTipoAccion="previa";
        }

        if(K_VERSION_NOTIFICACION.equals("NUEVA") && !remoteMessage.getData().isEmpty()) {
            /*notificación recibida*/
            Bundle bundle = new Bundle();
            bundle.putString("Notif_Mensage_Recibido", "Notif_Mensage_Recibido");
            // The event name joins action and layout, so action lista with layout n_3 gives
            // notif_msg_recibido_lista_n_3.
            mFirebaseAnalytics.logEvent("notif_msg_recibido" + "_" +  cTipoAccion + "_" + cLayout, bundle);
        }

        try{
            String titulocorto =  remoteMessage.getData().get("title").toString();
        }catch(Exception e){

        }


        picture=imagen;

        bGrande = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);

        // Only newer-platform messages produce a notification; the noticia value held in link is
        // passed as NotificoV2's title argument.
        if(K_VERSION_NOTIFICACION.equals("NUEVA")){
            /*disparo plataforma nueva*/
            NotificoV2 (cTipoAccion, fuente ,link, url, imagen, descripcion);
        }

        Log.d("FCM Service", "From: " + remoteMessage.getFrom());
        Log.d("FCM Service", "Notification Message Body: " + remoteMessage.getData().get("noticia").toString());
        Log.d("push ", "push pusheaaaaa  ");
    }

    public void SuscribirAVersionNueva() {
        // Subscribes to the topic formed from naas_ followed by lists.k_app_id; the completion
        // listener reads the result but takes no action on success or failure.
        FirebaseMessaging.getInstance().subscribeToTopic("naas_"+lists.k_app_id)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        task.isSuccessful();
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void setupChannels() {
        NotificationChannel adminChannel;
        // High-importance channel with id default_channel_id, red lights and vibration; creating a
        // channel whose id already exists on Android O and later does not add a second one.
        adminChannel = new NotificationChannel("default_channel_id", "Default Channel", NotificationManager.IMPORTANCE_HIGH);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }

    }

    /**
     * Builds and posts one notification and then logs notif_presentada with the same action and
     * layout suffix as the receipt event. That event is logged even when a historias notification
     * is withheld.
     */
    public void NotificoV2 ( String cTipoAccion, String cFuente, String cTitulo,String cMiUrl,String cUrlImagen,String cDescripcion) {

        // SE MANDA Las noticias
        notificationIntentMain = new Intent(this, lists.class);


        /*** GENERO LA NOTI WEB Y LAS APP ****/
        String cLaFuente = cFuente;

        // Descriptions from a source whose name contains Telam keep their br tags and newlines;
        // all others have them replaced by spaces.
        if(!cLaFuente.contains("Telam")){
            cDescripcion=  cDescripcion.replace("<br />", " ").replace("<br>", " ").replace("\n", " ").replace("\n", " ");
        }

        // Packs the article as five ~-separated fields in the order source, title, url, image url
        // and description, for example a~b~c~d~e; it stays five fields only if no field itself
        // contains a ~.
        String cLaIfinicial2 = cLaFuente+"~"+cTitulo.replace("<br />", " ").replace("<br>", " ").replace("\n", " ")+"~"+cMiUrl+"~"+cUrlImagen+"~"+cDescripcion;
        notificationIntentMain.putExtra("string_noticia", cLaIfinicial2);
        notificationIntentMain.putExtra("page_url", cMiUrl);
        notificationIntentMain.putExtra("desde" , "noti") ;
        notificationIntentMain.putExtra("idnoticia" , "vacio") ;
        notificationIntentMain.putExtra("layout" , cLayout) ;

        // A random request code from 0 to 59999 gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT replaces an earlier notification's extras only when two codes
        // coincide.
        int rand = new Random().nextInt(60000);
        pendingIntentMain = PendingIntent.getActivity(this, rand,
                notificationIntentMain, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManagerExtendida = NotificationManagerCompat.from(this);
        // Uses the channel id from the default_notification_channel_id resource; on O and later
        // setChannelId below sets that same id again.
        builder = new NotificationCompat.Builder(this, getResources().getString(R.string.default_notification_channel_id));

        // ArmoLayoutPrevia must run first, because it creates both RemoteViews used on the next
        // lines.
        ArmoLayoutPrevia(cLayout, cTitulo, cLaFuente); /**ESTA ARMA LA PREVIA*/
        // Inside the custom layouts only the title view is wired to open the article; taps
        // elsewhere go through the builder's content intent.
        notificationLayoutColapsada.setOnClickPendingIntent(R.id.titulo, pendingIntentMain);
        notificationLayout.setOnClickPendingIntent(R.id.titulo, pendingIntentMain);

        bGrande = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);

        builder.setCustomContentView(notificationLayoutColapsada).setCustomBigContentView(notificationLayout).setSmallIcon(R.drawable.icon_noti).setContentIntent(pendingIntentMain).
                setPriority(NotificationCompat.PRIORITY_HIGH).setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS).setShowWhen(false).build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId( getResources().getString(R.string.default_notification_channel_id));
        }

        builder.setAutoCancel(true);

        // A historias notification is posted only when nCantHistorias is above zero; every other
        // action is always posted under NOTIF_ID.
        if(cTipoAccion.equals("historias")) {
            if(nCantHistorias>0){
                notificationManager.notify(NOTIF_ID, builder.build());
            }
        }else{
            notificationManager.notify(NOTIF_ID, builder.build());
        }



        /*notificación presentada*/
        Bundle bundle2 = new Bundle();
        bundle2.putString("Notif_Presentada", "Notif_Presentada");
        mFirebaseAnalytics.logEvent("notif_presentada" + "_" +  cTipoAccion + "_" + cLayout, bundle2);
    }

    /**
     * Every layout builds the views. Layouts n_0, n_1, n_3, n_6 and n_15 each get their own ribbon,
     * and all of them except n_1 also get a separator colour.
     */
    public void ArmoLayoutPrevia(String layout,String titulo,String fuente) {

        /*normales*/
        notificationLayout = new RemoteViews(getPackageName(), R.layout.notif_previa_n_1);
        // Both views always start from the n_1 layouts; the layout argument only swaps the ribbon
        // images and separator colour further down.
        notificationLayoutColapsada = new RemoteViews(getPackageName(), R.layout.notif_previa_n_1_colapsada);
        // Picasso's get downloads synchronously and scales the image to fit within 1000 by 1000
        // while keeping its ratio, so 2000x1000 becomes 1000x500. If it throws, both views keep
        // their default images and the text below is still set.
        try {
            /*Picasso never return null! It will throw an exception if the image can't be loaded. So you have to surround your code by a try/catch.*/
            bmp = Picasso.with(this).load(picture).resize(1000, 1000).centerInside().get();
            builder.build();
            notificationLayout.setImageViewBitmap(R.id.imagenexpandida, bmp);
            notificationLayoutColapsada.setImageViewBitmap(R.id.imagencolapsada, bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The collapsed view shows the app name followed by ". Ahora." in the fuente slot.
        notificationLayoutColapsada.setTextViewText(R.id.fuente, lists.k_app_nombre + ". Ahora.");
        // Only the collapsed title gets the five leading spaces.
        notificationLayoutColapsada.setTextViewText(R.id.titulo, "     "+titulo);

        notificationLayout.setTextViewText(R.id.titulo, titulo);

        // A layout value matching none of these branches, such as n_2, keeps the n_1 defaults
        // unchanged.
        if(layout.equals("n_3")){
            notificationLayout.setImageViewResource(R.id.ribbon, R.drawable.economia);
            notificationLayoutColapsada.setImageViewResource(R.id.ribbon, R.drawable.economiah);
            notificationLayoutColapsada.setInt(R.id.rayaseparadora, "setBackgroundColor", Color.rgb(11, 36, 251));
        }

        if(layout.equals("n_1")){
            notificationLayout.setImageViewResource(R.id.ribbon, R.drawable.ultimahora);
            notificationLayoutColapsada.setImageViewResource(R.id.ribbon, R.drawable.ulitmahorah);
        }

        if(layout.equals("n_0")){
            notificationLayout.setImageViewResource(R.id.ribbon, R.drawable.urgente);
            notificationLayoutColapsada.setImageViewResource(R.id.ribbon, R.drawable.urgenteh);

            notificationLayoutColapsada.setInt(R.id.rayaseparadora, "setBackgroundColor", Color.rgb(255, 0, 0));
        }
        if(layout.equals("n_6")){
            notificationLayout.setImageViewResource(R.id.ribbon, R.drawable.espectaculos);
            notificationLayoutColapsada.setImageViewResource(R.id.ribbon, R.drawable.espectaculosh);
            notificationLayoutColapsada.setInt(R.id.rayaseparadora, "setBackgroundColor", Color.rgb(0, 0, 0));
        }
        if(layout.equals("n_15")){
            notificationLayout.setImageViewResource(R.id.ribbon, R.drawable.deportes);
            notificationLayoutColapsada.setImageViewResource(R.id.ribbon, R.drawable.deportesh);
            notificationLayoutColapsada.setInt(R.id.rayaseparadora, "setBackgroundColor", Color.rgb(0, 199, 27));

        }

    }


}
