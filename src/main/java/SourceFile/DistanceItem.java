/*
 * Represents a vertical gap in millimetres between layout elements; it produces no Frage of its
 * own and instead asks the target block to record the gap at the given position. Its distance is
 * its only state, and a duplicate keeps just that value.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.logging.Logger;

public class DistanceItem extends LayoutMarker<DistanceItem> {

	@SuppressWarnings("unused")
	private static final Logger logger
		= Logger.getLogger(DistanceItem.class.getName());

	private int distance;

	public DistanceItem(int distance) {
		super(null, null);
		this.distance = distance;
	}

	@Override
	public String getTitle() {
		return toString();
	}

	@Override
	public DistanceItem duplicate(String namePattern, QuestionBlock<?> parent) {
		return new DistanceItem(distance);
	}

	@Override
	public Frage createFrage(QuestionBlock3 block, int position) {
		// The gap exists only as an entry in the block, so null is returned in place of a Frage.
		block.addDistance(distance, position);
		return null;
	}

	@Override
	public int writeToFrage(QuestionBlock3 block, Frage frage, int position) {
		throw new UnsupportedOperationException("this does not represent a Frage");
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
		markChanged();
	}

	@Override
	public QuestionType2 getType() {
		return QuestionType2.PAPER_DISTANCE;
	}

	@Override
	public boolean isLayoutElement() {
		return true;
	}

	@Override
	public boolean isVisibleFor(int flags) {
		// Shown when flags is 0 or has the bit of value 4 set, e.g. 5 passes and 2 does not.
		return flags == 0
			|| (flags & 4) != 0;
	}

	@Override
	public DistanceItem getDistanceInfo() {
		return this;
	}

	@Override
	public boolean isDistance() {
		return true;
	}

	@Override
	public boolean isQuestion() {
		return false;
	}

	@Override
	public String toString() {
		// For a distance of 5 this reads "Abstand 5mm", which getTitle reuses as the title.
		return "Abstand " + distance + "mm";
	}
}
