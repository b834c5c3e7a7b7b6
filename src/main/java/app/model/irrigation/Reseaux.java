package app.model.irrigation;

import java.util.ArrayList;

/**
 * Plain typed list of Reseau; adds no behaviour to ArrayList.
 */
public class Reseaux extends ArrayList<Reseau> {

	private static final long serialVersionUID = 1L;
}
