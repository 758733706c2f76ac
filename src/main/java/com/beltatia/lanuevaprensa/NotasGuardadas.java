/*
 * Keeps a list of saved articles in memory and in noticiasguardadas.dat, and flags saved entries
 * in the local article cache noticiaslocal.dat; both files live in the parent of the app's files
 * directory. Each line holds six ~-separated fields: publication date, title, link, image url,
 * description and load date. Saving or unsaving reloads the cache, rewrites it whole with a
 * description marker added or removed, and updates the saved list and its file. It then refreshes
 * the count badge on the misguardados tab. The GUARDA arrays are static and shared, and each
 * constructor call reloads them from disk.
 */
package com.beltatia.lanuevaprensa;

import android.content.Context;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class NotasGuardadas {

    /**
     * Parallel arrays read together: slot i of all six is one saved article, and only the first
     * nCantGuardadas slots are filled.
     */
    public static String[] GUARDA_LINK = null;
    public static String[] GUARDA_TITLE = null;
    public static String[] GUARDA_PUB_DATE = null;
    public static String[] GUARDA_DESCRIPCION = null;
    public static String[] GUARDA_IMAGEN = null;
    public static String[] GUARDA_FECHA_CARGA = null;

    /**
     * Scratch copy of noticiaslocal.dat, refilled by CargoNoticiasLocalSoloArchivo before each
     * cache rewrite.
     */
    public String[] TEMP_LOCAL_LINK = null;
    public String[] TEMP_LOCAL_TITLE = null;
    public String[] TEMP_LOCAL_PUB_DATE = null;
    public String[] TEMP_LOCAL_DESCRIPCION = null;
    public String[] TEMP_LOCAL_IMAGEN = null;
    public String[] TEMP_LOCAL_FECHA_CARGA = null;

    public  int TEMP_nCantLocales=0;

    /**
     * This count belongs to the instance while the arrays it indexes are static, so it matches
     * them only right after this instance's own load or update.
     */
    public int nCantGuardadas=0;

    Context context;

    public NotasGuardadas(Context context) {
        this.context = context;
        CargarArchivoGuardadas();
    }

    public void CargarArchivoGuardadas() {

        nCantGuardadas=0;

        // Fixed capacity of 2999 rows; with more valid lines the array bound throws, the catch
        // below swallows it, and the count stays at the rows already read.
        GUARDA_LINK = new String[2999];
        GUARDA_TITLE = new String[2999];
        GUARDA_PUB_DATE = new String[2999];
        GUARDA_DESCRIPCION = new String[2999];
        GUARDA_IMAGEN = new String[2999];
        GUARDA_FECHA_CARGA = new String[2999];

        int nCant = 0;
        String linea = "";
        File f = new File(context.getFilesDir().getParent() + "/", "noticiasguardadas.dat");

        try (FileReader fr = new FileReader(f);
             BufferedReader br = new BufferedReader(fr)) {

            linea = br.readLine();

            while(linea!=null) {

                // split drops trailing empty strings, so a line whose last field is empty yields
                // five parts and is skipped, as is a line with an extra ~ inside a field.
                String[] parts = linea.split("~");

                if (parts.length == 6) {
                    GUARDA_PUB_DATE[nCant] = parts[0];
                    GUARDA_TITLE[nCant] = parts[1];
                    GUARDA_LINK[nCant] = parts[2];
                    GUARDA_IMAGEN[nCant] = parts[3];
                    GUARDA_DESCRIPCION[nCant] = parts[4];
                    GUARDA_FECHA_CARGA[nCant] = parts[5];
                    nCant++;
                }
                linea = br.readLine();
            }
            br.close();
        } catch (Exception ex) {


        }
        // Assigned after the try so that a missing or unreadable file still leaves a count: zero,
        // or the rows read before the failure.
        nCantGuardadas=nCant;
    }


    public void GuardarNota(String cLink){

       // Does nothing for a link that is already saved; a link absent from the cache leads to the
       // cache being rewritten unchanged, with nothing added.
       if (!EstaGuardada(cLink)){

           CargoNoticiasLocalSoloArchivo();
           /*primero guardo la que se trata de guardar*/

           File f = new File(context.getFilesDir().getParent() + "/", "noticiaslocal.dat");
           try {
               FileWriter fw = null;
               // FileWriter empties noticiaslocal.dat here, which is why the loop below writes
               // every cached line back.
               fw = new FileWriter(f);

               BufferedWriter bw = new BufferedWriter(fw);

               for(int w = 0; w < TEMP_nCantLocales; w++) {
                   // The marker check keeps a cache line that is already flagged from being copied
                   // into the saved list twice; the saved copy carries the marker in its
                   // description.
                   if (cLink.equals(TEMP_LOCAL_LINK[w]) && !TEMP_LOCAL_DESCRIPCION[w].contains("(" + "\u2193"+")")) {
                       /*guardo el archivo del caché*/




                       TEMP_LOCAL_DESCRIPCION[w] = TEMP_LOCAL_DESCRIPCION[w]+" ("+ "\u2193"+")";

                       /*guardo la nota*/
                       GUARDA_PUB_DATE[nCantGuardadas] =TEMP_LOCAL_PUB_DATE[w];
                       GUARDA_TITLE[nCantGuardadas] =TEMP_LOCAL_TITLE[w];
                       GUARDA_LINK[nCantGuardadas] =TEMP_LOCAL_LINK[w];
                       GUARDA_IMAGEN[nCantGuardadas] =TEMP_LOCAL_IMAGEN[w];
                       GUARDA_DESCRIPCION[nCantGuardadas] =TEMP_LOCAL_DESCRIPCION[w];
                       GUARDA_FECHA_CARGA[nCantGuardadas] =TEMP_LOCAL_FECHA_CARGA[w];
                       nCantGuardadas++;
                   }

                    /*siempre guardo el mismo archivo*/
                   String cLaLienaQueVaAlCache = TEMP_LOCAL_PUB_DATE[w] + "~" + TEMP_LOCAL_TITLE[w].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + TEMP_LOCAL_LINK[w] + "~" + TEMP_LOCAL_IMAGEN[w] + "~" + TEMP_LOCAL_DESCRIPCION[w].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + TEMP_LOCAL_FECHA_CARGA[w];
                   bw.write(cLaLienaQueVaAlCache + "\r\n");
               }

               bw.close();

               // Relies on lists.tabHost being set up; the badge shows the saved count, or the
               // empty icon with no text at zero.
               TextView v = (TextView) lists.tabHost.findViewById(R.id.misguardados);

               if(nCantGuardadas>0){
                   v.setBackgroundResource(R.drawable.guardadacon2);
                   v.setText(Integer.toString(nCantGuardadas));
               }else{
                   v.setBackgroundResource(R.drawable.guardada2);
                   v.setText("");
               }


           } catch (IOException e) { /* otras acciones */ }

           // Persists the updated saved list; this also runs when the cache rewrite failed,
           // because that IOException is swallowed.
           GuardoArchivoGuardadas();

       }



    }

    public void DesGuardarNota(String cLink){

        CargoNoticiasLocalSoloArchivo();
        /*primero guardo la que se trata de guardar*/

        File f = new File(context.getFilesDir().getParent() + "/", "noticiaslocal.dat");
        try {
            FileWriter fw = null;
            fw = new FileWriter(f);

            BufferedWriter bw = new BufferedWriter(fw);



            for(int w = 0; w < TEMP_nCantLocales; w++) {

                // Every cache line with this link loses the marker, wherever it appears in the
                // description.
                if (cLink.equals(TEMP_LOCAL_LINK[w])) {
                    /*guardo el archivo del caché*/

                    TEMP_LOCAL_DESCRIPCION[w] = TEMP_LOCAL_DESCRIPCION[w].replace(" ("+ "\u2193"+")","");


                }

                /*siempre guardo el mismo archivo*/
               String cLaLienaQueVaAlCache = TEMP_LOCAL_PUB_DATE[w] + "~" + TEMP_LOCAL_TITLE[w].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + TEMP_LOCAL_LINK[w] + "~" + TEMP_LOCAL_IMAGEN[w] + "~" + TEMP_LOCAL_DESCRIPCION[w].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + TEMP_LOCAL_FECHA_CARGA[w];

                bw.write(cLaLienaQueVaAlCache + "\r\n");
            }

            bw.close();
        } catch (IOException e) { /* otras acciones */ }

        /*aca voy a borrar la nota del archivo de guardadas*/
        EliminoNotaGuardadaArchivo(cLink);

        // Runs after EliminoNotaGuardadaArchivo has reloaded the count from disk, so the badge
        // reflects the removal.
        TextView v = (TextView)lists.tabHost.findViewById(R.id.misguardados);
        if(nCantGuardadas>0){
            v.setBackgroundResource(R.drawable.guardadacon2);
            v.setText(Integer.toString(nCantGuardadas));
        }else{
            v.setBackgroundResource(R.drawable.guardada2);
            v.setText("");
        }

    }

    /**
     * Rewrites noticiasguardadas.dat without any entry whose link equals cLink, then reloads the
     * arrays and count from that file so memory matches disk.
     */
    public void EliminoNotaGuardadaArchivo(String cLink){

        File f = new File(context.getFilesDir().getParent() + "/", "noticiasguardadas.dat");
        try {
            FileWriter fw = null;
            fw = new FileWriter(f);

            BufferedWriter bw = new BufferedWriter(fw);

            for(int w = 0; w < nCantGuardadas; w++) {



                // GUARDA_LINK[w] is non-null below nCantGuardadas for rows this class loaded or
                // added.
                if (!GUARDA_LINK[w].equals(cLink)) {

                    /*guardo la línea en el archivo de guardadas*/
                    String cLaLienaQueVaAlCache = GUARDA_PUB_DATE[w] + "~" + GUARDA_TITLE[w].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + GUARDA_LINK[w] + "~" + GUARDA_IMAGEN[w] + "~" + GUARDA_DESCRIPCION[w].replace("<br />", " ").replace("<br>", " ").replace("\n", " ").replace("\n", " ") + "~" + GUARDA_FECHA_CARGA[w];
                    bw.write(cLaLienaQueVaAlCache + "\r\n");
                }

            }

            bw.close();



        } catch (IOException e) { /* otras acciones */ }

        CargarArchivoGuardadas();



    }

    /**
     * Scans all 2999 slots, not just the filled ones, so a null cLink matches an empty slot. The
     * arrays must already have been loaded by an instance, since asList on a null array throws.
     */
    public static boolean EstaGuardada(String cLink){

        return Arrays.asList(NotasGuardadas.GUARDA_LINK).contains(cLink);

    }

    /**
     * Replaces the file contents with the first nCantGuardadas rows, in the same line format
     * CargarArchivoGuardadas reads.
     */
    public void GuardoArchivoGuardadas(){


        File f = new File(context.getFilesDir().getParent() + "/", "noticiasguardadas.dat");
        try {
            FileWriter fw = null;
            fw = new FileWriter(f);

            BufferedWriter bw = new BufferedWriter(fw);

            for(int w = 0; w < nCantGuardadas; w++) {

                    /*guardo la línea en el archivo de guardadas*/
                    String cLaLienaQueVaAlCache = GUARDA_PUB_DATE[w] + "~" + GUARDA_TITLE[w].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + GUARDA_LINK[w] + "~" + GUARDA_IMAGEN[w] + "~" + GUARDA_DESCRIPCION[w].replace("<br />", " ").replace("<br>", " ").replace("\n", " ").replace("\n", " ") + "~" + GUARDA_FECHA_CARGA[w];
                    bw.write(cLaLienaQueVaAlCache + "\r\n");
            }

            bw.close();



        } catch (IOException e) { /* otras acciones */ }


    }

    /**
     * Same parsing and 2999-row limit as CargarArchivoGuardadas, but it fills the instance TEMP
     * arrays from noticiaslocal.dat. A missing file gives zero rows, and a rewrite after that
     * leaves the cache file empty.
     */
    public void CargoNoticiasLocalSoloArchivo() {

        TEMP_nCantLocales=0;

        TEMP_LOCAL_LINK = new String[2999];
        TEMP_LOCAL_TITLE = new String[2999];
        TEMP_LOCAL_PUB_DATE = new String[2999];
        TEMP_LOCAL_DESCRIPCION = new String[2999];
        TEMP_LOCAL_IMAGEN = new String[2999];
        TEMP_LOCAL_FECHA_CARGA = new String[2999];

        int nCant = 0;
        String linea = "";
        File f = new File(context.getFilesDir().getParent() + "/", "noticiaslocal.dat");

        try (FileReader fr = new FileReader(f);
             BufferedReader br = new BufferedReader(fr)) {

            linea = br.readLine();

            while(linea!=null) {

                String[] parts = linea.split("~");

                if (parts.length == 6) {
                    TEMP_LOCAL_PUB_DATE[nCant] = parts[0];
                    TEMP_LOCAL_TITLE[nCant] = parts[1];
                    TEMP_LOCAL_LINK[nCant] = parts[2];
                    TEMP_LOCAL_IMAGEN[nCant] = parts[3];
                    TEMP_LOCAL_DESCRIPCION[nCant] = parts[4];
                    TEMP_LOCAL_FECHA_CARGA[nCant] = parts[5];
                    nCant++;
                }
                linea = br.readLine();
            }
            br.close();
        } catch (Exception ex) {


        }
        TEMP_nCantLocales=nCant;
    }




}
