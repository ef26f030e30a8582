/*
 * Loads the changelog for the previously installed version, whose key is stored under
 * version.prev. Its warnings are shown in a dialog through the finished listener, and the current
 * version is recorded as the one whose changelog was seen.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.KlausMain;

public class ChangelogLoadTask extends ActionTask {

	@Override
	public void execute() {
		PreviousVersionLoader changesDownloader = new PreviousVersionLoader(this, KlausMain.UPDATE_URLS);
		
		setFinishedListener(() -> {
			UpdateAvailableDialog2.showChangelog(changesDownloader.getWarnings());
			Application.refreshAll(true);
		});

		fireProgress(20, "Ändergungsverzeichnis laden", "Stelle Anfrage an den Versions-Server...");

		changesDownloader.execute();

		fireProgress(90, "Ändergungsverzeichnis laden", "Verarbeite empfangenes Änderungsverzeichnis.");

		// Set right after the loader returns, whatever warnings it reported.
		Config.set("version.changelogseen", Config.get("version.cur"));
	}

	@Override
	public String getName() {
		return "Änderungsverzeichnis laden";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	public static boolean hasPreviousVersion() {
		return !Stuff.isEmpty(Config.get("version.prev"));
	}

	public static void setPreviousVersion(String version) {
		Config.set("version.prev", version);
	}
}
