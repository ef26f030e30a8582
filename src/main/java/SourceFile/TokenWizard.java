package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.util.logging.Logger;

/**
 * Wizard for generating access tokens shown on screen, written to a text file, or written to a
 * PDF.
 */
public class TokenWizard extends ImportStepBase {

	private static final Logger logger = Logger.getLogger(TokenWizard.class.getName());

	private TokenTypeStep typePage = new TokenTypeStep();
	private TokenFormatStep formatPage = new TokenFormatStep();
	private AsciiTokenFileStep asciiFilePage = new AsciiTokenFileStep();
	private PdfTokenFileStep pdfFilePage = new PdfTokenFileStep();
	private PdfOptionsStep pdfOptionsPage = new PdfOptionsStep();
	private TokenResultStep resultPage = new TokenResultStep();
	private TokenListGenerator tokenTask = new TokenListGenerator();

	public TokenWizard() {
		super(Messages.getString("qptokenwizard.ti"));
	}

	@Override
	public void dispose() {
		asciiFilePage.cleanup();
		pdfFilePage.cleanup();
		super.dispose();
	}

	protected TokenWizardData onNext() {
		return new TokenWizardData();
	}

	@Override
	protected WizardStep<TokenWizardData> nextPage() {
		if (currentStep == typePage) {
			// The e-mail token type ends the wizard right after the type page.
			if (((TokenWizardData) data).type == TokenType.EMAIL)
				return null;

			return formatPage;
		}

		if (currentStep == formatPage) {
			// Direct output goes straight to the result; file outputs first ask for a target file,
			// and PDF also for options.
			switch (((TokenWizardData) data).type) {
			case DIRECT_TOKENS:
			case DIRECT_TOKEN_LINKS:
				return resultPage;
			case ASCII_TOKENS:
			case ASCII_TOKEN_LINKS:
				return asciiFilePage;
			case PDF:
				return pdfFilePage;
			}
		}

		if (currentStep == asciiFilePage)
			return resultPage;

		if (currentStep == pdfFilePage)
			return pdfOptionsPage;
		if (currentStep == pdfOptionsPage)
			return resultPage;

		return null;
	}

	@Override
	protected WizardStep<TokenWizardData> firstPage() {
		return typePage;
	}

	@Override
	protected boolean canNext() {
		// Next is allowed on every page except the result page, the last one.
		return currentStep != resultPage;
	}

	@Override
	protected boolean isOnLastPage() {
		return currentStep == resultPage;
	}

	@Override
	public ActionTask createTask() {
		// The requested count is used as given, not scaled by a factor.
		tokenTask.setUseCountFactor(false);
		tokenTask.setTokenCount(((TokenWizardData) data).count);
		tokenTask.setOutputMode(((TokenWizardData) data).type);

		if (((TokenWizardData) data).type == TokenType.DIRECT_TOKENS
				|| ((TokenWizardData) data).type == TokenType.DIRECT_TOKEN_LINKS) {
			// Direct tokens have no output file; they are shown in a panel once generation
			// finishes.
			tokenTask.setFinishedListener(() -> {
				boolean withLinks = ((TokenWizardData) data).type == TokenType.DIRECT_TOKEN_LINKS;
				String title = withLinks ? Messages.getString("showtokens.ti.url") : Messages.getString("showtokens.ti");
				ActionRunner.execute(new TokenListPanel(title, withLinks, tokenTask.tokenRowIterator(true), false));
			});
		} else if (((TokenWizardData) data).type == TokenType.PDF) {
			tokenTask.setOutputFile(((TokenWizardData) data).file);
			// The generated PDF is opened when the task finishes.
			tokenTask.setFinishedListener(() -> Stuff.openFile(((TokenWizardData) data).file.getAbsolutePath()));
		} else {
			tokenTask.setOutputFile(((TokenWizardData) data).file);
			// Text file output clears any listener left from an earlier run, since the same task
			// object is reused.
			tokenTask.setFinishedListener(null);
		}

		Evaluation databaseEvaluation = Application.getDatabase();

		// Template placeholders are filled from the current project before being passed to the
		// generator.
		tokenTask.setTokenTexts(SettingSupport.fillProject(((TokenWizardData) data).headerTemplate,
				databaseEvaluation),
				SettingSupport.fillProject(((TokenWizardData) data).textTemplate, databaseEvaluation),
				SettingSupport.fillProject(((TokenWizardData) data).footerTemplate, databaseEvaluation),
				SettingSupport.fillProject(((TokenWizardData) data).titleTemplate, databaseEvaluation),
				((TokenWizardData) data).withLinks, ((TokenWizardData) data).maxResults);

		tokenTask.setAuthDomain(AuthDomain.findForEvaluation(databaseEvaluation), databaseEvaluation,
				CodeplanScope.EVAL);
		tokenTask.setTokenRequest(PasswordUtils.getPasswordEntriesFor(databaseEvaluation.getPasswordSettings()));

		return tokenTask;
	}

	@Override
	public String getName() {
		return Messages.getString("qptokenwizard.ti");
	}

	@Override
	protected WizardModel createDataObject() {
		return onNext();
	}

}
