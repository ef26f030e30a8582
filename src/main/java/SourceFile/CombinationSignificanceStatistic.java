/*
 * Narrows the inherited deviation statistic to its first four categories: each array-returning
 * override copies the superclass array cut to length four, and percentages are switched off.
 */
package SourceFile;

import java.util.Arrays;

import javax.swing.ImageIcon;

public class CombinationSignificanceStatistic extends DeviationStatistics {
	@Override
	public String[] getNames() {
		// Arrays.copyOf drops extra entries and pads with null when fewer exist; six inherited
		// names become the first four, while three give a null fourth.
		return Arrays.copyOf(super.getNames(), 4);
	}
	
	@Override
	public String getTitle() {
		return "Signifikanz der Antwortkombinationen";
	}

	@Override
	public String getSubtitle() {
		return "signifikante antwortkombinationen";
	}
	
	@Override
	public synchronized ImageIcon[] getIcons() {
		return Arrays.copyOf(super.getIcons(), 4);
	}

	@Override
	public synchronized ImageIcon[] getSelectedIcons() {
		return Arrays.copyOf(super.getIcons(), 4);
	}

	@Override
	protected double[] getValues() {
		return Arrays.copyOf(super.getValues(), 4);
	}
	
	@Override
	public String[] getDescriptions() {
		return Arrays.copyOf(super.getDescriptions(), 4);
	}
	
	@Override
	public int[] getCounts() {
		return Arrays.copyOf(super.getCounts(), 4);
	}

	@Override
	public boolean showsPercentage() {
		return false;
	}
}
