/*
 * Wizard that generates access tokens. The type page decides the route: direct output goes
 * straight to the result page, ASCII output first asks for a text file, and PDF output asks for a
 * file and then for PDF options. The EMAIL type ends the route after the type page. getAction then
 * configures the single reused TokenListGenerator from the collected TokenWizardData and sets what
 * happens after it finishes: showing the tokens in a panel, opening the PDF, or nothing.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.util.logging.Logger;

public class TokenWizard extends ImportStepBase {

	private static final Logger logger = Logger.getLogger(TokenWizard.class.getName());

	private TokenTypeStep typePage = new TokenTypeStep();
	private TokenFormatStep formatPage = new TokenFormatStep();
	private AsciiTokenFileStep asciiFilePage = new AsciiTokenFileStep();
	private PdfTokenFileStep pdfFilePage = new PdfTokenFileStep();
	private PdfOptionsStep pdfOptionsPage = new PdfOptionsStep();
	private TokenResultStep resultPage = new TokenResultStep();
	/**
	 * A single generator is kept for the wizard's lifetime and fully reconfigured in each
	 * getAction call.
	 */
	private TokenListGenerator tokenTask = new TokenListGenerator();

	public TokenWizard() {
		super(Messages.getString("qptokenwizard.ti"));
	}

	@Override
	public void dispose() {
		// Both file pages are cleaned up before the base class disposes the wizard.
		asciiFilePage.cleanup();
		pdfFilePage.cleanup();
		super.dispose();
	}

	protected TokenWizardData onNext() {
		return new TokenWizardData();
	}

	@Override
	protected WizardStep<TokenWizardData> nextStep() {
		if (currentStep == typePage) {
			// EMAIL gives no next step, so the route stops after the type page.
			if (((TokenWizardData) model).type == TokenType.EMAIL)
				return null;

			return formatPage;
		}

		if (currentStep == formatPage) {
			// Any type not listed here falls through to the checks below and ends with null.
			switch (((TokenWizardData) model).type) {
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
	protected WizardStep<TokenWizardData> firstStep() {
		return typePage;
	}

	@Override
	protected boolean hasNextStep() {
		// Always the negation of isLastStep.
		return currentStep != resultPage;
	}

	@Override
	protected boolean isLastStep() {
		return currentStep == resultPage;
	}

	@Override
	public ActionTask getAction() {
		// Only the type and count are taken from the model; the count factor is switched off.
		tokenTask.setUseCountFactor(false);
		tokenTask.setTokenCount(((TokenWizardData) model).count);
		tokenTask.setOutputMode(((TokenWizardData) model).type);

		if (((TokenWizardData) model).type == TokenType.DIRECT_TOKENS
				|| ((TokenWizardData) model).type == TokenType.DIRECT_TOKEN_LINKS) {
			// The direct types write no file; instead the tokens are shown in a panel, with the
			// URL title only for DIRECT_TOKEN_LINKS.
			tokenTask.setFinishedListener(() -> {
				boolean withLinks = ((TokenWizardData) model).type == TokenType.DIRECT_TOKEN_LINKS;
				String title = withLinks ? Messages.getString("showtokens.ti.url") : Messages.getString("showtokens.ti");
				ActionRunner.execute(new TokenListPanel(title, withLinks, tokenTask.tokenRowIterator(true), false));
			});
		} else if (((TokenWizardData) model).type == TokenType.PDF) {
			tokenTask.setOutputFile(((TokenWizardData) model).file);
			// After a PDF is generated it is opened by its absolute path.
			tokenTask.setFinishedListener(() -> Stuff.openFile(((TokenWizardData) model).file.getAbsolutePath()));
		} else {
			tokenTask.setOutputFile(((TokenWizardData) model).file);
			// The listener is cleared because the generator is reused and may still hold one from
			// an earlier run.
			tokenTask.setFinishedListener(null);
		}

		Evaluation databaseEvaluation = Application.getDatabase();

		// The header, text, footer and title templates are filled with project data from the
		// current database before they are passed on, in that order.
		tokenTask.setTokenTexts(SettingSupport.fillProject(((TokenWizardData) model).headerTemplate,
				databaseEvaluation),
				SettingSupport.fillProject(((TokenWizardData) model).textTemplate, databaseEvaluation),
				SettingSupport.fillProject(((TokenWizardData) model).footerTemplate, databaseEvaluation),
				SettingSupport.fillProject(((TokenWizardData) model).titleTemplate, databaseEvaluation),
				((TokenWizardData) model).withLinks, ((TokenWizardData) model).maxResults);

		// Authentication domain and password entries come from the same evaluation that filled the
		// templates.
		tokenTask.setAuthDomain(AuthDomain.findForEvaluation(databaseEvaluation), databaseEvaluation,
				CodeplanScope.EVAL);
		tokenTask.setTokenRequest(PasswordUtils.getPasswordEntries(databaseEvaluation));

		return tokenTask;
	}

	@Override
	public String getName() {
		return Messages.getString("qptokenwizard.ti");
	}

	@Override
	protected WizardModel createModel() {
		// Each new model is a fresh TokenWizardData, produced by onNext.
		return onNext();
	}

}
