/*
 * Wizard step offering the selectable token types as options and storing the chosen one in the
 * wizard data. It never reports a validation error.
 */
package SourceFile;

public class TokenTypeStep extends OptionStep<TokenWizardData, TokenType> {


    public TokenTypeStep() {
        super(Messages.getString("tokenwizard.choosemethod.create"), TokenType.getSelectableTypes(), false);
    }

    @Override
    public ActionTask getAction() {
        data.type = getSelectedOption();
        return null;
    }

    @Override
    public String getErrorMessage2() {
        return null;
    }

}
