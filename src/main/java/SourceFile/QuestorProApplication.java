/*
 * Entry point and window factory: main passes a new instance to the inherited startApplication.
 * Once a user and an area role are chosen, createWindow picks the window class for that role and
 * getDefaultEvaluation picks the evaluation to open. The remaining methods return fixed titles,
 * resource keys, startup step labels and flags.
 */
package SourceFile;

import java.util.List;

public class QuestorProApplication extends ServerLoginApp {
	public static void main(String[] args) {
		startApplication(args, new QuestorProApplication());
	}

	public boolean allowsEmptySelection() {
		return true;
	}

	public UpdateType createDataModel() {
		return UpdateType.QUESTOR_PRO_MANAGING;
	}

	public String getAppTitle() {
		return "QuestorPro";
	}

	public String getInternalName() {
		return "questorpro-splash";
	}

	/**
	 * Returns a new array on each call, so changing it affects no later caller; the labels are
	 * given in a fixed order.
	 */
	public String[] getStartupSteps() {
		return new String[]{"Anmelden", "Initialisiere Java", "Lade lokale Einstellungen", "Prüfe Anmeldedaten",
				"Stelle Datenbankverbindung her", "Prüfe Versionskompatibilität", "Lese Daten ein", "Lese Daten ein",
				"Öffne Projekt", "Initialisiere Barcodes", "Suche Webserver", "Baue Oberfläche", "Fertig"};
	}

	public List<Area2> getAvailableAreas(User user) {
		return user.getFachs(false);
	}

	/**
	 * AGGREGATED_RESULTS, MANAGE and PREPARE share the plain MainWindow. Any other role value
	 * throws IllegalArgumentException, and a null role throws NullPointerException from the
	 * switch.
	 */
	public Application createWindow(User user, AreaRole role) {
		switch (role) {
			case GLOBAL_COORDINATION:
				return new GlobalCoordinationApplication(user);
			case AREA_COORDINATION:
				return new AreaCoordinationApplication(user);
			case AGGREGATED_RESULTS:
			case MANAGE:
			case PREPARE:
				return new MainWindow(user);
			case PAPER_RECO:
				return new PaperRecoApplication(user);
			case AUDIT:
				return new AuditApplication(user);
			default:
				throw new IllegalArgumentException("Unknown application type");
		}
	}

	/**
	 * Managers get Evaluation.getDefault() whatever their role. For anyone else, only
	 * AREA_COORDINATION yields the area's published evaluations, and every other role yields null.
	 */
	public Evaluation getDefaultEvaluation(User user, Area2 area, AreaRole role) {
		if (user.isManager()) {
			return Evaluation.getDefault();
		} else {
			return role == AreaRole.AREA_COORDINATION ? area.getPublishedEvaluations() : null;
		}
	}

	public SurveyType2 getAppInfo() {
		return SurveyType2.QUESTOR_PRO;
	}

	public String getProgramName() {
		return null;
	}

	public boolean usesWindowFrame() {
		return true;
	}

	public AbstractProgressFrame createMainFrame() {
		return new SplashScreen(this.getInternalName());
	}

	public boolean isManageAllowed() {
		return true;
	}

	protected void initDatabaseData() {
	}

	protected String applyUiDefaults() {
		return "qp5_login";
	}
}
