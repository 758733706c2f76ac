/*
 * Shows the side menu as a ListActivity whose rows are the strings in opcionesMenu, with the app
 * name, a logo page in a WebView and the installed version added to one row. The ArrayAdapter
 * inflates rowmenu, gives rows alternating backgrounds and reuses row views through ViewHolder.
 * onListItemClick acts only on the first four rows; the rest only display information. Opening and
 * closing use slide animations in opposite directions.
 */
package com.beltatia.lanuevaprensa;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Side menu listing actions, app version and news sources; the rows come from opcionesMenu.
 */
public class MiMenu extends ListActivity{

	Bitmap bmap;
	AdRequest adRequest;
	private InterstitialAd interstitial;

    private static final int EDIT_CONTACT = 0;
    private static final int DELETE_CONTACT = 1;

    String idad = "";
    String idadFull = "";
    String page_url = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.mimenu);

        TextView logo = (TextView) findViewById(R.id.logo);
        logo.setText(lists.k_app_nombre);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status bar
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(!lists.isColorDark(lists.k_app_color_primary)) {
                window.setStatusBarColor(lists.k_app_color_texts_primary);
            }else{ window.setStatusBarColor(lists.k_app_color_primary); }
        }

        // Loads a remote page into the WebView, with no WebViewClient set on it.
        WebView myWebView = (WebView) findViewById(R.id.webpagebba);

        myWebView.loadUrl("http://www.newsapps.example/masappslogo.php");

        // "2.0" is used only if the package manager cannot find this package.
        String version = "2.0"; // fetches app version name
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The field initializer for opcionesMenu runs before onCreate, so this replaces the fifth
        // entry before the adapter reads it. For example, versionName "1.5" gives "( Versión App
        // 3.00.01.1.5 )".
        opcionesMenu[4]="( Versión App 3.00.01."+version+" )";

        // Plays the slide-in animation; closing uses the trans_left pair for the reverse slide.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		
		//Acomodo los datos para el listado dinamicamente
	    LayoutInflater mInflater = (LayoutInflater) this
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    // The adapter holds this same array, so the version text set above is what row index 4
	    // shows.
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.rowmenu, opcionesMenu){
	    	
	        public View getView(int position, View convertView, ViewGroup parent) {
	        	//Celdas alternadas en cada row, sino me lo hace raya the las filas
	        	ViewHolder holder ;
	        	// A row view is inflated only when there is no recycled view; otherwise the
	        	// ViewHolder stored as its tag gives direct access to its children.
	        	if (convertView == null) {
		            convertView = mInflater.inflate(R.layout.rowmenu, null);

		            // Creates a ViewHolder and store references to the two children views
		            // we want to bind data to.
		            holder = new ViewHolder();
		            holder.tv = (TextView) convertView.findViewById(R.id.toptext);
	            	// Index 6 is the long text about the news sources, so it gets a smaller size
	            	// and padding when its view is inflated.
	            	if(position == 6){
	            		holder.tv.setTextSize(15);
	            		holder.tv.setPadding(20,10,20,10);
	            	}
		            holder.icon = (ImageView) convertView.findViewById(R.id.cellimage);
		            convertView.setTag(holder);
		        } else {
		            // Get the ViewHolder back to get fast access to the TextViews.
		            holder = (ViewHolder) convertView.getTag();
		        }
			        holder.tv.setText(getItem(position));
		        
		        //ALTERNO LOS COLORES DE CELDAS EN CADA ROW
		        //Los niveles pares e impares
		        final int type = position % 2;
		        if(type==1){
		            convertView.setBackgroundColor(Color.WHITE);
		        }
		        if(type==0){
		            convertView.setBackgroundColor(Color.rgb(244, 244, 244));
		        }
		            
		        holder.tv.setText(getItem(position));

				ImageView imageView = (ImageView) convertView.findViewById(R.id.cellimage);
	            imageView.setImageResource(R.drawable.itemmenu);

	            // The menu icon is set but hidden, so rows show only text.
	            imageView.setVisibility(View.GONE);

				/*Cargo la fuente por defecto*/
	            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Medium.otf");

	            TextView textView= (TextView)convertView.findViewById(R.id.toptext); 
	           
	            return convertView;
	        }
	    };
	    
        this.setListAdapter(adapter);

	    ImageView imback = (ImageView) findViewById(R.id.menu);

        imback.setColorFilter(lists.k_app_color_texts_primary, android.graphics.PorterDuff.Mode.SRC_ATOP);

        imback.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        	   //Boton volver a activity anterior
        	   MiMenu.this.finish();
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        	}
        });


	}
	
	/**
	 * Indexes 0 to 3 are the actions handled in onListItemClick, 4 is replaced by the version
	 * text, and 5 and 6 are informational only.
	 */
	String[] opcionesMenu = {
			  "Ver Noticias",
			  "Configurar mis diarios e intereses",
			  "Compartir la App",
			  "Política de Privacidad",
			  "(Versión App ",
			  "Nuestras fuentes de noticias:",
			  "Las noticias que presentamos en nuestra app se obtienen mediante fuentes RSS. Estas fuentes de rss nos permiten recopilar un listado de noticias resumido sobre el cual el usuario puede acceder a la noticia completa en su fuente de origen, es decir en la pagina web del editor dentro del webbrowser de nuestra aplicación. \n\nEste es el listado y la web de origen de cada una de las noticias publicadas en nuestra app. Se presentan tambien las paginas de contacto.\n \n"+
				  "Diario Ejemplo\nhttp://www.diarioejemplo.example\nContacto en: http://www.diarioejemplo.example\n\n"+
				  "Agro Semanal\nhttp://agrosemanal.example/\nContacto en: http://agrosemanal.example/\n\n"+
			  "\n"
			  };


	@Override
	public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions 0 to 3 each run one action; clicks on positions 4 to 6 do nothing.
		if(position ==0){
			//Volver
	    	finish();
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	    }


		if(position ==1){
					// finish() only schedules closing, so the next line still opens ConfiguraV2 in
					// place of this menu.
					finish();
					startActivity(new Intent(getApplicationContext(),ConfiguraV2.class));
				}
	    if(position ==2){

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The shared text links to the store listing built from this app's package name.
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Mantente al día con las ultimas noticias https://play.google.com/store/apps/details?id="+ getApplicationContext().getPackageName());
			sendIntent.setType("text/plain");
			startActivity(sendIntent);

	    }
	    if(position ==3){
			//Abro privacidad
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.newsapps.example/terms/news.html")));
	    }
	}
	
	private class DisPlayWebPageActivityClient extends WebViewClient {
	        public boolean shouldOverrideUrlLoading(WebView view, String url){
	            view.loadUrl(url);
	            return true;
	        }
	        }

	/**
	 * Caches the row's text and icon views so a reused row needs no new findViewById lookups.
	 */
	static class ViewHolder {
        TextView tv;
        ImageView icon;
    }


}
