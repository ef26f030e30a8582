/*
 * Mail dialog that sends an access invitation to the participants of the selected courses. It
 * supplies an invitation editor with a German default text, reuses one TokenMailJob as its task
 * and hands it the selected courses as recipients. check and getSendError block sending for an
 * empty selection, an exam not yet online or a passed end date, and only then ask the superclass.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class ParticipantMailDialog extends AbstractEmailDialog {

	/**
	 * Created on the first createEmailTask call and reused afterwards.
	 */
	private TokenMailJob participantSender;

	public ParticipantMailDialog() {
		super("E-Mail an Prüflinge");
	}

	@Override
	protected BaseMailEditor createForm() {
		return new InvitationMailOptionsPane(getContactSource(), isSubjectEnabled(), this, this);
	}
	
	@Override
	protected MailSettingConfig getContactSource() {
		// Default template; each placeholder sits between double dollar signs around a
		// data-dictionary name taken from Messages.
		return new MailSettingConfig("Standardtext Prüflingseinladung", 
									 "Link zur Onlineprüfung", 
									 "Hallo $$" + Messages.getDdValue("participantName") + "$$,\n\n" +
									 ""+ "die Prüfung $$" + Messages.getDdValue("examtitle")+ "$$ startet auf $$" + Messages.getDdValue("pruefungsurl") + "$$ "+
									 "und ihr Zugangskennwort ist $$" + Messages.getDdValue("zugangskennwort") + "$$\n"+
									 "Die Prüfung startet am $$" + Messages.getDdValue("pruefungsstart") + "$$ "+
									 "und endet am $$" + Messages.getDdValue("pruefungsende")+ "$$. Bitte rufen Sie die Webseite schon ein paar Minuten vor Beginn der Prüfung auf, um die Zeit voll nutzen zu können.\n\n"+
									 "Viel Erfolg!", 
									 null);
					
		
	}

	@Override
	protected String getDialogId() {
		return "KlausOnlineEmailParticipantsDialog";
	}

	@Override
	protected String getDefaultSubject() {
		return "Zugang zur Prüfung";
	}

	@Override
	public String getName() {
		return "E-Mail an Prüflinge";
	}

	@Override
	public String getActionText() {
		return "E-Mail an Prüflinge";
	}

	@Override
	boolean isContentRequired() {
		return false;
	}
	
	@Override
	public String getSubtitle() {
		return "tb_email";
	}

	@Override
	public MailAction createEmailTask() {
		if (participantSender == null) {
			participantSender = new TokenMailJob(); 
		}
		
		return participantSender;
	}
	
	@Override
	protected boolean isSubjectEnabled() {
		return false;
	}

	@Override
	public ActionTask getAction() {
		// participantSender is assigned only in createEmailTask, so that method must have run
		// before the recipients are set here.
		super.getAction();

		participantSender.setRecipients((List<Course>) value);
		
		return participantSender;
	}

	/**
	 * A null or empty selection gives "Nichts ausgewählt."; otherwise the exam phase and the end
	 * date of the first course's evaluation are checked before the inherited check. For example, a
	 * phase other than NEW with yesterday's end date returns the end-date message.
	 */
	public String getSendError(List<Course> context) {
		
		if (context != null && !context.isEmpty()) {
			Evaluation eval = context.get(0).getEvaluation();
			ExamPhase state=KlausApplication.getExamState();
			
			if (state == ExamPhase.NEW) {
				return "Prüfung wurde noch nicht online gestellt.";
			}

			Date end = ExamSettings.getEndDate(eval);
			
			if (end != null && end.before(new Date())) {
				return "Prüfungs-End-Datum ist bereits überschritten.";
			}
			
			return super.check(context);
		}
		
		return "Nichts ausgewählt.";
		
	}

	@Override
	protected String buildSummary(String helpOverride) {
		// the sorted set lists each recipient only once
		SortedSet<Person> recipients=new TreeSet<>();
		
		// Lecturers of every selected course are merged, so a person teaching two courses appears
		// once, in the set's sort order.
		for (Course lesson:(List<Course>) value) {
			recipients.addAll(lesson.getAllLecturers());
		}
		
		StringBuilder summary=new StringBuilder("<html>");
		
		summary.append(HtmlTags.wrapH3("Zusammenfassung"));
		
		summary.append(HtmlTags.wrapParagraph(Messages.getString("emaildialog.summary.title")));
		summary.append("<ul>");

			for (Person rec:recipients) {
				summary.append(HtmlTags.wrapListItem(rec.formatLabel(true)));
			}

			// A reminder address, if set, is added as the last entry of the list.
			String additional = form.getReminderAddress();
			
			if (!Stuff.isEmpty(additional)) {
				summary.append(HtmlTags.wrapListItem(additional));
			}
			
		summary.append("</ul>");
		summary.append("</html>");
		
		return summary.toString();
	}

	@Override
	public String check(Object context) {
		return getSendError((List<Course>) context);
	}
	
}
