/*
 * Edits a reminder mail whose recipients come from a map of recipient groups. setRecipientGroups
 * turns the map into a sorted recipient list for setRecipients and keeps the map, which
 * getValueLists hands back and checkRecipientGroups tests. validateInput runs the base checks
 * first and then rejects an empty recipient list. The recipient list is shown only once its size
 * reaches the minimum mail count read from the database.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * mail editor whose recipients are taken from a map of recipient groups
 */
public class ReminderMailEditor2 extends TokenMailEditor2 implements ValueListProvider {

	/**
	 * The last map given to setRecipientGroups, or null until then. getValueLists returns it and
	 * checkRecipientGroups tests it.
	 */
	private Map<String, List<String>> recipientGroups;

	public ReminderMailEditor2(MailSettingConfig templateConfig, AbstractEmailDialog<?> abstractEmailDialog2, boolean justSendToNewStudents) {
		// Recipients are neither shown nor required at construction, and random recipients are
		// off.
		super(templateConfig, false, abstractEmailDialog2, justSendToNewStudents, false);
	}

	// the recipient list is only shown from the minimum mail count on
	@Override
	protected boolean isRecipientListVisible() {
		// Example: if the minimum is 5 and there are 3 recipients, the list stays hidden and the
		// hint is shown.
		return getRecipientCount() >= TokenMailLog.getMinMailCount2(Application.getDatabase());
	}

	@Override
	protected String getRecipientsHint() {
		// The hint carries the same minimum mail count that isRecipientListVisible compares
		// against, read again from the database on each call.
		return Messages.getString("tokenemail.editor.notshowing.recipients", TokenMailLog.getMinMailCount2(Application.getDatabase()));
	}

	@Override
	protected void addCcField() {
		// not needed here
	}

	@Override
	protected void addExtraFields() {
		// not needed here
	}

	@Override
	public boolean isReminderEnabled() {
		return true;
	}

	@Override
	public String validateInput() {
		// The base checks run first, so their error takes precedence over the empty-recipient
		// error below.
		String error = super.validateInput();
		if (error != null) { return error; }

		// An empty list is still rejected, because recipientsRequired is false for this editor and
		// the base check does not apply.
		if (getRecipientCount() == 0) { return Messages.getString("sendmaileditor.er.recipientsnecessary"); }

		return null;
	}

	/**
	 * Example: {"b": [x, y], "a": [z]} gives the sorted recipients [a, b, b]. A null or empty map
	 * clears the recipients.
	 */
	public void setRecipientGroups(Map<String, List<String>> list) {
		List<String> recipients = new ArrayList<>();

		// each key is added once per entry of its value list
		if (!(list == null || list.isEmpty())) {
			for (Map.Entry<String, List<String>> group : list.entrySet()) {
				// Only the number of entries matters here; the entry values themselves are never
				// read.
				for (@SuppressWarnings("unused") String link : group.getValue()) {
					recipients.add(group.getKey());
				}
			}
			Collections.sort(recipients);
		}

		setRecipients(recipients.toArray(new String[0]));
		// The map is stored as given, including null, and checkRecipientGroups relies on that.
		recipientGroups = list;
	}

	@Override
	public Map<String, List<String>> getValueLists() {
		// Returns the stored map itself, or null if none was set.
		return recipientGroups;
	}

	/**
	 * Check if recipient groups are given, shows an error message otherwise
	 * @return
	 *     true if recipient groups exist or false if not
	 */
	public boolean checkRecipientGroups() {
		if (recipientGroups == null || recipientGroups.isEmpty()) {
			ComponentFactory.showErrorDialog(Messages.getString("tokenemail.noreminder.recipients.found"));
			return false;
		}
		return true;
	}

}
