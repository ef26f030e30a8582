/*
 * Border-less portal-message parameters view shown by a StandardSpecificationsTab, which it keeps;
 * only the detail level reaches its parent.
 */
package SourceFile;

import javax.swing.border.Border;

class StandardSpecificationsView extends PortalMessageParamsView {

	final StandardSpecificationsTab tab;

	StandardSpecificationsView(StandardSpecificationsTab tab, DetailLevel level) {
		super(level);
		this.tab = tab;
	}

	@Override
	protected Border createBorder() {
		return null;
	}
}
