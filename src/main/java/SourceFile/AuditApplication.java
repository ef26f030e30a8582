/*
 * Audit variant of the main menu window; each override returns a fixed title prefix or a newly
 * built about dialog, theme or toolbar, and the toolbar receives this window.
 */
package SourceFile;

public class AuditApplication extends MainMenuScreen {
	public AuditApplication(User user) {
		super(user);
	}

	protected String getTitlePrefix() {
		return "QuestorPro-Audit";
	}

	protected String getAboutTitle() {
		return "Über QuestorPro";
	}

	protected AboutDialog createAboutDialog() {
		return new QuestorProAboutDialog();
	}

	protected ToolbarTheme createConfig() {
		return new QuestorProTheme();
	}

	protected AuditDialogBase createToolbar() {
		return new LogoAuditDialog(this);
	}
}
