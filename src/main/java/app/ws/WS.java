/*
 * Wraps a SOAP web service with ksoap2 and turns its replies into the app's model objects. Each
 * public call builds a request under NAMESPACE, usually carrying the session id, and sends it
 * through retrieveResult. The three-argument overload also pulls out a named result vector and
 * rejects replies that signal an expired token or a forbidden action. The static retrieve helpers
 * then map each SoapObject to a model object, reading fields through getters that turn missing or
 * malformed values into "" or null. Calls return null on failure, after which getMessageErreur and
 * getMustRelog describe what happened.
 */
package app.ws;

import android.util.Log;

import app.model.Capteur;
import app.model.Capteurs;
import app.model.Carte;
import app.model.Cartes;
import app.model.Chrono;
import app.model.Chronos;
import app.model.Image;
import app.model.LigneDeMesure;
import app.model.Mesure;
import app.model.Parametre;
import app.model.Punaise;
import app.model.Surveillance;
import app.model.Tavelure;
import app.model.Tendance;
import app.model.TendanceAvecValeur;
import app.model.irrigation.Compteur;
import app.model.irrigation.Cycle;
import app.model.irrigation.Cycles;
import app.model.irrigation.Programme;
import app.model.irrigation.Programmes;
import app.model.irrigation.Reseau;
import app.model.irrigation.Reseaux;

