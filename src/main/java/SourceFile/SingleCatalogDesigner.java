/*
 * Catalog perspective restricted to exactly one catalog, held in a static list shared by all
 * instances. Subclasses supply the single designer view; initViews installs it and createAction
 * reloads it before delegating. setCatalogs accepts only a one-element list, and mergeCatalogs
 * swaps that element for the first new catalog. Loading, applying and persisting do nothing.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.Nullable;

public abstract class SingleCatalogDesigner extends CatalogPerspective {

	private static final Logger log = Logger.getLogger(SingleCatalogDesigner.class.getName());

	/**
	 * Static, so every designer instance and getFirstCatalog see the list most recently passed to
	 * setCatalogs.
	 */
	protected static List<Survey> catalogs;
	private ElementController<?> designer;

	protected SingleCatalogDesigner() {}

	@Override
	protected void initViews() {
		this.designer = createDesigner();
		// Drops any earlier views so the perspective holds only this designer.
		views.clear();
		views.add(this.designer);
	}

	protected abstract ElementController<?> createDesigner();

	@Override
	public ActionTask createAction() {
		// designer is assigned in initViews and stays null before that.
		designer.reload();
		return super.createAction();
	}

	@Override
	protected JComponent createContent() {
		reload3();

		JPanel p = new ScrollablePanel();

		if (navPanel != null) {
			p.add(navPanel, new CC().gapAfter("unrel"));
		}
		p.add(cardPanel, new CC().grow().push());

		return p;
	}

	public static FragenkatalogQuestionCatalog createDefaultFilter() {
		return FragenkatalogQuestionCatalog.findById(1);
	}

	@Override
	public void setCatalogs(List<Survey> catalogs) {
		// Null, empty and multi-element lists are logged and rejected.
		if(catalogs == null || catalogs.size() != 1) {
			LogUtil.logList(catalogs, log, "catalogs");
			throw new IllegalArgumentException("Illegal catalogs argument");
		}
		SingleCatalogDesigner.catalogs = catalogs;
		refreshView();	
	}

	@Override
	protected void applyCatalogs(List<Survey> catalogs) {}

	@Override
	protected void mergeCatalogs(ArrayList<Survey> oldCatalogs, ArrayList<Survey> newCatalogs) {
		if(oldCatalogs.size() > 1) {
			throw new IllegalArgumentException("Illegal catalog count");
		}
		// With no old catalog nothing is replaced; otherwise the static list's only entry becomes
		// the first new catalog, which must exist.
		if(oldCatalogs.isEmpty()) {
			return;
		}
		catalogs.remove(0);
		catalogs.add(newCatalogs.get(0));
	}

	@Override
	public void addCatalog(Survey c) {
		throw new UnsupportedOperationException("This is a _single_ catalog designer");
	}

	@Override
	public List<Survey> getCatalogs() {
		return catalogs;
	}

	@Override
	public void loadCatalogs() {}

	@Override
	public List<Survey> getLoadedCatalogs() {
		return catalogs;
	}

	@Override
	public void persistCatalogs() {}
	
	@Nullable
	public static Survey getFirstCatalog() {
    	// Null before setCatalogs has been called or while the list is empty.
    	if(catalogs != null && !catalogs.isEmpty()) {
    		return catalogs.get(0);
    	}
    	return null;
    }
}
