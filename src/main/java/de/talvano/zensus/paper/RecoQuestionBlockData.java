/*
 * Holds one block of recognized questions on a page as a tree: each block keeps its questions and
 * nested child blocks in hash maps keyed by id, plus id lists that keep their insertion order.
 * Most queries walk the tree depth-first, own questions before children; the child walk uses map
 * iteration, not insertion order. The parent and page links are transient, so read() rebuilds the
 * question and parent back-links, and the page must be handed down again through setPage. The
 * verification checks and the correction lookups return on the first question or block that
 * qualifies.
 */
package de.talvano.zensus.paper;

import SourceFile.Strings;
import SourceFile.HiddenAnswers;
import SourceFile.WildcardRecoClass;
import SourceFile.QuestionnaireModel;
import SourceFile.DateUtils2;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonSerializable;
import com.esotericsoftware.jsonbeans.JsonValue;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.model.VerifyDigitMarkValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

public class RecoQuestionBlockData implements JsonSerializable {

	private static final Logger logger = Logger.getLogger(RecoQuestionBlockData.class.getName());

	/**
	 * Key under which the parent stores this block; removeFromParent removes it by this id.
	 */
	private String id;

	/**
	 * Null for a top-level block. getBlockLevel counts the steps up to null, and removeFromParent
	 * hands such a block to the page instead.
	 */
	private transient RecoQuestionBlockData parentBlock;

	private transient AbstractRecognizedPage page;

	/**
	 * Holds the same keys as the questions map in insertion order; the index-based getters look up
	 * an id here and then fetch it from the map, so both must change together.
	 */
	private LinkedList<String> orderedQuestionIds;

	private HashMap<String, RecoQuestionData> questions;

	private LinkedList<String> orderedChildBlockIds;

	private HashMap<String, RecoQuestionBlockData> childBlocks;

	private boolean ignoresNeedsCorrectionReasons;

	/**
	 * No-argument constructor for reflective JSON reading; the collections stay null until read()
	 * calls ensureCollectionsInitialized.
	 */
	@SuppressWarnings("unused")
	private RecoQuestionBlockData() {
	}

	public RecoQuestionBlockData(String id, AbstractRecognizedPage page) {
		this.id = id;
		this.page = page;
		ensureCollectionsInitialized();
	}

	/**
	 * Fills in only the collections that are still null, so it can run after JSON reading without
	 * losing data already read.
	 */
	private void ensureCollectionsInitialized() {
		if (orderedQuestionIds == null) {
			orderedQuestionIds = new LinkedList<>();
		}
		if (questions == null) {
			questions = new HashMap<>();
		}
		if (orderedChildBlockIds == null) {
			orderedChildBlockIds = new LinkedList<>();
		}
		if (childBlocks == null) {
			childBlocks = new HashMap<>();
		}
	}

	/**
	 * Drops only this block's own questions; child blocks and their questions stay.
	 */
	public void clear() {
		this.questions.clear();
		this.orderedQuestionIds.clear();
	}

	@Override
	public void write(Json json) {
		json.writeFields(this);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		json.readFields(this, jsonData);
		// Collections absent from the JSON data would otherwise stay null and break every later
		// loop.
		ensureCollectionsInitialized();
		// The back-links to this block are not stored, so they are set again on every question and
		// direct child after reading.
		for (RecoQuestionData value : questions.values()) {
			value.setQuestionBlock(this);
		}
		for (RecoQuestionBlockData value : childBlocks.values()) {
			value.parentBlock = this;
		}
	}

	public AbstractRecognizedPage getPage() {
		return page;
	}

	/**
	 * Passes the page down through every nested block and question.
	 */
	public void setPage(RecoPageData page) {
		this.page = page;
		for (RecoQuestionData question : this.questions.values()) {
			question.setPage(page);
		}
		for (RecoQuestionBlockData questionBlock : this.childBlocks.values()) {
			questionBlock.setPage(page);
		}
	}

	/**
	 * Unlike addQuestion, this does not check whether the id already exists.
	 */
	public RecoQuestionBlockData addQuestionBlock(String id) {
		RecoQuestionBlockData questionBlockData = new RecoQuestionBlockData(id, this.page);
		questionBlockData.parentBlock = this;
		this.orderedChildBlockIds.add(id);
		this.childBlocks.put(id, questionBlockData);
		return questionBlockData;
	}

