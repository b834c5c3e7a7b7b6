// Stand-in : serveur de substitution du service web SOAP (PHP) de Dorvemex, pour les tests et
// l'essai de l'application. Répond en SOAP 1.1 sur /ws_service/server.php à chaque opération
// qu'appelle app.ws.WS, à partir de donnees.xml et de l'état en mémoire.
package app.serveur;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.serveur.Installation.Capteur;
import app.serveur.Installation.Carte;
import app.serveur.Installation.Chrono;
import app.serveur.Installation.Compteur;
import app.serveur.Installation.EtatChrono;
import app.serveur.Installation.Parametre;
import app.serveur.Installation.Plage;
import app.serveur.Installation.Programme;
import app.serveur.Installation.Reseau;
import app.serveur.Installation.Surveillance;
import app.serveur.Installation.Utilisateur;
import app.serveur.Installation.Vanne;

/**
 * Serveur SOAP de substitution. Démarrage dans le processus ({@link #demarrer}) ou en ligne de
 * commande ({@link #main}). Les réponses sont des structures (éléments à enfants), des tableaux
 * encodés SOAP et des textes ; les nombres décimaux sont écrits avec une virgule.
 */
public final class ServeurDorvemex {

    private static final String CHEMIN = "/ws_service/server.php";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

    private static final DateTimeFormatter AFFICHAGE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter AFFICHAGE_SECONDES = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter JOUR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DEMANDE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final String INVALID_TOKEN = "invalid token";
    private static final String NOT_ALLOWED = "user not allowed";

    /** Nom de la liste de réponse des opérations qui répondent par une liste */
    private static final Map<String, String> LISTES = new HashMap<>();
    static {
        for (String op : new String[] {"getTrames", "getComputeTrames", "getSupervisionGel", "getSupervisionEtHyd",
                "getSupervisionTavelure", "getSupervisionPunaise", "getChronos", "getConfigCartes"}) {
            LISTES.put(op, "cartes");
        }
        for (String op : new String[] {"createChrono", "stopChrono", "acquitAlertes", "setProgrammeIrrigation",
                "setProgrammeIrrigationDiffere", "stopProgrammeIrrigation", "pauseProgrammeIrrigation"}) {
            LISTES.put(op, "reponse");
        }
        LISTES.put("getConfigCapteurs", "capteurs");
        LISTES.put("getReseauIrrigation", "reseau");
        LISTES.put("getProgrammeIrrigation", "reseau");
        LISTES.put("getReseauxIrrigationAvecCompteurs", "reseaux");
        LISTES.put("getProgrammesIrrigation", "programmes");
    }

    private static final class Session {
        final Utilisateur utilisateur;
        String tokenPush;

        Session(Utilisateur utilisateur) {
            this.utilisateur = utilisateur;
        }
    }

    private final Installation ins;
    private final HttpServer serveur;
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom hasard = new SecureRandom();

    private ServeurDorvemex(Installation ins, HttpServer serveur) {
        this.ins = ins;
        this.serveur = serveur;
    }

