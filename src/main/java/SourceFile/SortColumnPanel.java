/*
 * Lets the user choose and order the participant columns used to sort questionnaires in the output
 * file. load offers every enabled column and preselects the stored order. save writes the chosen
 * columns back as one semicolon-separated setting. When no column is enabled, the section stays
 * hidden and save leaves the stored value alone.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class SortColumnPanel implements SettingItem {

	@SuppressWarnings("unchecked")
	private final AssignmentPanel2<ParticipantField>	sortList;

	private final JLabel	titleLabel;

	private final JButton infoButton;

	private boolean			empty;

	@SuppressWarnings("unchecked")
	public SortColumnPanel(){
		sortList = AssignmentPanels.createEmptyManualPanel();
		sortList.setFormatter(sortRenderer);
		sortList.setListFormatter(sortRenderer);
		titleLabel = GuiFactory.createLabel("Druckreihenfolge", UiConstants.BODY_BOLD_FONT);
		infoButton = GuiFactory.createButton("Druckreihenfolge",
				"Hier können Sie wählen, nach welchen Spalten die Fragebögen innerhalb der Ausgabedatei sortiert werden sollen. Wenn Sie keine Spalte wählen "
					+ "oder falls mehrere " + Participant.getPluralName() + " für alle der gewählten Spalten die identischen Werte haben, wird nach dem "
					+ "Pseudonym sortiert.");
	}

	@Override
	public void addToPanel(JPanel panel) {
		panel.add(titleLabel, new CC().gapX("30", "rel").spanX().split(2));
		panel.add(infoButton, new CC().tag("right"));
		panel.add(sortList, new CC().gapX("30", "rel").maxHeight("130").pushX().growX().spanX().wrap());
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	@Override
	public String validateItem() {
		return null;
	}

	public void setSectionVisible(boolean visible){
		// The section stays hidden while no column is usable, even when it is asked to show.
		boolean real = visible && ! empty;
		titleLabel.setVisible(real);
		infoButton.setVisible(real);
		sortList.setVisible(real);
	}

	public void setControlsEnabled(boolean enabled){
		sortList.setEnabled(enabled);
		infoButton.setEnabled(enabled);
	}

	@Override
	public void load() {
		List<ParticipantField> usable = new ArrayList<>();
		for (ParticipantField field : ParticipantField.values()){
			if (field.isEnabled()){
				usable.add(field);
			}
		}
		sortList.setAvailableItems(usable);
		// The selection is cleared before the stored columns are assigned.
		sortList.setSelectedItems(new ArrayList<ParticipantField>());
		Evaluation evaluation = Application.getDatabase();
		List<ParticipantField> store = new ArrayList<>();
		String data = SettingsRegistry.printOrder.readValue(evaluation);
		if (data != null){
			// Empty pieces and names that fromDbName cannot resolve are skipped, so a stored value
			// of ";X;" yields just the column for X.
			String[] ds = data.split(";");
			for (String fieldName : ds){
				if (! fieldName.isEmpty()){
					ParticipantField field = ParticipantField.fromDbName(evaluation, fieldName);
					if (field != null){
						store.add(field);
					}
				}
			}
		}
		// Stored columns that are no longer enabled are dropped, and the stored order is kept.
		store.retainAll(usable);
		sortList.assignItems(store);
		empty = usable.isEmpty();
	}

	/**
	 * Shared renderer for the list: columns show their label in the current database, anything
	 * else its String.valueOf text, so null becomes "null".
	 */
	public static final Formatter sortRenderer = new Formatter(){

		@Override
		public String format(Object s) {
			if (s instanceof ParticipantField){
				return ((ParticipantField)s).getLabel(Application.getDatabase());
			} else {
				return String.valueOf(s);
			}
		}
	};

	@Override
	public void save() {
		if (empty){
			return;
		}
		StringBuilder buf = new StringBuilder();
		for (ParticipantField field : getSelectedColumns()){
			buf.append(field.getDbName());
			buf.append(";");
		}
		// Each name is followed by a separator, e.g. "X;Y;". An empty selection stores null
		// instead of an empty string.
		SettingsRegistry.printOrder.writeValue(Application.getDatabase(), buf.length() > 0 ? buf.toString() : null);
	}

	public List<ParticipantField> getSelectedColumns() {
		return sortList.getSelectedItems();
	}

}
