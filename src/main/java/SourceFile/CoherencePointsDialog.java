/*
 * Checks every multiple-choice question of a survey by comparing the score its exam part's scoring
 * scheme can reach with the number set on the question. Mismatches are collected per exam part
 * into a single-select map or a multi-select map, and the result is rendered as an HTML message.
 * The maps and the changed flag are filled only by buildCoherenceMessage, which createContent
 * calls. onShow and validateInput rely on that step having run, because they show the OK button
 * and write back scores only when changed is true. On OK, each recorded question gets its
 * reachable score snapped with the course's floorTo.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;
import de.talvano.zensus.model.Frage;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog zum Anzeigen der Punktewerte-Daten
 */
class CoherencePointsDialog extends ZensusDialog {

	/** Erstellt einen CoherencePointsDialog */
	CoherencePointsDialog(Survey exam) {
		this.exam = exam;
		build();
		setMaximumSize(new Dimension(950, 500));
	}

	@Override
	public String createTitle() {
		return Messages.getString("klausurview.points.coherence");
	}

	@Override
	public boolean validateInput() {
		// Nothing is written unless buildCoherenceMessage found at least one question whose
		// snapped score differs from the set one. The method always returns true, so the dialog
		// closes either way.
		if (changed) {
			ExamCourse pointsInterval = exam.getExamCourse();

			for (LinkedHashMap<MultipleChoiceQuestion, Integer> errors : singleSelectErrors.values()) {
				Set<Entry<MultipleChoiceQuestion, Integer>> entrySet = errors.entrySet();

				for (Entry<MultipleChoiceQuestion, Integer> entry : entrySet) {
					MultipleChoiceQuestion frage = entry.getKey();
					// The stored value is the reachable score; floorTo snaps it to the exam course
					// before it becomes the question's score.
					frage.setScore(pointsInterval.floorTo((double) entry.getValue().intValue()));
				}
			}

			for (LinkedHashMap<MultipleChoiceQuestion, Integer> errors : multiSelectErrors.values()) {
				for (Entry<MultipleChoiceQuestion, Integer> entry : errors.entrySet()) {
					MultipleChoiceQuestion frage = entry.getKey();
					frage.setScore(pointsInterval.floorTo((double) entry.getValue().intValue()));
				}
			}
		}
		return true;
	}

	@Override
	public String getOkText() {
		return Messages.getString("generic.change");
	}

	@Override
	public JComponent createContent() {
		JLabel label = GuiFactory.createLabel();
		String coherenceMessages = buildCoherenceMessage();
		// A null message means no discrepancy was found, or the survey is null, so the all-ok text
		// is shown instead.
		if (coherenceMessages == null) {
			label.setText(Messages.getString("klausurview.points.coherence.all.ok"));
		} else {
			label.setText(coherenceMessages);
		}

		MigPanel panel = new MigPanel(new LC().minWidth("700").maxWidth("900").wrapAfter(1));
		CC col0 = new CC().grow().push();
		panel.add(label, col0);
		return panel;
	}

	@Override
	public void onShow() {
		// Without applicable changes, only a single confirm button remains. With changes, cancel
		// is relabelled as declining them and OK becomes visible.
		if (changed) {
			cancelButton.setText(Messages.getString("klausurview.bt.do.not.change"));
		} else {
			cancelButton.setText(Messages.getString("generic.confirm"));
		}
		okButton.setVisible(changed);
	}


