/*
 * Shows another user's request for the lock that LockMonitorThread holds and lets the user agree
 * to it or deny it. The monitor thread calls doAction to fill in the requester, message and
 * remaining time from owner.lastLock, and calls hideDialog when that lock disappears. Agreeing
 * runs RequestAcceptTask, while cancel renews the lock and clears lastLock. Every access to the
 * owner's lock state takes LockMonitorThread.lock.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog to handle other users employed lock of this DB.
 */
class RequestDialog extends ActionDialog {
	/** Reference to owner. */
	final LockMonitorThread owner;
	/** Requesting user. */
	private GenericTextField requesterField;
	/** Remaining time until forced logout. */
	private JLabel timeLabel;
	/** Message from requesting user. */
	private TextArea messageField;

	/**
	 * Ctor.
	 * @param owner Reference to owner.
	 */
	RequestDialog(LockMonitorThread owner) {
		super("Anfrage");
		this.owner = owner;
		build();
	}

	@Override
	public String getActionText() {
		return "Anfrage";
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public ActionTask getAction() {
		return new RequestAcceptTask(owner);
	}

	@Override
	public String getName() {
		return "Anfrage";
	}

	@Override
	public void doAction() {
		synchronized (LockMonitorThread.lock) {
			if (owner.lastLock != null) {
				// The requester's short info is also stored in owner.requester, where
				// LockMonitorThread's forced-logout message picks it up.
				owner.requester = owner.lastLock.getUser().getShortInfo();
				requesterField.setText(owner.requester);
				String s = owner.lastLock.getPurpose();
				messageField.setText(s);
				// Close seconds are rounded down to a multiple of ten: 127 seconds gives 12, which
				// is shown as 120 seconds.
				int time = owner.lastLock.getCloseSeconds() / 10;
				timeLabel.setText("Verbleibende Zeit bis zum automatischen Abmelden: ca. " + Stuff.formatDuration(time * (long) 10));
			}
		}
		// Focus is placed on the deny button, the same button getDefaultButton returns.
		cancelButton.requestFocusInWindow();
		pack();
		SwingHelpers.centerWindow(this);
	}

	@Override
	public JComponent createContent() {
		ScrollablePanel p = new ScrollablePanel(new LC().wrapAfter(1));
		String s;
		// The global-area wording is used when the owner watches the root area.
		if (owner.area.equals(Area2.getRoot()))
			s = Messages.getString("denylockrequestdialog.request.globalarea");
		else
			s = Messages.getString("denylockrequestdialog.request");
		ComponentFactory.addRow(p, HtmlUtils.wrapBold(s));
		p.add(ComponentFactory.createLabel3(HtmlUtils.wrapBold("Anfragende(r) Benutzer(in):")), new CC().split(2));
		requesterField = ComponentFactory.createSizedField2(40);
		requesterField.setEditable(false);
		p.add(requesterField);
		ComponentFactory.addRow(p, HtmlUtils.wrapBold("Nachricht"));
		messageField = ComponentFactory.createTextArea(null);
		messageField.setEditable(false);
		p.add(ComponentFactory.createScrollPane(messageField), new CC().growX().pushX());
		ComponentFactory.addRow(p, HtmlUtils.wrapBold("Wenn Sie diese Anfrage nicht ablehnen, wird Ihre Sitzung beendet."));
		// timeLabel starts empty, and doAction fills in the remaining time.
		timeLabel = ComponentFactory.createLabel();
		p.add(timeLabel);
		return p;
	}

	/** Hides the dialog. */
	public void hideDialog() {
		setVisible(false);
	}

	@Override
	public void cancel() {
		synchronized (LockMonitorThread.lock) {
			if (owner.lastLock != null) {
				// Denying renews the lock through LockDao and clears lastLock under the shared
				// lock before the dialog closes.
				LockDao.refreshLock(owner.lastLock);
				owner.lastLock = null;
			}
		}
		super.cancel();
	}

	@Override
	public String getOkText() {
		return "Zustimmen";
	}

	@Override
	public String getCancelText() {
		return "Ablehnen";
	}

	@Override
	public JButton getDefaultButton() {
		// The deny button, not OK, is returned as the default.
		return cancelButton;
	}
}
