/*
 * Lays out form fields either as a wrapping horizontal row or as a MigLayout column of fixed icon
 * width, turning the gap and separator markers into spacing. updateFields re-runs each field's
 * dependency check, or disables every field while read-only. A resize listener revalidates the
 * panel so the wrapping layout can recompute its height.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.util.Collection;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class FormPanel extends JPanel {

	private static final Logger logger = Logger.getLogger(FormPanel.class.getName());

	private FormField[] fields;
	private boolean readOnly;
	private boolean migLayout;

	public FormPanel(FormField... fields) {
		// Defaults: no forced top gap and the wrapping row layout.
		this(false, true, fields);
	}

	public FormPanel(boolean forceVGap, boolean useWrapFlow, FormField... fields) {
		super();

		this.fields = fields;
		// Must be set before createLayout, which reads it.
		migLayout = !useWrapFlow;

		setLayout(createLayout());

		if (fields != null) {
			boolean atStart = true;
			int gap = 0;
			for (FormField field : fields) {

				if (field == null)
					continue;

				// Gap markers only set a pending gap for the next real field; with two markers in
				// a row the later one wins.
				if (field == FormField.SMALL_GAP) {
					gap = 12;
				}
				else if (field == FormField.LARGE_GAP) {
					gap = 30;
				}
				else if (field == FormField.SEPARATOR) {
					if (useWrapFlow) {
						add(Box.createHorizontalStrut(12));
					}
					else {
						JLabel label = new JLabel();

						CC cc = new CC();
						cc.growY();
						cc.pushY();
						cc.gapTop(String.valueOf(12));

						add(label, cc);
					}
				}
				else {
					Dimension iconDim = UiConstants.getToolbarIconSize();

					if (useWrapFlow) {
						if (gap > 0)
							add(Box.createHorizontalStrut(gap / 2));

						add(field.getComponent());
					}

					else {
						// Column mode puts 4 pixels above a field with no marker gap, except the
						// very first entry unless forceVGap is set.
						if (gap == 0 && (!atStart || forceVGap))
							gap = 4;

						// The "!" fixes the width to the icon width.
						add(field.getComponent(), new CC().gapTop(String.valueOf(gap)).width(iconDim.width + "!"));
					}

					// Resets the pending gap so it applies to one field only.
					gap = 0;
				}

				atStart = false;
			}
		}

		addComponentListener(new FormPanelResizeListener(this));
	}

	public void updateFields(Collection<?> dependencies) {

		// Markers have no component, so setEnabled2 does nothing for them.
		if (readOnly) {
			for (FormField field : fields)
				if (field != null)
					field.setEnabled2(false);
		}
		else {
			for (FormField field : fields)
				if (field != null)
					field.updateEnabledStateFromDependency(dependencies);
		}
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		// An empty dependency list, so dependency checks are re-run without blocks.
		updateFields(new LinkedList<>());
	}

	private LayoutManager createLayout() {
		int size = UiConstants.getToolbarIconSize().height;
		int width = UiConstants.getToolbarIconSize().width;

		if (migLayout) {
			AC ar = new AC();
			ar.align("center");

			LC lc = new LC();
			lc.insetsAll("0");
			lc.gridGap("0", "0");
			lc.width(width + "!");
			// Non-horizontal flow puts each component in its own row.
			lc.setFlowX(false);

			return new MigLayout(lc, null, ar);
		}
		else {
			return new WrapFlowLayout(this, FlowLayout.LEFT, size);
		}
	}
}
