// Stand-in : remplace org.ksoap2.serialization.SoapSerializationEnvelope de ksoap2 (absente des
// dépôts Maven). Écrit la demande SOAP 1.1 et lit la réponse (encodage SOAP) avec le DOM du JDK.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** Sans effet ici : les propriétés de la demande sont toujours écrites sans espace de noms */
    public boolean dotNet;

    private SoapObject demande;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * Casts the argument to SoapObject, so any other object throws ClassCastException here,
     * whereas ksoap2 stores any Object as the outgoing body.
     */
    public void setOutputSoapObject(Object soapObject) {
        this.demande = (SoapObject) soapObject;
    }

    @Override
    public String ecrireDemande() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:c=\"").append(ENC)
                .append("\" xmlns:i=\"").append(XSI).append("\"><v:Header /><v:Body>");
        xml.append("<n0:").append(demande.nom).append(" xmlns:n0=\"")
                .append(echapper(demande.espaceDeNoms)).append("\">");
        for (int i = 0; i < demande.noms.size(); i++) {
            String nom = demande.noms.get(i);
            Object valeur = demande.valeurs.get(i);
            if (valeur == null) {
                xml.append('<').append(nom).append(" i:nil=\"true\" />");
            } else {
                // Each property is written as bare text with no xsi:type attribute, whereas ksoap2
                // by default adds a type attribute to every property it writes.
                xml.append('<').append(nom).append('>').append(echapper(valeur.toString()))
                        .append("</").append(nom).append('>');
            }
        }
        xml.append("</n0:").append(demande.nom).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    @Override
    public void lireReponse(InputStream flux) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory fabrique = DocumentBuilderFactory.newInstance();
            fabrique.setNamespaceAware(true);
            fabrique.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            doc = fabrique.newDocumentBuilder().parse(flux);
        } catch (Exception e) {
            throw new IOException("Réponse SOAP illisible : " + e.getMessage(), e);
        }
        Element corps = premierEnfant(doc.getDocumentElement(), "Body");
        Element reponse = corps == null ? null : premierEnfant(corps, null);
        if (reponse == null) {
            throw new IOException("Réponse SOAP sans corps");
        }
        // A Fault is thrown here as a plain IOException carrying only the faultstring text,
        // whereas ksoap2 reads the fault into a SoapFault object instead.
        if (ENV.equals(reponse.getNamespaceURI()) && "Fault".equals(reponse.getLocalName())) {
            Element message = premierEnfant(reponse, "faultstring");
            throw new IOException("Erreur SOAP : " + (message == null ? "" : message.getTextContent()));
        }
        bodyIn = lireStructure(reponse);
    }

    /** Élément à enfants : chaque enfant devient une propriété */
    private static SoapObject lireStructure(Element element) {
        SoapObject objet = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element enfant = premierEnfant(element, null); enfant != null; enfant = suivant(enfant)) {
            objet.addProperty(enfant.getLocalName(), lireValeur(enfant));
        }
        return objet;
    }

    private static Object lireValeur(Element element) {
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        if (estTableau(element)) {
            Vector<Object> elements = new Vector<Object>();
            for (Element item = premierEnfant(element, null); item != null; item = suivant(item)) {
                elements.add("true".equals(item.getAttributeNS(XSI, "nil")) ? null : lireStructure(item));
            }
            return elements;
        }
        if (premierEnfant(element, null) != null) {
            return lireStructure(element);
        }
        return element.getTextContent();
    }

    /** Tableau encodé SOAP : attribut SOAP-ENC:arrayType ou xsi:type SOAP-ENC:Array */
    private static boolean estTableau(Element element) {
        if (element.hasAttributeNS(ENC, "arrayType")) {
            return true;
        }
        String type = element.getAttributeNS(XSI, "type");
        int deuxPoints = type.indexOf(':');
        return deuxPoints > 0 && type.substring(deuxPoints + 1).equals("Array")
                && ENC.equals(element.lookupNamespaceURI(type.substring(0, deuxPoints)));
    }

    /** Premier élément enfant (de ce nom local, si nomLocal n'est pas null) */
    private static Element premierEnfant(Element parent, String nomLocal) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (nomLocal == null || nomLocal.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element suivant(Element element) {
        for (Node n = element.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String echapper(String texte) {
        return texte.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
