/*
 * Keeps one text field per participant field of the current database in an ordered map, and that
 * order drives the labels laid out, the values shown and the values written back. init fills the
 * map, buildContent lays it out and records the labels, and initComponents and setParticipant
 * first compare those labels with the database's and rebuild on a difference. createParticipant
 * starts from the shown participant's data, or from empty data, and overwrites only the shown
 * fields through put.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Editor of one participant: a text field for each participant field that the current database
 * uses, the free fields included. It shows the participant given to setParticipant and hands its
 * values on as ParticipantData, both for changing a participant and for creating new ones.
 */
public class ParticipantEditor extends AbstractModelEditor<Participant> {

	/**
	 * The entries of a choice box that stand for no choice: the single empty (null) entry.
	 */
	public static final Object[] NO_ACTION_DEFAULT = {null};

	/**
	 * The fields shown, in the order of ParticipantField, with their text fields. Filled by init,
	 * which the superclass constructor calls before field initializers would run.
	 */
	private Map<ParticipantField, GenericTextField> fields;

	/**
	 * The data of the participant being shown, so that the fields that are not shown keep their
	 * values; null while a new participant is entered.
	 */
	private ParticipantData shownData;

	/** The labels of the fields as built, to see when the database's fields change. */
	private List<String> builtLabels;

	/**
	 * The values of the key column of the project, i.e. the categories a participant can be
	 * assigned to; empty without a key column.
	 */
	public static List<String> getCategories(Evaluation project) {
		int column = project.getKeyColumnNumber(project.getKeyColumnName());
		// A column number of 0 or below counts as no key column, so an empty immutable list is
		// returned.
		if (column <= 0) {
			return Collections.emptyList();
		}
		// The distinct values of that column are copied into a new list that the caller may
		// change.
		return new ArrayList<>(Course.findDistinctFreeValues(project, column));
	}

	@Override
	public void init() {
		// A new map replaces the old one, so a call from refreshFields drops the old text fields
		// and their texts. The LinkedHashMap keeps the order in which the database lists its
		// fields.
		fields = new LinkedHashMap<>();
		for (ParticipantField field : ParticipantField.getFieldsIncludingFreeAvailableFor(Application.getDatabase())) {
			fields.put(field, GuiFactory.createSizedField(40, this));
		}
	}

	@Override
	protected void buildContent(JPanel panel) {
		Evaluation evaluation = Application.getDatabase();
		// The labels are collected in the same order as the rows, so refreshFields can compare
		// them element by element with currentLabels.
		builtLabels = new ArrayList<>();
		for (Map.Entry<ParticipantField, GenericTextField> entry : fields.entrySet()) {
			builtLabels.add(entry.getKey().getLabel(evaluation));
			panel.add(GuiFactory.createLabel2(entry.getKey().getLabel(evaluation) + ":"));
			panel.add(entry.getValue(), GROW_X_CONSTRAINT);
		}
	}

	/** The labels of the fields the current database uses, in the order they are shown. */
	private static List<String> currentLabels() {
		Evaluation evaluation = Application.getDatabase();
		// A fresh list on each call, compared by List.equals, so order counts: the same labels in
		// another order also cause a rebuild.
		return ParticipantField.getFieldsIncludingFreeAvailableFor(evaluation).stream().map(f -> f.getLabel(evaluation)).toList();
	}

	/**
	 * Builds the fields again when the database's fields changed since they were built (a free
	 * column defined, renamed or dropped on the "Merkmale" page), as the wave editor relabels its
	 * rows whenever it is cleared or shows a wave.
	 */
	private void refreshFields() {
		// Before buildContent has run, builtLabels is null and equals returns false, so the fields
		// are built. A single renamed free column rebuilds every field and loses any typed text;
		// init replaces the map before rebuild runs.
		if (!currentLabels().equals(builtLabels)) {
			init();
			rebuild();
		}
	}

	/**
	 * Empties all fields for a new participant.
	 */
	@Override
	public void initComponents() {
		refreshFields();
		// Clearing shownData makes createParticipant start from empty data instead of a shown
		// participant.
		shownData = null;
		// The texts are cleared while the enabled flag is false, and the flag is set to true
		// afterwards in every case.
		setEnabledFlag(false);
		for (GenericTextField textField : fields.values()) {
			textField.setText(null);
		}
		setEnabledFlag(true);
	}

	/**
	 * Shows the values of the given participant.
	 */
	public void setParticipant(Participant participant) {
		// The participant is loaded before its data and free values are read; refreshFields then
		// aligns the fields with the current database.
		participant.load();
		refreshFields();
		// Built from the loaded data with the participant's own pseudonym and project, so fields
		// that are not shown still carry their values into createParticipant.
		shownData = new ParticipantData(participant.data, participant.data.pseudonym, participant.getProject());
		setEnabledFlag(false);
		for (Map.Entry<ParticipantField, GenericTextField> entry : fields.entrySet()) {
			// Free fields are read by number, e.g. FREE3 through getFreeValue(3); every other
			// field reads its own value from the participant.
			int free = freeNumber(entry.getKey());
			entry.getValue().setText(free > 0 ? participant.getFreeValue(free) : entry.getKey().getValue(participant));
		}
		setEnabledFlag(true);
	}

