/*
 * Area coordination variant of the coordination window. It keeps the inherited menus, database
 * handling and subordinate pages, and overrides only the title prefix and the two page lists,
 * which are cached in inherited package-private fields.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AreaCoordinationApplication extends GlobalCoordinationApplication {
	AreaCoordinationApplication(User user) {
		super(user);
	}

	protected String getTitlePrefix() {
		return "QuestorPro-Teilbereichskoordination";
	}

	/**
	 * Fills the inherited mainItems cache on the first call and returns that same list on later
	 * calls; because this override replaces the base method, the base page set never fills that
	 * field for this window.
	 */
	public List<AbstractTilePanel> createMainPerspectives() {
		if (this.mainItems == null) {
			this.mainItems = new ArrayList(5);
			this.mainItems.add(new ConfigurationAccessPage());
			this.mainItems.add(new ProjectManagementTabGroup());
			this.mainItems.add(new ArchiveTabGroup());
			this.mainItems.add(new AnalysisSettingsPage());
			this.mainItems.add(new OnlineSettingsPage());
			this.mainItems.add(new EmailSettingsPage());
		}

		return this.mainItems;
	}

	public List<AbstractTilePanel> createSpecialPerspectives() {
		if (this.otherItems == null) {
			this.otherItems = new LinkedList();
		}

		return this.otherItems;
	}
}
