/*
 * Recipient list for BaseMailEditor with a row of buttons: import, optional bulk-load buttons and
 * clear all. Validation hint, email checks and the action are taken from the owning editor.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.FlowLayout;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RecipientsPanel extends EmailListDialog {

	private final boolean readOnly;

	private final boolean withGroups;

	final BaseMailEditor owner;

	/**
	 * @param allowRandomRecipients
	 *     whether buttons for adding all teachers and all tutorial group leaders are shown
	 */
	RecipientsPanel(BaseMailEditor baseMailEditor, boolean editable, boolean allowRandomRecipients) {
		super();
		this.owner = baseMailEditor;
		// BaseMailEditor passes recipientsRequired here, so the list is editable only when
		// recipients are required.
		this.readOnly = !editable;
		this.withGroups = allowRandomRecipients;
	}

	@Override
	protected boolean isReadOnly() {
		return readOnly;
	}

	@Override
	@NotNull
	protected JPanel createButtonPanel2() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// A read-only list gets an empty button panel.
		if (isReadOnly()) { return buttonPanel; }

		buttonPanel.add(createImportButton());

		if (withGroups) {
			IconButton r1 = ComponentFactory.createButton("Alle Lehrenden");
			// Each click queues a new loader on ActionRunner, and once it finishes its addresses
			// are appended to the list.
			r1.addActionListener(e -> {
				ExtendedEmailLoader allTheTeachersLoader = new ExtendedEmailLoader();
				allTheTeachersLoader.setSource(Application.getDatabase());

				allTheTeachersLoader.setFinishedListener(() -> appendAddresses(allTheTeachersLoader.getAddresses()));
				ActionRunner.enqueueAction(allTheTeachersLoader);
			});
			buttonPanel.add(r1);
			r1 = ComponentFactory.createButton("Alle Übungsgruppenleiter");

			r1.addActionListener(e -> {
				ResultItemLister ulLoader = new ResultItemLister();
				ulLoader.setSource(Application.getDatabase());
				ulLoader.setFinishedListener(() -> appendAddresses(ulLoader.getAddresses()));
				ActionRunner.enqueueAction(ulLoader);
			});
			buttonPanel.add(r1);
		}

		buttonPanel.add(createClearAllButton());
		return buttonPanel;
	}

	@Override
	@Nullable
	protected String getValidationError() {
		// Returns null while the list is visible; otherwise the owner's hint, with an empty string
		// when no hint is given.
		if (owner.isRecipientListVisible()) {
			return null;
		} else {
			return Objects.requireNonNullElse(owner.getRecipientsHint(), "");
		}
	}

	@Override
	protected List<EmailCheck> getEmailChecks() {
		return owner.getAttachments();
	}

	@Override
	public void doAction() {
		// Resets the body's caret and scroll in the owning editor.
		SwingHelpers.resetCaretAndScroll(this.owner.bodyArea);
	}

}
