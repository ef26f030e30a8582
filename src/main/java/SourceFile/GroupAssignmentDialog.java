/*
 * Dialog for marking which of the filtered participants' courses act as reference group. onShow
 * loads each course's flag from its extended attribute into refereeFlags, the table column and
 * buttons edit only that map, and submit writes every entry back as its string form and saves the
 * course before refreshing the application. Nothing reaches the courses until submit.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class GroupAssignmentDialog extends ZensusDialog {
	static final Logger LOG = Logger.getLogger(PermutationColumn.class.getName());

	/**
	 * Shared edit state from course to flag, read and written by the flag column and the select
	 * and deselect actions; keys are the courses loaded in onShow.
	 */
	Map<Course, Boolean> refereeFlags = new HashMap<Course, Boolean>();
	private GroupAssignmentView groupTable = new GroupAssignmentView(this);

	@Override
	public String createTitle() {
		return "Referenzgruppen-Zuweisung";
	}

	@Override
	public boolean validateInput() {
		return true;
	}

	@Override
	public void submit() {

		for (Map.Entry entry : refereeFlags.entrySet()) {
			((Course) entry.getKey()).setExtAtt(EvaluationOption.AA_CLAUSE_REFEREE, String.valueOf(entry.getValue()));
			((Course) entry.getKey()).save();
		}

		Application.refreshAll();
		super.submit();
	}

	@Override
	public JComponent createContent() {
		ScrollablePanel contentPanel = new ScrollablePanel(new LC().minWidth("990").fill());

		contentPanel.add(groupTable, new CC().push().grow());
		return contentPanel;
	}

	@Override
	public void onShow() {
		// Cleared first so courses no longer in the filtered list are not written back on submit.
		refereeFlags.clear();

		for (Course participant : KlausApplication.getFilteredParticipants()) {
			// A missing attribute, or any text other than "true" ignoring case, parses as false.
			refereeFlags.put(participant, Boolean.parseBoolean(participant.getExtAtt(EvaluationOption.AA_CLAUSE_REFEREE)));
		}

		// Hands the freshly filtered list to the table model, so its rows match the keys just
		// loaded.
		groupTable.getHeaderText();
	}

}
