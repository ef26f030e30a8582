/*
 * FlowLayout that reports a height tall enough for all rows at the current width, so a FormPanel
 * in row mode grows when its fields wrap.
 */
package SourceFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

class WrapFlowLayout extends FlowLayout {

	final int height;
	final FormPanel owner;

	WrapFlowLayout(FormPanel owner, int align, int height) {
		super(align);

		this.owner = owner;
		this.height = height;
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		// Minimum equals preferred, so the panel never gets fewer rows than its fields need.
		return preferredLayoutSize(target);
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		// Uses the current width, or the maximum width before the panel has been sized, minus the
		// panel's insets.
		int allowed = (target.getSize().width > 1 ? target.getSize().width : target.getMaximumSize().width) - (owner.getInsets().left + owner.getInsets().right);
		setVgap(3);
		// With height 24 and vgap 3 one row needs 30; each component adds its width plus hgap, and
		// each overflow starts a new line and adds 27.
		int h = height + getVgap() * 2;
		int line = getHgap();

		for (Component comp : target.getComponents()) {
			int cw = comp.getPreferredSize().width + getHgap();

			line += cw;
			if (line > allowed) {
				h += height + getVgap();
				line = cw;
			}
		}

		// Only the height is computed; the width is left at 0.
		return new Dimension(0, h);
	}
}
