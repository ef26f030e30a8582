/*
 * Adapts ResultMailTask to one ValuationSendItem: the item's course supplies the evaluation, its
 * mail setting supplies the session and sender, and its recipient list limits who receives
 * results.
 */
package SourceFile;

import java.security.cert.CertificateException;
import java.util.List;

/**
 * Mailer for detail results of a single course.
 *
 * @see ValuationSendItem
 */
class ValuationMailer extends ResultMailTask {

    final ValuationSendItem item;

    ValuationMailer(ValuationSendItem item) {
        this.item = item;
    }

    @Override
    protected Evaluation getDefaultSource() {
        return this.item.course.getEvaluation();
    }

    @Override
    protected MailSender createMailer() throws CertificateException {
        // Loads the setting before creating the session; the sender address and name come from its
        // config, and the session is tagged with the job description.
        this.item.mailSetting.load();
        MailSender tk = this.item.mailSetting.createSession();
        tk.setSender(
            this.item.mailSetting.getConfig("uz.betreuer.senderaddress"),
            this.item.mailSetting.getConfig("uz.betreuer.sendername")
        );
        tk.setServerJob(this.item.typeName);
        return tk;
    }

    @Override
    protected void onResultsCollected(final List<Person> lecturers) {
        // Keeps only the lecturers the job selected for this course.
        lecturers.retainAll(item.recipients);
    }

}
