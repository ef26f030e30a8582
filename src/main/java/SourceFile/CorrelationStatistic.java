/*
 * Feeds the correlation statistic model from CorrelationStrength, which supplies its values,
 * names, descriptions and subtitle. The icon arrays are built by passing each CorrelationStrength
 * constant through CorrelationStyle.
 */
package SourceFile;

import javax.swing.ImageIcon;

public class CorrelationStatistic extends StatisticsModel {

	/**
	 * These arrays are static, so every instance shares them; each is filled on its first request,
	 * and later calls return that same array.
	 */
	private static ImageIcon[] icons, selectedIcons;

	@Override
	protected double[] getValues() {
		return CorrelationStrength.getMinValues();
	}
	
	@Override
	public String[] getNames() {
		return CorrelationStrength.getAdjectives();
	}

	@Override
	public String[] getDescriptions() {
		return CorrelationStrength.getSummaries();
	}

	@Override
	public String getTitle() {
		return "Korrelation";
	}

	@Override
	public String getSubtitle() {
		return CorrelationStrength.getTypeName();
	}

	@Override
	public synchronized ImageIcon[] getIcons() {
		if (icons == null) {
			final CorrelationStrength[] strengths = CorrelationStrength.values();
			icons = new ImageIcon[strengths.length];
			// The icons follow the declaration order of CorrelationStrength.values().
			for (int i = 0; i < strengths.length; i++) {
				icons[i] = CorrelationStyle.getIcon(strengths[i]);
			}
		}
		return icons;
	}

	@Override
	public synchronized ImageIcon[] getSelectedIcons() {
		if (selectedIcons == null) {
			final CorrelationStrength[] strengths = CorrelationStrength.values();
			selectedIcons = new ImageIcon[strengths.length];
			for (int i = 0; i < strengths.length; i++) {
				selectedIcons[i] = CorrelationStyle.getSelectedIcon(strengths[i]);
			}
		}
		return selectedIcons;
	}

	@Override
	public boolean showsPercentage() {
		return true;
	}	
}
