/*
 * Dialog that lets the user choose which survey items are shown, with one checkbox row per item of
 * the questionnaire the subclass supplies. The bulk buttons set the hidden flag on all items, on
 * matrix items, on free-text items, or on items matching a flag test, and each then calls onShow
 * so the rows are rebuilt from the new flags. validateInput only notifies the optional refresh
 * listener and accepts, because the rows and buttons have already written their changes to the
 * items.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class QuestionSelectionDialog2 extends AbstractDialog {
	/**
	 * Optional; when null, validateInput skips the refresh.
	 */
	private RefreshListener listener;
	/**
	 * Holds the item rows; QuestionRowPanel also takes its background color for the checkboxes.
	 */
	final ScrollablePanel panel;

	public QuestionSelectionDialog2() {
		super("Angezeigte Fragen auswählen...", null);
		this.panel = new ScrollablePanel(new LC().wrap());
	}

	@Override
	public boolean validateInput() {
		if (this.listener != null) {
			this.listener.refresh();
		}
		return true;
	}

	/**
	 * Source of items for the rows and every bulk button; it is queried again on each use.
	 */
	protected abstract Questionnaire2 getQuestionList();

	@Override
	public JComponent createContent() {
		final JButton allButton = new JButton("alles auswählen");
		// Shows every item, then rebuilds the rows so the checkboxes match the changed flags.
		allButton.addActionListener(eventObject -> {
			final Iterator<SurveyItem2> iterator = this.getQuestionList().getItemIterator();
			while (iterator.hasNext()) {
				iterator.next().setHidden(false);
			}
			this.onShow();
			return;
		});
		final JButton noneButton = new JButton("alles abwählen");
		// Mirror of the button above: hides every item.
		noneButton.addActionListener(eventObject -> {
			final Iterator<SurveyItem2> iterator = this.getQuestionList().getItemIterator();
			while (iterator.hasNext()) {
				iterator.next().setHidden(true);
			}
			this.onShow();
			return;
		});
		final JButton allQuestionsButton = new JButton("alle Fragen auswählen");
		// Touches only matrix items; all others keep their hidden flag.
		allQuestionsButton.addActionListener(eventObject -> {
			final Iterator<SurveyItem2> iterator = this.getQuestionList().getItemIterator();
			while (iterator.hasNext()) {
				final SurveyItem2 def = iterator.next();
				if (def.isMatrix()) {
					def.setHidden(false);
				}
			}
			this.onShow();
			return;
		});
		final JButton noQuestionsButton = new JButton("alle Fragen abwählen");
		noQuestionsButton.addActionListener(eventObject -> {
			final Iterator<SurveyItem2> iterator = this.getQuestionList().getItemIterator();
			while (iterator.hasNext()) {
				final SurveyItem2 def = iterator.next();
				if (def.isMatrix()) {
					def.setHidden(true);
				}
			}
			this.onShow();
			return;
		});
		final JButton allFreetextButton = new JButton("alle Freitextfragen auswählen");
		// Touches only free-text items, showing them; the next button hides them.
		allFreetextButton.addActionListener(eventObject -> {
			final Iterator<SurveyItem2> iterator = this.getQuestionList().getItemIterator();
			while (iterator.hasNext()) {
				final SurveyItem2 definition = iterator.next();
				if (definition.isFreeText()) {
					definition.setHidden(false);
				}
			}
			this.onShow();
			return;
		});
		final JButton noFreetextButton = new JButton("alle Freitextfragen abwählen");
		noFreetextButton.addActionListener(eventObject -> {
			final Iterator<SurveyItem2> iterator = this.getQuestionList().getItemIterator();
			while (iterator.hasNext()) {
				final SurveyItem2 definition = iterator.next();
				if (definition.isFreeText()) {
					definition.setHidden(true);
				}
			}
			this.onShow();
			return;
		});
		final JButton checkAllTextsButton = new JButton("Texte/Überschriften auswählen");
		checkAllTextsButton.setToolTipText("Alle Überschriften und Erläuterungstexte auswählen.");
		checkAllTextsButton.addActionListener(eventObject -> {
			final Iterator<SurveyItem2> iterator = this.getQuestionList().getItemIterator();
			while (iterator.hasNext()) {
				final SurveyItem2 definition = iterator.next();
				// An item is skipped only when it is neither selectable, nor a choice, nor a
				// rating; any item with at least one of these flags is shown, e.g. a rating item
				// becomes visible while an item with none of the three keeps its flag.
				if (!definition.isSelectable() && !definition.isChoice() && !definition.isRating()) {
					continue;
				}
				definition.setHidden(false);
			}
			this.onShow();
			return;
		});
		final JButton uncheckAllTextsButton = new JButton("Texte/Überschriften abwählen");
		uncheckAllTextsButton.setToolTipText("Alle Überschriften und Erläuterungstexte abwählen.");
		uncheckAllTextsButton.addActionListener(eventObject -> {
			final Iterator<SurveyItem2> iterator = this.getQuestionList().getItemIterator();
			while (iterator.hasNext()) {
				final SurveyItem2 definition = iterator.next();
				// The same test as above, but matching items are hidden.
				if (!definition.isSelectable() && !definition.isChoice() && !definition.isRating()) {
					continue;
				}
				definition.setHidden(true);
			}
			this.onShow();
			return;
		});
		// With wrap and no column constraints the layout has a single column, so each cell is its
		// own row; split(4) puts a button and the next three into one row.
		final ScrollablePanel buttonPanel = new ScrollablePanel(new LC().wrap());
		buttonPanel.add(new JLabel("Wählen Sie hier aus, welche Fragen und Überschriften angezeigt werden sollen."));
		buttonPanel.add(allButton, new CC().split(4));
		buttonPanel.add(noneButton);
		buttonPanel.add(allFreetextButton);
		buttonPanel.add(noFreetextButton);
		buttonPanel.add(allQuestionsButton, new CC().split(4));
		buttonPanel.add(noQuestionsButton);
		buttonPanel.add(checkAllTextsButton);
		buttonPanel.add(uncheckAllTextsButton);
		// The scrolled row list takes the last row and grows in both directions to fill the
		// remaining space.
		buttonPanel.add(SwingHelpers.wrapInScrollPane(this.panel), new CC().growX().growY());
		return buttonPanel;
	}

	@Override
	public void onShow() {
		// Rows are rebuilt from scratch on each call, so each checkbox starts from its item's
		// current hidden flag.
		this.panel.removeAll();
		final Iterator<SurveyItem2> iterator = this.getQuestionList().getItemIterator();
		while (iterator.hasNext()) {
			final SurveyItem2 definition = iterator.next();
			// The shared size group gives every row the same width.
			this.panel.add(new QuestionRowPanel(this, definition), new CC().sizeGroupX("items"));
		}
		// Needed after removeAll and add so the layout is computed again for the new rows.
		this.panel.revalidate();
	}

	@Override
	public void packDialog() {
		// Packs to the preferred size before the base class's own packing runs.
		this.pack();
		super.packDialog();
	}

	public void setListener(final RefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isScrollable() {
		// The dialog reports itself as not scrollable; the item rows have their own scroll pane.
		return false;
	}
}
