package SourceFile;

import de.talvano.zensus.paper.DoublePoint;

/**
 * Spezialfall eines Kreuzes: nur ein Block pro Strich, keine Lücken
 *
 */
public class SingleCrossMark extends CrossMark {
	/**
	 * Solides Kreuz erstellen
	 * 
	 * @param position
	 *            Position
	 */
	public SingleCrossMark(DoublePoint position) {
		// One block per stroke with zero step and zero gap: both lines of each pair fall together,
		// which gives a plain two-stroke cross.
		super(position, 1, 0, 0, 1, 0, 0);
	}
}
