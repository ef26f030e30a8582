/*
 * Five rows, each a label with a combo box, filter participants by the values of free fields 1 to
 * 5. load fills each row from the database, setRowsVisible shows the filled ones, and
 * getSelectedValues turns the choices into a per-field filter array.
 */
package SourceFile;

import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class ValueFilterPanel implements SettingItem {

	private final JLabel[]		labels	= new JLabel[5];

	private final AutoSizeComboBox[]	combos	= new AutoSizeComboBox[5];

	private boolean				changed;

	public ValueFilterPanel(){
		for (int i = 0; i < 5; i++){
			labels[i] = GuiFactory.createLabel();
			combos[i] = GuiFactory.createActionBox(null);
		}
	}

	@Override
	public void addToPanel(JPanel panel) {
		for (int i = 0; i < 5; i++){
			panel.add(labels[i], new CC().newline().alignX("right").gapRight("rel"));
			panel.add(combos[i], new CC().spanX().sizeGroupX("freeCombos"));
		}
	}

	// only rows whose combo box has entries are shown
	public void setRowsVisible(boolean visible) {
		for (int i = 0; i < 5; i++){
			boolean hasItems = combos[i].getItemCount() > 0;
			labels[i].setVisible(visible && hasItems);
			combos[i].setVisible(visible && hasItems);
		}
	}

	@Override
	public JLabel getLabel() {
		return null;
	}

	@Override
	public String validateItem() {
		return null;
	}

	@Override
	public void load() {
		changed = false;
		Evaluation db = Application.getDatabase();
		String paperField = db.getSelectedFieldName();
		int paperCol = 0;
		if (paperField != null){
			paperCol = db.getValueIndex(paperField);
		}
		for (int i = 0; i < labels.length; i++){
			JLabel label = labels[i];
			AutoSizeComboBox combo = combos[i];
			combo.clearItems();
			String name = db.getFieldName(i + 1);
			// A row stays empty when its field has no name or is the field already used for
			// paperField. paperCol 0 never matches the field numbers 1 to 5.
			boolean active = name != null && paperCol != i + 1;
			if (active){
				List<String> values = Participant.getDistinctFreeValues(db, i + 1);
				if (! values.isEmpty()){
					Collections.sort(values, Messages.getCollator());
					// The two placeholder entries come before the sorted values.
					combo.addItem("<Beliebiger Wert>");
					combo.addItem("<Leerer Wert>");
					combo.appendItems(values, true);
					combo.setEnabled(true);
				} else {
					combo.addItem("Keine Werte vorhanden");
					combo.setEnabled(false);
				}
				// changed reports whether at least one row was filled, including rows that only
				// say no values exist.
				changed = true;
			}
			label.setText(name);
		}
	}

	@Override
	public void save() {
	}

	public String[] getSelectedValues() {
		String[] result = null;
		// Walking from the last row down sizes the array by the highest row that has a real
		// choice. Lower rows hold null for no filter or "" for the empty-value entry. Example:
		// only row 3 set to "X" gives {null, null, "X"}, and no choice at all returns null.
		for (int i = 4; i >= 0; i--){
			AutoSizeComboBox combo = combos[i];
			if (combo.isVisible()){
				Object item = combo.getSelectedItem();
				// Placeholders are recognised by reference to the same string literals that load
				// adds.
				if (item != null && item != "<Beliebiger Wert>" && item != "Keine Werte vorhanden"){
					if (result == null){
						result = new String[i + 1];
					}
					if (item == "<Leerer Wert>"){
						result[i] = "";
					} else {
						result[i] = item.toString();
					}
				} else if (result != null){
					result[i] = null;
				}
			} else if (result != null){
				result[i] = null;
			}
		}
		return result;
	}

	public boolean isChanged() {
		return changed;
	}

}
