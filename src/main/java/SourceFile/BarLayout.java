package SourceFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Positions collected while one bar chart is drawn: the scale labels and where they go, the ticks
 * and which of them are marked, and the top of each bar. The renderers fill it step by step and
 * later steps read what earlier ones left.
 */
public class BarLayout {

	/** Scale labels, in the order of the scale. */
	public final List<String> labels = new ArrayList<>();

	/** Horizontal pixel position of each label, index by index with labels. */
	public final List<Integer> labelPositions = new ArrayList<>();

	/** Indexes of the ticks drawn thicker and labelled. */
	public final Set<Integer> markedTicks = new HashSet<>();

	/** Horizontal pixel position of each tick drawn. */
	public final List<Integer> tickPositions = new ArrayList<>();

	/** Upper pixel edge of each bar, index by index with tickPositions. */
	public final List<Integer> barTops = new ArrayList<>();
}