	public RecoQuestionData addQuestion(String id, QuestionType type) {
		// A repeated id returns the existing question; the given type is then ignored.
		if (this.questions.containsKey(id)) {
			return this.questions.get(id);
		}
		String actualQuestionId = id;
		Integer tableRow = null;
		// An id such as "12+3" names table row 3 of question 12: the first replace removes "+3" to
		// give "12", the second removes "12+" to give "3". The entry is still keyed by the full
		// "12+3", and a non-digit row throws NumberFormatException.
		if (id.contains("+")) {
			actualQuestionId = id.replaceFirst("\\+\\d+", "");
			tableRow = Integer.parseInt(id.replaceFirst("\\d+\\+", ""));
		}
		RecoQuestionData recoQuestionData = new RecoQuestionData(actualQuestionId, tableRow, type, this.page);
		recoQuestionData.setQuestionBlock(this);
		this.questions.put(id, recoQuestionData);
		this.orderedQuestionIds.add(id);
		return recoQuestionData;
	}

	public int countCheckboxQuestions(boolean recursive) {
		int result = 0;
		for (RecoQuestionData questionData : questions.values()) {
			if (questionData.hasCheckboxAnswer())
				result++;
		}
		if (recursive) {
			for (RecoQuestionBlockData blockData : childBlocks.values()) {
				result += blockData.countCheckboxQuestions(recursive);
			}
		}
		return result;
	}

	public int getQuestionCount(boolean recursive) {
		return getQuestionIds(recursive).size();
	}

	public int getQuestionCount(QuestionType questionType, boolean recursive) {
		return getQuestionIds(questionType, recursive).size();
	}

	/**
	 * The non-recursive form returns the internal list itself, not a copy. The recursive form
	 * builds a new list with this block's ids first, then each child's ids in map order.
	 */
	public Collection<String> getQuestionIds(boolean recursive) {
		if (!recursive) {
			return this.orderedQuestionIds;
		} else {
			List<String> result = new LinkedList<>();
			result.addAll(orderedQuestionIds);
			for (RecoQuestionBlockData questionBlockData : childBlocks.values()) {
				result.addAll(questionBlockData.getQuestionIds(true));
			}
			return result;
		}
	}

	/**
	 * Each id is resolved through seekQuestion, so ids that live in nested blocks are found too.
	 */
	public Collection<String> getQuestionIds(QuestionType questionType, boolean recursive) {
		List<String> result = new LinkedList<>();
		for (String questionId : getQuestionIds(recursive)) {
			RecoQuestionData q = seekQuestion(questionId);
			if (q.getType() == questionType) {
				result.add(questionId);
			}
		}
		return result;
	}

	public Collection<String> getChildBlockIds() {
		return this.orderedChildBlockIds;
	}

	public RecoQuestionData getQuestion(String id) {
		return questions.get(id);
	}

	public RecoQuestionBlockData getChildBlock(String id) {
		return childBlocks.get(id);
	}

	public String getId() {
		return this.id;
	}

	/**
	 * A top-level block is level 0, its child 1, a grandchild 2.
	 */
	public int getBlockLevel() {
		if (this.parentBlock != null) {
			return this.parentBlock.getBlockLevel() + 1;
		}
		return 0;
	}

	/**
	 * Index into insertion order; an index outside the list throws IndexOutOfBoundsException.
	 */
	public RecoQuestionData getQuestionAt(int i) {
		return this.questions.get(orderedQuestionIds.get(i));
	}

	public int getChildBlockCount(boolean recursive) {
		int result = childBlocks.size();
		if (recursive) {
			for (RecoQuestionBlockData value : childBlocks.values()) {
				result += value.getChildBlockCount(true);
			}
		}
		return result;
	}

	public RecoQuestionBlockData getChildBlockAt(int i) {
		return childBlocks.get(orderedChildBlockIds.get(i));
	}

	/**
	 * The decision is made by the page, which receives this block and the recursion flag.
	 */
	public boolean needsCorrection(boolean recursive) {
		return page.needsCorrection(this, recursive);
	}

