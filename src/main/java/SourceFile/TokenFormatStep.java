/*
 * Wizard step that asks how many tokens to create through a single form field and stores the
 * answer in the wizard data's count.
 */
package SourceFile;

public class TokenFormatStep extends SingleFieldFormStep<TokenWizardData> {

	public TokenFormatStep() {
		super(Messages.getString("tokenwizard.askcount.ti"), Messages.getString("tokenwizart.askcount.howmany"), 1, 10000);
		setHeading("<p>"+Messages.getString("tokenwizard.askcount.help")+"</p>");
	}
	
	@Override
	public ActionTask getAction() {
		// The value returned by getFirstFieldWidth is taken as the token count.
		data.count = getFirstFieldWidth();
		return null;
	}

}
