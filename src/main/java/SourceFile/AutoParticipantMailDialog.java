/*
 * Participant mail dialog bound to the application's filtered participants: it applies them
 * whenever it is shown, and it checks them for send errors in place of any list passed in.
 */
package SourceFile;

import java.util.List;

public class AutoParticipantMailDialog extends ParticipantMailDialog {
	@Override
	public void setVisible(boolean b) {
		
		if (b) {
			apply(KlausApplication.getFilteredParticipants());
		}
		
		super.setVisible(b);
	}

	@Override
	public String getSendError(List<Course> context) {
		return super.getSendError(KlausApplication.getFilteredParticipants());
	}

	@Override
	public String check(Object context) {
		return getSendError((List<Course>) context);
	}
}
