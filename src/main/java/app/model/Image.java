package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Classe permettant de gérer une image (convertir base64, sauvegarder et charger
 * l'image)
 *
 *
 *
 */
public class Image {

    //Membres
    /**
     * Nom de l'image
     */
    private String name;
    /**
     * Base 64 du fichier image
     */
    private String base64;
    /**
     * Constructeur
     *
     */
    public Image(){
        super();
    }
    /**
     * Constructeur
     *
     */
    public Image(String name, String base64){
        super();
        this.name = name;
        this.base64 = base64;
    }

    /**
     * Get le nom de l'image
     *
     * @return name Nom de l'image
     */
    public String getName() {
        return name;
    }
    /**
     * Assigner le Nom de l'image
     *
     */
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Get la base 64 l'image
     *
     * @return base64 base 64 l'image
     */
    public String getBase64() {
        return base64;
    }
    /**
     * Assigner la base 64 l'image
     *
     */
    public void setBase64(String base64) {
        this.base64 = base64;
    }

    //Méthodes
    /**
     * Convertir une image en base 64 et l'enregistrer
     *
     * @param image image à enregistrer
     * @return true si l'image est enregistrée, false sinon
     */
    public boolean convertandsave(Image image)
    {
        File f;
        ByteArrayOutputStream bao;
        FileOutputStream ostream;
        try {
            //Dossier où sont contenues les images
            f= new File("/data/data/app.dorvemex/Images/");
            // mkdir creates only the last folder level. If a parent is missing, the folder is not
            // created and the write below fails inside the try.
            if (!f.exists()) {
                f.mkdir();
            }
            else
                Log.d("test","ok");
            //convertir la base 64 en bitmap
            byte[] decodedString = Base64.decode(image.getBase64(), Base64.DEFAULT);
            // Returns null when the bytes are not a decodable image. The compress call then
            // throws, the catch takes it, and no file is written.
            Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            //flux de l'image compressée
            bao=new ByteArrayOutputStream();
            //compression de l'image
            bmp.compress(Bitmap.CompressFormat.PNG, 40, bao);
            //lien de l'image à enregistrer
            f= new File("/data/data/app.dorvemex/Images/"+image.getName()+".png");
            //création du fichier
            f.createNewFile();
            //ouverture du fichier
            ostream = new FileOutputStream(f);
            try {
                //enregistrement de l'image
                ostream.write(bao.toByteArray());
                ostream.flush();
            } finally {
                ostream.close();
            }
        }catch (Exception e){
            // Every failure ends here, and the method returns false.
            e.getMessage();
            return false;
        }
        return true;
    }
    /**
     * Charger une image
     *
     * @param name_img nom de l'image à afficher
     * @return bmp, format bitmap
    */
    public Bitmap loadPicture(String name_img){
        FileInputStream streamIn;
        Bitmap bmp;
        BufferedInputStream buf;
        try {
            //lien vers où sont enregistré les images
            streamIn = new FileInputStream("/data/data/app.dorvemex/Images/"+name_img+".png");
            // Read buffer of 8*1024 = 8192 bytes.
            buf = new BufferedInputStream(streamIn, 8*1024);
            bmp = BitmapFactory.decodeStream(buf);
            streamIn.close();
            buf.close();

        }catch (Exception e){
            // A missing file or any read error gives null. decodeStream also gives null for data
            // it cannot decode.
            bmp=null;
        }
        return bmp;
    }


}
