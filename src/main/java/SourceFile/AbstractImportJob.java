package SourceFile;

import de.talvano.common.Language;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Verwaltet zusaetzlich Fehlermeldungen.
 */
public abstract class AbstractImportJob extends QuestionnaireSaxHandler {
	private Exception error;

	/**
	 * Drafts of ranges created so far, used to reuse ids for matching ranges.
	 */
	private Set<AnswerRange2> entries = new HashSet<>();
	private List<String> messages = new LinkedList<>();
	/**
	 * A set, so repeated identical error messages are reported once.
	 */
	private Set<String> errorMessages = new HashSet<>();
	/**
	 * Settings of the file are applied unless the import is told not to overwrite them.
	 */
	protected boolean skipSettings;
	/**
	 * Whether the external ids of the file are kept on the imported questions.
	 */
	protected boolean useExternalId;
	/**
	 * Lowercase pattern the creating product's name must match, or null for any product.
	 */
	protected String creatorPattern;
	/**
	 * Thrown when the creating product does not match {@link #creatorPattern}; null for the
	 * generic message.
	 */
	protected QuestionnaireException creatorError;
	/**
	 * The logo settings read, each as "key;value".
	 */
	private final List<String> logoEntries = new LinkedList<>();
	/**
	 * The ids of the questionnaire the import refers to and of the one that refers to it; null
	 * where there is none.
	 */
	private Integer referencedId;
	private Integer referencingId;

	public void setOverwrite(boolean overwrite) {
		skipSettings = !overwrite;
	}

	public void setImportAll(boolean importAll) {
		useExternalId = importAll;
	}

	public void setLabelAndMapping(String label, QuestionnaireException error) {
		creatorPattern = label;
		creatorError = error;
	}

	/**
	 * Sets the ids of the questionnaire the import refers to and of the one that refers to it.
	 */
	public void setReferences(Integer referencedId, Integer referencingId) {
		this.referencedId = referencedId;
		this.referencingId = referencingId;
	}

	protected List<String> getLogoEntries() {
		return logoEntries;
	}

	protected void setError(Exception error) {
		this.error = error;
	}

	public String getErrorString() {
		// Returns null when no error has been set.
		if (error != null) {
			return error.toString();
		}
		return null;
	}

	public List<String> getMessages() {
		return messages;
	}

	public abstract Integer getProgressLimit();

	public Set<String> getErrorMessages() {
		return errorMessages;
	}

	protected void addErrorMessage(String message) {
		errorMessages.add(message);
	}

	protected AnswerRange createEntry(@NotNull Integer externalId, @NotNull AnswerRangeType scaleType, @NotNull Language language, String labelName, String minName, String maxName, Map<Language, RangeLabels> itemTexts, Integer referenceId,
			Integer printWidth, Integer displayWidth, AnswerRangeOptimum dir, Map<ScaleAnswer, String> refuseLabels, Map<Language, Map<ScaleAnswer, String>> translations) {
		return addEntry(new AnswerRange2(externalId, scaleType, language, labelName, minName, maxName, itemTexts, referenceId, printWidth, displayWidth, dir, refuseLabels, translations));
	}

	protected AnswerRange createEntry(@NotNull Integer importerId, @NotNull AnswerRangeType type, @NotNull Language language,
			String labelName, String minName, String maxName, Integer order, Integer printWidth,
			Integer displayWidth, AnswerRangeOptimum optimum, Map<ScaleAnswer, String> refuseLabels) {
		return addEntry(new AnswerRange2(importerId, type, language, labelName, minName, maxName, order, printWidth, displayWidth, optimum,
				refuseLabels));
	}

	/**
	 * Uebernimmt die Id eines gleichartigen, bereits angelegten Eintrags, bevor der Eintrag angelegt wird.
	 */
	protected AnswerRange addEntry(AnswerRange2 draft) {
		// Only the first matching draft lends its id.
		for (AnswerRange2 candidate : entries) {
			if (candidate.matches(draft, true)) {
				draft.setId(candidate.getId());
				break;
			}
		}
		AnswerRange range = AnswerRange.create(draft);
		// The draft takes the created range's id so later matches can find it.
		draft.setId(range.getId());
		entries.add(draft);
		return range;
	}

	protected void removeEntry(AnswerRange range) {
		for (Iterator<AnswerRange2> iterator = entries.iterator(); iterator.hasNext(); ) {
			AnswerRange2 entry = iterator.next();
			// Removes only the first draft with this id, then unlocks the range.
			if (entry.getId().equals(range.getId())) {
				iterator.remove();
				break;
			}
		}
		range.unlock();
	}
}
