/*
 * Builds a transparent panel, with preferred and maximum size fixed, showing a bold headline over
 * two text labels that start empty and are filled through setLabels. Compact mode stacks
 * everything in one column with no insets and ignores the button; any other mode uses a two-column
 * grid in which the button, when given, sits to the right of the labels.
 */
package SourceFile;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Panel with a headline and two text lines, optionally with a button beside them.
 */
@SuppressWarnings("serial")
class InfoPanel extends JPanel {
	private final JLabel titleLabel;
	private final JLabel valueLabel;
	private static final Dimension compactSize = new Dimension(150, 50);
	private static final Dimension spaciousSize = new Dimension(161, 80);
	public InfoPanel(String headline, LayoutMode mode,JButton installButton)
	{
		titleLabel = GuiFactory.createLabel("", UiConstants.PLAIN_FONT_12);
		valueLabel = GuiFactory.createLabel("", UiConstants.PLAIN_FONT_12);
		setOpaque(false);
		if (mode == LayoutMode.COMPACT) {
			setLayout(new MigLayout(new LC().wrapAfter(1).insets("0", "0", "0", "0").gridGap("0", "0")));
			add(GuiFactory.createLabel(headline, UiConstants.BODY_BOLD_FONT), new CC().gapY("0", "2").spanX());
			add(titleLabel);
			add(valueLabel);
		}
		else {
			setLayout(new MigLayout(new LC().wrapAfter(2).insets("2", "5", "3", "0").gridGap("0", "0")));
			CC ccc = new CC().spanX();
			// platform dependent gaps around the headline
			if (PlatformUtils.isMac()) {
				ccc = ccc.gapY("2", "8");
			}
			else
			{
				ccc = ccc.gapY("1", "7");
			}

			add(GuiFactory.createLabel(headline, UiConstants.BODY_BOLD_FONT), ccc);
			if (installButton == null) {
				add(titleLabel, new CC().spanX().gapBottom("2"));
				add(valueLabel, new CC().spanX());
			}
			else
			{
				// The title grows to push the button to the right edge, and the button spans both
				// label rows.
				add(titleLabel, new CC().growX().pushX().gapBottom("3"));
				add(installButton, new CC().spanY(2).gapAfter("5"));
				add(valueLabel);
			}
		}
		// Only the spacious mode gets 161 by 80; every other mode uses 150 by 50, and the maximum
		// equals the preferred size so layouts that honour the maximum cannot enlarge the panel.
		Dimension size = mode == LayoutMode.SPACIOUS ? spaciousSize : compactSize;
		setPreferredSize(size);
		setMaximumSize(size);
	}
	public void setLabels(String first, String second, String tooltip)
	{
		titleLabel.setText(first);

		valueLabel.setText(second);
		setToolTipText(tooltip);
	}
	public InfoPanel(String headline, LayoutMode mode) {
		this(headline,mode,null);
	}
} // End Class InfoPanel
