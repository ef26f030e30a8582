/*
 * Lets questions be dragged onto a question block to become its filter questions. Drops are
 * validated for each item and for the group through the base handler's canImport, which shows
 * refusal reasons as tooltips. importData then asks the user whether to append or replace,
 * depending on how many filters FilterEditor2 reports, and passes the result to FilterEditor2.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

public class FilterTreeTransferHandler extends AbstractTreeTransferHandler {

	/**
	 * Initializes this instance.
	 * 
	 * @param treeModel
	 *            the element tree model.
	 */
	protected FilterTreeTransferHandler(BaseTree treeModel) {
		// Import is enabled, and the created transferables do not allow moving.
		super(treeModel, true, false);
	}



	@Override
	protected String validateSingleDrop(QuestionBlock<?> targetCatalog, ItemPath data,
			TransferSupport support) {
		// The sentinel text refuses the drop without showing a tooltip.
		if (!targetCatalog.isQuestionBlock())
			return "DO NOT ALLOW DROP - NO REASON DISPLAYED";
		QuestionBlock2 target = (QuestionBlock2) targetCatalog;
		if (!Stuff.isEmpty(target.getFormula())) {
			return Messages.getString(
					"filterquestion.er.blockhasformula");
		}
		// Abfrage, wo der Drop erfolgt - es darf nur auf ein Block/Seite gezogen
		// werden
		if (getDropChildIndex(support) > -1) {
			// A child index above -1 means the pointer is between children, at an insert position.
			// Only drops directly onto the block node, where Swing reports -1, pass.
			return "DO NOT ALLOW DROP - NO REASON DISPLAYED";
		}

		// Check if target is catalog
		Survey catalog = target.getCatalog();
		if (catalog == null) {
			return "DO NOT ALLOW DROP - NO REASON DISPLAYED";
		}

		// Check if dropped source is question
		Item<?> sourceOverlay = data.getItem();
		// Blocks cannot serve as filters; only non-block items pass.
		if (sourceOverlay.isBlock())
			return "DO NOT ALLOW DROP - NO REASON DISPLAYED";

		// wählbare Fragen des Katalogs für den Zielblock sammeln
		@SuppressWarnings({ "rawtypes", "unchecked" })
		List selectableQuestions = new ArrayList<>();
		QuestionBlock2 sourceBlock = target.asQuestionBlock();
		catalog.collectBefore(sourceBlock, selectableQuestions);

		// prüfen, ob der gewählte Filter ein mögliches Ziel hat
		AbstractQuestion<?> targetQuestion = sourceOverlay.getQuestion();
		// The dragged item's question must be among the questions collectBefore gathered from the
		// catalog for the target block; otherwise the notarget message is shown.
		if (!selectableQuestions.contains(targetQuestion)) {
			return Messages.getString("filterquestion.er.notarget");
		}
		return null;
	}

	@Override
	protected String validateMultiDrop(List<ItemPath> items) {
		// Example: dragging six questions is refused, with the maximum 5 in the message; five or
		// fewer pass.
		if (items.size() > 5) {
			return Messages.getString("filterquestion.er.maxfilters", 5);
		}
		return null;
	}

	@Override
	protected int getTransferType() {
		return 32;
	}



	@Override
	public boolean importData(TransferHandler.TransferSupport support) {
		// canImport is checked again, so getDropTarget below is non-null and every validation
		// holds for the actual drop.
		if (!canImport(support)) {
			return false;
		}

		ItemPath target = getDropTarget(support);
		QuestionBlock2 targetCat = target.getItem().asQuestionBlock();

		List<ItemPath> questions = getTransferredNodes(support);


		// Nodeauswählen.
		treeModel.getTree().setSelectionPath(target.getTreePath());
		// Number of filters already defined for the selected block. For a single question, counts
		// other than 0, 1 and 2 change nothing.
		int filtersDefined = FilterEditor2.getFilterPosition();

		// Wenn keine gesetzt waren, sind die Anpassungen immer ohne Nachfrage möglich
		boolean replace = false;
		boolean append = false;
		if (questions.size() == 1) {
			AbstractQuestion<?> filterQuestion = questions.get(0).getItem()
					.getQuestion();

			if (filtersDefined == 0) {
				replace = true;
			} else if (filtersDefined == 1) {
				// Abfrage: hinzufügen, oder ersetzen?
				String add = "anfügen";
				String replace2 = "ersetzen";
				String cancel = "abbrechen";
				Object[] options = { add, replace2, cancel };
				int n = JOptionPane
						.showOptionDialog(
								Application.getMainFrame(),
								"Es ist bereits 1 Filterfrage für diesen Block definiert."
										+ "\nMöchten Sie die gewählte Frage als zweite Filterfrage anfügen,"
										+ "\noder soll die vorhandene Filterfrage ersetzt werden?",
								"Nachfrage", JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				// Option 0 appends and option 1 replaces. Cancel or closing the dialog leaves both
				// flags false, so nothing changes.
				if (n == 0) {
					append = true;
				} else if (n == 1) {
					replace = true;
				}
			} else if (filtersDefined == 2) {
				// Abfrage: Setzen? Wenn nicht, bleibt alles gleich!
				int n = JOptionPane
						.showConfirmDialog(
								Application.getMainFrame(),
								"Es sind bereits 2 Filterfragen für diesen Block definiert."
										+ "\nSollen diese jetzt durch die 1 gewählte Frage ersetzt werden?",
								"Nachfrage", JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
				if (n == JOptionPane.YES_OPTION) {
					replace = true;
				}
			}

			if (replace) {
				FilterEditor2.selectFilterQuestion(targetCat, filterQuestion, false);
			} else if (append) {
				FilterEditor2.selectFilterQuestion(targetCat, filterQuestion, true);
			}
		} else {
			// Several questions always replace the existing filters: directly when none exist,
			// otherwise only after confirmation.
			if (filtersDefined == 0) {
				replace = true;
			} else {
				// Abfrage: Setzen? Wenn nicht, bleibt alles gleich!
				int option = JOptionPane
						.showConfirmDialog(
								Application.getMainFrame(),
								"Es " + (filtersDefined == 1 ? "ist bereits 1 Filterfrage" : "sind bereits 2 Filterfragen")
										+ " für diesen Block definiert."
												+ "\nSoll" + (filtersDefined == 1 ? "" : "en")
												+ " diese jetzt durch die 2 gewählten Fragen ersetzt werden?",
										"Nachfrage", JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE);
				if (option == JOptionPane.YES_OPTION) {
					replace = true;
				}
			}

			if (replace) {
				List<AbstractQuestion> sourceList = new ArrayList<>();
				for (ItemPath source : questions) {
					sourceList.add(source.getItem().getQuestion());
				}

				FilterEditor2.setFilterQuestions(targetCat, sourceList);
			}
		}

		// true is returned once canImport passed, whether or not the user applied a change.
		return true;
	}

	@Override
	protected void onDragStart(List<ItemPath> treePaths) {
		// nothing to do
	}



}
