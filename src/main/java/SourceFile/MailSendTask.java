/*
 * Wraps a prepared MailSender as an action task: execute sends once and turns a false result into
 * a DataException, and progress is shown delayed.
 */
package SourceFile;

class MailSendTask extends ActionTask {

    private MailSender mailer;

    public MailSendTask(MailSender mailer) {
        this.mailer = mailer;
    }

    @Override
    public void execute() throws DataException {
        if (!mailer.send())
            throw new DataException("Versand fehlgeschlagen; prüfen Sie ihre Mailserverkonfiguration.");
    }

    @Override
    public String getName() {
        return "E-Mail versenden";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }
}
