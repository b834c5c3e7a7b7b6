/*
 * Stores string preferences in a properties file in the app's files directory. Read and Write both
 * reload the whole file through RetrievePropertyFile, which first creates an empty file if none
 * exists; Write then rewrites the full file with the one key changed.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * This class is used to save preferences as key/value pairs in a property file.
 *
 */
public class DorvemexProperties {
	/**
	 * Key names passed to Read and Write.
	 */
	public final static String TracaDateDebut = "TracaDateDebut";
	public final static String TracaDateFin = "TracaDateFin";
	public final static String TracaPeriode = "TracaPeriode";
	public final static String CarteChrono = "CarteChrono";
	public final static String CarteChronoEmail="CarteChronoEmail";
	public final static String ReseauIrri = "ReseauIrri";
	public final static String JourIrriDecale = "JourIrriDecale";
	public final static String HeureIrriDecale = "HeureIrriDecale";
	public final static String ProgrammeIrriDecale = "ProgrammeIrriDecale";

	/**
	 * Used to read the value for a key from the properties
	 */
	public static String Read(Context context, String key) {
		// A key not in the file yields an empty string, e.g. Read with ReseauIrri before any Write
		// returns "".
		Properties properties = RetrievePropertyFile(context);
		return properties.getProperty(key, "");
	}

	/**
	 * Used to save a key with its value in the property file
	 */
	public static void Write(Context context, String key, String value) {
		FileOutputStream out;
		try {
			Properties properties = RetrievePropertyFile(context);
			properties.setProperty(key, value);
			// Opened only after loading, so the file's other keys are already in properties and
			// survive the rewrite.
			out = new FileOutputStream(getPath(context));
			properties.store(out, null);
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static Properties RetrievePropertyFile(Context context) {
		// Stays null if creating or reading the file throws IOException, and that null is what is
		// returned.
		Properties properties = null;
		FileInputStream in;
		try {
			if (!new File(getPath(context)).exists()) {
				FileWriter fw = new FileWriter(getPath(context));
				fw.close();
			}
			in = new FileInputStream(DorvemexProperties.getPath(context));
			properties = new Properties();
			properties.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * Used to clear the property file
	 */
	public static void DeletePropertyFile(Context context){
		try {
			File f = new File(getPath(context));
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String getPath(Context context) {

		// Every method uses this one file, so DeletePropertyFile clears all keys at once.
		return context.getFilesDir().getPath() + "/dorvemex.properties";
	}
}