	private String buildCoherenceMessage() {
		if (exam == null) {
			return null;
		}

		ExamCourse pointsInterval = exam.getExamCourse();
		// Becomes true if any question has isKPrim set, and selects the alternative
		// multi-select heading for the whole message.
		boolean kPrim = false;
		boolean changeable = false;
		List<ExamPart> blocksWithDiscrepanceErrors = new ArrayList<>();

		// Elements are skipped, without being recorded, when self() yields null or when they have
		// no question block or no exam part.
		for (AbstractQuestion element : exam.getAllQuestions()) {
			MultipleChoiceQuestion antwortFrage = element.self();

			if (antwortFrage == null) {
				continue;
			}
			kPrim |= antwortFrage.isKPrim();

			QuestionBlock fragenblock = antwortFrage.getQuestionBlock();
			if (fragenblock == null) {
				continue;
			}

			ExamPart pruefungsteil = fragenblock.getExamPart();

			if (pruefungsteil == null) {
				continue;
			}

			ScoringScheme scheme;
			// The scoring scheme comes from the exam part and depends on question kind: the
			// isKPrim kind first, then score-enabled, then the plain text type.
			if (antwortFrage.isKPrim()) {
				scheme = pruefungsteil.getEffectiveKprimScoring();
			} else if (antwortFrage.isScoreEnabled()) {
				scheme = pruefungsteil.getEffectiveMultiScoring();
			} else {
				scheme = pruefungsteil.getEffectiveSingleScoring();
			}

			// The reachable score comes from the scheme the branch above picked. It is compared
			// with getMaxAnswers, the value shown as "set" in the table.
			int reachableScore = scheme.scoreAnswers(antwortFrage);
			Integer korrekteAntworten = antwortFrage.getMaxAnswers();

			// A mismatching question is filed under its exam part, in the multi-select map if
			// isScoreEnabled and otherwise in the single-select map. Its reachable score is stored
			// with it.
			if (reachableScore != korrekteAntworten.intValue()) {
				// Error found
				LinkedHashMap<MultipleChoiceQuestion, Integer> errors = (antwortFrage.isScoreEnabled()?multiSelectErrors :singleSelectErrors)
						.computeIfAbsent(pruefungsteil, 	x-> new LinkedHashMap<>());
				errors.put(antwortFrage, reachableScore);
					// The list keeps exam parts in the order their first mismatch appears and
					// holds each part once; the message headings follow this order.
					if (!blocksWithDiscrepanceErrors.contains(pruefungsteil)) {
						blocksWithDiscrepanceErrors.add(pruefungsteil);
					}
					// Worked case: the reachable score is 7, floorTo maps it to 6 and the set
					// value is 5. Then 6≠7 makes changeable true, and 6≠5 makes changed true.
					int ok = pointsInterval.floorTo((double) reachableScore);
					if (!changeable && ok != reachableScore) {
						changeable = true;
					}
					if (ok != korrekteAntworten.intValue()) {
						changed = true;
					}
				
			}
		}

		if (blocksWithDiscrepanceErrors.isEmpty()) {
			return null;
		}

		// Reached only when at least one part has a mismatch.
		return buildMessageHtml(pointsInterval, blocksWithDiscrepanceErrors, kPrim, changeable);
	}
	
	private String buildMessageHtml(ExamCourse pointsInterval, List<ExamPart> blocksWithDiscrepanceErrors, boolean kPrim, boolean changeable) {
		StringBuilder builder = new StringBuilder("<html>");
		builder.append(HtmlTags.wrapBold(Messages.getString("klausurview.points.coherence.discrepance.intro")));

		for (ExamPart part : blocksWithDiscrepanceErrors) {
			String heading = ExamStructurePerspective.getPartLabel(part) + " " + part.toString();
			builder.append(HtmlTags.wrapH3(heading));

			// A part may appear in one map or both. Each present map adds its own heading and
			// table under the part's heading.
			LinkedHashMap<MultipleChoiceQuestion, Integer> errors = singleSelectErrors.get(part);

			if (errors != null) {
				builder.append(HtmlTags.wrapBold(Messages.getString("klausurview.points.coherence.singlesel.error", part.getEffectiveSingleScoring().getName12())));
				// The extra "change to" column appears only when changeable and changed are both
				// true.
				appendErrorTable(builder, errors, pointsInterval, changeable && changed);
			}

			errors = multiSelectErrors.get(part);

			if (errors != null) {
				if (kPrim) {
					builder.append(HtmlTags.wrapBold(Messages.getString("klausurview.points.coherence.multisel.kprim.error", part.getEffectiveMultiScoring().getName12())));
				} else {
					builder.append(HtmlTags.wrapBold(Messages.getString("klausurview.points.coherence.multisel.error", part.getEffectiveMultiScoring().getName12())));
				}

				appendErrorTable(builder, errors, pointsInterval, changeable && changed);
			}
		}
		builder.append(HtmlTags.wrapParagraph(""));

		// The closing sentence depends on the flags. Without changeable the "changeable" text is
		// used; with changeable and changed the "nearly changeable" text; otherwise the
		// "unchangeable" text.
		if (!changeable) {
			builder.append(HtmlTags.wrapBold(Messages.getString("klausurview.points.coherence.changeable")));
		} else if (changed) {
			builder.append(HtmlTags.wrapBold(Messages.getString("klausurview.points.coherence.nearly.changeable")));
		} else {
			builder.append(HtmlTags.wrapBold(Messages.getString("klausurview.points.coherence.unchangeable")));
		}
		return builder.append("</html>").toString();
	}

