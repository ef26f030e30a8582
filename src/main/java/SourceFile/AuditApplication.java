package SourceFile;

public class AuditApplication extends MainMenuScreen {
	public AuditApplication(User user) {
		super(user);
	}

	protected String getTitlePrefix() {
		return "QuestorPro-Audit";
	}

	/**
	 * In this class the method supplies the about dialog title, not an error message.
	 */
	protected String showDbConnectionError() {
		return "Über QuestorPro";
	}

	protected AboutDialog clearDbConnectionError() {
		return new QuestorProAboutDialog();
	}

	protected ToolbarTheme createConfig() {
		return new QuestorProTheme();
	}

	protected AuditDialogBase registerApplication() {
		return new LogoAuditDialog(this);
	}
}
