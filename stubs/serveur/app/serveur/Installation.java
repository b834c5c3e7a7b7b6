// Stand-in : modèle en mémoire du serveur de substitution du service web Dorvemex
// (ServeurDorvemex) : l'installation lue dans donnees.xml, les mesures calculées à partir des
// profils, les chronos et l'état des réseaux d'irrigation.
package app.serveur;

import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Installation : utilisateurs, cartes et capteurs, réseaux d'irrigation. Les mesures ne sont pas
 * stockées : la valeur d'un capteur à un instant se calcule à partir de son profil journalier.
 */
final class Installation {

    static final class Utilisateur {
        String login;
        String mdp;
        boolean actif;
        List<Integer> reseaux;
        List<Integer> admin;
    }

    static final class Alerte {
        String utilisateur;
        String message;
        boolean acquittee;
    }

    static final class Capteur {
        int id;
        String libelle;
        int ordre;
        String unite;
        int dec;
        boolean affiche;
        double[] profil;
        double variation;

        /** Un capteur au profil vide n'a aucune mesure */
        boolean aDesMesures() {
            return profil.length > 0;
        }
    }

    static final class Parametre {
        int id;
        String type;
        String valeur;
        String capteur;
    }

    static final class Surveillance {
        int id;
        int capteur;
        String valeur1, valeur2, pas, unite, mode, dec;
    }

    static final class Tavelure {
        int id;
        String stade;
        Integer temperature, humidite;
        LocalDateTime projection, conta, prochainRisque;
        int risque;
    }

    static final class Punaise {
        LocalDateTime etape1, etape2, etape3, maj;
        String progression1, progression2;
    }

    static final class Chrono {
        int id;
        int etat;
        LocalDateTime debut, fin;
        double seuil;
    }

    static final class Carte {
        int id;
        String base, sonde, logo;
        boolean isBase, visible;
        int pas, jours;
        List<Capteur> capteurs = new ArrayList<>();
        List<Parametre> gel = new ArrayList<>();
        List<Surveillance> surveillances = new ArrayList<>();
        Tavelure tavelure;
        Punaise punaise;
        Capteur capteurChrono;
        String emails;
        List<Chrono> chronos = new ArrayList<>();

        Capteur capteur(Integer id) {
            for (Capteur c : capteurs) {
                if (id != null && c.id == id) return c;
            }
            return null;
        }

        List<Capteur> capteursAffiches() {
            List<Capteur> l = new ArrayList<>();
            for (Capteur c : capteurs) {
                if (c.affiche) l.add(c);
            }
            return l;
        }
    }

    static final class Vanne {
        String id, libelle, alarme;
        double debit;
    }

    static final class Compteur {
        int id;
        String libelle;
        List<String> vannes;
        double rendement, fuite;
    }

    static final class Programme {
        int id;
        String libelle;
        int nbJours;
        /** jour (1..n) puis vanne : éléments {quart de début, durée en quarts} */
        Map<Integer, Map<String, List<int[]>>> jours = new TreeMap<>();
    }

    static final class Reseau {
        int id;
        String libelle;
        int etat;
        List<Vanne> vannes = new ArrayList<>();
        List<Compteur> compteurs = new ArrayList<>();
        List<Programme> programmes = new ArrayList<>();
        /** Programme en cours, sa position (minutes depuis son début) à l'instant du lancement */
        Programme programme;
        int positionDepart;
        LocalDateTime instantDepart;
        Programme pause;
        int offsetPause;

        Programme programme(String id) {
            for (Programme p : programmes) {
                if (String.valueOf(p.id).equals(id)) return p;
            }
            return null;
        }
    }

    /** Élément de cycle placé sur les quarts d'heure d'une journée réelle */
    record Plage(int debut, int duree) {
    }

    /** État calculé d'un chrono : cumul, instant de la dernière mesure cumulée */
    record EtatChrono(int etat, double cumul, LocalDateTime derniere, LocalDateTime fin) {
    }

    final Map<String, Utilisateur> utilisateurs = new LinkedHashMap<>();
    final List<Alerte> alertes = new ArrayList<>();
    final Map<String, String> images = new LinkedHashMap<>();
    final List<Carte> cartes = new ArrayList<>();
    final List<Reseau> reseaux = new ArrayList<>();

