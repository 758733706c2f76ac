/*
 * Sets up the app's branding for this build from a key, either as saved on the device or as typed
 * by the user. onCreate copies the saved values from default SharedPreferences into the fields,
 * then uses the saved id and the package name to decide whether to open lists straight away or
 * keep this screen open for key entry. CargoAppDemo runs CargoAppDemoServer on a worker thread,
 * which POSTs the key and parses each "~"-separated response line into the fields and the same
 * preference keys. Back on the UI thread, a non-empty k_app_id means success, so lists opens; an
 * empty one shows an error toast.
 */
package com.beltatia.lanuevaprensa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class InicioDemo extends Activity {

    /**
     * Each field mirrors the preference key of the same name. onCreate fills the fields, the
     * worker thread in CargoAppDemoServer overwrites them, and the Handler callback reads k_app_id
     * back on the UI thread.
     */
    private String k_app_id;
    private String k_app_nombre;
    private String k_app_color_primary;
    private String k_app_color_secundary;
    private String k_app_color_lines;
    private String k_app_color_texts_primary;
    private String k_app_color_texts_others;
    private String k_app_color_tabs;
    private String k_app_color_tab_selecction;
    private String k_app_server_noticas;
    private String k_app_server_dolar;
    private String k_app_url_dolar;
    private String k_app_url_dolar_full;
    private String k_app_rounded_borders;
    private String k_app_ads;
    private String k_app_bbads_app_id;
    /**
     * Read only in the branch that reloads a saved configuration, and stored again by
     * CargoAppDemoServer for every parsed response line.
     */
    private String k_app_key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio_demo);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status bar
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Uses the static color on lists, because this screen's own color fields have not been
            // read from preferences yet at this point.
            window.setStatusBarColor(lists.k_app_color_texts_primary);
        }

        // An unset key yields the default "", so the isEmpty test below means "no configuration
        // saved yet".
        k_app_id = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_id", "");
        k_app_nombre =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_nombre", "");
        k_app_color_primary =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_color_primary", "");
        k_app_color_secundary =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_color_secundary", "");
        k_app_color_lines =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_color_lines", "");
        k_app_color_texts_primary =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_color_texts_primary", "");
        k_app_color_texts_others =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_color_texts_others", "");
        k_app_color_tabs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_color_tabs", "");
        k_app_color_tab_selecction =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_color_tab_selecction", "");
        k_app_server_noticas =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_server_noticas", "");
        k_app_server_dolar =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_server_dolar", "");
        k_app_url_dolar =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_url_dolar", "");
        k_app_url_dolar_full =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_url_dolar_full", "");
        k_app_rounded_borders =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_rounded_borders", "");
        k_app_ads =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_ads", "");
        k_app_bbads_app_id =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_bbads_app_id", "");


        // The four cases are: no saved id and another package opens lists; no saved id and the
        // matching package stays here for key entry; a saved id and the matching package refreshes
        // from the server with the stored key; a saved id and another package opens lists.
        if(k_app_id.isEmpty() )
        {
            //Si no tiene seteado los headers indico a que paquete ir

            if(!getApplicationContext().getPackageName().equals("com.beltatia.naas"))
            {
                Intent i = new Intent(getApplicationContext(), lists.class);
                startActivity(i);
                finish();
            }

        }else
        {
            if(getApplicationContext().getPackageName().equals("com.beltatia.naas"))
            {
                k_app_key =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("k_app_key", "");
                // k_app_id is already non-empty here, so even if the refresh fails the callback
                // still opens lists with the cached values.
                CargoAppDemo(k_app_key);


            }else
            {
                Intent i = new Intent(getApplicationContext(), lists.class);
                startActivity(i);
                finish();
            }


        }

        // Registered in every case, even after finish() was called above; it only matters while
        // this screen stays visible for key entry.
        Button finaliza = (Button) findViewById(R.id.finalizar);
        finaliza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The text is read at click time, so the key sent is whatever is typed when the
               // button is pressed.
               EditText appkey= (EditText) findViewById(R.id.appkey);

                CargoAppDemo(appkey.getText().toString());
            }
        });


    }

    /**
     * The Handler is created on the calling thread, which is the UI thread from both onCreate and
     * the click listener, so its posted callback runs there.
     */
    public void CargoAppDemo(String app_key)
    {
        /** Handling all UI updates from another thread **/
        final Handler hdl = new Handler();

        // The network call runs on this thread because Android throws NetworkOnMainThreadException
        // for network access on the main thread.
        Thread ReadConfig = new Thread(new Runnable() {

            @Override
            public void run() {

                final String appkey=app_key;

                // Returns after the request completes or fails, since CargoAppDemoServer catches
                // every exception, so the post below always runs.
                CargoAppDemoServer(appkey);

                // Starting an activity and showing a toast must happen on the UI thread, so they
                // are handed to the Handler.
                hdl.post(new Runnable() { //Hago un post para que se vea desde otro thread
                    @Override
                    public void run() {

                        // k_app_id is the success flag. On a first run it starts as "", so a
                        // failed or malformed response leaves it empty and the toast shows.
                        if(!k_app_id.isEmpty() )
                        {

                            Intent i = new Intent(getApplicationContext(), lists.class);
                            startActivity(i);
                            finish();

                        }else
                        {
                            Toast.makeText(InicioDemo.this, "La App key ingresada no existe, verifique...", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        ReadConfig.start();
    }

    /**
     * Blocking call, meant for a worker thread. It returns nothing; its results are the fields and
     * preferences it writes, and on any failure both are left as they were.
     */
    public void CargoAppDemoServer(String key)
    {

       // ************************************ leo datos de configuracion, url del server

        HttpClient httpclient = new DefaultHttpClient();
        // The endpoint comes from the R.string.server_noticas resource, not from the
        // k_app_server_noticas value saved in preferences.
        HttpPost httppost = new HttpPost(getResources().getString(R.string.server_noticas) + "/get_app_demo.php");
        // Add your data
        try {

            final HttpParams httpParameters = new BasicHttpParams();
            // Limits only the time to establish the connection, to 7000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 7000); //7 segundos de espera
            httpclient = new DefaultHttpClient(httpParameters);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            // Sends two form fields, "t" and "key", URL-encoded as the POST body.
            nameValuePairs.add(new BasicNameValuePair("t", "YOUR_API_TOKEN"));
            nameValuePairs.add(new BasicNameValuePair("key", key));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Any connection error or timeout throws here and ends in the empty catch at the
            // bottom.
            BasicHttpResponse respuesta = (BasicHttpResponse) httpclient.execute(httppost);
            HttpEntity entity = respuesta.getEntity();

            InputStream is = respuesta.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;


            // Each response line overwrites the previous values and is committed on its own, so
            // with several lines the last complete one wins.
            while ((line = reader.readLine()) != null) {
                // String.split drops trailing empty strings, so a line whose last fields are empty
                // gives fewer than 16 elements, even when the separators are all present.
                final String[] results = line.split("~");

                // The split must give at least 16 fields, or indexing throws
                // ArrayIndexOutOfBoundsException; the catch below swallows it and the preferences
                // and k_app_id keep their earlier values.
                k_app_nombre=results[1];
                k_app_color_primary=results[2];
                k_app_color_secundary=results[3];
                k_app_color_lines=results[4];
                k_app_color_texts_primary=results[5];
                k_app_color_texts_others=results[6];
                k_app_color_tabs=results[7];
                k_app_color_tab_selecction=results[8];
                k_app_server_noticas=results[9];
                k_app_server_dolar=results[10];
                k_app_url_dolar=results[11];
                k_app_url_dolar_full=results[12];
                k_app_rounded_borders=results[13];
                k_app_ads=results[14];
                k_app_bbads_app_id=results[15];
                // Assigned only after results[15] has been read, so k_app_id changes only when
                // every field was present, which keeps the success check in CargoAppDemo accurate.
                k_app_id=results[0];

                // commit() writes synchronously, which is acceptable because this runs on the
                // worker thread.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_id", k_app_id).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_nombre", k_app_nombre).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_color_primary", k_app_color_primary).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_color_secundary", k_app_color_secundary).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_color_lines", k_app_color_lines).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_color_texts_primary", k_app_color_texts_primary).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_color_texts_others", k_app_color_texts_others).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_color_tabs", k_app_color_tabs).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_color_tab_selecction", k_app_color_tab_selecction).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_server_noticas", k_app_server_noticas).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_server_dolar", k_app_server_dolar).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_url_dolar", k_app_url_dolar).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_url_dolar_full", k_app_url_dolar_full).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_rounded_borders", k_app_rounded_borders).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_ads", k_app_ads).commit();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_bbads_app_id", k_app_bbads_app_id).commit();

                // Saving the key is what lets the next launch with a saved id refresh the
                // configuration from the server.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("k_app_key", key).commit();
            }
            reader.close();
        } catch (Exception e) {
            //Error de conexion
        }

    }

}
