/*
 * A statistics model whose categories are the Significance levels: thresholds, short labels,
 * descriptions and the subtitle come from Significance, and the icons come from CorrelationStyle.
 * Both icon arrays are built on first request and cached in static fields, so all instances share
 * them.
 */
package SourceFile;

import javax.swing.ImageIcon;

public class DeviationStatistics extends StatisticsModel {
	private static ImageIcon[] valueIcons;
	private static ImageIcon[] selectedIcons;

	@Override
	protected double[] getValues() {
		return Significance.getThresholds();
	}

	@Override
	public String[] getNames() {
		return Significance.getShortLabels();
	}

	@Override
	public String[] getDescriptions() {
		return Significance.getDescriptions();
	}

	@Override
	public String getTitle() {
		return "Signifikanz der Abweichung";
	}

	@Override
	public String getSubtitle() {
		return Significance.getTitle();
	}

	@Override
	public synchronized ImageIcon[] getIcons() {
		if (DeviationStatistics.valueIcons == null) {
			final Significance[] values = Significance.values();
			DeviationStatistics.valueIcons = new ImageIcon[values.length];
			for (int i = 0; i < values.length; ++i) {
				// Icons follow the order of Significance.values(), so index i matches the i-th
				// constant and, through the base class, the i-th count.
				DeviationStatistics.valueIcons[i] = CorrelationStyle.getIcon(values[i]);
			}
		}
		return DeviationStatistics.valueIcons;
	}

	@Override
	public synchronized ImageIcon[] getSelectedIcons() {
		if (DeviationStatistics.selectedIcons == null) {
			final Significance[] values = Significance.values();
			DeviationStatistics.selectedIcons = new ImageIcon[values.length];
			for (int i = 0; i < values.length; ++i) {
				// The selected icons use that same order, so normal and selected icons at one
				// index belong to the same level.
				DeviationStatistics.selectedIcons[i] = CorrelationStyle.getSelectedIcon(values[i]);
			}
		}
		return DeviationStatistics.selectedIcons;
	}

	@Override
	public boolean showsPercentage() {
		return true;
	}
}