    /** Instant du chargement, origine des décalages en heures du fichier */
    private final LocalDateTime origine = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);

    // ---------------------------------------------------------------------------------------
    // Chargement

    static Installation charger(Path fichier) throws Exception {
        DocumentBuilderFactory fabrique = DocumentBuilderFactory.newInstance();
        Element racine = fabrique.newDocumentBuilder().parse(fichier.toFile()).getDocumentElement();
        Installation ins = new Installation();
        for (Element e : enfants(racine, "utilisateurs", "utilisateur")) {
            Utilisateur u = new Utilisateur();
            u.login = e.getAttribute("login");
            u.mdp = e.getAttribute("mdp");
            u.actif = Boolean.parseBoolean(e.getAttribute("actif"));
            u.reseaux = entiers(e.getAttribute("reseaux"));
            u.admin = entiers(e.getAttribute("admin"));
            ins.utilisateurs.put(u.login, u);
        }
        for (Element e : enfants(racine, "alertes", "alerte")) {
            Alerte a = new Alerte();
            a.utilisateur = e.getAttribute("utilisateur");
            a.message = e.getAttribute("message");
            a.acquittee = Boolean.parseBoolean(e.getAttribute("acquittee"));
            ins.alertes.add(a);
        }
        for (Element e : enfants(racine, "images", "image")) {
            ins.images.put(e.getAttribute("nom"), e.getTextContent().trim());
        }
        for (Element e : enfants(racine, "cartes", "carte")) {
            ins.cartes.add(ins.lireCarte(e));
        }
        for (Element e : enfants(racine, "reseaux", "reseau")) {
            ins.reseaux.add(ins.lireReseau(e));
        }
        return ins;
    }

    private Carte lireCarte(Element e) {
        Carte c = new Carte();
        c.id = Integer.parseInt(e.getAttribute("id"));
        c.base = e.getAttribute("base");
        c.sonde = e.getAttribute("sonde");
        c.logo = e.getAttribute("logo");
        c.isBase = Boolean.parseBoolean(e.getAttribute("isBase"));
        c.visible = Boolean.parseBoolean(e.getAttribute("visible"));
        c.pas = Integer.parseInt(e.getAttribute("pas"));
        c.jours = Integer.parseInt(e.getAttribute("jours"));
        for (Element ec : enfants(e, null, "capteur")) {
            Capteur cap = new Capteur();
            cap.id = Integer.parseInt(ec.getAttribute("id"));
            cap.libelle = ec.getAttribute("libelle");
            cap.ordre = Integer.parseInt(ec.getAttribute("ordre"));
            cap.unite = ec.getAttribute("unite");
            cap.dec = Integer.parseInt(ec.getAttribute("dec"));
            cap.affiche = "1".equals(ec.getAttribute("affiche"));
            cap.profil = Arrays.stream(ec.getAttribute("profil").trim().split("\\s+"))
                    .filter(v -> !v.isEmpty()).mapToDouble(Double::parseDouble).toArray();
            cap.variation = ec.getAttribute("variation").isEmpty() ? 0 : Double.parseDouble(ec.getAttribute("variation"));
            c.capteurs.add(cap);
        }
        c.capteurs.sort(Comparator.comparingInt(cap -> cap.ordre));
        for (Element ep : enfants(e, "gel", "parametre")) {
            Parametre p = new Parametre();
            p.id = Integer.parseInt(ep.getAttribute("id"));
            p.type = ep.getAttribute("type");
            p.valeur = ep.getAttribute("valeur");
            p.capteur = ep.getAttribute("capteur");
            c.gel.add(p);
        }
        for (Element es : enfants(e, null, "surveillance")) {
            Surveillance s = new Surveillance();
            s.id = Integer.parseInt(es.getAttribute("id"));
            s.capteur = Integer.parseInt(es.getAttribute("capteur"));
            s.valeur1 = es.getAttribute("valeur1");
            s.valeur2 = es.getAttribute("valeur2");
            s.pas = es.getAttribute("pas");
            s.unite = es.getAttribute("unite");
            s.mode = es.getAttribute("mode");
            s.dec = es.getAttribute("dec");
            c.surveillances.add(s);
        }
        Element et = enfant(e, "tavelure");
        if (et != null) {
            Tavelure t = new Tavelure();
            t.id = Integer.parseInt(et.getAttribute("id"));
            t.stade = et.getAttribute("stade");
            t.temperature = entier(et.getAttribute("temperature"));
            t.humidite = entier(et.getAttribute("humidite"));
            t.projection = date(et.getAttribute("projection"));
            t.conta = date(et.getAttribute("conta"));
            t.prochainRisque = date(et.getAttribute("prochainRisque"));
            t.risque = Integer.parseInt(et.getAttribute("risque"));
            c.tavelure = t;
        }
        Element epu = enfant(e, "punaise");
        if (epu != null) {
            Punaise p = new Punaise();
            p.etape1 = date(epu.getAttribute("etape1"));
            p.etape2 = date(epu.getAttribute("etape2"));
            p.etape3 = date(epu.getAttribute("etape3"));
            p.maj = date(epu.getAttribute("maj"));
            p.progression1 = epu.getAttribute("progression1");
            p.progression2 = epu.getAttribute("progression2");
            c.punaise = p;
        }
        Element ech = enfant(e, "chronos");
        if (ech != null) {
            c.capteurChrono = c.capteur(entier(ech.getAttribute("capteur")));
            c.emails = ech.getAttribute("emails");
            for (Element ec : enfants(ech, null, "chrono")) {
                Chrono ch = new Chrono();
                ch.id = Integer.parseInt(ec.getAttribute("id"));
                ch.etat = Integer.parseInt(ec.getAttribute("etat"));
                ch.debut = date(ec.getAttribute("debut"));
                ch.fin = date(ec.getAttribute("fin"));
                ch.seuil = Double.parseDouble(ec.getAttribute("seuil"));
                c.chronos.add(ch);
            }
        }
        return c;
    }

    private Reseau lireReseau(Element e) {
        Reseau r = new Reseau();
        r.id = Integer.parseInt(e.getAttribute("id"));
        r.libelle = e.getAttribute("libelle");
        r.etat = Integer.parseInt(e.getAttribute("etat"));
        for (Element ev : enfants(e, null, "vanne")) {
            Vanne v = new Vanne();
            v.id = ev.getAttribute("id");
            v.libelle = ev.getAttribute("libelle");
            v.debit = Double.parseDouble(ev.getAttribute("debit"));
            v.alarme = ev.getAttribute("alarme");
            r.vannes.add(v);
        }
        for (Element ec : enfants(e, null, "compteur")) {
            Compteur c = new Compteur();
            c.id = Integer.parseInt(ec.getAttribute("id"));
            c.libelle = ec.getAttribute("libelle");
            c.vannes = Arrays.asList(ec.getAttribute("vannes").trim().split("\\s+"));
            c.rendement = Double.parseDouble(ec.getAttribute("rendement"));
            c.fuite = Double.parseDouble(ec.getAttribute("fuite"));
            r.compteurs.add(c);
        }
        for (Element ep : enfants(e, null, "programme")) {
            Programme p = new Programme();
            p.id = Integer.parseInt(ep.getAttribute("id"));
            p.libelle = ep.getAttribute("libelle");
            p.nbJours = Integer.parseInt(ep.getAttribute("nbJours"));
            for (Element ej : enfants(ep, null, "jour")) {
                Map<String, List<int[]>> parVanne = new LinkedHashMap<>();
                for (Element ev : enfants(ej, null, "vanne")) {
                    List<int[]> elements = new ArrayList<>();
                    for (String cycle : ev.getAttribute("cycles").trim().split("\\s+")) {
                        String[] dd = cycle.split("\\+");
                        elements.add(new int[] {Integer.parseInt(dd[0]), Integer.parseInt(dd[1])});
                    }
                    parVanne.put(ev.getAttribute("ref"), elements);
                }
                p.jours.put(Integer.parseInt(ej.getAttribute("n")), parVanne);
            }
            r.programmes.add(p);
        }
        // Un programme en cours est, au démarrage, au jour indiqué à l'heure de l'horloge
        Programme courant = r.programme(e.getAttribute("programme"));
        if (courant != null) {
            lancer(r, courant, (Integer.parseInt(e.getAttribute("jour")) - 1) * 1440 + minuteDuJour(origine), origine);
        }
        r.pause = r.programme(e.getAttribute("pause"));
        r.offsetPause = r.pause == null ? 0 : Integer.parseInt(e.getAttribute("offsetPause"));
        return r;
    }

    // ---------------------------------------------------------------------------------------
    // Mesures

    /** Instant de la dernière mesure de la carte, ou null si elle n'en a pas */
    static LocalDateTime derniereMesure(Carte c, LocalDateTime maintenant) {
        if (c.jours <= 0) return null;
        LocalDateTime minuit = maintenant.toLocalDate().atStartOfDay();
        return minuit.plusMinutes(minuteDuJour(maintenant) / c.pas * c.pas);
    }

    /** Instants des mesures de la carte entre deux instants inclus */
    static List<LocalDateTime> instants(Carte c, LocalDateTime de, LocalDateTime a, LocalDateTime maintenant) {
        List<LocalDateTime> l = new ArrayList<>();
        LocalDateTime derniere = derniereMesure(c, maintenant);
        if (derniere == null) return l;
        LocalDateTime premiere = derniere.minusDays(c.jours);
        if (de.isAfter(premiere)) {
            long ecart = Duration.between(premiere, de).getSeconds();
            premiere = premiere.plusMinutes((ecart + c.pas * 60L - 1) / (c.pas * 60L) * c.pas);
        }
        LocalDateTime fin = a.isBefore(derniere) ? a : derniere;
        for (LocalDateTime t = premiere; !t.isAfter(fin); t = t.plusMinutes(c.pas)) {
            l.add(t);
        }
        return l;
    }

    /** Valeur du capteur à l'instant t : profil journalier interpolé, décalé selon le jour */
    static double valeur(Capteur cap, LocalDateTime t) {
        int n = cap.profil.length;
        double position = minuteDuJour(t) * n / 1440.0;
        int i = (int) position;
        double v = cap.profil[i] + (cap.profil[(i + 1) % n] - cap.profil[i]) * (position - i);
        long jour = t.toLocalDate().toEpochDay();
        double ecart = Math.sin(jour * 2.1);
        double ecartSuivant = Math.sin((jour + 1) * 2.1);
        v += cap.variation * (ecart + (ecartSuivant - ecart) * minuteDuJour(t) / 1440.0);
        if (Arrays.stream(cap.profil).min().getAsDouble() >= 0) v = Math.max(0, v);
        if ("%".equals(cap.unite)) v = Math.min(100, v);
        double puissance = Math.pow(10, cap.dec);
        return Math.round(v * puissance) / puissance;
    }

    /** Tendance entre les deux dernières mesures : 1 hausse, -1 baisse, 0 stable */
    static int tendance(Carte c, Capteur cap, LocalDateTime maintenant) {
        LocalDateTime derniere = derniereMesure(c, maintenant);
        if (derniere == null) return 0;
        return (int) Math.signum(valeur(cap, derniere) - valeur(cap, derniere.minusMinutes(c.pas)));
    }

    // ---------------------------------------------------------------------------------------
    // Chronos

    /**
     * Cumul des mesures du capteur du chrono depuis son début ; un chrono en cours dont le cumul
     * atteint le seuil est terminé à la mesure qui l'y amène.
     */
    static EtatChrono etatChrono(Carte c, Chrono ch, LocalDateTime maintenant) {
        int etat = ch.etat;
        LocalDateTime fin = ch.fin;
        double cumul = 0;
        LocalDateTime derniere = null;
        if (etat != 4 && c.capteurChrono.aDesMesures()) {
            LocalDateTime borne = fin != null && fin.isBefore(maintenant) ? fin : maintenant;
            for (LocalDateTime t : instants(c, ch.debut.plusSeconds(1), borne, maintenant)) {
                cumul += valeur(c.capteurChrono, t);
                derniere = t;
                if (etat == 0 && cumul >= ch.seuil - 1e-9) {
                    etat = 3;
                    fin = t;
                    break;
                }
            }
        }
        return new EtatChrono(etat, cumul, derniere, fin);
    }

    // ---------------------------------------------------------------------------------------
    // Irrigation

    static void lancer(Reseau r, Programme p, int position, LocalDateTime instant) {
        r.etat = 1;
        r.programme = p;
        r.positionDepart = position;
        r.instantDepart = instant;
        r.pause = null;
        r.offsetPause = 0;
    }

    /** Position du programme en cours (minutes depuis le début du jour 1), bornée à sa durée */
    static int position(Reseau r, LocalDateTime maintenant) {
        long ecoule = Duration.between(r.instantDepart, maintenant).toMinutes();
        return (int) Math.floorMod(r.positionDepart + ecoule, r.programme.nbJours * 1440L);
    }

    /** Jour (1..n) du programme en cours */
    static int jourCourant(Reseau r, LocalDateTime maintenant) {
        return position(r, maintenant) / 1440 + 1;
    }

    /** Éléments du programme en cours d'une vanne, placés sur les quarts d'heure du jour donné */
    static List<Plage> elementsDuJour(Reseau r, Vanne v, LocalDate jour, LocalDateTime maintenant) {
        List<Plage> l = new ArrayList<>();
        if (r.etat != 1 || r.programme == null) return l;
        int duree = r.programme.nbJours * 1440;
        // Position du programme au minuit du jour donné
        long minuit = position(r, maintenant) - Duration.between(jour.atStartOfDay(), maintenant).toMinutes();
        for (Map.Entry<Integer, Map<String, List<int[]>>> j : r.programme.jours.entrySet()) {
            for (int[] e : j.getValue().getOrDefault(v.id, List.of())) {
                long relatif = Math.floorMod((j.getKey() - 1) * 1440L + e[0] * 15L - minuit, (long) duree);
                for (long rel : new long[] {relatif, relatif - duree}) {
                    int debut = (int) Math.floorDiv(rel, 15L);
                    int debutJour = Math.max(debut, 0);
                    int finJour = Math.min(debut + e[1], 96);
                    if (debutJour < finJour) l.add(new Plage(debutJour, finJour - debutJour));
                }
            }
        }
        l.sort(Comparator.comparingInt(Plage::debut));
        return l;
    }

    static boolean ouverte(Reseau r, Vanne v, LocalDateTime t, LocalDateTime maintenant) {
        int quart = minuteDuJour(t) / 15;
        for (Plage e : elementsDuJour(r, v, t.toLocalDate(), maintenant)) {
            if (e.debut() <= quart && quart < e.debut() + e.duree()) return true;
        }
        return false;
    }

    /** Débit attendu d'un compteur : somme des débits de ses vannes ouvertes */
    static double debitAttendu(Reseau r, Compteur c, LocalDateTime t, LocalDateTime maintenant) {
        double debit = 0;
        for (Vanne v : r.vannes) {
            if (c.vannes.contains(v.id) && ouverte(r, v, t, maintenant)) debit += v.debit;
        }
        return debit;
    }

    static double debitReel(Reseau r, Compteur c, LocalDateTime t, LocalDateTime maintenant) {
        return debitAttendu(r, c, t, maintenant) * c.rendement + c.fuite;
    }

    // ---------------------------------------------------------------------------------------
    // Outils

    static int minuteDuJour(LocalDateTime t) {
        return t.getHour() * 60 + t.getMinute();
    }

    /** Date à partir d'un décalage en heures depuis le chargement ("" : pas de date) */
    private LocalDateTime date(String heures) {
        if (heures.isEmpty()) return null;
        return origine.plusMinutes(Math.round(Double.parseDouble(heures) * 60));
    }

    private static Integer entier(String texte) {
        return texte.isEmpty() ? null : Integer.valueOf(texte);
    }

    private static List<Integer> entiers(String texte) {
        List<Integer> l = new ArrayList<>();
        for (String s : texte.trim().split("\\s+")) {
            if (!s.isEmpty()) l.add(Integer.valueOf(s));
        }
        return l;
    }

    private static Element enfant(Element parent, String nom) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(nom)) return (Element) n;
        }
        return null;
    }

    /** Éléments "nom" enfants de parent, ou de son enfant "groupe" si groupe n'est pas null */
    private static List<Element> enfants(Element parent, String groupe, String nom) {
        List<Element> l = new ArrayList<>();
        Element p = groupe == null ? parent : enfant(parent, groupe);
        if (p == null) return l;
        for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(nom)) l.add((Element) n);
        }
        return l;
    }
}
