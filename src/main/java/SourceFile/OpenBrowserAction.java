/*
 * Task that opens the product news URL in the system browser, without a progress dialog.
 */
package SourceFile;

import de.talvano.common.Stuff;

class OpenBrowserAction extends ActionTask {
	 OpenBrowserAction(Application screenTemplateBase) {
	 }

	 @Override
	public void execute() {
		Stuff.openBrowser(ProductInfo.getNewsUrl());
	}

	 @Override
	public String getName() {
		return "Öffne Browser...";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}

}
