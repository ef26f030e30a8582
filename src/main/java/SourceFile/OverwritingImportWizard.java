/*
 * Participant import wizard that overwrites existing participants instead of adding new ones. It
 * changes the base wizard only through its hooks: resetFields loads all current participants and
 * keeps only updatable columns, isOverwriteMode swaps the pseudonym advice in the help text for a
 * note on row-count mismatches, and createCheckStep uses the plain check step. The loaded list
 * reaches the import task through the base getAction.
 */
package SourceFile;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Wizard zum überschreibenden Import von Befragtendaten.
 *
 */
public class OverwritingImportWizard extends ParticipantImportWizard2 {

	public OverwritingImportWizard(){
		super("Überschreibender Import");
	}

	/**
	 * Starts from the column set for reused pseudonyms and keeps only columns that report
	 * themselves as updatable.
	 */
	public static List<ImportColumn<Participant, ActionKind>> findExistingColumns() {
		return StreamEx.of(Participant.getActions(PseudonymMode.REUSE_PSEUDONYMS)).filter(ImportColumn::isUpdatable).toList();
	}
	
	@Override
	public String getImageIconName() {
		return "tb_import";
	}

	@Override
	boolean isOverwriteMode() {
		return true;
	}
	
	@Override
	protected String buildFileHelpText() {
		return  super.buildFileHelpText() + HtmlTags.wrapParagraph(
				HtmlTags.wrapBold("Hinweis: ")+
				"Falls die Anzahl der bereits existierenden Befragten nicht der Anzahl der zu importierenden Befragten entspricht, beachten Sie bitte Folgendes:"+
				HtmlTags.wrapListItem("Ist die Anzahl der existierenden Befragten größer, werden alle Befragten aus der gewählten Datei überschreibend importiert. Bei den überzähligen Befragen werden alle Spalten bis auf "+
				HtmlTags.wrapItalic("Pseudonym") + " und " + HtmlTags.wrapItalic("Pseudonym-URL") + " geleert.")+
				HtmlTags.wrapListItem("Ist die Anzahl der existierenden Befragten geringer, werden automatisch neue Befragte angelegt.")
				);
	}

	@Override
	protected void resetFields() {
		((ParticipantImportModel2) model).participants = Participant.getAll(Application.getDatabase());
		((ParticipantImportModel2) model).columns = findExistingColumns();
		// Each pseudonym column receives the participant list loaded just above.
		StreamEx.of(((ParticipantImportModel2) model).columns).select(PseudonymColumn4.class).forEach(col -> col.setRows(((ParticipantImportModel2) model).participants));
	}

	@Override
	public String getName() {
		return "Daten von " + Participant.getPluralLabelAccusative() + " überschreibend importieren";
	}

	@Override
	@NotNull
	protected UpdateGroupCheckStep createCheckStep(ImportParticipantsTask importTask) {
		// The plain step leaves out the hint that pseudonyms are generated automatically.
		return new UpdateGroupCheckStep(((ParticipantImportModel2) model).columns, importTask);
	}

}
