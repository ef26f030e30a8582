/*
 * Abstract Application screen that builds the menu bar and lazily hands out the perspective lists
 * and toolbar. loadPerspectives assembles the File, account, perspective and Help menus, and skips
 * any menu left empty. The main perspective list is a fixed single help page. The subordinate and
 * special lists start empty and mutable, so subclasses can fill the protected fields. Subclasses
 * supply the toolbar, the about dialog and its title.
 */
package SourceFile;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public abstract class MainMenuScreen extends Application {

	private AuditDialogBase toolbar;
	private List<AbstractTilePanel> defaultItems;
	protected List<AbstractTilePanel> primaryItems;
	protected List<AbstractTilePanel> secondaryItems;

	MainMenuScreen(final User user) {
		super(user);
	}

	@Override
	public void openDatabase(final Evaluation lf) {
		// nicht zugelassen
	}
	
   /**
    * No manual file is offered from this screen.
    */
   @Override
   protected File getManualFile() {
	   return null;
   }

	/**
	 * Menus are created fresh on each call, but the perspective lists and toolbar they rely on are
	 * cached in fields.
	 */
	@Override
	protected void loadPerspectives() {
		/* Menüleiste */
		menuBar = new JMenuBar();
		menuBar.setBorderPainted(false);
		menuBar.setBackground(UiColors.SELECTION_COLOR);

		final JMenu fileMenu = createFileMenu();

		// On macOS the file menu gets no "Beenden" entry and stays empty, so it is left out.
		if (fileMenu.getItemCount() > 0) {
			menuBar.add(fileMenu);
		}

		/* Profilmenü */
		final JMenu profMenu = createAccountMenu();
		menuBar.add(profMenu);

		/* Perspektivenmenü */
		final JMenu perspectiveMenu = createPerspectiveMenu();
		menuBar.add(perspectiveMenu);

		/* Hilfemenü */
		
		final JMenu menu = ComponentFactory.createMenu("Hilfe");
		
		final AboutDialog aboutDialog = createAboutDialog();
		// A menu entry for the about dialog is added only when the desktop integration could not
		// take it over.
		if (!DesktopIntegration.installAboutHandler(aboutDialog)) {
			menu.add(new MenuAction(getAboutTitle(), aboutDialog));
		}
		
		if (ChangelogLoadTask.hasPreviousVersion())
			menu.add(new MenuAction("Änderungsverzeichnis...", new ChangelogLoadTask()));
		// The help menu is added only if the about entry or the changelog entry was put into it.
		if (menu.getMenuComponentCount() > 0) {
			menuBar.add(menu);
		}

		
		
		setMenuBarInternal(menuBar);

	}

	protected abstract String getAboutTitle();

	protected abstract AboutDialog createAboutDialog();

	/**
	 * The quit handler is installed on every platform; only the visible menu item depends on the
	 * OS.
	 */
	private JMenu createFileMenu() {
		final JMenu fileMenu = ComponentFactory.createMenu("Datei");
		final ExitDialog e = new ExitDialog();
		if (!DesktopIntegration.isMac()) {
			fileMenu.add(new MenuAction("Beenden", e));
		}
		DesktopIntegration.installQuitHandler(e);
		return fileMenu;
	}

	
	/**
	 * Built once and then reused. The singleton list cannot be changed, unlike the two lists
	 * below.
	 */
	@Override
	public List<AbstractTilePanel> createMainPerspectives() {
		if (defaultItems == null) {
			defaultItems = Collections.singletonList(new AuditLogHelpPage());
		}
		return defaultItems;
	}

	/**
	 * The LinkedList is handed out and kept, so entries added by callers persist across calls.
	 */
	@Override
	public List<AbstractTilePanel> createSubordPerspectives() {
		if (primaryItems == null) {
			primaryItems = new LinkedList<AbstractTilePanel>();
			
		}
		return primaryItems;
	}

	@Override
	public List<AbstractTilePanel> createSpecialPerspectives() {
		if (secondaryItems == null) {
			secondaryItems = new LinkedList<AbstractTilePanel>();
		}
		return secondaryItems;
	}
	
	/**
	 * createToolbar runs at most once per instance; later calls return the same object.
	 */
	@Override
	protected MainScreenContent createFirstPerspective() {
		if (toolbar == null) {
			toolbar = createToolbar();
		}
		return toolbar;
	}
	

	protected abstract AuditDialogBase createToolbar();

	@Override
	public ToolbarPosition createMenuProvider() {
		return ToolbarPosition.NONE;
	}

	/**
	 * Unlike the perspective lists, a new SummaryPanel is created on every call.
	 */
	@Override
	public ActivatableView createNavigationModel() {
		return new SummaryPanel();
	}


	

}
