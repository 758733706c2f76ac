/*
 * Lets the user reorder the selected news sources, shown as a list whose rows each carry up and
 * down arrows. On creation it reads provinces and sources from text files in the app's files
 * directory, and a 99-slot order from shared preferences. It tags every source line with its rank
 * so that a plain string sort puts the lines in order, and it lists only sources flagged "S". An
 * arrow tap swaps slots in the order array, saves the array as a comma-separated preference, and
 * restarts the activity so the list is rebuilt in the new order. CargoOrden must run before
 * CargoFuentes, because the rank lookup reads aOrden.
 */
package com.beltatia.lanuevaprensa;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;

public class OrdenFuentesActivity extends ListActivity{
    /**
     * Obtained in onCreate; the listener below only records coordinates into cLat and cLong as
     * decimal strings.
     */
    public LocationManager mLocationManager;
    boolean k_prendi_listener=false;
    public String cLat="";
    public String cLong="";
    int nCantIntereses;
    int nCantInteresesString;
    public int nCantFuentes=0;
    public int nCantFuentesParaMostrar=0;
    /**
     * Interest and province arrays are parallel: the same index describes one record across the
     * id, name, lat-long and selected arrays.
     */
    public int[] INTnId;
    public String[] INTcNombre;
    public String[] INTcSeleccionada;
    /**
     * Sorted by saved rank in CargoFuentes, so index n here is the n-th source in display order,
     * hidden ones included.
     */
    public int[] FUEnId;
    public String[] FUEcNombre;
    public String[] FUEcNombreParaMostrar;
    public String[] FUEcLatLong;
    public String[] FUEcSeleccionada;
    public int[] FUEcOrden;
    /**
     * Same source data kept in the order the file holds it; GuardoFuentes writes these back so the
     * file's own order never changes.
     */
    public String[] NO_ORD_FUEcNombre;
    public String[] NO_ORD_FUEcLatLong;
    public String[] NO_ORD_FUEcSeleccionada;
    public int[] NO_ORD_FUEnId;
    /**
     * Raw file lines, each prefixed with a five-digit rank and ";" so that Arrays.sort orders them
     * by rank.
     */
    public String[] TIRA_FUENTES;
    public int EstoyEn=1;
    public int nCantProvincias=0;
    public int[] PROVnId;
    public String[] PROVcNombre;
    public String[] PROVcLatLong;
    public String[] PROVcSeleccionada;
    public int[] INTSTRINGnId;
    public String[] INTSTRINGstring;
    String cNuevosDiarios="";
    String cSacarDiarios="";
    /**
     * 99 slots where the slot index is the rank and the value is a source id minus one, as
     * DameOrden reads it.
     */
    public int[] aOrden;
    RelativeLayout relamovedor;
    RelativeLayout.LayoutParams lParams;
    public String cTituloCargando="";
    int nCantYaCargados=0;
    String[] yaCargados;
    int nFuenteFinal=0;
    /**
     * Sized for every source but only the first nCantFuentesParaMostrar entries are filled; they
     * are copied into an exactly sized array afterwards.
     */
    public String[] PRE_FUEcNombreParaMostrar;

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            cLat = Double.toString(location.getLatitude());
            cLong = Double.toString(location.getLongitude());
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };


    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here so it takes the same route as the on-screen back arrow instead of
        // simply closing the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            evaluaBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /** Called when the activity is first created. */
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EstoyEn=1;

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );

        // Order must be loaded before sources because CargoFuentes calls DameOrden, which reads
        // aOrden.
        CargoProvincias();

        CargoOrden();
        CargoFuentes();
        this.setContentView(R.layout.ordenfuentes);

        LinearLayout titlebar = (LinearLayout) findViewById(R.id.widget53);

        LinearLayout titulo = (LinearLayout) findViewById(R.id.titulo);

        titulo.setBackgroundColor(lists.k_app_color_primary);
        CambioColoresTextsBySkin(titlebar);



        // Status bar colouring needs API 21; on a light primary colour the text colour is used
        // instead so the bar stays dark enough to read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (!lists.isColorDark(lists.k_app_color_primary)) {
                window.setStatusBarColor(lists.k_app_color_texts_primary);
            } else {
                window.setStatusBarColor(lists.k_app_color_primary);
            }
        }




        ImageView btnBack = (ImageView) findViewById(R.id.backdetalle);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                evaluaBack();
            }
        });

        final LayoutInflater mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);




        // The adapter is bound to FUEcNombreParaMostrar, so positions count only the selected
        // sources, not the full sorted list.
        setListAdapter(new ArrayAdapter<String>(this, R.layout.row, FUEcNombreParaMostrar) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {



                ViewHolder holder;
                // Views are recycled through a ViewHolder, so tinting and visibility are set once
                // per inflated row rather than on every bind.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.row, null);
                    holder = new ViewHolder();
                    holder.tv = (TextView) convertView.findViewById(R.id.toptext);
                    holder.icon = (ImageView) convertView.findViewById(R.id.cellimage);
                    holder.subir = (ImageView) convertView.findViewById(R.id.subir);
                    holder.bajar = (ImageView) convertView.findViewById(R.id.bajar);

                    holder.subir.setColorFilter(lists.k_app_color_primary, PorterDuff.Mode.SRC_ATOP);
                    holder.bajar.setColorFilter(lists.k_app_color_primary, PorterDuff.Mode.SRC_ATOP);


                    holder.subir.setVisibility(View.VISIBLE);
                    holder.bajar.setVisibility(View.VISIBLE);
                    holder.tv.setTextColor(lists.k_app_color_primary);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }



                // Both branches give white, so every row gets the same background whatever its
                // parity.
                if (position%2 == 1)
                {
                    convertView.setBackgroundColor(Color.WHITE);
                }

                if (position%2 == 0)
                {
                    convertView.setBackgroundColor(Color.WHITE);
                }


                holder.tv.setText(getItem(position));
                ImageView imageCell = (ImageView) convertView.findViewById(R.id.cellimage);

                imageCell.setImageResource(R.drawable.vacio);

                int i;
                String nombreDelCursor=FUEcNombreParaMostrar[position];

                // Maps the visible position to the index in the full sorted array by name; the
                // last matching name wins, and 0 is used if none matches.
                int nIndice=0;
                for (i=0;i<nCantFuentes;i++)
                {
                    if (FUEcNombre[i].equals(nombreDelCursor))
                    {
                        nIndice=i;
                    }
                }

                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/AvenirLTStd-Medium.otf");

                TextView t1=(TextView)convertView.findViewById(R.id.toptext);


                // A separate copy is needed because nIndice is reassigned in the loop and so
                // cannot be captured by the anonymous listeners.
                int nIndiceFuente = nIndice;


                holder.subir.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Subir(position,nIndiceFuente);
                    }
                });

                holder.bajar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Bajar(position,nIndiceFuente);
                    }
                });



                return convertView;
            }
        });
    }


    /**
     * nPosicion is the row in the visible list and nIndice the source's index in the full sorted
     * list; both come from getView.
     */
    public void Subir(int nPosicion, int nIndice)
    {

        Log.d("orden ","orden subo "+nIndice);

        // Flags are written before the order so other screens can tell the source order changed;
        // agregueundiario is only set once cargueprimera is true.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("cambieordenfuentes",true).commit();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("cambiealgo","S").commit();
        boolean cargueprimera = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("cargueprimera", false);
        if (cargueprimera)
        {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("agregueundiario",true).commit();

        }

        int i;
        int nPos = nIndice;

            // The top entry cannot move up, so index 0 leaves aOrden untouched before the extra
            // passes.
            if (nPos>0)
            {
                int nAux;
                i=nPos;
                nAux=aOrden[i-1];
                aOrden[i-1]=aOrden[i];
                aOrden[i]=nAux;

            }



        // When the visible position is above the full-array index, hidden sources sit between
        // them; each pass moves the entry up by one more slot until they meet, or until the top
        // for the first visible row.
        if (nPosicion<nIndice)
        {
            // The lower bound of 1 keeps nNivel-1 at or above 0. Example: nPosicion 0, nIndice 3:
            // the first swap moves the entry to slot 2, k is 2, and the loop moves it to slot 1
            // and then to slot 0.
            int k=nIndice-Math.max(nPosicion,1);

            for (i=0;i<k;i++)
            {
                int nNivel=nIndice-1;
                int nAux;


                nAux=aOrden[nNivel-1];

                aOrden[nNivel-1]=aOrden[nNivel];
                aOrden[nNivel]=nAux;
                nIndice=nIndice-1;

            }
        }
        // All 99 slots are joined, e.g. "0,1,2,...,98" for an untouched order, which is the form
        // CargoOrden parses back.
        String cOrden;
        cOrden=Integer.toString(aOrden[0]);

        int j;
        for (j=1;j<99;j++)
        {
            cOrden=cOrden+","+Integer.toString(aOrden[j]);
        }

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("ordenfuentes", cOrden).commit();

        Log.d("orden ","orden "+cOrden);


        // Restarting with the same intent reruns onCreate, which reloads order and sources and so
        // re-sorts the list.
        finish();
        startActivity(getIntent());

    }

    /**
     * Counterpart of Subir that swaps the entry with the slot below it once, with no extra passes
     * over hidden sources.
     */
    public void Bajar(int nPosicion, int nIndice)
    {

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("cambieordenfuentes",true).commit();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("cambiealgo","S").commit();
        boolean cargueprimera = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("cargueprimera", false);
        if (cargueprimera)
        {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("agregueundiario", true).commit();

        }

        int i;
        int nPos = nIndice;

        // The bound is the visible count while nPos indexes the full sorted list; aOrden has 99
        // slots, so nPos+1 stays in range while the count is below 99.
        if (nPos<nCantFuentesParaMostrar)
        {
            int nAux;
            i=nPos;
            nAux=aOrden[i+1];
            aOrden[i+1]=aOrden[i];
            aOrden[i]=nAux;

        }

        String cOrden;
        cOrden=Integer.toString(aOrden[0]);

        int j;
        for (j=1;j<99;j++)
        {
            cOrden=cOrden+","+Integer.toString(aOrden[j]);
        }

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("ordenfuentes", cOrden).commit();

        Log.d("orden ","orden "+cOrden);


        finish();
        startActivity(getIntent());

    }


    /**
     * Toggles the "S"/"N" flag in both copies: the sorted arrays are matched by id and the
     * file-order arrays by name, so duplicate ids or names all flip.
     */
    public void SeleccionaONo(int nIdFuente,String cNombre) {

        int i;
        for (i=0;i<nCantFuentes;i++)
        {
            if (FUEnId[i]==nIdFuente)
            {
                if (FUEcSeleccionada[i].equals("S"))
                {
                    FUEcSeleccionada[i] = "N";
                }
                else
                {

                    FUEcSeleccionada[i] = "S";
                }
            }
        }




        for (i=0;i<nCantFuentes;i++)
        {
            if (NO_ORD_FUEcNombre[i].equals(cNombre))

            {

                if (NO_ORD_FUEcSeleccionada[i].equals("S"))
                {
                    NO_ORD_FUEcSeleccionada[i] = "N";
                }
                else
                {
                    NO_ORD_FUEcSeleccionada[i] = "S";
                }
            }
        }


        // Only the file-order arrays are written, so the sorted copy's toggle lasts only until the
        // next reload.
        GuardoFuentes();


    }

    public void CargoOrden()
    {

        int i;

        // Builds the identity order "0,1,...,98" used when no order has been saved yet.
        String cDefault="0";

        int j;
        for (j=1;j<99;j++)
        {
            cDefault=cDefault+","+Integer.toString(j);
        }

        String cOrden = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("ordenfuentes",cDefault);

        String [] items = cOrden.split(",");

        aOrden=new int[99];

        // Expects at least 99 comma-separated integers in the stored string; any extra items are
        // ignored.
        for (i=0;i<99;i++)
        {
            aOrden[i]= Integer.valueOf(items[i]);
        }

        Log.d("orden ","orden "+cOrden);



    }


    public void CargoFuentes()
    {

            // The first line holds a count and each further line is id;name;latlong;flag.
            File yourFile = new File(getFilesDir().getParent() + "/files/", "fuentes.txt");

    try
    {
        FileReader file = new FileReader(yourFile);
        BufferedReader reader = new BufferedReader(file);

            int i;

            // The header sizes TIRA_FUENTES; nCantFuentes is then overwritten by the number of
            // lines actually read.
            nCantFuentes=Integer.valueOf(reader.readLine());

            TIRA_FUENTES=new String[nCantFuentes];


            // each line is prefixed with its saved order so sorting follows it
            String linea=reader.readLine();
            String[] splitted = linea.split(";");
            int nOrden;
            // Rank plus 10000 gives a five-digit prefix (10000 to 10098, or 20000 when the id is
            // not in aOrden), so string order matches numeric order. Example: with the identity
            // order, id 5 gives rank 4 and prefix "10004".
            nOrden=DameOrden(Integer.valueOf(splitted[0]))+10000;

            TIRA_FUENTES[0]=Integer.toString(nOrden)+";"+linea;


            i=1;
            while (linea!=null) {
                linea=reader.readLine();
                if (linea!=null) {
                    splitted = linea.split(";");
                    nOrden=DameOrden(Integer.valueOf(splitted[0]))+10000;
                    TIRA_FUENTES[i]=Integer.toString(nOrden)+";"+linea;

                    i++;
                }
            }

            // Any exception while reading is swallowed, leaving whatever counts and arrays had
            // been set so far.
            nCantFuentes=i;

        reader.close();

    }
    catch (Exception e)
    {
    }

            // Filled before the sort, so these keep file order; splitted[0] is the rank prefix,
            // and the fields start at index 1.
            NO_ORD_FUEnId=new int[nCantFuentes];
            NO_ORD_FUEcNombre=new String[nCantFuentes];
            NO_ORD_FUEcLatLong=new String[nCantFuentes];
            NO_ORD_FUEcSeleccionada=new String[nCantFuentes];

            int n;

            for (n=0;n<nCantFuentes;n++)
            {
                String linea=TIRA_FUENTES[n];
                String[] splitted = linea.split(";");

                NO_ORD_FUEnId[n]=Integer.valueOf(splitted[1]);
                NO_ORD_FUEcNombre[n]=splitted[2];
                NO_ORD_FUEcLatLong[n]=splitted[3];
                NO_ORD_FUEcSeleccionada[n]=splitted[4];
            }

            // Equal prefixes fall back to comparing the rest of the line, so ties sort by the id
            // text.
            Arrays.sort(TIRA_FUENTES);

        nCantFuentesParaMostrar=0;

        FUEnId=new int[nCantFuentes];
        FUEcNombre=new String[nCantFuentes];
        FUEcLatLong=new String[nCantFuentes];
        FUEcSeleccionada=new String[nCantFuentes];
        PRE_FUEcNombreParaMostrar= new String[nCantFuentes];



        for (n=0;n<nCantFuentes;n++)
        {
            String linea=TIRA_FUENTES[n];

            String[] splitted = linea.split(";");

            FUEnId[n]=Integer.valueOf(splitted[1]);
            FUEcNombre[n]=splitted[2];
            FUEcLatLong[n]=splitted[3];
            FUEcSeleccionada[n]=splitted[4];

            // Only sources flagged "S" are shown in the list, but every source stays in the FUE
            // arrays.
            if (FUEcSeleccionada[n].equals("S"))
            {
                PRE_FUEcNombreParaMostrar[nCantFuentesParaMostrar]=splitted[2];
                Log.d("provi agregue ","provi agregue "+PRE_FUEcNombreParaMostrar[nCantFuentesParaMostrar] );
                nCantFuentesParaMostrar++;
            }
        }


        FUEcNombreParaMostrar=new String[nCantFuentesParaMostrar];
            int k;
            for (k=0;k<nCantFuentesParaMostrar;k++)
            {
                FUEcNombreParaMostrar[k]=PRE_FUEcNombreParaMostrar[k];
            }

    }

    /**
     * Rebuilds the order from slot 1 onward as indices into FUEnId, matching each slot's value
     * against source ids; slots that match nothing are skipped, and the tail is filled with k
     * itself.
     */
    public void ActualizoOrden()
    {
        int k;
        int i;

        int[] aaOrden = new int[99];

        int j=0;
        for (k=1;k<99;k++)

        {
            for (i=0;i<nCantFuentes;i++)

            {
                if (FUEnId[i]==aOrden[k]) {

                    aaOrden[j]=i;
                    j++;
                    break;

                }
            }
        }

        // Example: if seven slots matched, slots 7 to 98 become 7,8,...,98.
        for (k=j;k<99;k++)
        {
            aaOrden[k]=k;
        }

        aOrden=aaOrden;

        String cOrden;
        cOrden=Integer.toString(aaOrden[0]);
        int r;
        for (r=1;r<99;r++)
        {
            cOrden=cOrden+","+Integer.toString(aOrden[r]);
        }

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("ordenfuentes", cOrden).commit();

        Log.d("orden ","orden "+cOrden);

    }

    /**
     * Returns the last slot holding nFuente-1, or 10000 when no slot does; CargoFuentes adds 10000
     * to the result, giving 20000, so unmatched sources sort after all ranked ones.
     */
    public int DameOrden(int nFuente)
    {

        int i;
        int nOrden=nFuente-1;
        int nReturnOrden=10000;

        for (i=0;i<99;i++)
        {
            if (aOrden[i]==nOrden)
            {
                nReturnOrden=i;
            }
        }

        return nReturnOrden;
    }



    public void GuardoFuentes()
    {



        // Same path and line format as CargoFuentes reads, without the rank prefix, using CRLF
        // line ends; write errors are swallowed.
        File file = new File(getFilesDir().getParent()+"/files/", "fuentes.txt");

    try
    {
        FileWriter fileWriter = new FileWriter(file);
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);


        int i;

        bufferedWriter.write(nCantFuentes + "\r\n");

        for (i = 0; i < nCantFuentes; i++)
        {

            bufferedWriter.write(NO_ORD_FUEnId[i] + ";" + NO_ORD_FUEcNombre[i] + ";" + NO_ORD_FUEcLatLong[i] + ";" + NO_ORD_FUEcSeleccionada[i] + "\r\n");

        }


        bufferedWriter.close();
        }
        catch (Exception e)
        {


         }
    }

    public void CargoProvincias()
    {


            // The first line is a count and each further line is id;name;latlong;flag; the count
            // sizes the arrays and is then replaced by the lines read.
            File yourFile = new File(getFilesDir().getParent() + "/files/", "provincias.txt");



        try
        {
            FileReader file = new FileReader(yourFile);
            BufferedReader reader = new BufferedReader(file);

            int i;

            nCantProvincias=Integer.valueOf(reader.readLine());

            PROVnId=new int[nCantProvincias];
            PROVcNombre=new String[nCantProvincias];
            PROVcLatLong=new String[nCantProvincias];
            PROVcSeleccionada=new String[nCantProvincias];

            i=0;

            String linea=reader.readLine();
            String[] splitted = linea.split(";");

            PROVnId[i]=Integer.valueOf(splitted[0]);
            PROVcNombre[i]=splitted[1];
            PROVcLatLong[i]=splitted[2];
            PROVcSeleccionada[i]=splitted[3];
            Log.d("archivo ","archivo "+linea);

            i=1;
            while (linea!=null) {
                linea=reader.readLine();
                if (linea!=null) {
                    splitted = linea.split(";");

                    PROVnId[i]=Integer.valueOf(splitted[0]);
                    PROVcNombre[i]=splitted[1];
                    PROVcLatLong[i]=splitted[2];
                    PROVcSeleccionada[i]=splitted[3];
                    Log.d("archivo ","archivo "+linea);

                    i++;
                }
            }

            nCantProvincias=i;


            reader.close();



        }
        catch (Exception e)
        {

        }

    }

    /**
     * Returns the flag of the last source with this id, or "S" when no source matches.
     */
    public String FuenteSeleccionada(int nIdFuente)
    {
        String cSeleccionada="S";
        int j;



        for (j=0;j<nCantFuentes;j++)
        {
           if (FUEnId[j]==nIdFuente)
            {
                cSeleccionada=FUEcSeleccionada[j];
            }
        }

        return cSeleccionada;


    }



    public float dameDistancia(Location l1, Location l2)
    {
        // Distance in metres, as given by Location.distanceTo.
        return l1.distanceTo(l2);
    }

    public void evaluaBack()
    {

        // Leaves this screen and opens ConfiguraV2 explicitly, so back never just returns to
        // whatever was below in the task stack.
        finish();
        startActivity(new Intent(getApplicationContext(), ConfiguraV2.class));

    }

    @Override

    public void onListItemClick(ListView l, View v, int position, long id) {

    }


    static class ViewHolder {
        TextView tv;
        ImageView icon;
        ImageView subir;
        ImageView bajar;


        public ListView findViewById(int listView) {
            return null;
        }
    }




    /**
     * Walks the view tree recursively and swaps the two resource text colours for the runtime skin
     * colours held in lists; any other colour is left alone.
     */
    public void CambioColoresTextsBySkin(ViewGroup layout){
        for (int i=0, count = layout.getChildCount(); i < count; i++){
            View view = layout.getChildAt(i);
            if (view instanceof TextView){

                TextView nTextView = (TextView) view;

                if (nTextView.getTextColors().getDefaultColor() == getResources().getColor(R.color.colorTextsPrimary))
                {
                    nTextView.setTextColor(lists.k_app_color_texts_primary);
                }
                else
                {
                    if (nTextView.getTextColors().getDefaultColor() == getResources().getColor(R.color.colorTextsOthers) )
                    {
                        nTextView.setTextColor(lists.k_app_color_texts_others);
                    }
                }



            } else {
                if(view instanceof ViewGroup)
                    CambioColoresTextsBySkin((ViewGroup) view);
            }
        }
    }

}