    /**
     * Charge le fichier de données et démarre le serveur sur 127.0.0.1.
     * @param port port d'écoute, 0 pour un port libre quelconque
     */
    public static ServeurDorvemex demarrer(int port, Path donnees) throws IOException {
        Installation ins;
        try {
            ins = Installation.charger(donnees);
        } catch (Exception e) {
            throw new IOException("Fichier de données illisible : " + donnees + " (" + e.getMessage() + ")", e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ServeurDorvemex s = new ServeurDorvemex(ins, http);
        http.createContext(CHEMIN, s::repondre);
        http.start();
        return s;
    }

    /** URL du service, à donner à l'application par la propriété système dorvemex.ws.url */
    public String getUrl() {
        return "http://127.0.0.1:" + serveur.getAddress().getPort() + CHEMIN;
    }

    public void arreter() {
        serveur.stop(0);
    }

    /** Token de notification enregistré par setPushParameters pour cette session, ou null */
    public synchronized String getTokenPush(String idsession) {
        Session s = sessions.get(idsession);
        return s == null ? null : s.tokenPush;
    }

    /** Vrai si toutes les alertes de l'utilisateur sont acquittées */
    public synchronized boolean alertesAcquittees(String login) {
        return ins.alertes.stream().filter(a -> a.utilisateur.equals(login)).allMatch(a -> a.acquittee);
    }

    /** Arguments : port (8080 par défaut), fichier de données (stubs/serveur/donnees.xml) */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path donnees = Path.of(args.length > 1 ? args[1] : "stubs/serveur/donnees.xml");
        ServeurDorvemex s = demarrer(port, donnees);
        System.out.println("Serveur Dorvemex de substitution : " + s.getUrl());
    }

    // ---------------------------------------------------------------------------------------
    // HTTP et SOAP

    private void repondre(HttpExchange echange) throws IOException {
        try {
            if (!CHEMIN.equals(echange.getRequestURI().getPath())) {
                envoyer(echange, 404, "");
                return;
            }
            if (!"POST".equals(echange.getRequestMethod())) {
                envoyer(echange, 405, "");
                return;
            }
            byte[] corps = echange.getRequestBody().readAllBytes();
            String xml;
            int code = 200;
            try {
                DocumentBuilderFactory fabrique = DocumentBuilderFactory.newInstance();
                fabrique.setNamespaceAware(true);
                fabrique.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Element enveloppe = fabrique.newDocumentBuilder().parse(new ByteArrayInputStream(corps)).getDocumentElement();
                Element demande = premierEnfant(premierEnfant(enveloppe, "Body"), null);
                Map<String, String> proprietes = new HashMap<>();
                for (Node n = demande.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) proprietes.put(n.getLocalName(), n.getTextContent().trim());
                }
                Map<String, Object> reponse = traiter(demande.getLocalName(), proprietes);
                String espaceDeNoms = demande.getNamespaceURI() == null ? "" : demande.getNamespaceURI();
                String element = (espaceDeNoms.isEmpty() ? "" : "ns1:") + demande.getLocalName() + "Response";
                StringBuilder sb = new StringBuilder();
                sb.append('<').append(element).append('>');
                for (Map.Entry<String, Object> e : reponse.entrySet()) ecrire(sb, e.getKey(), e.getValue());
                sb.append("</").append(element).append('>');
                xml = enveloppe(espaceDeNoms, sb.toString());
            } catch (Exception e) {
                code = 500;
                xml = enveloppe("", "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>"
                        + echapper(String.valueOf(e.getMessage())) + "</faultstring></SOAP-ENV:Fault>");
            }
            echange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            envoyer(echange, code, xml);
        } finally {
            echange.close();
        }
    }

    private static void envoyer(HttpExchange echange, int code, String texte) throws IOException {
        byte[] octets = texte.getBytes(StandardCharsets.UTF_8);
        echange.sendResponseHeaders(code, octets.length == 0 ? -1 : octets.length);
        if (octets.length > 0) {
            try (OutputStream sortie = echange.getResponseBody()) {
                sortie.write(octets);
            }
        }
    }

    private static String enveloppe(String espaceDeNoms, String corps) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\""
                + (espaceDeNoms.isEmpty() ? "" : " xmlns:ns1=\"" + echapper(espaceDeNoms) + "\"")
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:SOAP-ENC=\"" + ENC + "\" SOAP-ENV:encodingStyle=\"" + ENC + "\"><SOAP-ENV:Body>"
                + corps + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    /** Structure (Map), tableau encodé SOAP (List) ou texte */
    private static void ecrire(StringBuilder sb, String nom, Object valeur) {
        if (valeur == null) {
            sb.append('<').append(nom).append(" xsi:nil=\"true\"/>");
        } else if (valeur instanceof Map<?, ?> structure) {
            sb.append('<').append(nom).append(" xsi:type=\"SOAP-ENC:Struct\">");
            for (Map.Entry<?, ?> e : structure.entrySet()) ecrire(sb, (String) e.getKey(), e.getValue());
            sb.append("</").append(nom).append('>');
        } else if (valeur instanceof List<?> liste) {
            sb.append('<').append(nom).append(" SOAP-ENC:arrayType=\"SOAP-ENC:Struct[").append(liste.size())
                    .append("]\" xsi:type=\"SOAP-ENC:Array\">");
            for (Object item : liste) ecrire(sb, "item", item);
            sb.append("</").append(nom).append('>');
        } else {
            sb.append('<').append(nom).append(" xsi:type=\"xsd:string\">").append(echapper(valeur.toString()))
                    .append("</").append(nom).append('>');
        }
    }

