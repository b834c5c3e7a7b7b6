/*
 * Reads and writes small text files named by a key, each stored as the key plus ".txt" under a
 * fixed app data directory; the adapters keep the session id this way.
 */
package app.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GestFichier {
	private static final String filePath = "/data/data/app.dorvemex/";

	// Test existence du fichier
	public static boolean TestFile(String strFileName) {
		boolean res = true;
		File file = new File(filePath + strFileName + ".txt");

		if (!file.exists()) {
			res = false;
		}
		return res;

	}

	// Ecriture dans un fichier texte
	public static void Write(String filename, String Value) {
		FileWriter fWriter;
		try {
			// Overwrites any earlier content rather than appending.
			fWriter = new FileWriter(filePath + filename + ".txt");
			fWriter.write(Value);

			fWriter.flush();
			fWriter.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Lire fichier texte
	public static String Read(String filename) {
		String res = "";
		try {
			InputStream inputStream = new FileInputStream(filePath + filename
					+ ".txt");
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader, 8192);
			String line;
			try {
				// Each line replaces the previous one, so only the last line is returned; a
				// missing file gives an empty string.
				while ((line = bufferedReader.readLine()) != null) {
					res = line;
				}
				bufferedReader.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static boolean Suppr(String strFileName) {
		File file = new File(filePath + strFileName + ".txt");
		// Returns false when the file does not exist or cannot be deleted.
		return file.delete();

	}
}
