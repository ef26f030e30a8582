/*
 * Converts one page from the older RecognizedData layout into a RecoPageData. The page metadata is
 * copied first, then every raw question id in allQIds is stripped of its "+", ":" and "*"
 * decorations and imported through whichever of the freetext, barcode, checkbox and number
 * branches list it. Those branches can add answers to the same question. Colon ids shift answer
 * ids by an offset derived from the zeros after the colon, and markCheckedAnswers reverses that
 * shift. A final normalizeAnswerIds pass renumbers the answers.
 */
package de.talvano.zensus.paper;

import SourceFile.WildcardRecoClass;

import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.model.VerifyDigitMarkValue;

import java.util.List;
import java.util.Map;

/**
 * Converts the old RecognizedData format into RecoPageData.
 */
class RecoPageData$OldRecoConverter {
	/**
	 * Never instantiated; the class only provides the static convert.
	 */
	private RecoPageData$OldRecoConverter () { }

	/**
	 * Builds the page's metadata from the old fields, then imports each question. A question id
	 * may appear in several of the old maps, so the branches below run in order on the same id and
	 * may add to a question that an earlier branch created.
	 */
	public static RecoPageData convert(final RecognizedData oldData) {
		RecoPageData.PageMetaInformation pageInfo = new RecoPageData.PageMetaInformation();
		// setLocation copies the coordinates into the point objects that PageMetaInformation
		// already holds, rather than sharing the old objects.
		pageInfo.pdfRefTL.setLocation(oldData.pdfRefTL);
		pageInfo.pdfRefTR.setLocation(oldData.pdfRefTR);
		pageInfo.pdfRefBL.setLocation(oldData.pdfRefBL);
		pageInfo.pdfRefBR.setLocation(oldData.pdfRefBR);
		pageInfo.supplementalMarks = oldData.supplementalMarks;
		pageInfo.imageTL.setLocation(oldData.tiffTL);
		pageInfo.imageTR.setLocation(oldData.tiffTR);
		pageInfo.imageBL.setLocation(oldData.tiffBL);
		pageInfo.imageBR.setLocation(oldData.tiffBR);
		pageInfo.backupTL.setLocation(oldData.backupTL);
		pageInfo.backupTR.setLocation(oldData.backupTR);
		pageInfo.backupBL.setLocation(oldData.backupBL);
		pageInfo.backupBR.setLocation(oldData.backupBR);
		pageInfo.coordCoefficients = oldData.coordCoefficients;
		pageInfo.veranstaltungsId = oldData.vano;
		pageInfo.page = oldData.pageno;
		pageInfo.totalPages = oldData.totalPages;
		pageInfo.rotated = oldData.rotated;
		pageInfo.barcode128 = oldData.barcode128;
		pageInfo.language = oldData.language;
		pageInfo.imageHeight = oldData.tiffHeight;
		pageInfo.imageWidth = oldData.tiffWidth;
		pageInfo.imageFileName = oldData.tiffFileName;

		RecoPageData res = new RecoPageData(pageInfo);
		res.changeOuterToInnerCorners();
		// import the questions of the old data
		for (String rawQuestionId: oldData.allQIds) {
			// The stripped id becomes the question key, while the raw id stays the key into the
			// old maps; for example "12+3" becomes "12" and "7:00*" becomes "7".
			String questionId = stripDecorations(rawQuestionId);

			if (oldData.freeQIds.contains(rawQuestionId)) {
				// hasQuestion only checks top-level questions. The first raw id that maps to a
				// freetext question creates it and sets its marked state. Later raw ids that strip
				// to the same id only add another text field answer with id 0.
				if (!res.hasQuestion(questionId)) {
					res.addQuestion(questionId, QuestionType.FREETEXT_QUESTION);
					final RecoAnswerData free = res.getQuestion(questionId).addTextFieldAnswer(0,
							oldData.freeQuestions.get(rawQuestionId), null);
					free.setTextFieldState(oldData.freeQWasMarked.get(rawQuestionId) ? RecoState.MARKED : RecoState.EMPTY);
				} else
					res.getQuestion(questionId).addTextFieldAnswer(0, oldData.freeQuestions.get(rawQuestionId), null);
			}

			// addQuestion returns the existing question when the id is already present, so a
			// barcode entry can reuse a question made by the freetext branch.
			if (oldData.barcodeQIds != null && oldData.barcodeQIds.containsKey(rawQuestionId)) {
				RecoQuestionData bc = res.addQuestion(questionId, QuestionType.BARCODE_QUESTION);
				bc.setBarcodeType(oldData.barcodeQIds.get(rawQuestionId));
				bc.addTextFieldAnswer(0, oldData.barcodeQuestions.get(rawQuestionId), null);
				bc.setOverrideValue(oldData.barcodeValues.get(rawQuestionId));
			}

			if (oldData.checkboxQIds.contains(rawQuestionId)) {
				RecoQuestionData q;
				// Tested in this order: a trailing "*" wins over a colon. An id such as "5:00*"
				// therefore becomes a multi-selection question, yet its answer ids are still
				// offset below because hasColonMarker looks at the raw id.
				if (isMultiSelection(rawQuestionId)) {
					q = res.addQuestion(questionId, QuestionType.MULTI_SEL_QUESTION);
				} else if (hasColonMarker(rawQuestionId)) {
					q = res.addQuestion(questionId, QuestionType.NUM_MATRIX_QUESTION);

					if (Initializer.isExamMode())
						q.setIgnoresNeedsCorrectionReasons(oldData.matrikelVisited);
				} else if (questionId.equals("dozentQuest")) {
					// The renamed id is used by every later step of this iteration, including the
					// bounds, format and decision lookups.
					questionId = "-3";
					q = res.addQuestion(questionId, QuestionType.PERSON_SELECTION_QUESTION);
				} else if (questionId.equals("tutorQuest")) {
					questionId = "-2";
					q = res.addQuestion(questionId, QuestionType.PERSON_SELECTION_QUESTION);
				} else
					q = res.addQuestion(questionId, QuestionType.SINGLE_SEL_QUESTION);
				
				for (Integer i : oldData.checkboxQuestions.get(rawQuestionId).keySet()) {
					final int ia = i;
					// For raw id "5:100", the two zeros give an offset of 20, so old checkbox 3
					// becomes answer 23.
					final int answerId = hasColonMarker(rawQuestionId) ? (ia + colonZeroOffset(rawQuestionId)) : ia;

					res.addCheckboxAnswer(questionId, answerId, oldData.checkboxQuestions.get(rawQuestionId).get(i));
					RecoAnswerData answer = q.getAnswer(answerId);
					// Each grayValues entry is an array holding the gray rating at index 0 and the
					// inner-white value at index 1.
					answer.setGrayRating(oldData.grayValues.get(rawQuestionId).get(i)[0]);
					answer.setInnerWhite(oldData.grayValues.get(rawQuestionId).get(i)[1]);
				}
			}

			// The override, digit rectangles, digit classes and mark states are only imported when
			// numberQRecoIds exists. getQuestion here may find a question made by an earlier
			// branch.
			if (oldData.numberQRecoIds != null  ) {
				if (oldData.numberQRecoIds.contains(rawQuestionId))
					res.addQuestion(questionId, QuestionType.NUM_RECO_QUESTION);
				if (oldData.numberRecoOverrideValue != null &&
						oldData.numberRecoOverrideValue.containsKey(rawQuestionId))
					res.getQuestion(questionId).setOverrideValue(oldData.numberRecoOverrideValue.get(rawQuestionId));
				if (oldData.numberRecoQuestions != null &&
						oldData.numberRecoQuestions.containsKey(rawQuestionId)) {
					for (Integer i : oldData.numberRecoQuestions.get(rawQuestionId).keySet()) {
						final int ia = i;
						// extractColonPart is non-null exactly when the raw id has a colon, so
						// this applies the same offset rule as the checkbox branch.
						final int id = extractColonPart(rawQuestionId) != null ? (ia + colonZeroOffset(rawQuestionId)) : ia;

						DoubleRectangle cr = oldData.numberRecoQuestions.get(rawQuestionId).get(i);
						res.getQuestion(questionId).addTextFieldAnswer(id, cr, null);

						if (oldData.numberRecoQuestionDigitClass != null &&
								oldData.numberRecoQuestionDigitClass.containsKey(rawQuestionId)) {
							RecoDigitClass digitClass = oldData.numberRecoQuestionDigitClass.get(rawQuestionId).get(i);
							res.getQuestion(questionId).getAnswer(id).setNumberRecoDigitClass(digitClass);
						}

						if (oldData.numberRecoQuestionMarkedState != null &&
								oldData.numberRecoQuestionMarkedState.containsKey(rawQuestionId)) {
							VerifyDigitMarkValue markedState = oldData.numberRecoQuestionMarkedState.get(rawQuestionId).get(i);
							res.getQuestion(questionId).getAnswer(id).setDigitMarkValue(markedState);
						}

						// Old data carries no character classification, so every digit starts as
						// not classified.
						res.getQuestion(questionId).getAnswer(id).setWildcardRecoCharClass(WildcardRecoClass.NOT_CLASSIFIED);
					}
				}
			}

			// Looked up after all the adding branches, using the possibly renamed id.
			RecoQuestionData q = res.getQuestion(questionId);

			// numQBounds is keyed by the stripped id, unlike the other old maps, which use the raw
			// id.
			if (oldData.numQBounds != null && oldData.numQBounds.containsKey(questionId)) {
				final Integer[] bounds = oldData.numQBounds.get(questionId);
				q.setNumQBounds(bounds[0], bounds[1]);
			}

			if (oldData.numQFormats != null && oldData.numQFormats.containsKey(rawQuestionId))
				q.setNumberQuestionFormat(oldData.numQFormats.get(rawQuestionId));

			if (oldData.enterOtherAreas != null && oldData.enterOtherAreas.containsKey(rawQuestionId)) {
				for (Integer i : oldData.enterOtherAreas.get(rawQuestionId).keySet()) {
					final int ia = i;
					final int id = hasColonMarker(rawQuestionId) ? (ia + colonZeroOffset(rawQuestionId)) : ia;

					DoubleRectangle r = oldData.enterOtherAreas.get(rawQuestionId).get(i);
					q.addTextFieldAnswer(id, r, null);
				}
			}

			// When both maps list the question, clearDecisions wins and needCorrection is ignored.
			if (oldData.clearDecisions.containsKey(rawQuestionId))
				markCheckedAnswers(rawQuestionId, q, oldData.clearDecisions);
			else if (oldData.needCorrection.containsKey(rawQuestionId)) {
				markCheckedAnswers(rawQuestionId, q, oldData.needCorrection);
			}
		}

		// This shifts the non-negative ids of selection questions up by one, so ids imported from
		// 0 become 1-based.
		res.normalizeAnswerIds();
		return res;
	}

