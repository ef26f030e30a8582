package SourceFile;

public class FetchResultsPage extends ViewPerspective {

	protected AbstractView views[][];

	/**
	 * return tabbed panels. Each tabbed view in the resulting array is a separate tab.
	 * 
	 * @return the views to present
	 */
	@Override
	protected AbstractView[][] getViewGroups() {

		// Built lazily once; the three arrays become three separate tabs in this order.
		if (views == null) {
			views = asViewGroups(asViewArray(new ExamStatusView()), asViewArray(new ResultFetchView()), asViewArray(new FreeTextScoringPanel2()));
		}
		return views;
	}

	public FetchResultsPage() {
		super();
	}

	@Override
	public String getKey() {
		return "ergebnisse_abrufen";
	}

	@Override
	public String getShortTitle() {
		return Messages.getString("klausgetresults.title");
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getTitle() {
		return Messages.getString("klausgetresults.title");
	}

	/**
	 * Return null, if component in this perspective can be enabled (both functionally and optically). If not, an error message should be returned. Note: Does not have to ensure that the entire
	 * perspective can be enabled, e.g. if the error depends on the selection in another perspective. In that case, refresh should display an error dialog.
	 * 
	 * @return null if the tab and all components should be enabled, something else if not.
	 */
	@Override
	public String getSubtitle() {
		// Same unlock as the online portal page, but gated by the online results lock.
		if (KlausApplication.isOnlineResultsPerspectiveLocked()) {
			if (KlausApplication.addLockedPerspective(getShortTitle())) {
				return super.getSubtitle();
			} else {
				// Sentinel meaning block silently, with no error dialog.
				return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
			}
		}
		return super.getSubtitle();
	}
}
