/*
 * Window variant for paper recognition. Its main page list holds the recognition page and the
 * transcription tab group, and the other two lists stay empty. loadPerspectives builds the file,
 * account and help menus, adds an expert menu when SwingHelpers.getSuppressDialogs() is true, and
 * installs the bar. The lists and the header panel are cached in inherited fields, so every create
 * method returns the same object on later calls.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class PaperRecoApplication extends MainWindow {
	private static final Logger LOG4 = Logger.getLogger(PaperRecoApplication.class.getName());

	PaperRecoApplication(User user) {
		super(user);
	}

	/**
	 * Cached in the inherited navigator field and built with this window as its owner.
	 */
	protected MainScreenContent createFirstPerspective() {
		if (this.navigator == null) {
			this.navigator = new LogoHeaderPanel(this);
		}

		return this.navigator;
	}

	public List<AbstractTilePanel> createMainPerspectives() {
		if (this.primaryItems == null) {
			this.primaryItems = new ArrayList(2);
			this.primaryItems.add(new RecognizeQuestionnairesPage());
			this.primaryItems.add(new TranscriptionTabGroup());
		}

		return this.primaryItems;
	}

	public List<AbstractTilePanel> createSubordPerspectives() {
		if (this.secondaryItems == null) {
			this.secondaryItems = new LinkedList();
		}

		return this.secondaryItems;
	}

	public List<AbstractTilePanel> createSpecialPerspectives() {
		if (this.extraItems == null) {
			this.extraItems = new LinkedList();
		}

		return this.extraItems;
	}

	protected void loadPerspectives() {
		JMenu fileMenu = this.clearDbConnectionError();
		JMenu helpMenu = GuiFactory.createMenu("Hilfe");
		JMenu accountMenu = this.createAccountMenu();
		QuestorProAboutDialog aboutDialog = new QuestorProAboutDialog();
		// The about entry is added only when no native about handler could be installed, as in the
		// coordination window.
		if (!DesktopIntegration.installAboutHandler(aboutDialog)) {
			helpMenu.add(new MenuAction("Über QuestorPro", aboutDialog));
		}

		// createManualAction may return null, and in that case the help menu gets no manual entry.
		MenuAction manualAction = this.createManualAction();
		if (manualAction != null) {
			helpMenu.add(manualAction);
		}

		// The changelog entry appears only when ChangelogLoadTask.hasPreviousVersion() is true.
		if (ChangelogLoadTask.hasPreviousVersion()) {
			helpMenu.add(new MenuAction("Änderungsverzeichnis...", new ChangelogLoadTask()));
		}

		helpMenu.add(new MenuAction("Leitfäden", new OpenInBrowserAction("https://vendor.example/kundenbereich")));
		helpMenu.add(new MenuAction("Videotipps", new OpenInBrowserAction("https://vendor.example/Treffpunkt-Videotipps")));
		this.menuBar = new JMenuBar();
		this.menuBar.setBorderPainted(false);
		if (fileMenu.getItemCount() > 0) {
			this.menuBar.add(fileMenu);
		}

		this.menuBar.add(fileMenu);
		this.menuBar.add(accountMenu);
		this.menuBar.add(this.createPerspectiveMenu());
		if (SwingHelpers.getSuppressDialogs()) {
			this.menuBar.add(this.showDbConnectionError());
		}

		if (helpMenu.getMenuComponentCount() > 0) {
			this.menuBar.add(helpMenu);
		}

		this.setMenuBarInternal(this.menuBar);
	}
}