    private static Element premierEnfant(Element parent, String nomLocal) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (nomLocal == null || nomLocal.equals(n.getLocalName()))) return (Element) n;
        }
        throw new IllegalArgumentException("Demande SOAP incomplète");
    }

    private static String echapper(String texte) {
        return texte.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------------------------------
    // Opérations

    private synchronized Map<String, Object> traiter(String op, Map<String, String> p) {
        LocalDateTime maintenant = LocalDateTime.now();
        if (op.equals("authentification")) {
            return reponse("idsession", authentifier(p.getOrDefault("user", ""), p.getOrDefault("mdp", "")));
        }
        if (op.equals("getImg")) {
            List<Object> images = new ArrayList<>();
            ins.images.forEach((nom, base64) -> images.add(structure("name", nom, "base64", base64)));
            return reponse("Images", images);
        }
        Session session = sessions.get(p.getOrDefault("idsession", ""));
        if (session == null) {
            switch (op) {
                case "setPushParameters": return reponse("pushreponse", "echec id");
                case "checkSession": return reponse("reponse", "echec");
                case "setConfigCapteurs", "setConfigCartes": return reponse("reponse", "echec id");
                default:
                    if (LISTES.containsKey(op)) return reponse(LISTES.get(op), message(INVALID_TOKEN));
                    throw new IllegalArgumentException("Opération inconnue : " + op);
            }
        }
        Utilisateur u = session.utilisateur;
        switch (op) {
            case "checkSession":
                return reponse("reponse", "ok");
            case "setPushParameters":
                session.tokenPush = p.get("tokendevice");
                return reponse("pushreponse", "ok");
            case "acquitAlertes":
                ins.alertes.stream().filter(a -> a.utilisateur.equals(u.login)).forEach(a -> a.acquittee = true);
                return reponse("reponse", message("ok"));
            case "getTrames":
                return reponse("cartes", getTrames(maintenant));
            case "getComputeTrames":
                return reponse("cartes", getComputeTrames(p, maintenant));
            case "getSupervisionGel":
                return reponse("cartes", getSupervisionGel(maintenant));
            case "getSupervisionEtHyd":
                return reponse("cartes", getSupervisionEtHyd(maintenant));
            case "getSupervisionTavelure":
                return reponse("cartes", getSupervisionTavelure(maintenant));
            case "getSupervisionPunaise":
                return reponse("cartes", getSupervisionPunaise(maintenant));
            case "getChronos":
                return reponse("cartes", getChronos("1".equals(p.get("onlyactifs")), maintenant));
            case "createChrono":
                return reponse("reponse", message(createChrono(p, maintenant)));
            case "stopChrono":
                return reponse("reponse", message(stopChrono(p.get("idchrono"), maintenant)));
            case "getConfigCapteurs": {
                List<Object> l = new ArrayList<>();
                for (Carte c : ins.cartes) c.capteurs.forEach(cap -> l.add(capteur(cap)));
                return reponse("capteurs", l);
            }
            case "setConfigCapteurs":
                for (Carte c : ins.cartes) {
                    for (Capteur cap : c.capteurs) {
                        if (String.valueOf(cap.id).equals(p.get("idcapteur"))) {
                            cap.affiche = "1".equals(p.get("visibilite"));
                            return reponse("reponse", "ok");
                        }
                    }
                }
                return reponse("reponse", "echec");
            case "getConfigCartes": {
                List<Object> l = new ArrayList<>();
                for (Carte c : ins.cartes) {
                    Map<String, Object> m = carte(c);
                    m.put("visible", String.valueOf(c.visible));
                    l.add(m);
                }
                return reponse("cartes", l);
            }
            case "setConfigCartes":
                for (Carte c : ins.cartes) {
                    if (String.valueOf(c.id).equals(p.get("idcarte"))) {
                        c.visible = "1".equals(p.get("visibilite"));
                        return reponse("reponse", "ok");
                    }
                }
                return reponse("reponse", "echec");
            case "getReseauxIrrigationAvecCompteurs": {
                List<Object> l = new ArrayList<>();
                for (Reseau r : ins.reseaux) {
                    if (u.reseaux.contains(r.id)) l.add(reseau(u, r, maintenant));
                }
                return reponse("reseaux", l);
            }
            case "getReseauIrrigation":
                return reponse("reseau", List.of(getReseauIrrigation(u, reseauLu(u, p.get("idreseau")), maintenant)));
            case "getProgrammesIrrigation": {
                List<Object> l = new ArrayList<>();
                Reseau r = reseauLu(u, p.get("idreseau"));
                if (r != null) r.programmes.forEach(prog -> l.add(programme(r, prog, maintenant)));
                return reponse("programmes", l);
            }
            case "getProgrammeIrrigation":
                return reponse("reseau", List.of(getProgrammeIrrigation(u, reseauLu(u, p.get("idreseau")),
                        p.get("idprogramme"), maintenant)));
            case "setProgrammeIrrigation", "setProgrammeIrrigationDiffere", "stopProgrammeIrrigation",
                    "pauseProgrammeIrrigation": {
                Reseau r = reseauCommande(u, p.get("idreseau"));
                if (r == null) return reponse("reponse", message(NOT_ALLOWED));
                return reponse("reponse", message(commanderIrrigation(op, r, p, maintenant)));
            }
            default:
                throw new IllegalArgumentException("Opération inconnue : " + op);
        }
    }

    private String authentifier(String login, String mdp) {
        Utilisateur u = ins.utilisateurs.get(login);
        if (u == null) return "erreur1";
        if (!md5(u.mdp).equalsIgnoreCase(mdp)) return "erreur2";
        if (!u.actif) return "erreur3";
        byte[] octets = new byte[16];
        hasard.nextBytes(octets);
        String id = HexFormat.of().formatHex(octets);
        sessions.put(id, new Session(u));
        return id;
    }

    // --- Mesures

    private List<Object> getTrames(LocalDateTime maintenant) {
        List<Object> l = new ArrayList<>();
        for (Carte c : ins.cartes) {
            if (!affichee(c)) continue;
            Map<String, Object> m = carte(c);
            Map<String, Object> ligne = derniereLigne(c, maintenant);
            if (ligne != null) m.put("lignesdemesures", ligne);
            m.put("capteurs", capteurs(c.capteursAffiches()));
            l.add(m);
        }
        return l;
    }

    /** Une base n'est rendue qu'avec au moins une de ses sondes visibles */
    private boolean affichee(Carte c) {
        if (!c.visible) return false;
        if (!c.isBase) return true;
        for (Carte s : ins.cartes) {
            if (!s.isBase && s.visible && s.base.equals(c.base)) return true;
        }
        return false;
    }

    /** Dernière mesure de chaque capteur affiché avec le minimum et le maximum du jour */
    private static Map<String, Object> derniereLigne(Carte c, LocalDateTime maintenant) {
        LocalDateTime t = Installation.derniereMesure(c, maintenant);
        if (t == null) return null;
        List<LocalDateTime> duJour = Installation.instants(c, t.toLocalDate().atStartOfDay(), t, maintenant);
        List<Object> mesures = new ArrayList<>();
        for (Capteur cap : c.capteursAffiches()) {
            if (!cap.aDesMesures()) continue;
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (LocalDateTime i : duJour) {
                double v = Installation.valeur(cap, i);
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            mesures.add(structure("id", cap.id, "valeur", nombre(Installation.valeur(cap, t), cap.dec),
                    "min", nombre(min, cap.dec), "max", nombre(max, cap.dec)));
        }
        return structure("datedebut", AFFICHAGE.format(t), "datefin", AFFICHAGE.format(t),
                "dateaffichee", AFFICHAGE.format(t), "mesures", mesures);
    }

    /** Mesures entre deux dates regroupées par période (identifiants de app.model.Periodicite) */
    private List<Object> getComputeTrames(Map<String, String> p, LocalDateTime maintenant) {
        LocalDateTime debut = dateDemandee(p.getOrDefault("datedebut", ""), LocalTime.MIN);
        LocalDateTime fin = dateDemandee(p.getOrDefault("datefin", ""), LocalTime.of(23, 59, 59));
        int periodicite = Integer.parseInt(p.getOrDefault("periodicite", "0"));
        List<Object> l = new ArrayList<>();
        for (Carte c : ins.cartes) {
            if (!affichee(c)) continue;
            List<Capteur> affiches = c.capteursAffiches();
            Map<LocalDateTime, List<LocalDateTime>> periodes = new LinkedHashMap<>();
            for (LocalDateTime t : Installation.instants(c, debut, fin, maintenant)) {
                periodes.computeIfAbsent(debutPeriode(t, periodicite), k -> new ArrayList<>()).add(t);
            }
            List<Object> lignes = new ArrayList<>();
            periodes.forEach((periode, instants) -> {
                List<Object> mesures = new ArrayList<>();
                for (Capteur cap : affiches) {
                    if (!cap.aDesMesures()) continue;
                    double somme = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
                    for (LocalDateTime t : instants) {
                        double v = Installation.valeur(cap, t);
                        somme += v;
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                    mesures.add(structure("id", cap.id, "valeur", nombre(somme / instants.size(), cap.dec),
                            "min", nombre(min, cap.dec), "max", nombre(max, cap.dec)));
                }
                lignes.add(structure("datedebut", AFFICHAGE.format(periode),
                        "datefin", AFFICHAGE.format(finPeriode(periode, periodicite)),
                        "dateaffichee", libellePeriode(periode, periodicite), "mesures", mesures));
            });
            Map<String, Object> m = carte(c);
            m.put("lignesdemesures", lignes);
            m.put("capteurs", capteurs(affiches));
            l.add(m);
        }
        return l;
    }

    private static LocalDateTime dateDemandee(String texte, LocalTime heureParDefaut) {
        if (texte.length() == 10) return LocalDate.parse(texte).atTime(heureParDefaut);
        return LocalDateTime.parse(texte, DEMANDE);
    }

    private static LocalDateTime debutPeriode(LocalDateTime t, int periodicite) {
        switch (periodicite) {
            case 1: return t.truncatedTo(ChronoUnit.HOURS);
            case 2: return t.toLocalDate().with(DayOfWeek.MONDAY).atStartOfDay();
            case 3: return t.toLocalDate().withDayOfMonth(1).atStartOfDay();
            case 4: return t.toLocalDate().atStartOfDay();
            case 5: return t.truncatedTo(ChronoUnit.HOURS).withHour(t.getHour() / 3 * 3);
            default: return t;
        }
    }

    /** Dernière minute de la période */
    private static LocalDateTime finPeriode(LocalDateTime d, int periodicite) {
        switch (periodicite) {
            case 1: return d.plusHours(1).minusMinutes(1);
            case 2: return d.plusWeeks(1).minusMinutes(1);
            case 3: return d.plusMonths(1).minusMinutes(1);
            case 4: return d.plusDays(1).minusMinutes(1);
            case 5: return d.plusHours(3).minusMinutes(1);
            default: return d;
        }
    }

    private static String libellePeriode(LocalDateTime d, int periodicite) {
        switch (periodicite) {
            case 1: return JOUR.format(d) + String.format(" %02dh-%02dh", d.getHour(), d.getHour() + 1);
            case 2: return "Semaine du " + JOUR.format(d);
            case 3: {
                String mois = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.FRENCH).format(d);
                return mois.substring(0, 1).toUpperCase(Locale.FRENCH) + mois.substring(1);
            }
            case 4: return JOUR.format(d);
            case 5: return JOUR.format(d) + String.format(" %02dh-%02dh", d.getHour(), d.getHour() + 3);
            default: return AFFICHAGE.format(d);
        }
    }

    // --- Supervisions

    private List<Object> getSupervisionGel(LocalDateTime maintenant) {
        List<Object> l = new ArrayList<>();
        for (Carte c : ins.cartes) {
            if (!c.visible || c.gel.isEmpty()) continue;
            Map<String, Object> m = carte(c);
            Map<String, Object> ligne = derniereLigne(c, maintenant);
            if (ligne != null) m.put("lignesdemesures", ligne);
            m.put("capteurs", capteurs(c.capteursAffiches()));
            List<Object> parametres = new ArrayList<>();
            for (Parametre par : c.gel) {
                parametres.add(structure("id", par.id, "type", par.type, "valeur", decimal(par.valeur),
                        "id_capteur", par.capteur.isEmpty() ? null : par.capteur));
            }
            m.put("parametres", parametres);
            List<Object> tendances = new ArrayList<>();
            for (Capteur cap : c.capteursAffiches()) {
                if (!cap.aDesMesures()) continue;
                tendances.add(structure("id_capteur", cap.id, "tendance", Installation.tendance(c, cap, maintenant)));
            }
            m.put("tendances", tendances);
            l.add(m);
        }
        return l;
    }

    private List<Object> getSupervisionEtHyd(LocalDateTime maintenant) {
        List<Object> l = new ArrayList<>();
        for (Carte c : ins.cartes) {
            if (!c.visible || c.surveillances.isEmpty()) continue;
            Map<String, Object> m = carte(c);
            m.put("capteurs", capteurs(c.capteursAffiches()));
            LocalDateTime t = Installation.derniereMesure(c, maintenant);
            List<Object> tendances = new ArrayList<>();
            for (Capteur cap : c.capteursAffiches()) {
                if (t == null) break;
                if (!cap.aDesMesures()) continue;
                tendances.add(structure("id_capteur", cap.id, "valeur", nombre(Installation.valeur(cap, t), cap.dec),
                        "date", AFFICHAGE_SECONDES.format(t), "tendance", Installation.tendance(c, cap, maintenant)));
            }
            m.put("tendances", tendances);
            List<Object> surveillances = new ArrayList<>();
            for (Surveillance s : c.surveillances) {
                if (!c.capteur(s.capteur).affiche) continue;
                surveillances.add(structure("id", s.id, "id_capteur", s.capteur, "valeur_1", decimal(s.valeur1),
                        "valeur_2", decimal(s.valeur2), "pas", decimal(s.pas), "unite", s.unite, "mode", s.mode,
                        "dec", s.dec));
            }
            m.put("surveillances", surveillances);
            l.add(m);
        }
        return l;
    }

    private List<Object> getSupervisionTavelure(LocalDateTime maintenant) {
        List<Object> l = new ArrayList<>();
        for (Carte c : ins.cartes) {
            if (!c.visible || c.tavelure == null) continue;
            Installation.Tavelure tav = c.tavelure;
            Map<String, Object> t = structure("id_tavelure", tav.id, "stade", tav.stade,
                    "date_projection", date(tav.projection), "date_conta", date(tav.conta),
                    "next_risque", date(tav.prochainRisque), "risque", tav.risque);
            // Moyennes sur les dernières 24 heures de mesures
            LocalDateTime derniere = Installation.derniereMesure(c, maintenant);
            if (derniere != null) {
                List<LocalDateTime> jour = Installation.instants(c, derniere.minusHours(24).plusSeconds(1), derniere, maintenant);
                Capteur temperature = c.capteur(tav.temperature);
                Capteur humidite = c.capteur(tav.humidite);
                if (temperature != null && temperature.aDesMesures()) t.put("t_moy", nombre(moyenne(temperature, jour), 1));
                if (humidite != null && humidite.aDesMesures()) t.put("h_moy", Math.round(moyenne(humidite, jour)));
            }
            Map<String, Object> m = carte(c);
            m.put("date_derniere_mesure", date(derniere));
            m.put("tavelure", t);
            l.add(m);
        }
        return l;
    }

    private List<Object> getSupervisionPunaise(LocalDateTime maintenant) {
        List<Object> l = new ArrayList<>();
        for (Carte c : ins.cartes) {
            if (!c.visible || c.punaise == null) continue;
            Installation.Punaise pun = c.punaise;
            Map<String, Object> p = structure("date_etape_1", date(pun.etape1), "date_etape_2", date(pun.etape2),
                    "date_etape_3", date(pun.etape3), "date_maj", date(pun.maj));
            if (!pun.progression1.isEmpty()) p.put("progression_1", pun.progression1);
            if (!pun.progression2.isEmpty()) p.put("progression_2", pun.progression2);
            Map<String, Object> m = carte(c);
            m.put("date_derniere_mesure", date(Installation.derniereMesure(c, maintenant)));
            m.put("punaise", p);
            l.add(m);
        }
        return l;
    }

    private static double moyenne(Capteur cap, List<LocalDateTime> instants) {
        return instants.stream().mapToDouble(t -> Installation.valeur(cap, t)).average().orElse(0);
    }

    // --- Chronos

    private List<Object> getChronos(boolean actifsSeulement, LocalDateTime maintenant) {
        List<Object> l = new ArrayList<>();
        for (Carte c : ins.cartes) {
            if (!c.visible || c.capteurChrono == null) continue;
            List<Chrono> chronos = new ArrayList<>(c.chronos);
            chronos.sort(Comparator.comparing((Chrono ch) -> ch.debut).reversed());
            List<Object> elements = new ArrayList<>();
            for (Chrono ch : chronos) {
                EtatChrono e = Installation.etatChrono(c, ch, maintenant);
                if (actifsSeulement && e.etat() != 0 && e.etat() != 1 && e.etat() != 4) continue;
                Map<String, Object> m = structure("id", ch.id, "date_debut", date(ch.debut),
                        "date_valeurs", date(e.derniere() == null ? ch.debut : e.derniere()),
                        "valeur", nombre(e.cumul(), c.capteurChrono.dec), "seuil", compact(ch.seuil), "etat", e.etat());
                if (e.etat() == 2 || e.etat() == 3) m.put("date_fin", date(e.fin()));
                elements.add(m);
            }
            Map<String, Object> m = carte(c);
            m.put("chronos", structure("emails", c.emails, "elements", elements));
            l.add(m);
        }
        return l;
    }

    private String createChrono(Map<String, String> p, LocalDateTime maintenant) {
        double seuil;
        try {
            seuil = Double.parseDouble(p.getOrDefault("seuil", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            return "echec";
        }
        int id = 0;
        Carte carte = null;
        for (Carte c : ins.cartes) {
            if (String.valueOf(c.id).equals(p.get("idcarte")) && c.capteurChrono != null) carte = c;
            for (Chrono ch : c.chronos) id = Math.max(id, ch.id);
        }
        if (carte == null || seuil <= 0) return "echec";
        Chrono ch = new Chrono();
        ch.id = id + 1;
        ch.etat = 0;
        ch.debut = maintenant.truncatedTo(ChronoUnit.MINUTES);
        ch.seuil = seuil;
        carte.chronos.add(ch);
        carte.emails = p.getOrDefault("emails", "");
        return "ok";
    }

    private String stopChrono(String idchrono, LocalDateTime maintenant) {
        for (Carte c : ins.cartes) {
            for (Chrono ch : c.chronos) {
                if (String.valueOf(ch.id).equals(idchrono) && Installation.etatChrono(c, ch, maintenant).etat() == 0) {
                    ch.etat = 2;
                    ch.fin = maintenant.truncatedTo(ChronoUnit.MINUTES);
                    return "ok";
                }
            }
        }
        return "echec";
    }

    // --- Irrigation

    /** Réseau lu : celui demandé s'il est à l'utilisateur, sinon son premier réseau (ou null) */
    private Reseau reseauLu(Utilisateur u, String id) {
        Reseau premier = null;
        for (Reseau r : ins.reseaux) {
            if (!u.reseaux.contains(r.id)) continue;
            if (String.valueOf(r.id).equals(id)) return r;
            if (premier == null) premier = r;
        }
        return premier;
    }

    /** Réseau d'une commande : null si l'utilisateur n'en est pas administrateur */
    private Reseau reseauCommande(Utilisateur u, String id) {
        for (Reseau r : ins.reseaux) {
            if (String.valueOf(r.id).equals(id)) return u.admin.contains(r.id) ? r : null;
        }
        Reseau r = reseauLu(u, id);
        return r != null && u.admin.contains(r.id) ? r : null;
    }

    private static Map<String, Object> aucunReseau() {
        return structure("idBase", -1, "nbReseaux", 0, "compteurs", List.of(), "cycles", List.of());
    }

    private Map<String, Object> getReseauIrrigation(Utilisateur u, Reseau r, LocalDateTime maintenant) {
        if (r == null) return aucunReseau();
        Map<String, Object> m = reseau(u, r, maintenant);
        LocalDate aujourdhui = maintenant.toLocalDate();
        int quart = Installation.minuteDuJour(maintenant) / 15;
        List<Object> cycles = new ArrayList<>();
        if (r.etat == 1 && r.programme != null) {
            for (Vanne v : r.vannes) {
                List<Object> elements = new ArrayList<>();
                boolean ouverte = false;
                for (Plage e : Installation.elementsDuJour(r, v, aujourdhui, maintenant)) {
                    // 4 réalisé, 2 en cours, 1 programmé
                    int etat = e.debut() + e.duree() <= quart ? 4 : e.debut() <= quart ? 2 : 1;
                    ouverte |= etat == 2;
                    elements.add(structure("debut", e.debut(), "duree", e.duree(), "etat", etat));
                }
                cycles.add(structure("vanne", v.libelle, "date", JOUR.format(aujourdhui),
                        "etat", v.alarme.isEmpty() ? (ouverte ? "1" : "3") : v.alarme,
                        "etat_courant", ouverte ? "10" : "11", "elements", elements));
            }
            m.put("programmeCourant", programme(r, r.programme, maintenant));
        }
        m.put("cycles", cycles);
        return m;
    }

    private Map<String, Object> getProgrammeIrrigation(Utilisateur u, Reseau r, String idprogramme, LocalDateTime maintenant) {
        Programme prog = r == null ? null : r.programme(idprogramme);
        if (prog == null) return aucunReseau();
        Map<String, Object> m = reseau(u, r, maintenant);
        List<Object> cycles = new ArrayList<>();
        for (int jour = 1; jour <= prog.nbJours; jour++) {
            for (Vanne v : r.vannes) {
                List<Object> elements = new ArrayList<>();
                for (int[] e : prog.jours.getOrDefault(jour, Map.of()).getOrDefault(v.id, List.of())) {
                    elements.add(structure("debut", e[0], "duree", e[1], "etat", 1));
                }
                cycles.add(structure("vanne", v.libelle, "date", String.valueOf(jour), "etat", "0",
                        "etat_courant", "", "elements", elements));
            }
        }
        m.put("cycles", cycles);
        m.put("programmeCourant", programme(r, prog, maintenant));
        return m;
    }

    /** Réseau sans ses cycles : état, droits de l'utilisateur, pause et compteurs */
    private Map<String, Object> reseau(Utilisateur u, Reseau r, LocalDateTime maintenant) {
        List<Object> compteurs = new ArrayList<>();
        for (Compteur c : r.compteurs) {
            double reel = Installation.debitReel(r, c, maintenant, maintenant);
            double avant = Installation.debitReel(r, c, maintenant.minusMinutes(15), maintenant);
            compteurs.add(structure("id", c.id, "libelle", c.libelle,
                    "attendu", compact(Installation.debitAttendu(r, c, maintenant, maintenant)),
                    "reel", compact(reel), "tendance", (int) Math.signum(Math.round(reel * 10) - Math.round(avant * 10))));
        }
        return structure("idBase", r.id, "libelle", r.libelle, "administrateur", String.valueOf(u.admin.contains(r.id)),
                "nbReseaux", u.reseaux.size(), "etat", r.etat, "idProgrammePause", r.pause == null ? -1 : r.pause.id,
                "offsetPause", r.offsetPause, "dateWarning", AFFICHAGE.format(maintenant), "compteurs", compteurs);
    }

    private static Map<String, Object> programme(Reseau r, Programme prog, LocalDateTime maintenant) {
        int jour = r.etat == 1 && r.programme == prog ? Installation.jourCourant(r, maintenant) : 1;
        return structure("id", prog.id, "libelle", prog.libelle, "nbJours", prog.nbJours, "jourCourant", jour);
    }

    /** Le réseau passe directement à l'état que demande la commande */
    private static String commanderIrrigation(String op, Reseau r, Map<String, String> p, LocalDateTime maintenant) {
        switch (op) {
            case "stopProgrammeIrrigation":
                r.etat = 0;
                r.programme = null;
                r.pause = null;
                r.offsetPause = 0;
                return "ok";
            case "pauseProgrammeIrrigation":
                if (r.etat != 1 || r.programme == null) return "echec";
                r.offsetPause = Installation.position(r, maintenant);
                r.pause = r.programme;
                r.programme = null;
                r.etat = 0;
                return "ok";
            default:
                Programme prog = r.programme(p.get("idprogramme"));
                int jour;
                int minute = Installation.minuteDuJour(maintenant);
                try {
                    jour = Integer.parseInt(p.getOrDefault("jour", ""));
                    if (op.equals("setProgrammeIrrigationDiffere")) {
                        String[] hm = p.getOrDefault("heure", "").split(":");
                        minute = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
                    }
                } catch (RuntimeException e) {
                    return "echec";
                }
                if (prog == null || jour < 1 || jour > prog.nbJours || minute < 0 || minute >= 1440) return "echec";
                Installation.lancer(r, prog, (jour - 1) * 1440 + minute, maintenant);
                return "ok";
        }
    }

    // ---------------------------------------------------------------------------------------
    // Outils

    private static Map<String, Object> reponse(String nom, Object valeur) {
        return structure(nom, valeur);
    }

    /** Liste d'un seul élément "message" : réponse des commandes et des refus */
    private static List<Object> message(String texte) {
        return List.of(structure("message", texte));
    }

    /** Structure à partir de paires nom, valeur (les valeurs nulles sont omises) */
    private static Map<String, Object> structure(Object... nomsValeurs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < nomsValeurs.length; i += 2) {
            Object v = nomsValeurs[i + 1];
            if (v != null) m.put((String) nomsValeurs[i], v instanceof Number ? v.toString() : v);
        }
        return m;
    }

    private static Map<String, Object> carte(Carte c) {
        return structure("id", c.id, "base", c.base, "sonde", c.sonde, "logo", c.logo, "isBase", String.valueOf(c.isBase));
    }

    private static Map<String, Object> capteur(Capteur cap) {
        return structure("id", cap.id, "libelle", cap.libelle, "ordre", cap.ordre, "uniteAffichee", cap.unite,
                "aAffiche", cap.affiche ? "1" : "0");
    }

    private static List<Object> capteurs(List<Capteur> liste) {
        List<Object> l = new ArrayList<>();
        liste.forEach(cap -> l.add(capteur(cap)));
        return l;
    }

    /** Nombre avec dec décimales et une virgule */
    private static String nombre(double v, int dec) {
        double puissance = Math.pow(10, dec);
        double arrondi = Math.round(v * puissance) / puissance + 0.0;
        return String.format(Locale.ROOT, "%." + dec + "f", arrondi == 0 ? 0.0 : arrondi).replace('.', ',');
    }

    /** Nombre arrondi au dixième, sans zéro inutile ("12,5", "12", "0") */
    private static String compact(double v) {
        return decimal(BigDecimal.valueOf(Math.round(v * 10) / 10.0).stripTrailingZeros().toPlainString());
    }

    /** Nombre du fichier de données, avec une virgule */
    private static String decimal(String texte) {
        return texte.replace('.', ',');
    }

    private static String date(LocalDateTime t) {
        return t == null ? "" : AFFICHAGE.format(t);
    }

    private static String md5(String texte) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(texte.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