import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WS {

    /**
     * Endpoint of every call, read once per instance from the system property dorvemex.ws.url with
     * a built-in default. It also prefixes each SOAP action, which is built as URL + "/" +
     * operation name.
     */
    private String URL = System.getProperty("dorvemex.ws.url", "https://www.service.example/ws_service/server.php");
    /**
     * Namespace given to every SoapObject request built in this class.
     */
    private String NAMESPACE = "https://www.service.example/";
    /**
     * Compared case-insensitively with the message field of the first reply element to decide
     * whether a create, stop, acknowledge or programme action succeeded.
     */
    private static final String ok = "ok";
    /**
     * Exact, case-sensitive sentinel that isAllowed looks for in the message of a single-element
     * reply.
     */
    private static final String notAllowed = "user not allowed";
    /**
     * Exact, case-sensitive sentinel that isSessionValid looks for in the message of a
     * single-element reply.
     */
    private static final String invalidToken = "invalid token";
    /**
     * User-facing text of the latest failure. Only failure paths assign it and no method here
     * resets it, so it still holds the text of an earlier failure after a later call succeeds.
     */
    private String _messageErreur;
    protected String idsession;
    /**
     * Set to true only by isSessionValid when the server reports an invalid token. Nothing in this
     * class sets it back to false, so once raised it stays raised for the life of the instance.
     */
    private Boolean _mustRelog = false;

    /**
     * Appel au webservice
     * @param request	demande de données
     * @param functionName
     * 					non de la fonction appelée
     * @return	SoapObject
     */
    private SoapObject retrieveResult(SoapObject request, String functionName) {

        // SOAP 1.1 envelope wrapping the request. dotNet is left false, so ksoap2 does not apply
        // its .NET-specific encoding to the parameters.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = false;

        // A new transport is made for each call. Setting debug keeps requestDump and responseDump
        // filled, which the hand-built calls below write to the log.
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        httpTransport.debug = true;
        try{
            // For functionName "getTrames" the action becomes the endpoint followed by
            // "/getTrames". A bodyIn that is not a SoapObject makes the cast throw, and that case
            // lands in the generic catch below.
            httpTransport.call(URL+"/"+functionName, envelope);
            return (SoapObject) envelope.bodyIn;
        }
        catch (UnknownHostException e) {
            _messageErreur = "L'accès au serveur est indisponible. Veuillez vérifier votre connexion Internet et réessayer ultérieurement";
        }
        catch (Exception e) {
            _messageErreur = "Une erreur s'est produite lors de la connexion au serveur. Veuillez réessayer ultérieurement.";
        }
        // Null is the only failure signal of this method, so callers must test for it before
        // reading properties.
        return null;
    }

    /**
     * Appel du webservice et vérification de la validité du token
     * @param request	demande de données
     * @param functionName
     * 					non de la fonction appelée
     * @param responseVector
     * 					nom de la liste de résultats de la demande
     * @return
     */
    private Vector<SoapObject> retrieveResult(SoapObject request, String functionName, String responseVector) {

        // Network and parse failures come back as null and are passed straight on, with
        // _messageErreur already set by the one-argument overload.
        SoapObject result = retrieveResult(request, functionName);

        if (result == null) return null;
        // Array-valued reply properties arrive from ksoap2 as a Vector. The cast is unchecked, so
        // a reply whose element is not a vector fails here rather than later.
        Vector<SoapObject> vector = (Vector<SoapObject>) result.getProperty(responseVector);
        // The token check runs before the permission check, so an expired session raises
        // _mustRelog even when the action would also be refused. Both checks only trigger on a
        // one-element reply whose message equals the sentinel. Any other vector, empty ones
        // included, is returned to the caller.
        if (!isSessionValid(vector)) return null;
        if (!isAllowed(vector)) return null;
        return vector;
    }

    /**
     * Appel au WS d'authentification
     * @param login		login de connexion
     * @param mdp		mot de passe de connexion
     * @return Identifiant de session, ou null si échec
     */
    public String getAuthentification(String login, String mdp){
        // The password never leaves the device in clear text. Only its lowercase hexadecimal MD5
        // digest is sent as mdp.
        String MDP = MD5(mdp);
        SoapObject request = new SoapObject(NAMESPACE, "authentification");
        request.addProperty("user", login);
        request.addProperty("mdp", MDP);

        SoapObject reponse = retrieveResult(request, "authentification");
        if (reponse == null) return null;
        // This local variable shadows the idsession field, which stays unchanged. The caller has
        // to keep the returned value and pass it to every later call.
        String idsession = (String) reponse.getProperty("idsession");
        // The server signals rejected credentials with one of these three strings. Any other
        // string is treated as a valid session id and returned.
        if (idsession.equals("erreur1") || idsession.equals("erreur2") || idsession.equals("erreur3"))
        {
            _messageErreur = "Login ou mot de passe incorrect";
            return null;
        }
        return idsession;
    }

    /**
     * Appel au WS getTrames
     * @param idsession	identifiant de la session
     * @return
     */
    public Cartes getTrames(String idsession){
        Cartes trames = new Cartes();
        Vector<SoapObject> cartes;
        SoapObject resultat;
        SoapObject request = new SoapObject(NAMESPACE, "getTrames");
        request.addProperty("idsession", idsession);

        // A null result means failure, with the reason in getMessageErreur. An empty vector yields
        // an empty Cartes object instead.
        cartes = retrieveResult(request, "getTrames","cartes");
        if (cartes == null) return null;
        for (SoapObject objetcarte : cartes) {
            Carte carte = retrieveCarte(objetcarte);

            // In this reply lignesdemesures is a single object, not a list, so only one line of
            // measures is attached to each card, through the singular setter.
            resultat = (SoapObject) objetcarte.getProperty("lignesdemesures");
            if (resultat != null){
                carte.setLignedemesures(retrieveLigneDeMesure(resultat));
            }
            // The capteurs vector is iterated without a null check, so every card in this reply is
            // expected to carry one, even if it is empty.
            Vector<SoapObject> capteurs = (Vector<SoapObject>) objetcarte.getProperty("capteurs");
            ArrayList<Capteur> listcapteurs = new ArrayList<Capteur>();
            for (SoapObject capteur : capteurs){
                listcapteurs.add(retrieveCapteur(capteur));
            }
            carte.setCapteurs(listcapteurs);
            trames.addCarte(carte);
        }
        return trames;
    }

    /**
     * Appel au WS getComputeTrames
     * @param idsession	identifiant de la session
     * @param datedebut	date de début
     * @param datefin	date de fin
     * @param periodicite
     * @return
     */
    public Cartes getComputeTrames(String idsession, String datedebut, String datefin, String periodicite){
        Cartes trames = new Cartes();
        Vector<SoapObject> cartes;
        SoapObject request = new SoapObject(NAMESPACE, "getComputeTrames");
        // The dates and the periodicity are sent as given. Their format and allowed values are
        // decided by the server.
        request.addProperty("idsession", idsession);
        request.addProperty("datedebut", datedebut);
        request.addProperty("datefin", datefin);
        request.addProperty("periodicite", periodicite);

        cartes = retrieveResult(request, "getComputeTrames","cartes");
        if (cartes == null) return null;
        for (SoapObject objetcarte : cartes){
            Carte carte = retrieveCarte(objetcarte);
            // Unlike getTrames, this reply carries a list of lines of measures per card, so each
            // one is parsed and the plural setter is used.
            Vector<SoapObject> lignesDeMesures = (Vector<SoapObject>) objetcarte.getProperty("lignesdemesures");
            ArrayList<LigneDeMesure> listLdM = new ArrayList<LigneDeMesure>();
            // The list is only set when the reply has lines, so a card with none keeps whatever
            // default Carte gives it.
            if (lignesDeMesures.size()>0){
                for (SoapObject ldm : lignesDeMesures){
                    listLdM.add(retrieveLigneDeMesure(ldm));
                }
                carte.setLignesdemesures(listLdM);
            }
            Vector<SoapObject> capteurs = (Vector<SoapObject>) objetcarte.getProperty("capteurs");
            ArrayList<Capteur> listcapteurs = new ArrayList<Capteur>();
            for (SoapObject capteur : capteurs){
                listcapteurs.add(retrieveCapteur(capteur));
            }
            carte.setCapteurs(listcapteurs);
            trames.addCarte(carte);
        }
        return trames;
    }

    /**
     * Builds the frost supervision view. Each card gets its single line of measures, its sensors,
     * its parameters and its trends. Parameters and trends carry an id_capteur, so they can be
     * matched with the sensors of the same card.
     */
    public Cartes getSupervisionGel(String idsession){
        Cartes cartes = new Cartes();
        Vector<SoapObject> sCartes;
        SoapObject request = new SoapObject(NAMESPACE, "getSupervisionGel");
        request.addProperty("idsession", idsession);

        sCartes = retrieveResult(request, "getSupervisionGel","cartes");
        if (sCartes == null) return null;
        for (SoapObject objetcarte : sCartes){
            Carte carte = retrieveCarte(objetcarte);

            SoapObject resultat = (SoapObject) objetcarte.getProperty("lignesdemesures");
            if (resultat != null){
                carte.setLignedemesures(retrieveLigneDeMesure(resultat));
            }
            Vector<SoapObject> capteurs = (Vector<SoapObject>) objetcarte.getProperty("capteurs");
            ArrayList<Capteur> listcapteurs = new ArrayList<Capteur>();
            for (SoapObject capteur : capteurs){
                listcapteurs.add(retrieveCapteur(capteur));
            }
            carte.setCapteurs(listcapteurs);


            // The parametres and tendances vectors are read with the same unguarded pattern as
            // capteurs, so all three must be present on every card.
            Vector<SoapObject> parametres = (Vector<SoapObject>) objetcarte.getProperty("parametres");
            ArrayList<Parametre> listParametres = new ArrayList<Parametre>();
            for (SoapObject parametre : parametres){
                listParametres.add(retrieveParametre(parametre));
            }
            carte.setParametres(listParametres);

            Vector<SoapObject> tendances = (Vector<SoapObject>) objetcarte.getProperty("tendances");
            ArrayList<Tendance> listTendances = new ArrayList<Tendance>();
            for (SoapObject tendance : tendances){
                listTendances.add(retrieveTendance(tendance));
            }
            carte.setTendances(listTendances);
            cartes.addCarte(carte);
        }
        return cartes;
    }

    /**
     * Builds the scab (tavelure) supervision view. Each card gets the date of its last measure and
     * the tavelure block parsed from the nested object.
     */
    public Cartes getSupervisionTavelure(String idsession){
        Cartes cartes = new Cartes();
        Vector<SoapObject> sCartes;
        SoapObject request = new SoapObject(NAMESPACE, "getSupervisionTavelure");
        request.addProperty("idsession", idsession);

        sCartes = retrieveResult(request, "getSupervisionTavelure", "cartes");
        if (sCartes == null) return null;
        for (SoapObject objetcarte : sCartes){
            Carte carte = retrieveCarte(objetcarte);
            // getStringProperty gives "" when the date is missing, so the card always receives a
            // string here.
            carte.setDateDerniereMesure(getStringProperty(objetcarte, "date_derniere_mesure"));
            SoapObject sTavelure = (SoapObject) objetcarte.getProperty("tavelure");
            Tavelure tavelure = retrieveTavelure(sTavelure);
            if (tavelure != null){
                carte.setTavelure(tavelure);
                cartes.addCarte(carte);
            }
        }
        return cartes;
    }

    /**
     * Same flow as getSupervisionTavelure, but the nested object is punaise and it is parsed by
     * retrievePunaise.
     */
    public Cartes getSupervisionPunaise(String idsession){
        Cartes cartes = new Cartes();
        Vector<SoapObject> sCartes;
        SoapObject request = new SoapObject(NAMESPACE, "getSupervisionPunaise");
        request.addProperty("idsession", idsession);

        sCartes = retrieveResult(request, "getSupervisionPunaise", "cartes");
        if (sCartes == null) return null;
        for (SoapObject objetcarte : sCartes){
            Carte carte = retrieveCarte(objetcarte);
            carte.setDateDerniereMesure(getStringProperty(objetcarte, "date_derniere_mesure"));
            SoapObject sPunaise = (SoapObject) objetcarte.getProperty("punaise");
            Punaise punaise = retrievePunaise(sPunaise);
            if (punaise != null){
                carte.setPunaise(punaise);
                cartes.addCarte(carte);
            }
        }
        return cartes;
    }

    /**
     * Lists the cards that have chronos. The Boolean flag is unboxed and sent as the integer 1 or
     * 0.
     */
    public Cartes getChronos(String idsession, Boolean onlyActifs){
        Cartes cartes = new Cartes();
        Vector<SoapObject> sCartes;
        int actif;
        if(onlyActifs)
            actif = 1;
        else
            actif = 0;
        SoapObject request = new SoapObject(NAMESPACE, "getChronos");
        request.addProperty("idsession", idsession);
        request.addProperty("onlyactifs", actif);

        sCartes = retrieveResult(request, "getChronos", "cartes");
        if (sCartes == null) return null;
        for (SoapObject objetcarte : sCartes){
            Carte carte = retrieveCarte(objetcarte);
            // Cards whose reply has no chronos object are left out of the result, so the returned
            // Cartes only holds cards with chrono data.
            SoapObject resultat = (SoapObject) objetcarte.getProperty("chronos");
            if (resultat != null){
                carte.setChronos(retrieveChronos(resultat));
                cartes.addCarte(carte);
            }
        }
        return cartes;
    }

    /**
     * Has three outcomes. It returns null when the call or session check fails, true when the
     * first reply element's message is "ok" in any case, and false otherwise, including an empty
     * reply.
     */
    public Boolean createChrono(String idsession, String idcarte, String seuil, String email){
        Vector<SoapObject> result;
        SoapObject request = new SoapObject(NAMESPACE, "createChrono");
        request.addProperty("idsession", idsession);
        request.addProperty("idcarte", idcarte);
        request.addProperty("seuil", seuil);
        // The email text goes out under the plural key emails, unchanged, so any list format is up
        // to the caller and the server.
        request.addProperty("emails", email);

        result = retrieveResult(request, "createChrono", "reponse");
        if (result == null) return null;
        if (result.size() > 0)
            return getStringProperty(result.elementAt(0),"message").equalsIgnoreCase(ok);
        return false;
    }

    /**
     * Same three-outcome pattern as createChrono, applied to the chrono identified by idchrono.
     */
    public Boolean stopChrono(String idsession, String idchrono){
        Vector<SoapObject> result;
        SoapObject request = new SoapObject(NAMESPACE, "stopChrono");
        request.addProperty("idsession", idsession);
        request.addProperty("idchrono", idchrono);

        result = retrieveResult(request, "stopChrono", "reponse");
        if (result == null) return null;
        if (result.size() > 0)
            return getStringProperty(result.elementAt(0),"message").equalsIgnoreCase(ok);
        return false;
    }

    /**
     * Acknowledges the session's alerts, with the same null, true or false outcomes as
     * createChrono.
     */
    public Boolean acquitAlertes(String idsession){
        Vector<SoapObject> result;
        SoapObject request = new SoapObject(NAMESPACE, "acquitAlertes");
        request.addProperty("idsession", idsession);

        result = retrieveResult(request, "acquitAlertes", "reponse");
        if (result == null) return null;
        if (result.size() > 0)
            return getStringProperty(result.elementAt(0),"message").equalsIgnoreCase(ok);
        return false;
    }



    /**
     * The server operation is named getSupervisionEtHyd. Besides sensors, each card gets trends
     * with a float value and a date, and its surveillance settings, all three read from vectors
     * that must be present.
     */
    public Cartes getSupervisionEtatHyd(String idsession){
        Cartes cartes = new Cartes();
        Vector<SoapObject> sCartes;
        SoapObject request = new SoapObject(NAMESPACE, "getSupervisionEtHyd");
        request.addProperty("idsession", idsession);

        sCartes = retrieveResult(request, "getSupervisionEtHyd","cartes");
        if (sCartes == null) return null;
        for (SoapObject objetcarte : sCartes){
            Carte carte = retrieveCarte(objetcarte);

            Vector<SoapObject> capteurs = (Vector<SoapObject>) objetcarte.getProperty("capteurs");
            ArrayList<Capteur> listcapteurs = new ArrayList<Capteur>();
            for (SoapObject capteur : capteurs){
                listcapteurs.add(retrieveCapteur(capteur));
            }
            carte.setCapteurs(listcapteurs);

            // The tendances element is parsed here as TendanceAvecValeur, unlike the integer-only
            // Tendance of the frost view.
            Vector<SoapObject> tendancesAvecValeurs = (Vector<SoapObject>) objetcarte.getProperty("tendances");
            ArrayList<TendanceAvecValeur> listTendances = new ArrayList<TendanceAvecValeur>();
            for (SoapObject tendance : tendancesAvecValeurs){
                listTendances.add(retrieveTendanceAvecValeur(tendance));
            }
            carte.setTendancesAvecValeurs(listTendances);

            Vector<SoapObject> surveillances = (Vector<SoapObject>) objetcarte.getProperty("surveillances");
            ArrayList<Surveillance> listSurveillances = new ArrayList<Surveillance>();
            for (SoapObject surveillance : surveillances){
                listSurveillances.add(retrieveSurveillance(surveillance));
            }
            carte.setSurveillances(listSurveillances);
            cartes.addCarte(carte);
        }
        return cartes;
    }

    /**
     * Appel au WS setPushparameters
     * @param idsession	identifiant de la session
     * @param tokendevice
     */
    public boolean setPushParameters(String idsession, String tokendevice){

        // Builds its own envelope instead of using retrieveResult, so no token or permission check
        // runs and _messageErreur is never set by this method.
        String soapAction = URL + "/setPushParameters";
        SoapObject request = new SoapObject(NAMESPACE, "setPushParameters");

        request.addProperty("idsession", idsession);
        // plateforme and niveau are sent as fixed integers, and only the device token varies
        // between calls.
        request.addProperty("plateforme", 1);
        request.addProperty("niveau", 0);
        request.addProperty("tokendevice", tokendevice);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = false;

        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        httpTransport.debug = true;

        try {
            httpTransport.call(soapAction, envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            // A missing pushreponse leaves res null, and the call to equalsIgnoreCase then throws.
            // The catch below turns that into false.
            String res = (String)result.getProperty("pushreponse");

            // Only the two failure strings give false. Any other reply text, including an empty
            // one, counts as success.
            if(res.equalsIgnoreCase("echec") || res.equalsIgnoreCase("echec id"))
                return false;
            else
                return true;

        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("ErauthMes", String.valueOf(e.getMessage()));
            // responseDump is available because debug was set on the transport. String.valueOf
            // keeps a null dump loggable as the text "null".
            Log.d("ErauthRes", String.valueOf(httpTransport.responseDump));
            return false;
        }

    }

    /**
     * Appel au WS checkSession
     * @param idsession	identifiant de la session
     */
    public boolean checkSession(String idsession){

        // Same hand-built pattern as setPushParameters. The result only says whether the server
        // rejected the session, and _mustRelog and _messageErreur stay untouched.
        String soapAction = URL + "/checkSession";
        SoapObject request = new SoapObject(NAMESPACE, "checkSession");

        request.addProperty("idsession", idsession);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = false;

        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        httpTransport.debug = true;

        try {
            httpTransport.call(soapAction, envelope);

            Log.d("CheckSession RES", httpTransport.responseDump);

            SoapObject result = (SoapObject) envelope.bodyIn;
            String res = (String)result.getProperty("reponse");

            // Only the exact reply "echec", in any case, marks the session as invalid. Any other
            // text is taken as valid, and any exception gives false.
            if(res.equalsIgnoreCase("echec"))
                return false;
            else
                return true;

        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("ER CheckSession RES", String.valueOf(httpTransport.responseDump));
            return false;
        }

    }

    /**
     * Reads the sensor display configuration. The session is checked a second time here on the
     * vector already checked in retrieveResult.
     */
    public Capteurs getCapteursConf(String idsession){
        Vector<SoapObject> sCapteurs;
        Capteurs capteurs = new Capteurs();

        SoapObject request = new SoapObject(NAMESPACE,"getConfigCapteurs");
        request.addProperty("idsession", idsession);
        sCapteurs = retrieveResult(request, "getConfigCapteurs", "capteurs");
        if (sCapteurs == null) return null;
        if (!isSessionValid(sCapteurs)) return null;
        for (SoapObject objetCapteur : sCapteurs) {
            Capteur capteur = retrieveCapteur(objetCapteur);
            capteurs.addCapteur(capteur);
        }
        return capteurs;
    }

    /**
     * Sets the visibility of one sensor, sent as the string "1" or "0". It uses the one-argument
     * retrieveResult, so the reply is a plain reponse string and no sentinel checks are run.
     */
    public Boolean setCapteursconf(String idsession, String idcapteur, boolean visible){
        String visibilite;
        if(visible)
            visibilite = "1";
        else
            visibilite = "0";

        SoapObject request = new SoapObject(NAMESPACE,"setConfigCapteurs");
        request.addProperty("idsession", idsession);
        request.addProperty("idcapteur", idcapteur);
        request.addProperty("visibilite", visibilite);
        SoapObject reponse = retrieveResult(request, "setConfigCapteurs");
        if (reponse == null) return null;
        // A missing reponse makes the equalsIgnoreCase call below throw, since this path has no
        // catch. Only the two echec strings give false.
        String resultat = (String)reponse.getProperty("reponse");
        if(resultat.equalsIgnoreCase("echec") || resultat.equalsIgnoreCase("echec id"))
            return false;
        else
            return true;
    }

    /**
     * Reads the card display configuration. The visible property is copied as its raw string, with
     * no conversion to boolean.
     */
    public Cartes getCartesConf(String idsession){
        Vector<SoapObject> sCartes;
        Cartes cartes = new Cartes();

        SoapObject request = new SoapObject(NAMESPACE,"getConfigCartes");
        request.addProperty("idsession", idsession);
        sCartes = retrieveResult(request, "getConfigCartes", "cartes");
        if (sCartes == null) return null;
        for (SoapObject objetCarte : sCartes) {
            Carte carte = retrieveCarte(objetCarte);
            carte.setVisible(objetCarte.getProperty("visible").toString());
            cartes.addCarte(carte);
        }
        return cartes;
    }

    /**
     * Card counterpart of setCapteursconf, with the same "1" or "0" encoding and the same null,
     * false or true outcomes.
     */
    public Boolean setCartesconf(String idsession, String idcarte, boolean visible){
        String visibilite;
        if(visible)
            visibilite = "1";
        else
            visibilite = "0";

        SoapObject request = new SoapObject(NAMESPACE,"setConfigCartes");
        request.addProperty("idsession", idsession);
        request.addProperty("idcarte", idcarte);
        request.addProperty("visibilite", visibilite);
        SoapObject reponse = retrieveResult(request, "setConfigCartes");
        if (reponse == null) return null;
        String resultat = (String)reponse.getProperty("reponse");
        if(resultat.equalsIgnoreCase("echec") || resultat.equalsIgnoreCase("echec id"))
            return false;
        else
            return true;
    }

    /**
     * Appel au WS getImg, puis conversion et enregistrement des images base64 reçues
     */
    public void getImg(){

        // Needs no session. Every image in the reply is handed to Image.convertandsave, and that
        // method's own work decides where the decoded files go.
        String soapAction = URL + "/getImg";
        SoapObject request = new SoapObject(NAMESPACE, "getImg");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = false;

        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        httpTransport.debug = true;

        try {
            httpTransport.call(soapAction, envelope);

            SoapObject soapresult = (SoapObject) envelope.bodyIn;
            Vector<SoapObject> images = (Vector<SoapObject>) soapresult.getProperty("Images");
            for (SoapObject image : images) {
                Image img = new Image();
                img.setName(image.getProperty("name").toString());
                img.setBase64(image.getProperty("base64").toString());
                // The image object is passed to its own convertandsave method as the argument.
                img.convertandsave(img);
            }
        }
        catch (Exception e) {
            // Failures are only logged. Since the method returns nothing, callers cannot tell
            // whether any image was saved.
            e.printStackTrace();
            Log.d("ErgetIMGReq", httpTransport.requestDump);
            Log.d("ErgetIMGRes", String.valueOf(httpTransport.responseDump));
        }

    }

    /**
     * Appel au WS getReseauIrrigation
     * @param idsession	identifiant de la session
     * @param idreseau	identifiant du réseau
     * @return
     */
    public Reseau getReseauIrrigation(String idsession, String idreseau){
        Vector<SoapObject> reseaux;
        Reseau reseau;
        SoapObject request = new SoapObject(NAMESPACE, "getReseauIrrigation");
        request.addProperty("idsession", idsession);
        request.addProperty("idreseau", idreseau);

        reseaux = retrieveResult(request, "getReseauIrrigation", "reseau");
        if (reseaux == null) return null;
        // An empty reply gives a blank Reseau with nbReseaux set to 0 rather than null. Callers
        // can then tell "no network" apart from a failed call, which returns null.
        if (reseaux.size() > 0) {
            SoapObject objetReseau = reseaux.elementAt(0);
            reseau = retrieveReseau(objetReseau);

            // Meters and cycles are appended to the lists that Reseau itself exposes, so they are
            // added to whatever those lists already contain after construction.
            Vector<SoapObject> objetCompteurs = (Vector<SoapObject>) objetReseau.getProperty("compteurs");
            for (SoapObject objetCompteur : objetCompteurs) {
                Compteur compteur = retrieveCompteur(objetCompteur);
                reseau.getCompteurs().add(compteur);
            }

            Vector<SoapObject> objetCycles = (Vector<SoapObject>) objetReseau.getProperty("cycles");
            for (SoapObject objetCycle : objetCycles) {
                Cycles cycles = retrieveCycles(objetCycle);
                reseau.getCycles().add(cycles);
            }

            // programmeCourant is optional. Without it the network keeps no current programme.
            SoapObject objetProgramme = (SoapObject) objetReseau.getProperty("programmeCourant");
            if (objetProgramme != null)
                reseau.setProgrammeCourant(retrieveProgramme(objetProgramme));

        }
        else {
            reseau = new Reseau();
            reseau.setNbReseaux(0);
        }
        return reseau;
    }

    /**
     * Appel au WS getReseauxIrrigationAvecCompteurs
     * @param idsession	identifiant de la session
     * @return
     */
    public Reseaux getReseauxIrrigation(String idsession) {
        Vector<SoapObject> objetReseaux;
        Reseaux reseaux = new Reseaux();

        // Although the operation name mentions counters, only the fields read by retrieveReseau
        // are kept. No meters or cycles are parsed in this list.
        SoapObject request = new SoapObject(NAMESPACE, "getReseauxIrrigationAvecCompteurs");
        request.addProperty("idsession", idsession);

        objetReseaux = retrieveResult(request, "getReseauxIrrigationAvecCompteurs", "reseaux");
        if (objetReseaux == null) return null;
        for (SoapObject objetReseau : objetReseaux) {
            Reseau reseau = retrieveReseau(objetReseau);
            reseaux.add(reseau);
        }
        return reseaux;
    }

    /**
     * Appel au WS getProgrammeIrrigation
     * @param idsession	identifiant de la session
     * @param idreseau	identifiant du réseau
     * @param idprogramme
     * 				identifiant du programme
     * @return
     */
    public Reseau getProgrammeIrrigation(String idsession, String idreseau, String idprogramme) {
        Vector<SoapObject> reseaux;
        Reseau reseau;
        SoapObject request = new SoapObject(NAMESPACE, "getProgrammeIrrigation");
        request.addProperty("idsession", idsession);
        request.addProperty("idreseau", idreseau);
        request.addProperty("idprogramme", idprogramme);

        reseaux = retrieveResult(request, "getProgrammeIrrigation", "reseau");
        if (reseaux == null) return null;

        // Same empty-reply convention as getReseauIrrigation: a blank network with nbReseaux 0.
        // Meters are not parsed here, only cycles and the current programme.
        if (reseaux.size() > 0) {
            SoapObject objetReseau = reseaux.elementAt(0);
            reseau = retrieveReseau(objetReseau);

            Vector<SoapObject> objetCycles = (Vector<SoapObject>) objetReseau.getProperty("cycles");
            for (SoapObject objetCycle : objetCycles) {
                Cycles cycles = retrieveCycles(objetCycle);
                reseau.getCycles().add(cycles);
            }

            SoapObject objetProgramme = (SoapObject) objetReseau.getProperty("programmeCourant");
            if (objetProgramme != null)
                reseau.setProgrammeCourant(retrieveProgramme(objetProgramme));
        }
        else {
            reseau = new Reseau();
            reseau.setNbReseaux(0);
        }
        return reseau;
    }

    /**
     * Appel au WS getProgrammesIrrigation
     * @param idsession	identifiant de la session
     * @param idreseau	identifiant du réseau
     * @return
     */
    public Programmes getProgrammesIrrigation(String idsession, String idreseau) {
        Vector<SoapObject> objetProgrammes;
        Programmes programmes = new Programmes();
        SoapObject request = new SoapObject(NAMESPACE, "getProgrammesIrrigation");
        request.addProperty("idsession", idsession);
        request.addProperty("idreseau", idreseau);

        objetProgrammes = retrieveResult(request, "getProgrammesIrrigation", "programmes");
        if (objetProgrammes == null) return null;
        // Each programme keeps only the fields read by retrieveProgramme, in the order the server
        // sent them.
        for (SoapObject objetProgramme : objetProgrammes) {
            Programme programme = retrieveProgramme(objetProgramme);
            programmes.add(programme);
        }
        return programmes;
    }

    /**
     * Appel au WS setProgrammeIrrigation
     * @param idsession	identifiant de la session
     * @param idreseau	identifiant du réseau
     * @param idprogramme
     * 					identifiant du programme
     * @param jour		jour souhaité
     * @return			réponse Booléenne ou null en cas d'erreur
     */
    public Boolean setProgrammeIrrigation(String idsession, String idreseau, int idprogramme, int jour) {
        Vector<SoapObject> objetReponse;
        SoapObject request = new SoapObject(NAMESPACE, "setProgrammeIrrigation");
        request.addProperty("idsession", idsession);
        request.addProperty("idreseau", idreseau);
        // The integer arguments are sent as decimal strings, for example idprogramme 3 becomes
        // "3".
        request.addProperty("idprogramme", String.valueOf(idprogramme));
        request.addProperty("jour", String.valueOf(jour));

        objetReponse = retrieveResult(request, "setProgrammeIrrigation", "reponse");
        if (objetReponse == null) return null;
        if (objetReponse.size() > 0)
            return getStringProperty(objetReponse.elementAt(0),"message").equalsIgnoreCase(ok);
        return false;
    }

    /**
     * Appel au WS setProgrammeIrrigationDiffere
     * @param idsession	identifiant de la session
     * @param idreseau	identifiant du réseau
     * @param idprogramme
     * 					identifiant du programme
     * @param jour		jour souhaité
     * @param heure		heure souhaitée
     * @return			réponse Booléenne ou null en cas d'erreur
     */
    public Boolean setProgrammeIrrigationDiffere(String idsession, String idreseau, int idprogramme, int jour, String heure, Boolean controledirect) {
        Vector<SoapObject> objetReponse;
        SoapObject request = new SoapObject(NAMESPACE, "setProgrammeIrrigationDiffere");
        request.addProperty("idsession", idsession);
        request.addProperty("idreseau", idreseau);
        request.addProperty("idprogramme", String.valueOf(idprogramme));
        request.addProperty("jour", String.valueOf(jour));
        // String.valueOf turns a null heure into the four-character text "null", which is sent as
        // is.
        request.addProperty("heure", String.valueOf(heure));
        // The Boolean is unboxed here and sent as "1" or "0".
        if(controledirect)
            request.addProperty("controledirect", "1");
        else
            request.addProperty("controledirect", "0");

        objetReponse = retrieveResult(request, "setProgrammeIrrigationDiffere", "reponse");
        if (objetReponse == null) return null;
        if (objetReponse.size() > 0)
            return getStringProperty(objetReponse.elementAt(0),"message").equalsIgnoreCase(ok);
        return false;
    }

    /**
     * Appel au WS stopProgrammeIrrigation
     * @param idsession	identifiant de la session
     * @param idreseau	identifiant du réseau
     * @return			réponse Booléenne ou null en cas d'erreur
     */
    public Boolean stopProgrammeIrrigation(String idsession, String idreseau) {
        Vector<SoapObject> objetReponse;
        SoapObject request = new SoapObject(NAMESPACE, "stopProgrammeIrrigation");
        request.addProperty("idsession", idsession);
        request.addProperty("idreseau", idreseau);

        // Same three-outcome contract as setProgrammeIrrigation: null on failure, true on "ok",
        // false otherwise.
        objetReponse = retrieveResult(request, "stopProgrammeIrrigation", "reponse");
        if (objetReponse == null) return null;
        if (objetReponse.size() > 0) {
            return getStringProperty(objetReponse.elementAt(0),"message").equalsIgnoreCase(ok);
        }
        return false;
    }

    /**
     * Appel au WS pauseProgrammeIrrigation
     * @param idsession	identifiant de la session
     * @param idreseau	identifiant du réseau
     * @return			réponse Booléenne ou null en cas d'erreur
     */
    public Boolean pauseProgrammeIrrigation(String idsession, String idreseau) {
        Vector<SoapObject> objetReponse;
        SoapObject request = new SoapObject(NAMESPACE, "pauseProgrammeIrrigation");
        request.addProperty("idsession", idsession);
        request.addProperty("idreseau", idreseau);

        // Identical contract to stopProgrammeIrrigation, only the server operation differs.
        objetReponse = retrieveResult(request, "pauseProgrammeIrrigation", "reponse");
        if (objetReponse == null) return null;
        if (objetReponse.size() > 0) {
            return getStringProperty(objetReponse.elementAt(0),"message").equalsIgnoreCase(ok);
        }
        return false;
    }


    /**
     * Renvoie le MD5 du mot de passe passé en paramètre
     * @param chaine le mot de passe à hacher
     * @return le MD5 du mot de passe
     */
    public static String MD5(String chaine){

        String algorithm = "MD5";
        // getBytes uses the platform default charset, which is UTF-8 on Android, so non-ASCII
        // passwords hash as their UTF-8 bytes.
        byte[] plainText = chaine.getBytes();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance( algorithm );
            md.reset();
            md.update( plainText );
            byte[] encodedBytes = md.digest();
            StringBuffer hexString = new StringBuffer();
            for ( int i = 0; i < encodedBytes.length; i++ ) {
                // | 0x100 garantit deux chiffres hexadécimaux par octet
                String hex = Integer.toHexString( 0xFF & encodedBytes[i] | 0x100 ).substring( 1, 3 );
                hexString.append(hex);
            }
            // The 16-byte digest becomes a 32-character lowercase hexadecimal string, which
            // replaces the input that is returned.
            chaine = hexString.toString();
        }
        catch ( NoSuchAlgorithmException e ) {
            // Returns null only if the runtime has no MD5 provider, and getAuthentification then
            // sends that null as the password.
            return null;
        }
        return chaine;
    }

    /**
     * Affecte les propriétés d'un Capteur
     * @param capteur
     * @return {@link Capteur}
     */
    private static Capteur retrieveCapteur(SoapObject capteur){
        // getIntProperty gives null for a missing or non-numeric id or ordre, and that null
        // reaches the setter unchanged. aAffiche is kept as raw text for setVisible.
        Capteur newcapteur = new Capteur();
        newcapteur.setId(getIntProperty(capteur, "id"));
        newcapteur.setLibelle(getStringProperty(capteur, "libelle"));
        newcapteur.setOrdre(getIntProperty(capteur, "ordre"));
        newcapteur.setUniteAffichee(getStringProperty(capteur, "uniteAffichee"));
        newcapteur.setVisible(getStringProperty(capteur, "aAffiche"));
        return newcapteur;
    }

    /**
     * Affecte les propriétés d'une LignedeMesure
     * @param resultat
     * @return une {@link LigneDeMesure}
     */
    private static LigneDeMesure retrieveLigneDeMesure(SoapObject resultat){
        LigneDeMesure lignedemesure = new LigneDeMesure();
        lignedemesure.setDatedebut(getStringProperty(resultat,"datedebut"));
        lignedemesure.setDatefin(getStringProperty(resultat,"datefin"));
        lignedemesure.setDateaffichee(getStringProperty(resultat,"dateaffichee"));

        // Each measure keeps its value, min and max as text, and only its id is parsed as an
        // integer. The mesures vector is iterated without a null check.
        Vector<SoapObject> objetMesures = (Vector<SoapObject>) resultat.getProperty("mesures");
        ArrayList<Mesure> listmesures = new ArrayList<Mesure>();
        for (SoapObject objetMesure : objetMesures){
            Mesure mesure = new Mesure();
            mesure.setId(getIntProperty(objetMesure, "id"));
            mesure.setValeur(getStringProperty(objetMesure, "valeur"));
            mesure.setMin(getStringProperty(objetMesure, "min"));
            mesure.setMax(getStringProperty(objetMesure, "max"));
            listmesures.add(mesure);
        }
        lignedemesure.setMesures(listmesures);
        return lignedemesure;
    }

    /**
     * Affecte les propriétés d'une Carte
     * @param objetcarte
     * @return une {@link Carte}
     */
    private static Carte retrieveCarte(SoapObject objetcarte){
        Carte carte = new Carte();
        // Shared by every card-based call, so only these five common fields are filled here. The
        // other fields are added by the calling method.
        carte.setId(getIntProperty(objetcarte, "id"));
        carte.setBase(getStringProperty(objetcarte, "base"));
        carte.setSonde(getStringProperty(objetcarte, "sonde"));
        carte.setLogo(getStringProperty(objetcarte, "logo"));
        // Is true only for the text "true" in any case. Values like "1" or a missing property give
        // false.
        carte.setisBase(getBoolProperty(objetcarte, "isBase"));
        return carte;
    }

    /**
     * Affecte les propriétés d'un Réseau
     * @param objetReseau
     * @return	{@link Reseau}
     */
    private static Reseau retrieveReseau(SoapObject objetReseau) {
        Reseau reseau = new Reseau();
        reseau.setIdBase(getIntProperty(objetReseau, "idBase"));
        reseau.setLibelle(getStringProperty(objetReseau, "libelle"));

        // getBoolProperty returns false rather than null for a missing value, so administrateur is
        // set on every network.
        Boolean isAdmin = getBoolProperty(objetReseau, "administrateur");
        if (isAdmin != null)
            reseau.setAdministrateur(isAdmin);

        // nbReseaux, etat and the pause fields are only overwritten when they parse as integers,
        // so a non-numeric value keeps the Reseau default.
        Integer nbReseaux = getIntProperty(objetReseau, "nbReseaux");
        if (nbReseaux != null)
            reseau.setNbReseaux(nbReseaux);

        Integer etat = getIntProperty(objetReseau, "etat");
        if (etat != null)
            reseau.setEtat(etat);

        // A missing or non-numeric idProgrammePause is stored as -1, and offsetPause falls back to
        // 0. Later code therefore always sees an integer in both.
        Integer idProgrammePause = getIntProperty(objetReseau, "idProgrammePause");
        if(idProgrammePause != null)
            reseau.setIdProgrammePause(idProgrammePause);
        else
            reseau.setIdProgrammePause(-1);

        Integer offsetPause = getIntProperty(objetReseau, "offsetPause");
        if(offsetPause != null)
            reseau.setOffsetPause(offsetPause);
        else
            reseau.setOffsetPause(0);

        reseau.setDateWarning(getStringProperty(objetReseau, "dateWarning"));

        return reseau;
    }

    /**
     * Affecte les propriétés d'un Compteur
     * @param objetCompteur
     * @return {@link Compteur}
     */
    private static Compteur retrieveCompteur(SoapObject objetCompteur) {
        Compteur compteur = new Compteur();
        compteur.setId(getIntProperty(objetCompteur, "id"));
        compteur.setLibelle(getStringProperty(objetCompteur, "libelle"));

        // getStringProperty returns "" and never null, so attendu and reel are always set,
        // possibly to "".
        String attendu = getStringProperty(objetCompteur, "attendu");
        if (attendu != null)
            compteur.setAttendu(attendu);

        String reel = getStringProperty(objetCompteur, "reel");
        if (reel != null)
            compteur.setReel(reel);

        // tendance is only set when it parses as an integer. Otherwise Compteur keeps its default.
        Integer tendance = getIntProperty(objetCompteur, "tendance");
        if (tendance != null)
            compteur.setTendance(tendance);

        return compteur;
    }

    /**
     * Affecte les propriétés d'un Cycle
     * @param objetCycle
     * @return {@link Cycles}
     */
    private static Cycles retrieveCycles(SoapObject objetCycle) {
        Cycles cycles = new Cycles();
        cycles.setVanne(getStringProperty(objetCycle, "vanne"));
        cycles.setDate(getStringProperty(objetCycle, "date"));
        cycles.setEtat(getStringProperty(objetCycle, "etat"));
        cycles.setEtatCourant(getStringProperty(objetCycle, "etat_courant"));
        // Each element is stored under its debut value parsed as an integer, so a missing or
        // non-numeric debut gives a null key. The elements vector must be present.
        Vector<SoapObject> objetCycleElements = (Vector<SoapObject>) objetCycle.getProperty("elements");
        for (SoapObject objetCycleElement : objetCycleElements) {
            Cycle cycle = retrieveCycle(objetCycleElement);
            cycles.put(getIntProperty(objetCycleElement, "debut"), cycle);
        }
        return cycles;
    }

    /**
     * Affecte les propriétés d'un Cycle
     * @param objetCycle
     * @return {@link Cycle}
     */
    private static Cycle retrieveCycle(SoapObject objetCycle) {
        Cycle cycle = new Cycle();

        // duree and etat are only set when they parse as integers. Otherwise Cycle keeps its
        // defaults.
        Integer duree = getIntProperty(objetCycle, "duree");
        if (duree != null)
            cycle.setDuree(duree);

        Integer etat = getIntProperty(objetCycle, "etat");
        if (etat != null)
            cycle.setEtat(etat);
        return cycle;
    }

    /**
     * Affecte les propriétés d'un Programme
     * @param objetProgramme
     * @return {@link Programme}
     */
    private static Programme retrieveProgramme(SoapObject objetProgramme) {
        Programme programme = new Programme();
        // id and nbJours go to the setters even when null, but jourCourant is only set when
        // present.
        programme.setId(getIntProperty(objetProgramme, "id"));
        programme.setLibelle(getStringProperty(objetProgramme, "libelle"));
        programme.setNbJours(getIntProperty(objetProgramme, "nbJours"));

        Integer jourCourant = getIntProperty(objetProgramme, "jourCourant");
        if (jourCourant != null)
            programme.setJourCourant(jourCourant);
        return programme;
    }

    /**
     * Affecte les propriétés d'un Paramètre
     * @param parametre
     * @return {@link Parametre}
     */
    private static Parametre retrieveParametre(SoapObject parametre){
        Parametre param = new Parametre();
        param.setId(getIntProperty(parametre, "id"));
        param.setType(getStringProperty(parametre, "type"));

        // getFloatProperty accepts a decimal comma, so "12,5" becomes 12.5f. The value stays unset
        // when parsing fails.
        Float valeur = getFloatProperty(parametre, "valeur");
        if (valeur != null)
            param.setValeur(valeur);

        Integer idCapteur = getIntProperty(parametre, "id_capteur");
        if (idCapteur != null)
            param.setIdCapteur(idCapteur);
        return param;
    }

    /**
     * Affecte les propriétés d'une Tavelure
     * @param sTavelure
     * @return {@link Tavelure}
     */
    private static Tavelure retrieveTavelure(SoapObject sTavelure){
        Tavelure tavelure = new Tavelure();

        // The id comes from id_tavelure, not id. The dates are kept as text and are "" when
        // missing.
        tavelure.setId(getIntProperty(sTavelure, "id_tavelure"));
        tavelure.setStade(getStringProperty(sTavelure, "stade"));
        tavelure.setDateProjection(getStringProperty(sTavelure, "date_projection"));
        tavelure.setDateConta(getStringProperty(sTavelure, "date_conta"));
        tavelure.setDateNextRisque(getStringProperty(sTavelure, "next_risque"));

        // Average temperature is a float and average humidity an integer. Each is only set when
        // its text parses.
        Float tempMoy = getFloatProperty(sTavelure,"t_moy");
        if (tempMoy != null)
            tavelure.setTempMoy(tempMoy);

        Integer hygMoy = getIntProperty(sTavelure, "h_moy");
        if (hygMoy != null)
            tavelure.setHygMoy(hygMoy);

        Integer risque = getIntProperty(sTavelure, "risque");
        if (risque != null)
            tavelure.setRisque(risque);

        return tavelure;
    }

    /**
     * Affecte les propriétés d'une Punaise
     * @param sPunaise
     * @return {@link Punaise}
     */
    private static Punaise retrievePunaise(SoapObject sPunaise){
        Punaise punaise = new Punaise();
        // The three step dates and the update date are kept as text, and both progressions are
        // parsed as integers that may be null.
        punaise.setDateEtape1(getStringProperty(sPunaise, "date_etape_1"));
        punaise.setDateEtape2(getStringProperty(sPunaise, "date_etape_2"));
        punaise.setDateEtape3(getStringProperty(sPunaise, "date_etape_3"));
        punaise.setDateMaj(getStringProperty(sPunaise, "date_maj"));
        punaise.setProgression1(getIntProperty(sPunaise, "progression_1"));
        punaise.setProgression2(getIntProperty(sPunaise, "progression_2"));
        return punaise;
    }

    /**
     * Affecte les propriétés d'une Tendance
     * @param tendance
     * @return {@link Tendance}
     */
    private static Tendance retrieveTendance(SoapObject tendance){
        Tendance tend = new Tendance();
        // The trend code comes from the tendance field and is stored through setValeur.
        tend.setIdCapteur(getIntProperty(tendance, "id_capteur"));
        tend.setValeur(getIntProperty(tendance, "tendance"));
        return tend;
    }

    /**
     * Affecte les propriétés d'une Tendance avec une valeur
     * @param tendance
     * @return {@link TendanceAvecValeur}
     */
    private static TendanceAvecValeur retrieveTendanceAvecValeur(SoapObject tendance){
        TendanceAvecValeur tend = new TendanceAvecValeur();
        tend.setIdCapteur(getIntProperty(tendance, "id_capteur"));
        // valeur may be null when missing or malformed, and it goes to the setter unchanged.
        tend.setValeur(getFloatProperty(tendance, "valeur"));
        tend.setDate(getStringProperty(tendance, "date"));
        tend.setTendance(getIntProperty(tendance, "tendance"));
        return tend;
    }

    /**
     * Affecte les propriétés d'une Surveillance
     * @param surveillance
     * @return {@link Surveillance}
     */
    private static Surveillance retrieveSurveillance(SoapObject surveillance){
        Surveillance sur = new Surveillance();
        sur.setId(getIntProperty(surveillance, "id"));
        sur.setIdCapteur(getIntProperty(surveillance, "id_capteur"));
        sur.setValeur1(getFloatProperty(surveillance, "valeur_1"));
        sur.setValeur2(getFloatProperty(surveillance, "valeur_2"));
        sur.setPas(getFloatProperty(surveillance, "pas"));
        sur.setUnite(getStringProperty(surveillance, "unite"));
        // mode is parsed as a byte, so "3" gives 3 while values outside -128..127, such as "200",
        // give null.
        sur.setMode(getByteProperty(surveillance, "mode"));
        sur.setDec(getIntProperty(surveillance, "dec"));
        return sur;
    }

    /**
     * Affecte les propriétés de Chronos
     * @param chronos
     * @return {@link Chronos}
     */
    private static Chronos retrieveChronos(SoapObject chronos){
        Chronos chron = new Chronos();

        // The email list stays one string, as sent by the server.
        chron.setEmails(getStringProperty(chronos, "emails"));

        Vector<SoapObject> chrons = (Vector<SoapObject>) chronos.getProperty("elements");
        // A missing elements vector leaves the chrono list empty instead of failing.
        if(chrons != null){
            for(SoapObject objetChrono : chrons){
                Chrono newChron = retrieveChrono(objetChrono);
                chron.getChronos().add(newChron);
            }
        }

        return chron;
    }

    /**
     * Affecte les propriétés d'un Chrono
     * @param chron
     * @return {@link Chrono}
     */
    private static Chrono retrieveChrono(SoapObject chron){
        Chrono chrono = new Chrono();

        chrono.setId(getIntProperty(chron, "id"));
        chrono.setDateDebut(getStringProperty(chron, "date_debut"));
        chrono.setDateValeurs(getStringProperty(chron, "date_valeurs"));
        chrono.setValeur(getStringProperty(chron, "valeur"));
        chrono.setSeuil(getStringProperty(chron, "seuil"));
        chrono.setEtat(getIntProperty(chron, "etat"));
        // date_fin is only read for finished or interrupted chronos, so other states never receive
        // an end date.
        if(chrono.getEtat() == Chrono.ETAT_TERMINE || chrono.getEtat() == Chrono.ETAT_INTERROMPU)
            chrono.setDateFin(getStringProperty(chron, "date_fin"));
        return chrono;
    }

    /**
     * Retourne la valeur d'une propriété String
     * @param record
     * @param propertyName
     * @return	valeur de la propriété ou ""
     */
    private static String getStringProperty(SoapObject record, String propertyName) {
        try {
            // A null property gives "", and any exception from the lookup is swallowed and also
            // gives "". The text comes from the property's toString.
            if (record.getProperty(propertyName) != null)
                return record.getProperty(propertyName).toString();
        }
        catch (Exception exception) { }
        return "";
    }

    /**
     * Retourne la valeur d'une propriété Int
     * @param record
     * @param propertyName
     * @return	valeur de la propriété ou null
     */
    private static Integer getIntProperty(SoapObject record, String propertyName) {
        Integer value;
        try {
            // Any value that is not a plain decimal integer gives null. This covers "" from a
            // missing property, "12.0" and " 12" with a space.
            value = Integer.parseInt(getStringProperty(record, propertyName));
        } catch (Exception exception) {
            value = null;
        }
        return value;
    }

    /**
     * Retourne la valeur d'une propriété Float
     * @param record
     * @param propertyName
     * @return	valeur de la propriété ou null
     */
    private static Float getFloatProperty(SoapObject record, String propertyName) {
        Float value;
        try {
            // The comma is replaced first, so both "3,75" and "3.75" give 3.75f. Empty or
            // non-numeric text gives null.
            value = Float.parseFloat(getStringProperty(record, propertyName).replace(",", "."));
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Retourne la valeur d'une propriété Boolean
     * @param record
     * @param propertyName
     * @return
     */
    private static Boolean getBoolProperty(SoapObject record, String propertyName) {
        Boolean value;
        try {
            // getStringProperty never throws and never returns null, so this path yields true or
            // false and the null branch is not reached through it.
            String bool = getStringProperty(record, propertyName);
            if (bool.equalsIgnoreCase("true")) value = true;
            else value = false;
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Reads a small signed integer property. Text that does not parse as a byte in -128..127 gives
     * null, as does a missing property.
     */
    private static Byte getByteProperty(SoapObject record, String propertyName) {
        Byte value;
        try {
            value = Byte.parseByte(getStringProperty(record, propertyName));
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Vérifie la valeur de retour du WS. Renseigne un message d'erreur si le token est invalide.
     * @param vector vecteur contenant la donnée retournée par le WS
     * @return			Validité du token
     */
    private Boolean isSessionValid(Vector<SoapObject> vector) {
        // Si la réponse signale un token invalide
        if ((vector.size() == 1) && (getStringProperty(vector.elementAt(0),"message").equals(invalidToken))) {
            // Only a reply made of exactly one element whose message equals the invalid-token
            // sentinel, matching case, counts as an expired session.
            _messageErreur = "Votre session a expiré. Veuillez vous reconnecter.";
            // Raising this flag is the only way callers learn that they must authenticate again.
            // It stays true afterwards, since nothing here clears it.
            _mustRelog = true;
            return false;
        }
        return true;
    }

    /**
     * Vérifie la valeur de retour du WS. Renseigne un message d'erreur si l'action est non autorisée.
     * @param vector vecteur contenant la donnée retournée par le WS
     * @return			Autorisation à l'action demandée
     */
    private Boolean isAllowed(Vector<SoapObject> vector) {
        // Si la réponse signale une action non autorisée
        if ((vector.size() == 1) && (getStringProperty(vector.elementAt(0),"message").equals(notAllowed))) {
            // Unlike an expired session, a refused action does not touch _mustRelog. It only sets
            // the message.
            _messageErreur = "L'opération demandée est invalide.";
            return false;
        }
        return true;
    }

    /**
     * Retourne le message d'erreur
     * @return 	Message d'erreur lié à la demande en cours
     */
    public String getMessageErreur() {
        // Reflects the latest failure from any call on this instance, not necessarily the most
        // recent call, because success never clears it.
        return _messageErreur;
    }

    /**
     * Le client doit-il se reconnecter ?
     * @return 	Si le token est périmé, retourne true
     */
    public Boolean getMustRelog() {
        // Stays true once an invalid token has been seen, even after a later successful call.
        return _mustRelog;
    }

    public void Error() {

    }

}
