/*
 * Pairs each display level with a colour and with a normal and a selected icon, all loaded once
 * when the enum initializes. Static lookups turn a Significance or a CorrelationStrength into one
 * of these constants and return its colour or icon. A value that no case matches falls back to NA,
 * and a null argument makes the switch throw NullPointerException.
 */
package SourceFile;

import java.awt.Color;

import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

public enum CorrelationStyle {
	
	VERY_LOW("corr_very_low", new Color(0xffcc00)),
	LOW("corr_low", new Color(0xff9900)),
	MEDIUM("corr_medium", new Color(0xff6600)),
	HIGH("corr_high", new Color(0xcc3300)),
	VERY_HIGH("corr_very_high", new Color(0x990000)),
	NO("corr_no", Color.WHITE),
	NA("corr_na", new Color(0xcccccc));
	
	private ImageIcon icon, selectedIcon;
	
	private Color color;
	
	CorrelationStyle(
		final String iconName,
		final Color color) {
		this.icon = ImageLoader.loadIcon(iconName);
		// The selected icon's name is the base name plus "_selected", so LOW loads corr_low and
		// corr_low_selected.
		this.selectedIcon = ImageLoader.loadIcon(iconName + "_selected");
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public ImageIcon getIcon() {
		return icon;
	}
	
	public ImageIcon getSelectedIcon() {
		return selectedIcon;
	}
	
	public static Color getColor(final Significance significance) {
		return fromSignificance(significance).getColor();
	}
	
	public static ImageIcon getIcon(final Significance significance) {
		return fromSignificance(significance).getIcon();
	}
	
	public static ImageIcon getSelectedIcon(final Significance significance) {
		return fromSignificance(significance).getSelectedIcon();
	}
	
	public static Color getColor(final CorrelationStrength correlation) {
		return fromCorrelation(correlation).getColor();
	}
	
	public static Color getSignificanceColor(final Significance significance) {
		return getColor(significance);
	}

	public static Color getCorrelationColor(final CorrelationStrength correlation) {
		return getColor(correlation);
	}

	public static ImageIcon getIcon(final CorrelationStrength correlation) {
		return fromCorrelation(correlation).getIcon();
	}
	
	public static ImageIcon getSelectedIcon(final CorrelationStrength correlation) {
		return fromCorrelation(correlation).getSelectedIcon();
	}
	
	@NotNull
	private static CorrelationStyle fromSignificance(final Significance significance) {
		// Significance reuses only four styles: highly significant to HIGH, very significant to
		// MEDIUM, significant to LOW and not significant to NO. VERY_LOW and VERY_HIGH are never
		// returned here.
		switch (significance) {
			case HIGHLY_SIGNIFICANT:
				return HIGH;
			case VERY_SIGNIFICANT:
				return MEDIUM;
			case SIGNIFICANT:
				return LOW;
			case NOT_SIGNIFICANT:
				return NO;
			default:
				return NA;
		}
	}

	/**
	 * The six strength levels map onto the style of the same name, and any other strength gets NA.
	 */
	private static CorrelationStyle fromCorrelation(final CorrelationStrength correlation) {
		switch (correlation) {
			case VERY_LOW_CORRELATION:
				return VERY_LOW;
			case LOW_CORRELATION:
				return LOW;
			case MEDIUM_CORRELATION:
				return MEDIUM;
			case HIGH_CORRELATION:
				return HIGH;
			case VERY_HIGH_CORRELATION:
				return VERY_HIGH;
			case NO_CORRELATION:
				return NO;
			default:
				return NA;
		}
	}
}
