/*
 * Mail dialog for the users in value. check lists every user whose address fails
 * Stuff.isValidEmail, doAction puts each address into the form once, and getAction reuses one
 * UserEmailTask, refreshed with the users, and adds the form's recipients to it.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class UserEmailDialog extends AbstractEmailDialog {

	UserEmailTask editorModel;

	public UserEmailDialog() {
		super(Messages.getString("user.email.dialog.title"));
	}

	@Override
	public String getDialogId() {
		return "UserEmailDialog";
	}

	@Override
	public String getName() {
		return Messages.getString("user.email.dialog.title");
	}

	@Override
	public String getSubtitle() {
		return "tb_send_mail_to_carer";
	}

	@Override
	public String getActionText() {
		return Messages.getString("user.email.dialog.title");
	}

	@Override
	public String getDisplayName() {
		return getActionText();
	}

	@Override
	protected BaseMailEditor createForm() {
		return new MailDialogEditor(getContactSource(), isSubjectEnabled(), this, this);
	}

	@Override
	public MailAction createEmailTask() {
		if (editorModel == null) {
			editorModel = new UserEmailTask();
		}
		// The task object is created once and reused, while its items are reset from value on
		// every call.
		editorModel.setItems(getRecipients());
		return editorModel;
	}

	protected List<User> getRecipients() {
		return (List) value;
	}


	public String getInvalidAddressMessage(List<User> users) {
		// The parent check runs first, and its message takes precedence.
		String supr = super.check(users);
		if (supr != null)
			return supr;

		StringBuilder sb = new StringBuilder();
		for (User user : users) {
			// For example, two users with invalid addresses give the header line followed by 'A
			// (x), B (y), ', with the trailing separator kept.
			if (!Stuff.isValidEmail(user.getEmail()))
				sb.append(MessageFormat.format("{0} ({1}), ", user.getFullName(), user.getEmail()));
		}
		// Ok, wir haben Fehler
		if (sb.length() > 0) {
			sb.insert(0, "Versand nicht möglich, da folgende E-Mail-Adressen nicht gültig sind:\n");
			return sb.toString();
		}


		return null;
	}

	@Override
	protected String buildSummary(String reminderAddress) {

		// Sorts by User's natural ordering, so User must be Comparable; users that compare as
		// equal appear only once.
		SortedSet<User> sortedUsr = new TreeSet<>((Collection) value);
		StringBuilder htmlSummary = new StringBuilder("<html>");
		htmlSummary.append(HtmlTags.wrapH3("Zusammenfassung"));
		if (reminderAddress != null) {
			htmlSummary.append(HtmlTags.wrapParagraph(reminderAddress));
		}
		htmlSummary.append(HtmlTags.wrapParagraph(Messages.getString("emaildialog.summary.title")));

        htmlSummary.append("");
		// Remembers the e-mails already listed so that users sharing one address produce a single
		// entry, the first one in sorted order.
		Set<String> addresses = new HashSet<>(((List) value).size());
		for (User user : sortedUsr) {
			String email = user.getEmail();
			if (!addresses.contains(email)) {
                htmlSummary.append(HtmlTags.wrapListItem(user.getPasswordHash(true)));
				addresses.add(email);
			}
		}
		String addr = form.getReminderAddress();
		if (!Stuff.isEmpty(addr)) {
            htmlSummary.append(HtmlTags.wrapListItem(addr));
		}
		htmlSummary.append("");
		htmlSummary.append("</html>");
		return htmlSummary.toString();
	}

	@Override
	boolean isContentRequired() {
		return false;
	}

	@Override
	public String getDefaultSubject() {
		return "Information zur Evaluation";
	}

	@Override
	public boolean isSubjectEnabled() {
		return false;
	}

	/**
	 * Liefert die Menge der Mail-Addressen ohne Dopplungen zurück
	 */
	protected String[] getUniqueAddresses() {
		// LinkedHashSet drops repeated addresses and keeps them in the order first seen.
		Set<String> allMails = new LinkedHashSet<>(((List) value).size());
		for (User user : (List<User>) value)
			allMails.add(user.getEmail());

		return allMails.toArray(new String[] {});
	}

	@Override
	public ActionTask getAction() {
		super.getAction();

		// editorModel is set only in createEmailTask, so that method must already have run, for
		// example within super.getAction.
		editorModel.addRecipients(form.getRecipientArray());

		return editorModel;
	}

	@Override
	public void doAction() {
		// Recipients are set after super.doAction, so the form ends up holding the deduplicated
		// list.
		super.doAction();

		// doppelte Adressen werden nur einmal als Empfaenger gesetzt
		form.setRecipients(getUniqueAddresses());
	}

	@Override
	public String check(Object form) {
		return getInvalidAddressMessage((List<User>) form);
	}
}