	private static void appendErrorTable(StringBuilder builder, LinkedHashMap<MultipleChoiceQuestion, Integer> errors, ExamCourse pointsInterval, boolean withChanged) {
		builder.append("<table style='margin-top: 5px' border='1'>");
		builder.append("<tr>");
		builder.append(HtmlTags.wrapTableHeaderAligned("left", Messages.getString("klausurview.points.coherence.question.no")));
		builder.append(HtmlTags.wrapTableHeaderAligned("left", Messages.getString("klausurview.points.coherence.questiontext")));
		builder.append(HtmlTags.wrapTableHeaderAligned("right", Messages.getString("klausurview.points.coherence.set")));
		builder.append(HtmlTags.wrapTableHeaderAligned("right", Messages.getString("klausurview.points.coherence.reachable")));

		if (withChanged) {
			builder.append(HtmlTags.wrapTableHeaderAligned("right", Messages.getString("klausurview.points.coherence.change.to")));
		}
		builder.append("</tr>");

		// Rows follow the LinkedHashMap's insertion order, which is the order in which
		// getAllQuestions returned the questions.
		for (Entry<MultipleChoiceQuestion, Integer> entry : errors.entrySet()) {
			builder.append("<tr>");
			MultipleChoiceQuestion question = entry.getKey();
			Integer errorPoints = entry.getValue();
			// The number label is built from the question reloaded from the database by its id,
			// not from the MultipleChoiceQuestion object itself.
			builder.append(HtmlTags.wrapTableCellAligned("left", ExamStructurePerspective.getLabelFor(Frage.loadFromDB2(question.getDbId()))));
			builder.append(HtmlTags.wrapTableCellAligned("left", questionText(question)));
			builder.append(HtmlTags.wrapTableCellAligned("right", Frage.formatPoints(question.getMaxAnswers().intValue())));
			builder.append(HtmlTags.wrapTableCellAligned("right", Frage.formatPoints(errorPoints.intValue())));

			if (withChanged) {
				// This column repeats the value that validateInput would write for the row.
				builder.append(HtmlTags.wrapTableCellAligned("right", Frage.formatPoints(pointsInterval.floorTo((double) errorPoints.intValue()))));
			}
			builder.append("</tr>");
		}
		builder.append("</table>");
	}
	
	private static String questionText(MultipleChoiceQuestion q) {
		String fragentext = q.getQuestionText();
		// A question without text shows a placeholder message instead of an empty cell.
		if (Stuff.isEmpty(fragentext, true)) {
			return Messages.getString("dquestion.noquestiontext");
		}

		// Math is rendered first and markup stripped next. The plain result is then cut with
		// Stuff.truncate at 70.
		fragentext = MathQuestionEditor.renderMath(fragentext, false);
		fragentext = MarkupFormatter.stripAllMarkup(fragentext);
		return Stuff.truncate(fragentext, 70);
	}

	private Survey exam;
	/**
	 * This becomes true once any snapped reachable score differs from its question's set value. It
	 * controls the OK button and the write-back in validateInput.
	 */
	private boolean changed;
	// Je Prüfungsteil die Fragen, deren gesetzte Punkte von den erreichbaren
	// abweichen, jeweils mit den erreichbaren Punkten
	private final Map<ExamPart, LinkedHashMap<MultipleChoiceQuestion, Integer>> singleSelectErrors = new HashMap<>();
	private final Map<ExamPart, LinkedHashMap<MultipleChoiceQuestion, Integer>> multiSelectErrors = new HashMap<>();
}
