package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * convenience class to set options for printing, mainly necessary because of many options.
 *
 * Set things you must not define to null
 */
public class PrintOptions {

	/**
	 * list of veranstaltungens to generate questionnaire dummies for.
	 */
    public List<Course> questionnaires;
	/**
	 * output directory to write the PDFs to
	 */
    public File outputDir;
	/**
	 * naming mask for the file names. See {@link PathMode} for the kinds of paths built from it.
	 */
	public String fileNamePattern;
	/**
	 * What set of participants to consider. See <code>ScopeFilter</code> for allowed values.
	 */
	public PaperPartMode participantFilter;
	/**
     * explicit list of participants that is considered for printing, might be <code>null</code>.
	 */
    public List<Participant> selectedParticipants;
	/**
	 * output file path, will be used if all pdfs are to be merged to a single file.
	 * leave at <code>null</code> for saving into separate files, set explicitly for a single PDF
     * output file.
     */
    public File mergedOutputFile;
	/**
     * If starting duplex, per page reordering etc is demanded for the resulting PDFs. See <code>DuplexAdjustment</code> for
	 * details.
     */
    public DuplexAdjustment duplexMode;
	/**
     * String array of one entry per attribute, to only generate for Befragte having a certain attribute
	 * value. filter entries can take two values: <code>null</code> means no filter for the attribute
     * in question, otherwise, only Befragte having that attribute value may have questionnaires.
     */
    public String[] attributeFilters;
	/**
	 * languages to process for.
	 */
    public Set<Language> languages;
	/**
	 * Whether to print the questionnaires normally or only the cover letters
	 * ({@link OutputMode#COVER_LETTER_ONLY})
	 */
    public OutputMode printMode;

    /**
     * Used to order participants in the merged output unless another order is set; null means
     * natural ordering.
     */
    public List<ParticipantField> sortCriteria;

	private Evaluation eventConfig;

	@NotNull
	public Evaluation getEventConfig() {
		// Falls back to the application database's evaluation when none is set.
		return eventConfig == null? Application.getDatabase():eventConfig;
	}

	public void setEventConfig(Evaluation eventConfig) {
		this.eventConfig = eventConfig;
	}
}
