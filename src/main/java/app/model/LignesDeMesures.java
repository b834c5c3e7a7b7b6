/*
 * Wraps an integer-keyed Hashtable of measurement lines, seeded with one entry.
 */
package app.model;

import java.util.Hashtable;

public class LignesDeMesures {
    protected Hashtable<Integer,LigneDeMesure> _elements;

    public LignesDeMesures(int cle, LigneDeMesure ligne)
    {
        _elements=new Hashtable<>();
        _elements.put(cle,ligne);
    }
}