	/**
	 * Marks as checked every answer whose id, with the colon offset undone, appears in the old
	 * list for this question. For example, answer 23 of "5:100" is checked when the list holds 3.
	 */
	private static void markCheckedAnswers(final String question, final RecoQuestionData q,
	                                       final Map<String, List<Integer>> answerIds) {
		for (Integer base : q.getAnswerIds()) {
			int i = base;
			if (hasColonMarker(question))
				i -= colonZeroOffset(question);
			List<Integer> iList = answerIds.get(question);
			if (iList.contains(i)) {
				q.getAnswer(base).setCheckboxState(RecoState.MARKED);
			}
		}
	}

	private static boolean isMultiSelection(final String q) {
		return q.endsWith("*");
	}

	private static boolean hasColonMarker(final String q) {
		return q.contains(":");
	}

	private static boolean hasPlusMarker(final String q) {
		return q.contains("+");
	}

	/**
	 * Returns the text after the first colon without a trailing "*", such as "100" for "5:100*",
	 * or null when there is no colon.
	 */
	private static String extractColonPart(final String q) {
		String res = q;
		if (hasColonMarker(res)) {
			res = res.substring(res.indexOf(":") + 1);
			if (isMultiSelection(res))
				res = res.substring(0, res.length() - 1);
		} else
			res = null;

		return res;
	}

	/**
	 * Counts every '0' in the part after the colon and multiplies by ten: "5:100" gives 20 and
	 * "5:1" gives 0. Callers only pass ids that contain a colon, because the tail would otherwise
	 * be null.
	 */
	private static int colonZeroOffset(final String q) {
		int res = 0;
		String tail = extractColonPart(q);
		int startIndex = -1;
		while ((startIndex = tail.indexOf("0", startIndex + 1)) != -1)
			++res;
		return res * 10;
	}

	/**
	 * Cuts at the first "+", then at the first ":", then drops a trailing "*"; "4:00+1" becomes
	 * "4".
	 */
	private static String stripDecorations(final String q) {
		String res = q;
		if (hasPlusMarker(res))
			res = res.substring(0, res.indexOf("+"));
		if (hasColonMarker(res))
			res = res.substring(0, res.indexOf(":"));
		if (isMultiSelection(res))
			res = res.substring(0, res.length() - 1);
		return res;
	}

}
