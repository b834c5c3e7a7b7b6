// Stand-in : remplace org.ksoap2.serialization.SoapObject de ksoap2 (absente des dépôts Maven).
// Seuls les membres dont WS a besoin existent.
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * Objet SOAP : un nom d'élément, son espace de noms et des propriétés nommées, dans l'ordre.
 * Une valeur est un texte (String), un SoapObject (structure) ou un Vector (tableau).
 */
public class SoapObject {

    final String espaceDeNoms;
    final String nom;
    final ArrayList<String> noms = new ArrayList<String>();
    final ArrayList<Object> valeurs = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.espaceDeNoms = namespace;
        this.nom = name;
    }

    public SoapObject addProperty(String name, Object value) {
        noms.add(name);
        valeurs.add(value);
        return this;
    }

    /**
     * @return la valeur de la première propriété de ce nom, ou null si elle est absente
     */
    public Object getProperty(String name) {
        int i = noms.indexOf(name);
        return i < 0 ? null : valeurs.get(i);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(nom).append('{');
        for (int i = 0; i < noms.size(); i++) {
            sb.append(noms.get(i)).append('=').append(valeurs.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
