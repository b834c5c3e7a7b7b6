/*
 * Ordered list of Programme objects, with no behaviour beyond ArrayList.
 */
package app.model.irrigation;

import java.util.ArrayList;

public class Programmes extends ArrayList<Programme> {

	private static final long serialVersionUID = 8765691473435484427L;

}
