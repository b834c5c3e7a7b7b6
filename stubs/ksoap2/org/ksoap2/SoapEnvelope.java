// Stand-in : remplace la bibliothèque ksoap2 (absente des dépôts Maven) pour que WS compile et
// dialogue en SOAP 1.1 avec le serveur de substitution (stubs/serveur). Seuls les membres dont
// WS a besoin existent.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Enveloppe SOAP : porte la réponse lue ({@link #bodyIn}). La mise en XML de la demande et la
 * lecture de la réponse sont faites par la sous-classe, à la demande du transport.
 */
public abstract class SoapEnvelope {

    /** SOAP 1.1, seule version gérée */
    public static final int VER11 = 110;

    /** Corps de la réponse : l'élément de réponse lu en SoapObject */
    public Object bodyIn;

    protected final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /**
     * @return l'enveloppe de la demande en XML (appelé par le transport)
     */
    public abstract String ecrireDemande();

    /**
     * Lit l'enveloppe de la réponse et remplit {@link #bodyIn} (appelé par le transport).
     * @throws IOException si la réponse est une erreur SOAP (Fault) ou n'est pas lisible
     */
    public abstract void lireReponse(InputStream flux) throws IOException;
}