	/**
	 * Stops the countdown of the edit lock, if one runs, and hides its label.
	 */
	public void stopTimer() {
		// Without a countdown there is no label to hide and nothing to cancel.
		if (timer == null) {
			return;
		}
		timerLabel.setVisible(false);
		timer.cancel();
	}

	/**
	 * The entered values as participant data of the current database. Fields that are not shown
	 * keep the values of the participant shown. A null token keeps that participant's pseudonym.
	 */
	public ParticipantData createParticipant(AccessToken token) {
		Evaluation project = Application.getDatabase();
		// With a participant shown, the data starts from its values and a null token falls back to
		// its pseudonym; otherwise it starts empty for the current database.
		ParticipantData data = shownData != null
				? new ParticipantData(shownData, token != null ? token : shownData.pseudonym, project)
				: new ParticipantData(project);
		// For new data the token becomes the pseudonym exactly as given, null included.
		if (shownData == null) {
			data.pseudonym = token;
		}
		// Only the shown fields are written through put, so the fields the database does not show
		// keep what the start data had.
		for (Map.Entry<ParticipantField, GenericTextField> entry : fields.entrySet()) {
			put(data, entry.getKey(), entry.getValue().getText());
		}
		return data;
	}

	/**
	 * The data of a new participant with the given pseudonym, see {@link #createParticipant}.
	 */
	public ParticipantData toCreateData(AccessToken pseudonym) {
		// While a participant is shown, this still starts from that participant's data; it starts
		// empty only after initComponents.
		return createParticipant(pseudonym);
	}

	/**
	 * Whether free fields (the questions asked about each participant) are shown.
	 */
	public boolean hasVisibleQuestions() {
		// Scans the shown fields for FREE1 to FREE5; an empty map gives false.
		for (ParticipantField field : fields.keySet()) {
			if (freeNumber(field) > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getTitle() {
		return Participant.getSingularName();
	}

	@Override
	public String getErrorMessage() {
		// The address is checked only when that field is shown and holds non-blank text. A null
		// result means no error, so an empty address passes.
		GenericTextField email = fields.get(ParticipantField.EMAIL_ADDRESS);
		if (email != null && !Stuff.isEmpty(email.getText(), true) && !Stuff.isEmailAddress(email.getText())) {
			return "Die E-Mail-Adresse ist ungültig.";
		}
		return null;
	}

	@Override
	public JComponent getFocusComponent() {
		// The first field in the map's order gets the focus; with no fields there is nothing to
		// focus.
		return fields.isEmpty() ? null : fields.values().iterator().next();
	}

	@Override
	protected void setEditingInProgress(boolean editing) {
		// The superclass state is set first, then every text field becomes editable or read-only
		// to match it.
		super.setEditingInProgress(editing);
		for (GenericTextField textField : fields.values()) {
			textField.setEditable(editing);
		}
	}

	/** The number 1 to 5 of a free field, 0 for the other fields. */
	private static int freeNumber(ParticipantField field) {
		switch (field) {
			case FREE1: return 1;
			case FREE2: return 2;
			case FREE3: return 3;
			case FREE4: return 4;
			case FREE5: return 5;
			default: return 0;
		}
	}

	/** Stores the value of one field in the data; blank values are stored as null. */
	private static void put(ParticipantData data, ParticipantField field, String text) {
		// Blank text becomes null and other text is trimmed, e.g. " Köln " is stored as "Köln".
		String value = Stuff.isEmpty(text, true) ? null : text.trim();
		int free = freeNumber(field);
		// Free fields go to setFree with their number 1 to 5 and skip the switch.
		if (free > 0) {
			data.setFree(free, value);
			return;
		}
		switch (field) {
			case SALUTATION: data.salutation = value; break;
			case TITLE: data.title = value; break;
			// LASTNAME and GROUPNAME both write lastName, so if both are shown, the one later in
			// the map's order wins.
			case LASTNAME:
			case GROUPNAME: data.lastName = value; break;
			case FIRSTNAME: data.firstName = value; break;
			case CO: data.co = value; break;
			case STREET: data.street = value; break;
			case HOUSENUMBER: data.houseNumber = value; break;
			case ZIPCODE: data.zipCode = value; break;
			case CITY: data.city = value; break;
			case COUNTRY: data.country = value; break;
			case COUNTRYSHORT: data.countryShort = value; break;
			case EMAIL_ADDRESS: data.emailAddress = value; break;
			case TELEPHONE1: data.telephone1 = value; break;
			case TELEPHONE2: data.telephone2 = value; break;
			case FAXNUMBER: data.faxNumber = value; break;
			// Fields without a case here are not stored, so the start data keeps its values for
			// them.
			default: break;
		}
	}
}
