// Stand-in : remplace org.ksoap2.transport.HttpTransportSE de ksoap2 (absente des dépôts Maven).
// Envoie la demande SOAP 1.1 en POST avec HttpURLConnection. Seuls les membres dont WS a besoin
// existent.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {

    private final String url;

    /** Si vrai, la demande et la réponse sont gardées dans requestDump et responseDump */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Envoie la demande de l'enveloppe et met la réponse dans envelope.bodyIn.
     * @throws IOException erreur réseau (UnknownHostException si l'hôte est inconnu), erreur HTTP
     *                     ou erreur SOAP (Fault)
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        requestDump = null;
        responseDump = null;
        String demande = envelope.ecrireDemande();
        if (debug) {
            requestDump = demande;
        }
        HttpURLConnection connexion = (HttpURLConnection) new URL(url).openConnection();
        try {
            connexion.setConnectTimeout(20000);
            connexion.setReadTimeout(20000);
            connexion.setRequestMethod("POST");
            connexion.setDoOutput(true);
            connexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connexion.setRequestProperty("SOAPAction", soapAction);
            try (OutputStream sortie = connexion.getOutputStream()) {
                sortie.write(demande.getBytes(StandardCharsets.UTF_8));
            }
            int code = connexion.getResponseCode();
            InputStream entree = code >= 400 ? connexion.getErrorStream() : connexion.getInputStream();
            byte[] octets = new byte[0];
            if (entree != null) {
                try (InputStream e = entree) {
                    octets = e.readAllBytes();
                }
            }
            if (debug) {
                responseDump = new String(octets, StandardCharsets.UTF_8);
            }
            // Une erreur SOAP arrive avec le code 500 : sa lecture lève l'exception qui la décrit
            if (code >= 400 && (code != 500 || octets.length == 0)) {
                throw new IOException("Erreur HTTP " + code);
            }
            envelope.lireReponse(new ByteArrayInputStream(octets));
            if (code >= 400) {
                throw new IOException("Erreur HTTP " + code);
            }
        } finally {
            connexion.disconnect();
        }
    }
}