	/**
	 * Matching uses the values' equals, checked here first and then in each descendant.
	 */
	public boolean containsQuestion(RecoQuestionData question) {
		if (this.questions.containsValue(question)) {
			return true;
		}
		for (RecoQuestionBlockData questionBlock : childBlocks.values()) {
			if (questionBlock.containsQuestion(question)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only descendants are matched; passing this block itself gives false unless it also occurs
	 * below.
	 */
	public boolean containsQuestionBlock(RecoQuestionBlockData questionBlock) {
		if (childBlocks.containsValue(questionBlock)) {
			return true;
		}
		for (RecoQuestionBlockData block : childBlocks.values()) {
			if (block.containsQuestionBlock(questionBlock)) {
				return true;
			}
		}
		return false;
	}

	public boolean ignoresNeedsCorrectionReasons() {
		return this.ignoresNeedsCorrectionReasons;
	}

	public void setIgnoresNeedsCorrectionReasons(boolean ignoresNeedsCorrectionReasons) {
		this.ignoresNeedsCorrectionReasons = ignoresNeedsCorrectionReasons;
	}

	/**
	 * A nested block removes its id from the parent's list and map; a top-level block asks the
	 * page to remove it.
	 */
	public void removeFromParent() {
		if (this.parentBlock != null) {
			parentBlock.orderedChildBlockIds.remove(this.id);
			parentBlock.childBlocks.remove(this.id);
		} else {
			page.removeQuestionBlock(this);
		}
	}

	/**
	 * Order comes from the map key sets, so it can differ from getQuestionIds(true).
	 */
	List<String> getAllQuestionIds() {
		List<String> result = new LinkedList<>(questions.keySet());
		for (RecoQuestionBlockData questionBlock : childBlocks.values()) {
			result.addAll(questionBlock.getAllQuestionIds());
		}
		return result;
	}

	/**
	 * The first match wins, own questions before each child subtree; null when no block has the
	 * id.
	 */
	public RecoQuestionData seekQuestion(String id) {
		if (questions.containsKey(id)) {
			return questions.get(id);
		}
		for (RecoQuestionBlockData blockData : childBlocks.values()) {
			RecoQuestionData data = blockData.seekQuestion(id);
			if (data != null) {
				return data;
			}
		}
		return null;
	}

	public RecoQuestionBlockData seekQuestionBlock(String id) {
		if (childBlocks.containsKey(id)) {
			return childBlocks.get(id);
		}
		for (RecoQuestionBlockData blockData : childBlocks.values()) {
			RecoQuestionBlockData data = blockData.seekQuestionBlock(id);
			if (data != null) {
				return data;
			}
		}
		return null;
	}

	public String getQuestionIdAt(QuestionType type, int index, boolean recursive) {
		return getQuestionIdAt(type, index, recursive, 0);
	}

	/**
	 * Counts matching questions across the tree, own questions first, each in map order. The
	 * offset is a plain parameter, so after each child the caller adds that child's count itself.
	 * Example: two own matches give offset 2; for index 3, a child with one match returns null,
	 * offset becomes 3, and the next child's first match is returned.
	 */
	private String getQuestionIdAt(QuestionType type, int index, boolean recursive, int offset) {
		for (RecoQuestionData data : questions.values()) {
			if (data.getType() == type) {
				if (offset == index) {
					return data.getId();
				}
				offset++;
			}
		}
		if (recursive) {
			for (RecoQuestionBlockData data : childBlocks.values()) {
				String res = data.getQuestionIdAt(type, index, true, offset);
				if (res != null) {
					return res;
				}
				offset += data.getQuestionCount(type, true);
			}
		}
		return null;
	}

	/**
	 * Only free-text and barcode questions have a text area here, and it is always read from
	 * answer 0.
	 */
	public DoubleRectangle getTextFieldArea(String questionId) {
		RecoQuestionData params = seekQuestion(questionId);
		if (params == null) {
			return null;
		}
		if (params.getType() != QuestionType.FREETEXT_QUESTION &&
			params.getType() != QuestionType.BARCODE_QUESTION) {
			return null;
		}
		RecoAnswerData answerData = params.getAnswer(0);
		return answerData.getTextFieldArea();
	}

	/**
	 * Works for any type; null when the question or the given answer is absent.
	 */
	public DoubleRectangle getTextFieldArea(String questionId, int answerId) {
		RecoQuestionData params = seekQuestion(questionId);
		if (params == null || params.getAnswer(answerId) == null) {
			return null;
		}
		return params.getAnswer(answerId).getTextFieldArea();
	}

	/**
	 * Only this block's own questions are summed; the flag only reaches the value lookup. Values
	 * 3, "leer" and 5 sum to 8; any value that fails to parse makes the whole result -1.
	 */
	public int calculateSumNumQ(boolean recursive) {
		int sum = 0;
		for (RecoQuestionData questionData : questions.values()) {
			if (questionData.isNumberQuestion() && !questionData.isRefuseAnswerMarked()) {
				int k = parseNumberQuestionValue(questionData, recursive);
				if (k == -1) {
					return -1;
				}
				sum += k;
			}
		}
		return sum;
	}

	/**
	 * Parses only when the format is blank, or is not a date format and has exactly one hash
	 * token; otherwise the value counts as 0. A null or "leer" value gives 0, a non-numeric one
	 * -1.
	 */
	private static int parseNumberQuestionValue(RecoQuestionData questionData, boolean recursive) {
		int result = 0;
		String format = questionData.getNumberQuestionFormat();
		if (Stuff.isBlank(format, true) || !DateUtils2.isValidDateFormat(format) && Strings.getHashTokens(format).size() == 1) {
			String value = questionData.getNumberQuestionValue(recursive);
			try {
				if (value != null && !value.equals("leer")) {
					result = Integer.parseInt(value);
				}
			} catch (NumberFormatException e) {
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Walks every question of the whole page, not only this block. Number values are added unless
	 * parsing fails, marked free text adds an empty string, and other types add their marked
	 * checkbox ids as text, possibly none.
	 */
	public void fillResponsesForBlockValidation(QuestionnaireModel model) {
		for (String questionId : getPage().getQuestionIds(true)) {
			RecoQuestionData q = getPage().getQuestion(questionId);
			if (q == null) {
				continue;
			}
			if (q.isNumRecoQuestion()) {
				int k = parseNumberQuestionValue(q, false);
				if (k != -1) {
					model.addAnswers(Map.of(q.getId(), List.of(String.valueOf(k))));
				}
			} else if (q.isFreetextQuestion()) {
				if (q.getAnswer(0).getTextFieldState() == RecoState.MARKED) {
					model.addAnswers(Map.of(q.getId(), List.of("")));
				}
			} else {
				List<String> answers = StreamEx.of(q.getMarkedCheckboxAnswerIds()).map(String::valueOf).toList();
				model.addAnswers(Map.of(q.getId(), answers));
			}
		}
	}

	/**
	 * True on the first non-missing digit answer whose mark was classified by SVM or NN and whose
	 * digit class is not EMPTY; then the children are checked.
	 */
	boolean needsDigitVerification() {
		for (RecoQuestionData recoQuestionData : questions.values()) {
			if (recoQuestionData.isNumRecoQuestion() || recoQuestionData.isWildcardQuestion()) {
				for (int answerId : recoQuestionData.getAnswerIds()) {
					if (HiddenAnswers.isMissingValue(answerId)) {
						continue;
					}
					RecoAnswerData recoAnswerData = recoQuestionData.getAnswer(answerId);
					if (recoAnswerData.isNumReco()) {
						VerifyDigitMarkValue state = recoAnswerData.getDigitMarkValue();
						RecoDigitClass digitClass = recoAnswerData.getNumberRecoDigitClass();
						if (state == VerifyDigitMarkValue.SVM_CLASSIFIED || state == VerifyDigitMarkValue.NN_CLASSIFIED) {
							if (!digitClass.equals(RecoDigitClass.EMPTY)) {
								return true;
							}
						}
					}
				}
			}
		}
		for (RecoQuestionBlockData recoQuestionBlockData : childBlocks.values()) {
			if (recoQuestionBlockData.needsDigitVerification()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same check as the digit one, but only wildcard questions with character answers.
	 */
	boolean needsCharVerification() {
		for (RecoQuestionData recoQuestionData : questions.values()) {
			if (recoQuestionData.isWildcardQuestion()) {
				for (int answerId : recoQuestionData.getAnswerIds()) {
					if (HiddenAnswers.isMissingValue(answerId)) {
						continue;
					}
					RecoAnswerData recoAnswerData = recoQuestionData.getAnswer(answerId);
					if (recoAnswerData.isCharReco()) {
						VerifyDigitMarkValue state = recoAnswerData.getDigitMarkValue();
						WildcardRecoClass answerClass = recoAnswerData.getWildcardRecoCharClass();
						if (state == VerifyDigitMarkValue.SVM_CLASSIFIED || state == VerifyDigitMarkValue.NN_CLASSIFIED) {
							if (!answerClass.equals(WildcardRecoClass.EMPTY)) {
								return true;
							}
						}
					}
				}
			}
		}
		for (RecoQuestionBlockData recoQuestionBlockData : childBlocks.values()) {
			if (recoQuestionBlockData.needsCharVerification()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if at least one answer should be shown in crosses verification
	 */
	public boolean needsCrossesVerification() {
		// Own answers are all visited and each shown answer is logged before the children are
		// checked, so a match here does not stop the loop.
		boolean crossAnswerFound = false;
		for (RecoQuestionData data : questions.values()) {
			for (int answerId : data.getAnswerIds()) {
				if (data.getAnswer(answerId).shouldNotShowInCrossesView()) {
					continue;
				}
				logger.log(Level.FINE, data.getId() + "_" + answerId + ": " + data.getAnswer(answerId).shouldNotShowInCrossesView());
				crossAnswerFound = true;
			}
		}
		for (RecoQuestionBlockData blockData : childBlocks.values()) {
			if (blockData.needsCrossesVerification()) {
				return true;
			}
		}
		return crossAnswerFound;
	}

	/**
	 * Returns the id of the first question in the block or one of its children
	 * that possibly needs correction
	 */
	public String getFirstNeedsCorrectionQuestionId() {
		// Own questions go in insertion order, then child blocks in insertion order; a null or
		// empty result from a child moves on to the next child.
		for (String questionId : orderedQuestionIds) {
			RecoQuestionData data = seekQuestion(questionId);
			if (data.needsCorrection()) {
				return questionId;
			}
		}
		for (String blockId : orderedChildBlockIds) {
			RecoQuestionBlockData recoQuestionBlockData = seekQuestionBlock(blockId);
			String result = recoQuestionBlockData.getFirstNeedsCorrectionQuestionId();
			if (!Stuff.isEmpty(result)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the id of the first child block or one of its children
	 * that possibly needs correction
	 */
	public String getFirstNeedsCorrectionQuestionBlockId() {
		// Each child is tested without recursion before its own descendants are searched; this
		// block itself is never tested.
		for (String blockId : orderedChildBlockIds) {
			RecoQuestionBlockData recoQuestionBlockData = seekQuestionBlock(blockId);
			if (recoQuestionBlockData.needsCorrection(false)) {
				return blockId;
			}
			String result = recoQuestionBlockData.getFirstNeedsCorrectionQuestionBlockId();
			if (!Stuff.isEmpty(result)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Resets every question in this block and all nested blocks.
	 */
	public void resetQuestions() {
		for (RecoQuestionData question : questions.values()) {
			question.reset();
		}
		for (RecoQuestionBlockData blockData : childBlocks.values()) {
			blockData.resetQuestions();
		}
	}

	/**
	 * Removes each id from this block and every descendant; ids that are not present are ignored.
	 */
	public void removeQuestions(Collection<String> questionIds) {
		for (String questionId : questionIds) {
			questions.remove(questionId);
			orderedQuestionIds.remove(questionId);
		}
		for (RecoQuestionBlockData blockData : childBlocks.values()) {
			blockData.removeQuestions(questionIds);
		}
	}

	/**
	 * Combines the question and child-block comparisons done by RecoPageData. The result is null
	 * when neither reports a difference, otherwise the joined messages.
	 */
	public String checkEquals(RecoQuestionBlockData otherQuestionBlock, Properties parameters, String entityId) {
		StringBuilder result = new StringBuilder();
		String msg = RecoPageData.checkEquals(this.questions, otherQuestionBlock.questions, parameters, entityId);
		if (msg != null) {
			result.append(msg);
		}
		msg = RecoPageData.checkQuestionBlocksEqual(this.childBlocks, otherQuestionBlock.childBlocks, parameters, entityId);
		if (msg != null) {
			result.append(msg);
		}
		if (result.length() == 0) {
			return null;
		} else {
			return result.toString();
		}
	}

}
