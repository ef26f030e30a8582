package SourceFile;

import de.talvano.common.Stuff;

/**
 * The view container for publishing things online
 */
public class OnlinePortalPage extends ViewPerspective {

	public OnlinePortalPage() {
		super();
	}

	protected AbstractView views[][];

	/**
	 * return tabbed panels. Each tabbed view in the resulting array is a separate tab.
	 *
	 * @return the views to present
	 */
	@Override
	protected AbstractView[][] getViewGroups() {

		// The groups are built once on first call and cached, so every later call returns the same
		// view instances.
		if (views == null) {
			views = asViewGroups(asViewArray(new ExamTextsPanel()), asViewArray(new OnlinePublishPanel()), asViewArray(
					new AccessOverviewPanel()));
		}
		return views;
	}

	@Override
	public String getKey() {
		return "onlinestellen";
	}

	@Override
	public String getShortTitle() {
		return Messages.getString("klauspublishonline.title");
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getTitle() {
		return Messages.getString("klauspublishonline.title");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refresh() {
		super.refresh();
		// A blank result from showRestartNotice is taken to mean the portal URL is unset, so the
		// hint is shown on every refresh until it is configured.
		if (Stuff.isNullOrEmpty(OnlineServerSettingsPage.getServerUrl())) {
			ComponentFactory.showTitledDialog(Messages.getString("generic.note"),
					Messages.getString("portaloptions.portalurl.notconfigured.hint") + "\nDie Einstellung finden Sie unter Datei - Einstellungen - Prüfungsserver -> Login-URL");
		}
	}

	/**
	 * Return null, if component in this perspective can be enabled (both functionally and optically). If not, an error message should be returned. Note: Does not have to ensure that the entire
	 * perspective can be enabled, e.g. if the error depends on the selection in another perspective. In that case, refresh should display an error dialog.
	 *
	 * @return null if the tab and all components should be enabled, something else if not.
	 */
	@Override
	public String getSubtitle() {
		// With the publish-online lock set, the page stays locked until addLockedPerspective accepts its short
		// title.
		if (KlausApplication.isPublishOnlinePerspectiveLocked()) {
			if (KlausApplication.addLockedPerspective(getShortTitle())) {
				return super.getSubtitle();
			} else {
				// This sentinel string blocks the action without an error dialog, so callers must
				// compare it exactly and its text must not change.
				return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
			}
		} else {
			return super.getSubtitle();
		}
	}
}
