package SourceFile;

import de.talvano.zensus.model.Frage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A list of questions without duplicates.
 */
public class FrageList implements Serializable {
	private static final Logger logger = Logger.getLogger(FrageList.class.getName());
	
	private ArrayList<Frage> frages;

	FrageList() {
		frages = new ArrayList<>();
	}
	
	/**
	 * @return the number of elements in this list.
	 */
	public int size() {
		return frages.size();
	}
	
	/**
	 * Appends a question unless it is already contained.
	 * 
	 * @param frage The question to append.
	 */
	void add (Frage frage) {
		logger.log(Level.FINE, "Adding to "+this+": "+frage);
		// Contains uses equals, and checking costs linear time per add.
		if (!frages.contains(frage)) {
			frages.add(frage);
		}
	}
	
	public Frage get(int pos) {
		// Throws IndexOutOfBoundsException outside 0 to size()-1.
		return frages.get(pos);
	}
	
	public void clear() {
		frages.clear();
	}
}
