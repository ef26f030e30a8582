/*
 * Template editor dialog for an EmailPanel, whose help text lists the subject and body variables
 * the panel currently allows.
 */
package SourceFile;

class EmailTextEditor extends SimpleDialogPanel {
    final EmailPanel owner;

    EmailTextEditor(EmailPanel owner, MailTemplate mailTemplate) {
        super(mailTemplate);
        this.owner = owner;
    }

    @Override
    protected String getHelpText() {
        // Reads the owner's lists at call time, so it reflects templates set after construction; a
        // section with no variables adds nothing.
        return GuiFactory.buildHelpText("", null,
                owner.describeVariables("im E-Mail-Betreff", owner.subjectVariables) +
                owner.describeVariables("im E-Mail-Text", owner.bodyVariables));
    }
}
