/*
 * SAX handler that builds the questions and answers of an AbstractRecognizedPage from a
 * questionnaire layout document; setPage must be called before parsing. MCQUESTION, FREEQUESTION
 * and NUMQ elements create questions. Their ACTIVE children select an answer index, and POSITION
 * elements add checkbox answers inside an ACTIVE or question-level fields outside one. The current
 * question id, active index and capture index are held in fields between start and end events. The
 * highest PAGE seen is collected for the caller, and number questions left without answers are
 * removed when QUESTIONNAIRE closes.
 */
package SourceFile;

import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.DoubleRectangle;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionData;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class QuestionXmlHandler extends DefaultHandler {
	final SheetXmlReader owner;

	/**
	 * Highest PAGE attribute seen on MCQUESTION, FREEQUESTION and ID elements. It starts at
	 * Integer.MIN_VALUE so that any page replaces it, and it stays there if none appears.
	 */
	private int maxPage;

	private String questionId = null;
	private String questionBase = null;
	/**
	 * Answer index of the open ACTIVE element, or -1 outside one. POSITION uses it to choose
	 * between a checkbox answer and a question-level field.
	 */
	private int activeNumber = -1;
	private int lastActive;
	private int activeIndex;

	/**
	 * Answer index of the open CAPTURE element, or -1; it becomes the text field index for
	 * free-text positions.
	 */
	private int captureIndex = -1;
	private AbstractRecognizedPage page;

	QuestionXmlHandler(SheetXmlReader owner) {
		super();
		this.owner = owner;
		maxPage = Integer.MIN_VALUE;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		switch (qName) {
		case "MCQUESTION":
			int maxPage = getIntAttribute(atts, "PAGE");
			this.maxPage = Math.max(maxPage, this.maxPage);
			// A version of -1 accepts questions from every page. Otherwise a question whose PAGE
			// differs is skipped, and its ACTIVE and POSITION children are ignored because
			// questionId stays null.
			if (owner.version == -1 || maxPage == owner.version) {
				questionId = atts.getValue("ID");
				questionBase = cleanId(questionId);
				String id = normalizeId(questionId);

				// An id with one or two trailing stars is a multi-select question. It becomes
				// K_PRIM under its base id only when isKlaus holds and isFrageValid confirms the
				// question.
				if (isMultiSelect(questionId)) {

					if (Initializer.isKlaus() && isFrageValid(questionBase)) {
						page.addQuestion(questionBase, QuestionType.K_PRIM);
					} else {

						page.addQuestion(id, QuestionType.MULTI_SEL_QUESTION);
					}
				} else if (hasSubIndex(questionId)) {
					RecoQuestionData q;
					if (Initializer.isKlaus()) {
						q = page.addQuestion(questionBase, QuestionType.MATRIKEL);
					} else {
						q = page.addQuestion(id, QuestionType.NUM_MATRIX_QUESTION);
					}
					String format = null;

					format = atts.getValue("FORMAT");

					if (format != null) {
						q.setNumberQuestionFormat(format);
					}

					Integer min = 0;

					Integer max = 0;

					if (q.getNumberQuestionMaxBound()  != null) {
						max = q.getNumberQuestionMaxBound() ;
					}
					// The upper bound grows with the sub-index after the colon. ID "5:3" gives 10
					// * 3 - 1 = 29, which is kept only if it is above the bound already stored on
					// the question.
					Integer neu = 10 * Integer.parseInt(atts.getValue("ID").substring(atts.getValue("ID").indexOf(":") + 1)) - 1;
					max = Math.max(max,
							neu);

					if (max != 0) {
						q.setNumQBounds(min, max);
					}
				} else if (questionBase.equals("-3") || questionBase.equals("-2")) {
					page.addQuestion(questionBase, QuestionType.PERSON_SELECTION_QUESTION);
				} else {
					page.addQuestion(id, QuestionType.SINGLE_SEL_QUESTION);
				}
			}
			break;
		case "ACTIVE":
			if (questionId != null) {
				activeNumber = getIntAttribute(atts, "ID");

				if (activeNumber == -3) {
					/* interpret -3 as increment */
					activeNumber = lastActive + 1;
				} else if (activeNumber == -2) {
					/* interpret -2 as no answer */
					activeNumber = -99;
				} else {
					// Sub-indexed ids shift by ten per zero in the sub value, or by -1 when the
					// sub value is exactly "0". ACTIVE 3 on "5:100" gives 23, and on "5:0" it
					// gives 2. Plain questions other than the person selections shift by one, so
					// ACTIVE 0 becomes answer 1.
					if (hasSubIndex(questionId)) {
						activeNumber += countZeros(questionId);
					} else if (activeNumber >= 0 && !questionBase.equals("-3") && !questionBase.equals("-2")) {
						activeNumber++;
					}
				}

				// Unlike activeNumber, activeIndex is not reset when ACTIVE ends, so a later
				// CAPTURE can still pick it up.
				activeIndex = activeNumber;

				// The no-answer value -99 leaves lastActive unchanged, so a later -3 still counts
				// on from the last real answer.
				if (activeNumber != -99) {
					lastActive = activeNumber;
				}
			}
			break;
		case "POSITION":
			if (questionId != null && activeNumber != -1) {
				DoubleRectangle bounds = SheetXmlReader.parseRectangle(atts, true);
				String id = normalizeId(questionId);

				/* coordinates of checkboxes have to be swapped horizontally */
				RecoAnswerData answer = page.addCheckboxAnswer(id, activeNumber, bounds);
				OType oType;
				// Single-star and triple-star ids get rectangles, while plain and double-star ids
				// get circles; for example "12*" is rectangular and "12**" circular.
				if ((isMultiSelect(questionId) && !isDoubleStar(questionId)) || (isTripleStar(questionId))) {
					/*
					 * rectangular entry in questionnaire if any entry has single
					 * star
					 */
					oType = OType.RECTANGLE;
				} else {
					// circular entry in pool
					oType = OType.CIRCLE;
				}
				answer.setOType(oType);

			} else if (questionId != null) {
				DoubleRectangle bounds = SheetXmlReader.parseRectangle(atts, false);
				String id = normalizeId(questionId);

				if (!hasSubIndex(questionId)) {
					/* coordinates of freetext answers are not swapped */

					if (captureIndex == -1) {
						page.getQuestion(id).addTextFieldAnswer(0, bounds, null);
					} else {
						page.getQuestion(id).addTextFieldAnswer(captureIndex, bounds, null);
					}

				} else {
					String value = getSubValue(questionId);
					// The number question is created on first use, so several POSITIONs with the
					// same base id share one question.
					if (!page.hasQuestion(id)) {
						page.addQuestion(id, QuestionType.NUM_RECO_QUESTION);
					}

					/*
					 * number question checkbox answers are oval-shaped, in
					 * contrast to the single/multi sel questions
					 */
					page.addCheckboxAnswer(id, Integer.parseInt(value), bounds).setOType(OType.CIRCLE);
				}
			}
			break;
		case "FREEQUESTION":
			maxPage = getIntAttribute(atts, "PAGE");
			this.maxPage = Math.max(maxPage, this.maxPage);
			if (owner.version == -1 || maxPage == owner.version) {
				questionId = atts.getValue("ID");
				questionBase = cleanId(questionId);
				String id = normalizeId(questionId);
				page.addQuestion(id, QuestionType.FREETEXT_QUESTION);
			}
			break;
		case "SUPPMARK":
			double x1 = SheetXmlReader.parseDouble(atts, "X1");
			double x2 = SheetXmlReader.parseDouble(atts, "X2");
			double y = SheetXmlReader.parseDouble(atts, "Y");
			double width = SheetXmlReader.parseDouble(atts, "W");
			// Supplemental marks are added regardless of the page version filter.
			page.getSupplementalMarks().add(new SupplementalMark(x1, x2, y, width));
			break;
		case "CAPTURE":
			if (atts.getValue("ID") != null) {
				captureIndex = activeIndex;
			}
			break;
		case "ID":
			maxPage = getIntAttribute(atts, "PAGE");
			this.maxPage = Math.max(maxPage, this.maxPage);
			break;
		case "NUMQ":
			String id = atts.getValue("ID");
			RecoQuestionData q;
			// TYPE must be present here. When MIN is given, MAX must be given too and both must be
			// integers.
			if ((atts.getValue("TYPE")).equals(NumberQuestionLayout.MATRIX.getKey())) {
				// matrix
				if (Initializer.isKlaus()) {
					q = page.addQuestion(id, QuestionType.MATRIKEL);
				} else {
					q = page.addQuestion(id, QuestionType.NUM_MATRIX_QUESTION);
				}
			} else {
				// static number question
				q = page.addQuestion(id, QuestionType.NUM_RECO_QUESTION);
			}
			String format = atts.getValue("FORMAT");
			if (format != null) {
				q.setNumberQuestionFormat(format);
			}
			String min = atts.getValue("MIN");
			if (min != null) {
				Integer minB = Integer.parseInt(min);
				Integer max = Integer.parseInt(atts.getValue("MAX"));
				q.setNumQBounds(minB, max);
			}
			break;
		}
	}

	/**
	 * Parses the base id as an integer, so a non-numeric id throws NumberFormatException. In
	 * online mode it indexes the exam model's question list, and an index past the end gives
	 * false; otherwise it uses Frage.loadFromDB2.
	 */
	private boolean isFrageValid(String questionBase2) {
		/*
		 * If not only matrix, quick fix if interactive questions in reco are
		 * deleted. Check if the K'Prim Question still exists as Multiple choice
		 * and K'Prim
		 */
		Integer qnummer = Integer.parseInt(questionBase2);
		Frage frage = null;
		if (KlausApplication.isOnlineMode()) {
			List<Frage> questionList = KlausApplication.getExamModel().getQuestions();
			if (qnummer < questionList.size()) {
				frage = questionList.get(qnummer);
			}
		} else {
			frage = Frage.loadFromDB2(qnummer);
		}

		return frage != null && frage.hasMultiSelect() && frage.isKPrim();
	}

	@Override
	public void endElement(String uri, String localName, String qName) {

		switch (qName) {
		case "MCQUESTION":
			questionId = null;
			questionBase = null;
			break;
		case "ACTIVE":
			// Resetting to -1 sends any later POSITION of the same question to the question-level
			// branch.
			activeNumber = -1;
			break;
		case "FREEQUESTION":
			questionId = null;
			questionBase = null;
			break;
		case "CAPTURE":
			captureIndex = -1;
			break;
		// Once the questionnaire closes, number questions of either kind that received no answers
		// are removed from the page data.
		case "QUESTIONNAIRE":
			/* cleanup */
			RecoPageData page2 = page.getRecoPageData();
			if (page2 != null) {
				Collection<String> numQuestions = page2.getQuestionIds(QuestionType.NUM_RECO_QUESTION, true);
				numQuestions.addAll(page2.getQuestionIds(QuestionType.NUM_MATRIX_QUESTION, true));
				Set<String> ids = new HashSet<>();
				for (String s : numQuestions) {
					RecoQuestionData question = page2.getQuestion(s);
					if (question.getAnswerIds().isEmpty()) {
						ids.add(s);
					}
				}

				page2.removeQuestions(ids);
			}
		}
	}

	public void resetMaxPage() {
		maxPage = Integer.MIN_VALUE;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public void setPage(AbstractRecognizedPage page) {
		this.page = page;
	}

	private int getIntAttribute(Attributes atts, String key) {
		String value = atts.getValue(key);
		return Integer.parseInt(value);
	}

	private boolean isMultiSelect(String id) {
		// Matches ids with one or two trailing stars after non-star text, such as "7*" or "7**",
		// but not "7***" or "7".
		return id.matches("^[^\\*]+\\*$") || isDoubleStar(id);
	}

	private boolean isDoubleStar(String id) {
		return id.matches("^[^\\*]+\\*\\*$");
	}

	private boolean isTripleStar(String id) {
		return id.matches("^[^\\*]+\\*\\*\\*$");
	}

	private boolean hasSubIndex(String id) {
		return id.contains(":");
	}

	/**
	 * Returns the text after the first colon, with one star removed when that text ends in one or
	 * two stars. "5:3*" gives "3", and "5:3**" gives "3*".
	 */
	private String getSubValue(String id) {
		String id1 = id;
		if (hasSubIndex(id1)) {
			String substring = id1.substring(id1.indexOf(":") + 1);

			if (isMultiSelect(substring)) {
				/* drop the trailing star */
				substring = substring.substring(0, substring.length() - 1);
			}

			return substring;
		} else {
			return null;
		}
	}

	/**
	 * Counts the '0' characters in the sub value and multiplies by ten, so "100" gives 20 and "25"
	 * gives 0; a sub value of exactly "0" gives -1. The id must contain a colon, since getSubValue
	 * returns null otherwise.
	 */
	private int countZeros(String id) {
		int count = 0;

		String subValue = getSubValue(id);
		if (subValue.equals("0")) {
			return -1;
		}

		int tempIndex = -1;
		while ((tempIndex = subValue.indexOf('0', tempIndex + 1)) != -1) {
			count++;
		}

		return count * 10;
	}

	/**
	 * Cuts at the first "+" unless it is the first character, then normalizes, so "12+a*" becomes
	 * "12".
	 */
	private String cleanId(String id) {
		int index = id.indexOf("+");
		if (index > 0) {
			id = id.substring(0, index);
		}

		return normalizeId(id);
	}

	/**
	 * Strips the sub-question and multi-select suffixes from an id in the form
	 * questionnumber:subquestion. The lecturer and tutor ids map to -3 and -2.
	 * 
	 * @param id
	 *            the question id
	 * @return questionnumber
	 */
	private String normalizeId(String id) {
		// The special names are compared before any cutting, so only the exact strings are mapped.
		// "12:3*" loses ":3*" at the colon and yields "12".
		if (id.equals("dozentQuest")) {
			return "-3";
		} else if (id.equals("tutorQuest")) {
			return "-2";
		}

		/* sup/subquestions */
		int index = id.indexOf(":");
		if (index > 0) {
			id = id.substring(0, index);
		}

		/* multiselects */
		index = id.indexOf("*");
		if (index > 0) {
			id = id.substring(0, index);
		}

		return id;
	}
}
