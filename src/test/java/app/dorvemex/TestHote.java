package app.dorvemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.serveur.ServeurDorvemex;
import app.util.GestFichier;
import app.ws.WS;

/**
 * La part de l'hôte dans les tests : le serveur de remplacement sur 127.0.0.1, le dossier de
 * l'application sur l'appareil, le fournisseur d'initialisation de Firebase.
 */
public abstract class TestHote {
    protected static final File DOSSIER = new File("/data/data/app.dorvemex/");
    protected static ServeurDorvemex serveur;

    @BeforeClass
    public static void demarrerServeur() throws Exception {
        serveur = ServeurDorvemex.demarrer(0, Path.of("stubs/serveur/donnees.xml"));
        System.setProperty("dorvemex.ws.url", serveur.getUrl());
    }

    @AfterClass
    public static void arreterServeur() {
        serveur.arreter();
    }

    @Before
    public void preparerAppareil() {
        DOSSIER.mkdirs();
        viderDossier(DOSSIER);
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "app.dorvemex.firebaseinitprovider");
    }

    private static void viderDossier(File dossier) {
        for (File f : dossier.listFiles()) {
            if (f.isDirectory())
                viderDossier(f);
            f.delete();
        }
    }

    /** Ouvre une session sur le serveur et l'enregistre comme le fait l'écran de connexion. */
    protected static String connecter(String login, String mdp) {
        String idsession = new WS().getAuthentification(login, mdp);
        GestFichier.Write("idsession", idsession);
        return idsession;
    }

    /** Un second serveur sur donnees.xml modifié (paires texte, remplacement), que l'application utilise dès lors */
    protected static ServeurDorvemex serveurModifie(String... remplacements) throws Exception {
        String x = Files.readString(Path.of("stubs/serveur/donnees.xml"));
        for (int i = 0; i < remplacements.length; i += 2)
            x = x.replace(remplacements[i], remplacements[i + 1]);
        Path p = Files.createTempFile("donnees", ".xml");
        Files.writeString(p, x);
        ServeurDorvemex s = ServeurDorvemex.demarrer(0, p);
        System.setProperty("dorvemex.ws.url", s.getUrl());
        return s;
    }

    /** Fait l'action pendant que le serveur ne répond pas, puis attend le message d'erreur de l'écran */
    protected static void sansServeur(Runnable action) throws InterruptedException {
        String url = System.getProperty("dorvemex.ws.url");
        System.setProperty("dorvemex.ws.url", "http://127.0.0.1:9/ws_service/server.php");
        try {
            action.run();
            attendre(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Une erreur s'est produite"));
        } finally {
            System.setProperty("dorvemex.ws.url", url);
        }
    }

    /** Le message du dernier dialogue d'alerte, s'il est affiché */
    protected static String messageDuDialogue() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Fait tourner la boucle principale jusqu'à ce que la condition soit vraie (20 s au plus). */
    protected static void attendre(BooleanSupplier condition) throws InterruptedException {
        long fin = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition non atteinte");
    }

    /** L'intention du lanceur déclaré dans le manifeste. */
    static Intent lanceur() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** L'activité que nomme l'intention, créée comme le ferait le système. */
    static Activity lancer(Intent intent) throws Exception {
        Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** L'activité que l'application a démarrée en dernier. */
    protected static Activity activiteDemarree(Activity depuis) throws Exception {
        return lancer(shadowOf(depuis).getNextStartedActivity());
    }

    protected static String texte(Activity activite, int id) {
        return ((android.widget.TextView) activite.findViewById(id)).getText().toString();
    }
}
