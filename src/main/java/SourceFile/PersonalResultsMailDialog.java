/*
 * Mail dialog that sends each participant a personal result, with an attachment and a pause
 * between mails. createContent wraps the inherited content and adds a delay spinner. doAction
 * restores the last delay from Config, and getAction configures the shared ResultMailJob with the
 * selection, delay and attachment, then stores the delay. setContext must be called before the
 * first createEmailTask, because the job keeps the context it was built with.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PersonalResultsMailDialog extends AbstractEmailDialog<List<Course>> {
	private ResultMailJob mailSender;
	/**
	 * Created in addDelayControls; doAction and getAction both use it.
	 */
	private SpinnerField delaySpinner;
	private PermutationQuestionnaireTask context;
	
	public PersonalResultsMailDialog() {
		super("Einzelergebnisse per E-Mail an die Prüflinge senden");
	}

	@Override
	public void doAction() {
		super.doAction();
		Integer delay = Config.getInteger("mail.send.delay");
		
		// A null stored delay leaves the spinner value as it was.
		if (delay != null) {
			delaySpinner.setValue(delay.intValue());
		}
	}

	@Override
	protected BaseMailEditor createForm() {
		return new ResultMailOptionsPane(getContactSource(), isSubjectEnabled(), this, this);
	}
	
	@Override
	public JComponent createContent() {
		JPanel panel=new ScrollablePanel(new LC().wrapAfter(1));
		
		panel.add(super.createContent());
		
		addDelayControls(panel);
		return panel;
	}

	private void addDelayControls(JPanel panel) {
		delaySpinner = GuiFactory.createNumberSpinner(0, 0, 20, null);
		// split(3) keeps the label, the spinner and the unit label together in one layout cell.
		panel.add(GuiFactory.createLabel2("Verzögerung zwischen zwei E-Mails:"), new CC().split(3));
		panel.add(delaySpinner.getSpinner());
		panel.add(GuiFactory.createLabel2("Sekunden"));
	}

	@Override
	protected MailSettingConfig getContactSource() {
		return new MailSettingConfig("Standardtext Einzelergebnisse", 
									 "Ihr Ergebnis der Prüfung " + Messages.getDdValueFormatted("examtitle", true), 
									 "Hallo " + Messages.getDdValueFormatted("participantName", true) + ",\n\n" +
								     "die Prüfung " + Messages.getDdValueFormatted("examtitle", true) + " ist beendet und das Ergebnis liegt vor.\n\n" +
								     "Ihre persönliche Auswertung der Prüfung finden Sie anbei." ,
									 null);
	}

	@Override
	protected String getDialogId() {
		return "KlausOnlineEMailPersonalResultsDialog";
	}

	@Override
	protected String getDefaultSubject() {
		return "Einzelergebnisse per E-Mail";
	}

	@Override
	public String getName() {
		return "Einzelergebnisse per E-Mail zustellen";
	}

	@Override
	public String getActionText() {
		return "Einzelergebnisse per E-Mail an die Prüflinge senden";
	}

	@Override
	boolean isContentRequired() {
		return false;
	}

	@Override
	public MailAction createEmailTask() {
		if (mailSender == null) {
			// Only the first call passes the context; later calls return the existing job.
			mailSender=new ResultMailJob(context); 
		}
		return mailSender;
	}
	
	@Override
	protected boolean isSubjectEnabled() {
		return false;
	}

	@Override
	public ActionTask getAction() {
		
		super.getAction();

		// mailSender is set only by createEmailTask, so that method must have run before this
		// line.
		mailSender.configure(value, delaySpinner.getInt() , form.getAttachmentFile());
		
		// Saving the delay lets the next doAction start with it.
		Config.setInteger("mail.send.delay", delaySpinner.getInt(), true);
		
		return mailSender;
	}

	@Override
	protected String buildSummary(String helpOverride) {
		// the sorted set lists each recipient only once
		SortedSet<Person> recipients=new TreeSet<>();
		
		// Lecturers of all selected courses go into one sorted set, so a duplicate person appears
		// only once.
		for (Course lesson:value) {
			recipients.addAll(lesson.getAllLecturers());
		}
		
		StringBuilder summary=new StringBuilder("<html>");
		
		summary.append(HtmlTags.wrapH3("Zusammenfassung"));
		
		summary.append(HtmlTags.wrapParagraph(Messages.getString("emaildialog.summary.title")));
		summary.append("<ul>");

			for (Person rec:recipients) {
				summary.append(HtmlTags.wrapListItem(rec.formatLabel(true)));
			}

			// A reminder address, if set, is added as the last entry.
			String additional = form.getReminderAddress();
			
			if (!Stuff.isEmpty(additional)) {
				summary.append(HtmlTags.wrapListItem(additional));
			}
			
		summary.append("</ul>");
		summary.append("</html>");
		
		return summary.toString();
	}

	public void setContext(PermutationQuestionnaireTask context) {
		this.context=context;
	}
}
