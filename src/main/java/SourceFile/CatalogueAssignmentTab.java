/*
 * Editor tab for the catalogues a selected course uses in addition to those of its course type,
 * with an optional paper result type choice. refresh loads the course into the assignment list and
 * the status and warning labels, and commit writes the selected catalogues and result type back
 * and saves the course. The updating flag is false while code fills the paper choice, so its
 * action listener fires no data change for those programmatic updates.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * Tab, welcher die Zuweisung von Fragenkatalogen zu Veranstaltungen ermöglicht.
 */
class CatalogueAssignmentTab extends ObservableTab {
	
	private JPanel panel;
	private ResultPicker paperCheckBox;
	private JLabel hintLabel;
	private JLabel warningLabel;
	private AssignmentPanel2<FragenkatalogQuestionCatalog> catalogueList;
	private BasePanel<Course> courseView;
	private boolean showHint;
	/**
	 * True except while code fills the controls; the paper choice listener reports changes only
	 * while it is true.
	 */
	private boolean updating = true;

	public CatalogueAssignmentTab(BasePanel<Course> view, boolean showHint, boolean paperQuestionnairesOption) {
		courseView = view;
		this.showHint = showHint;
		catalogueList = AssignmentPanels.createManualPanel();
		catalogueList.setPreferredSize(UiConstants.SMALL_DIALOG_SIZE);
		// Compact views get a read-only list; refresh repeats this check together with the block
		// reason.
		catalogueList.setEnabled(!view.isCompact());
		catalogueList.addSelectionListener(this::fireDataChanged);
		hintLabel = ComponentFactory.createLabel2("");
		warningLabel = ComponentFactory.createLabel2("");
		panel = new MigPanel(new LC().wrapAfter(1));
		panel.add(warningLabel, new CC().growX().hideMode(3));
		panel.add(catalogueList, new CC().pushX().grow());
		if(showHint) {
			panel.add(hintLabel, new CC().growX());
		}
		if(paperQuestionnairesOption) {
			paperCheckBox = new ResultPicker();
			paperCheckBox.addActionListener(event -> {
				if(!updating) {
					return;
				}
				fireDataChanged();
			});
			// The edit button's callback reloads the paper choice for whichever course is selected
			// at that moment.
			PaperSettingsEditor ed = ResultEditorFactory.create(QuestionnaireKind.NORMAL, () -> applyPaperSetting(courseView.getSelected()));
			SwingHelpers.addHeading(panel, "Papierfragebogeneinstellung");
			panel.add(paperCheckBox, new CC().growX().split(2));
			panel.add(ComponentFactory.createEditButton(ed));
		}
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	@Override
	public String getTabName() {
		return "Fragenkataloge";
	}

	@Override
	public void refresh() {
		// Without a selected course nothing is loaded and the controls keep their previous
		// contents.
		Course cv = courseView.getSelected();
		if(cv == null) return;
		applyPaperSetting(cv);
		updating = false; // any change may be automatic
		List<FragenkatalogQuestionCatalog> containing = cv.getEvaluation().getCatalogues();
		List<FragenkatalogQuestionCatalog> inType = cv.getType().getElements();
		// Catalogues of the course type are removed from both the offered and the assigned items,
		// so the list shows only the additional ones.
		containing.removeAll(inType);
		catalogueList.setAvailableItems(containing);
		// The selection is cleared before the course's groups are assigned.
		catalogueList.setSelectedItems(new LinkedList<>());
		ArrayList<FragenkatalogQuestionCatalog> selected = new ArrayList<>(cv.getAdditionalGroups());
		selected.removeAll(inType);
		catalogueList.assignItems(selected);
		AssignmentPanels.applySharedFormatter(containing, catalogueList);
		
		String detail = null;
		StringBuilder statusText = new StringBuilder();
		if(cv.getType().equals(CourseType.NONE)) {
			statusText.append("Kein Veranstaltungstyp gewählt.");			
		} else {
			String hidden;
			if(inType.isEmpty()) {
				hidden = "<Keine>";
			} else {	
				hidden = Stuff.join(inType, ", ");}
			// Short joined names are shown inline; from 80 characters on, only the count is shown,
			// so three long names give sind 3 Kataloge gewählt, and the full names go one per line
			// into the tooltip.
			if(hidden.length() < 80) {
				statusText.append("Für Typ ").append(cv.getType().getName14()).append(" gewählte Kataloge: ").append(hidden);
			} else {
				statusText.append("Für Typ \"").append(cv.getType().getName14()).append("\" sind ").append(inType.size()).append(" Kataloge gewählt.");
				detail = HtmlUtils.wrapHtml(hidden.replace(", ", "<br/>"));
			}
		}
		hintLabel.setText(statusText.toString());
		hintLabel.setToolTipText(detail);
		// A non-null block reason disables the list and is shown in the warning label, which is
		// hidden otherwise.
		String reason = getBlockReason(cv);
		catalogueList.setEnabled(!courseView.isCompact() && reason == null);
		warningLabel.setText(reason);
		warningLabel.setVisible(reason != null);
		if(showHint) {
			ComponentFactory.showTitledDialog("Hinweis", "<html><h3>Veranstaltungstypen</h3>"
					+ "Sie können viel Arbeit beim Zuweisen von Fragenkatalogen sparen, wenn Sie <i>Veranstaltungstypen</i>, z.B. \"Vorlesung\" oder \"Seminar\", "
					+ "verwenden. Wenn Sie links die Sicht \"Veranstaltungstyp ändern\" wählen, können Sie den Typen Fragenkataloge zuweisen. "
					+ "Diese werden dann von allen Veranstaltungen dieses Typs verwendet.<br>In der aktuellen Sicht \"Veranstaltungen ändern\" "
					+ "können Sie dann weiterhin einzelnen Veranstaltungen zusätzliche Kataloge zuweisen.</html>");
			// The type hint dialog appears only on the first refresh that has a selected course.
			showHint = false;
		}
		updating = true;
	}

	private void applyPaperSetting(Course cv) {
		if(paperCheckBox == null) {
			return;
		}
		updating = false;
		paperCheckBox.setOptions(QuestionnaireKind.NORMAL.getTypes(), cv.getDefaultResultType(), cv.getResultTypeOverride());
		updating = true;
	}

	/**
	 * The checks run in the order online run, results, responses; the first match gives the
	 * message, and null lets refresh enable the list.
	 */
	protected String getBlockReason(Course cv) {
		if(cv.getState() == EvaluationState.RUN) {
			return Messages.getString("cattab.er.vaonline", Course.getTermName());
		}
		if(cv.hasResults()) {
			return Messages.getString("cattab.er.vaprintedquests", Course.getTermName());
		}
		if(cv.hasAnyResponses()) {
			return Messages.getString("cattab.er.vahasresults", Course.getTermName());
		}
		return null;
	}

	public void commit(@Nullable Course data) {
		if(data == null) {
			Logger.getLogger(BasePanel.class.getSimpleName()).log(Level.FINE, "try to commit null in " + this.getClass().getName());
			return;
		}
		// Sets the selected catalogues as the course's; the paper result type is set only if its
		// option exists.
		data.addGroups(catalogueList.getSelectedItems());
		if(paperCheckBox != null) {
			data.setResultType(paperCheckBox.getSelectedValue());
		}
		data.save();
		courseView.repaint();
	}

	@Override
	public String getTooltip() {
		return "Spezielle Fragenkataloge dieser Veranstaltung zuweisen";
	}
	
	@Override
	public void setBackground(Color color) {
		panel.setBackground(color);
		catalogueList.setBackground(color);
	}

	@Override
	public void setData(@Nullable Object data) {
		// Any data that is not a Course fails with a ClassCastException; null is passed on and
		// ignored by commit.
		commit((Course)data);
	}
	
}
