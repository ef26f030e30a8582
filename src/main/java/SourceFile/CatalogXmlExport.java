/*
 * Exports a question catalog as XML through one of four QuestionnaireWriter classes, picked by
 * exporterVersion. execute clears the per-run caches and builds the optional paper-settings
 * element with its DTD. It then creates the writer and feeds it, in this order, the permutations,
 * the answer ranges, the section tree depth-first and the indicators, before writing the result to
 * a Writer. Question and answer-range codes are cached by id, so a question named by a filter, an
 * indicator and its own element carries one code throughout a run. writeAnswers has to come before
 * writeSection, because number and scaled questions fetch their range's exported element from
 * exportedItems.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Configured through its setters before execute runs; execute needs a catalog and, unless a Writer
 * was handed over through setWriter, an output file.
 */
public class CatalogXmlExport extends ActionTask {
	private static final Logger logger8 = Logger.getLogger(CatalogXmlExport.class.getName());
	
	private FragenkatalogQuestionCatalog catalog;
    private File outputFile;
    private Writer writer;
    /**
     * When true, execute adds the catalog's paper settings as a PQS element with its DTD, provided
     * the catalog returns such settings.
     */
    private boolean withDocument;
    /**
     * When true, codes that aren't sequential are the element's id as a decimal string instead of
     * a random identifier.
     */
    private boolean useNumericIds = false;
	/**
     * should the header get exported?
     */
    private boolean printMetadata = true;
    /**
     * While true, execute opens its own UTF-8 writer on outputFile and replaces any Writer given
     * earlier.
     */
    private boolean createWriter = true;
    /**
     * Export codes by question id, filled lazily by questionCode and cleared at the start of every
     * execute.
     */
    private Map<Integer, String> questionCodes = new HashMap<Integer, String>();
    /**
     * Export codes by answer-range id, filled by answerCode from writeAnswers and cleared at the
     * start of every execute.
     */
    private Map<Integer, String> answerCodes = new HashMap<Integer, String>();
    /**
     * Code plan elements by key, filled by writeAnswers so that number and scaled questions can
     * hand their range's element to the writer.
     */
    private Map<String, QuestionDefinition> exportedItems = new HashMap<String, QuestionDefinition>();
	/**
	 * Handed to each writer's constructor; the catalog's own metadata reaches the writer
	 * separately through setMetaData in execute.
	 */
	private Map<String, String> metaData = new HashMap<String, String>();
	/**
	 * Chooses the writer class in execute; only 14, 15, 16 and 17 are accepted, and any other
	 * value makes execute throw IllegalArgumentException.
	 */
	private int exporterVersion = 17;
	
	/**
	 * The writer of the latest execute, kept for getKeys; it is null until execute has created
	 * one.
	 */
	QuestionnaireWriter exporter = null;
	
	/**
	 * Set only by forceOptional; while true, the MCHOICE branch passes true where it otherwise
	 * passes the question's isMultiSelect result.
	 */
	private boolean alwaysAllowSkip;

    public void setCatalog(FragenkatalogQuestionCatalog catalog) {
		this.catalog = catalog;
	}

	public void setMetaData(Map<String, String> metaData) {
		this.metaData = metaData;
	}

	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}

	public void setWithDocument(boolean withDocument) {
		this.withDocument = withDocument;
	}

	/**
	 * Null before the first execute; afterwards, the names registered with that run's writer.
	 */
	public Set<String> getKeys() {
        if (exporter == null)
            return null;
        return exporter.getRegisteredNames();
    }
	
	@Override
	public String getName() {
		return "Fragenkatalog nach XML exportieren";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
	
	/**
	 * A null writer changes nothing. With a writer, passing true clears createWriter so execute
	 * writes to it; passing false sets createWriter, so execute still opens outputFile and drops
	 * the given writer.
	 */
	public void setWriter(boolean createWriter, Writer writer) {
		if (writer != null) {
			this.createWriter = !createWriter;
			this.writer = writer;
		}
	}

    /**
     * generate a unique question code
     */
    public String questionCode(Frage q, QuestionnaireWriter qw) {
        // A null question yields a null code, which lets callers pass an optional question, such
        // as a number question's reference question, straight through.
        if (q == null)
            return null;

        String code = questionCodes.get(q.getId());
        if (code != null)
            return code;

        // Sequential codes are the 1-based position in the parent, e.g. the third child gets "3".
        // The format of version 14 refers to questions by position, see usesSequentialCodes.
        if (usesSequentialCodes(qw)) {
            code = String.valueOf(q.getParent().indexOf(q) + 1);
        } else {
            if (useNumericIds) {
                code = String.valueOf(q.getId());
            } else {
                // generate random code until we have an unused one
                code = RandomUtil.randomIdentifier();
                // Uniqueness is tested against every question code issued so far in this run,
                // numeric and sequential ones included.
                Set<String> currentCodes = new HashSet<String>(
                        questionCodes.values());
                while (currentCodes.contains(code)) {
                    // regenerate
                    code = RandomUtil.randomIdentifier();
                }
            }
        }

        // Cached whichever branch produced it, so later calls return this code without recomputing
        // a position or drawing a new identifier.
        questionCodes.put(q.getId(), code);

        return code;
    }

    /**
     * generate a unique answer range code
     */
    public String answerCode(AnswerRange ar) {
        // ar must not be null, as its id is read straight away; answer ranges never get sequential
        // codes.
        String code = answerCodes.get(ar.getId());

        if (code != null)
            return code;

        if (useNumericIds) {
            code = String.valueOf(ar.getId());
        } else {
            // generate random code until we have an unused one
            code = RandomUtil.randomIdentifier();
            Set<String> currentCodes = new HashSet<String>(answerCodes.values());
            while (currentCodes.contains(code)) {
                // regenerate
                code = RandomUtil.randomIdentifier();
            }
        }

        answerCodes.put(ar.getId(), code);

        return code;
    }

	@Override
	public void execute() throws ActionException {
        // Clearing first means each run starts without codes, so two runs over the same catalog
        // can produce different random codes.
        questionCodes.clear();
        answerCodes.clear();
        exportedItems.clear();

        // The catalog's paper questionnaire settings go along as a PQS element, with their DTD.
        PaperSettings2 doc = null;
		// withDocument only asks for the settings; if the catalog returns none, the export goes
		// without the PQS element and DTD.
		if (withDocument) {
			doc = catalog.getPaperSettings();
		}
		
		XmlElement pqf = null;
		String document = null;
		// The element and the DTD text travel together to the writer as pqf and document; both
		// stay null when there are no settings.
		if (doc != null) {
			PqsExporter pqse = new PqsExporter();
			
			pqse.setSettings(doc);
			
			pqf = pqse.toXml();
			
			StringBuilder docsb = new StringBuilder();
			pqse.appendDtd(docsb);
			
			document = docsb.toString();
		}
		
		QuestionnaireWriter qw;
		switch (exporterVersion) {
			case 14:
				qw = new QuestionnaireXmlExporter(catalog.getName(),
						catalog.getSubtitle(), catalog.getDescription(),
						catalog.getLanguage(), catalog.getSettings(),
						true, document, pqf, metaData);
				break;
			case 15:
				qw = new QuestionnaireXmlWriter(catalog.getName(),
						catalog.getSubtitle(), catalog.getDescription(),
						catalog.getLanguage(), catalog.getSettings(),
						true, document, pqf, metaData);
				break;
			case 16:
				qw = new HeadingQuestionWriter(catalog.getName(),
						catalog.getSubtitle(), catalog.getDescription(),
						catalog.getLanguage(), catalog.getSettings(),
						true, document, pqf, metaData);
				break;
			case 17:
				qw = new NumberAndImageQuestionWriter(catalog.getName(),
						catalog.getSubtitle(), catalog.getDescription(),
						catalog.getLanguage(), catalog.getSettings(),
						true, document, pqf, metaData);
				break;
			default:
				throw new IllegalArgumentException("unknown Oqf exporter version: "+exporterVersion);
		}
		// getKeys reports the notes of this run's writer.
		exporter = qw;
		
        try {
        	qw.setMetaData(catalog.getMetaData());
        	// Each permutation of the catalog: its name, the external ids of its questions in its
        	// order, their numbers and the answers allowed per id (stored from 1 on).
        	for (int p = 0; p < catalog.getPermutationCount(); p++) {
        		qw.writeSelectionTable(catalog.getPermutationName(p), catalog.getPermutation(p), catalog.getAnswerTexts(p), catalog.answers.getAnswers(p + 1));
        	}

            // is the header present?
            qw.setXmlHeader(printMetadata);

            // Must run before writeSection: it fills answerCodes and exportedItems, which the
            // NUMBER and SCALED branches read without creating codes.
            writeAnswers(qw, catalog);

            // step 1: ask all questions.
            writeSection(qw, catalog.getRootSection(), 0);
        
            // The local list questionCodes shadows the field of the same name, while questionCode
            // still reads and fills the field, so indicator questions reuse codes already given in
            // the sections.
            for (Indicator indicator : catalog.getIndicators()) {
            	List<String> questionCodes = new ArrayList<String>();
            	int count = indicator.getQuestionCount();
            	for (int q = 0; q < count; q++) {
            		questionCodes.add(questionCode(indicator.getQuestion(q), qw));
            	}
            	qw.writeRatingScale(
            			indicator.getNames(), indicator.getTemplates(), indicator.getFixedTexts(),
            			indicator.getUserId(), indicator.getScale().getLabel(),
            			indicator.getPlace(), questionCodes, 
            			indicator.getType().getCode(), indicator.getRefValue(),
            			indicator.getMaxDiff());
            }
            
			// Opens a UTF-8 file writer on outputFile unless setWriter supplied a writer and
			// cleared createWriter.
			if (createWriter || writer == null) {
				writer = new PrintWriter(new OutputStreamWriter(Stuff.createOutputStream(outputFile), "UTF-8"));
			}
        	qw.writeTo(writer);
        	// After a successful writeTo the writer is closed, including one handed over through
        	// setWriter.
        	writer.close();
        	// PrintWriter records write failures instead of throwing, so checkError turns such a
        	// failure into an IOException for the catch below.
        	if (writer instanceof PrintWriter && ((PrintWriter) writer).checkError()) {
        		throw new IOException("error while writing the XML output");
        	}
        } catch (IOException e) {
        	// Every IO failure is logged with its stack trace and rethrown as ActionException
        	// carrying the exception's text.
        	logger8.log(Level.SEVERE, "while generating XML", e);
            throw new ActionException("Could not generate XML Output. Reason:"
                    + e.toString());
        }
	}
	
	/**
	 * Each answer range becomes a code plan element, stored under its export code (the element's
	 * key, which the writers give as its ID) so questions can look it up later.
	 */
	private void writeAnswers(QuestionnaireWriter qw, FragenkatalogQuestionCatalog catalog) {
        for (AnswerRange ar : catalog.getAnswerRanges()) {
            // generate CodePlan elements

            // Aufzaehlung - CodePlan
            QuestionDefinition ce = ar.toCodePlan(answerCode(ar));
            exportedItems.put(ce.getKey(), ce);
            qw.writeAnswerRange(ce);
        }
	}
	
    /**
     * Writes one block depth-first: writeOptionGroup opens it with its filters and attributes,
     * then its children follow in list order with nested blocks recursing, and writeDocumentMeta
     * closes it. position is the block's index among its parent's children, and 0 for the root.
     */
    private void writeSection(QuestionnaireWriter qw, QuestionBlock3 section, int position) throws IOException {
		List<ScoredChoice> qe = new ArrayList<ScoredChoice>(section.getFilterCount());

		for (int q = 0; q < section.getFilterCount(); q++) {
			FilterCondition decl = section.getFilterCondition(q);

			List<String> answers = decl.getAnswers();
			List<String> freqAnswers = null;
			// Only a dual scale question has answers of its second scale, see FilterCondition.
			if (decl.getQuestion().isDualScale()) {
				freqAnswers = decl.getSecondaryAnswers();
			}
			
			// The index q counts filters in this section and is separate from the element
			// counter p below. The filter's type and its link to the next filter are written as
			// their codes.
			ScoredChoice entry = new ScoredChoice(q, questionCode(decl.getQuestion(), qw), answers,
					freqAnswers, decl.getType().getValue(), decl.getConnector().getValue());
			qe.add(entry);
		}
		
		// The block's attributes go along as META entries under their meta keys.
		qw.writeOptionGroup(section.getName(), section.isRandomized(), section.isTutor(), position, qe, section.getRepeatScope().getCode(),
				section.getAllTexts());
		
		List<QuestionBlockChild> elements = section.getChildren();
		// p counts every child, blocks and questions alike, and also advances past question types
		// no branch writes, so each position is the child's index in the list.
		int p = 0;
		for (QuestionBlockChild e : elements) {
			if (e.getBlock() != null) {
				writeSection(qw, e.getBlock(), p);
			} else if (e.getQuestion() != null) {
				Frage question = e.getQuestion();
				
				QuestionType3 type = question.getType();
				// Branches below put extra META entries, such as code plans, weights or point
				// restrictions, straight into this map before handing it to the writer.
				Map<String, Map<Language, String>> attributes = question.getAttributes();
				
				if (type == QuestionType3.MCHOICE) {
					// One entry per canonical-language answer, null where an answer has no code
					// plan; if no answer has one, the whole list becomes null. For answers A, B
					// and C with only B coded, the list is [null, codeOfB, null].
					Vector<String> codePlan = new Vector<String>();

					boolean codeset = false;
					for (String at : question.getAnswers(Language.CANONICAL_LANGUAGE)) {
						String codeplan = question.getCodePlan(at);
						codePlan.add(codeplan);
						if (codeplan != null)
							codeset = true;
					}
					if (!codeset)
						codePlan = null;
					
					// The refuse answer's code plan, when there is one, travels as a META
					// attribute instead of a list entry.
					if (question.hasRefuseAnswer()) {
						String di = question.getCodePlan(question.getRefuseAnswer(Language.CANONICAL_LANGUAGE));
						if (di != null) {
							attributes.put("METAKEY_REFUSE_ANSWER_CODEPLAN", Language.buildCanonicalLanguageMap(di));
						}
					}
					
					Vector<String> otherCodePlan = null;
					// Other answers get their own code plan list, built and nulled the same way as
					// the main one.
					if (question.hasOtherAnswer()) {
						codeset = false;
						otherCodePlan = new Vector<String>();
						for (String at : question.getOtherAnswers(Language.CANONICAL_LANGUAGE)) {
							String codeplan = question.getCodePlan(at);
							otherCodePlan.add(codeplan);
							if (codeplan != null)
								codeset = true;
						}
						if (!codeset)
							otherCodePlan = null;
						else if (qw.getQuestionType() <= 14) {
							String di = question.getCodePlan(question.getOtherAnswers(Language.CANONICAL_LANGUAGE).get(0));
							if (di != null) {
								attributes.put("METAKEY_OTHER_ANSWER_CODEPLAN", Language.buildCanonicalLanguageMap(di));
							}
						}
					}
					
					Map<Language, List<String>> ca = question.getAllValues();
					List<Integer> selectcount = question.getSelectCounts();
					// Count-encoded questions keep only the entries at even indexes: the answer
					// texts lose their first character and the select counts become 1 or 0.
					if (question.isCountEncoded()) {
						ca = stripPrefixes(ca);
						selectcount = toBinaryFlags(selectcount);
					}

					qw.writeScaleQuestion(question.getLabels(),
							question.isTutor() ? true : false,
							question.isMandatory() ? true : false,
							question.getWeight(),
							question.isMultiSelect() || alwaysAllowSkip,
							ca,
							codePlan, selectcount,
							question.getRefuseMap(),
							question.getOtherValueMap(),
							otherCodePlan,
							question.getHelpText(),
							question.getNote(),
							p, attributes, questionCode(question, qw));
				}
				else if (type == QuestionType3.NUMBER) {
					// ce stays null unless the question has a unit and an answer range; the
					// range's element is then found through the code writeAnswers gave it.
					QuestionDefinition ce = null;
					if (question.getUnit() != null) {
						AnswerRange ar = question.getAnswerRange();
						if (ar != null) {
							// Reads the map instead of calling answerCode, so a range that
							// writeAnswers didn't export yields a null code and a null element
							// rather than a new code.
							String code = answerCodes.get(ar.getId());
							ce = exportedItems.get(code);
						}
					}
					// The reference question's code goes through questionCode, which turns a null
					// reference question into a null code.
					qw.writeNumberQuestion(question.getLabels(), question.isTutor() ? true : false, question.isMandatory() ? true : false,
							question.getMinValue(), question.getNumberRefuseMap(), question.getMaxValue(), question.getHelpText(), question.getNote(),
							p, attributes, ce, questionCode(question, qw), questionCode(question.getReferenceQuestion(), qw), question.getReferenceMode());
				}

				else if (type == QuestionType3.DATE) {
					// Date questions go through the text-question call, without length, limits or
					// weight.
					qw.writeTextQuestion(question.getLabels(), question.isTutor() ? true : false,
							question.isMandatory() ? true : false,
							question.getRefuseMap(),
							question.getHelpText(),
							question.getNote(),
							p, attributes, questionCode(question, qw));
				}

				else if (type == QuestionType3.IMAGE) {
					// An image keeps its width as the minimum and its height as the maximum value.
					qw.writeFileQuestion(question.getLabels(), question.getMinValue(), question.getLength(),
							imageMimeTypes(question.getImageFiles()),
							question.getImageFiles(), p,
							attributes, question.isTutor() ? true : false);
				}

				else if (type == QuestionType3.FREETEXT) {
                    // A positive weight travels as the FREETEXTWEIGHT attribute; a null, zero or
                    // negative weight adds nothing.
                    Integer weight = question.getWeight();
					if (weight != null && weight > 0) {
						attributes.put("FREETEXTWEIGHT", Language.buildCanonicalLanguageMap(String.valueOf(weight)));
					}
                    // getPointRestrictions must not return null; an empty list adds no attribute,
                    // and otherwise all entries are joined with ";" into one value.
                    List<String> points = question.getPointRestrictions();
					if (!points.isEmpty()) {
						attributes.put("FREETEXT_POINTS_RESTRICTION", Language.buildCanonicalLanguageMap(Stuff.join(points, ";", Formatter.DEFAULT)));
					}

					FieldImage badimage = null;
					// The canonical-language image is read fully into memory, and only while image
					// export is enabled in Initializer and the question has an image file.
					if (Initializer.isImageExportEnabled()) {
						File img = question.getImageFile(Language.CANONICAL_LANGUAGE);
						if (img != null) {
							badimage = new FieldImage(img, 0, 0, Stuff.readBytes(img));
						}
					}
					
					qw.writeFreeQuestion(question.getLabels(),
							question.isTutor() ? true : false,
							question.isMandatory() ? true : false,
							question.isPublicRep() ? true : false,
							question.getLength(),
							question.getHelpText(),
							question.getNote(),
							p, attributes,
							badimage, questionCode(question, qw));
                } else if (type == QuestionType3.WILDCARD) {
                    qw.writeWildcardQuestion(question.getLabels(),
                            question.getRefuseMap(),
                            question.isMandatory(),
                            question.getHelpText(),
                            question.getNote(),
                            p,
                            attributes, questionCode(question, qw));
                } else if (type == QuestionType3.SCALED && question.isHorizontal()) {
					// Horizontal scaled questions are caught first, so the plain SCALED branch
					// below sees only the others; both need a non-null answer range, as
					// range.getId() is called directly.
					AnswerRange range = question.getAnswerRange();
					// The element writeAnswers exported for this range, or null if the range
					// wasn't among the catalog's answer ranges.
					QuestionDefinition code = exportedItems.get(answerCodes.get(range.getId()));
					
                    qw.writePolarityQuestion(question.getLabels(), question.isTutor(), question.isMandatory(), code, question.getWeight(),
                            question.getHelpText(),
                            question.getNote(),
                            p, attributes, questionCode(question, qw));
				} else if (type == QuestionType3.SCALED) {
					AnswerRange range = question.getAnswerRange();
					QuestionDefinition code = exportedItems.get(answerCodes.get(range.getId()));
					
                    qw.writeScaledQuestion(question.getLabels(), question.isTutor(), question.isMandatory(), code, question.getWeight(),
                            question.getHelpText(),
                            question.getNote(),
                            p, attributes, questionCode(question, qw));
				} else if (type == QuestionType3.SUB_HEADING) {
                    qw.writeSimpleQuestion(question.getLabels(), question.isTutor(), p, attributes,
                            question.getHelpText(),
                            question.getNote());
				} else if (type == QuestionType3.EXPLANATION) {
                    qw.writeStopQuestion(question.getLabels(), question.isTutor(), p, attributes);
				} else if (type == QuestionType3.RANKING) {
					// Code plan list built as in the MCHOICE branch; ranking questions get no
					// count decoding, no other answers and no refuse code plan attribute.
					Vector<String> codePlan = new Vector<String>();

					boolean codeset = false;
					for (String at : question.getAnswers(Language.CANONICAL_LANGUAGE)) {
						String codeplan = question.getCodePlan(at);
						codePlan.add(codeplan);
						if (codeplan != null)
							codeset = true;
					}
					if (!codeset)
						codePlan = null;

					qw.writeChoiceQuestion(question.getLabels(),
							question.isTutor() ? true : false, 
							question.isMandatory() ? true : false,
							question.getAllValues(),codePlan, question.getSelectCounts(),
							question.getRefuseMap(),
							question.getHelpText(),
							question.getNote(),
							p,
							attributes, questionCode(question, qw));

				}
			}
			p++;
		}

        // Every writeOptionGroup is matched by exactly one writeDocumentMeta, which closes the
        // section after all of its nested sections.
        qw.writeDocumentMeta(null);
	}

	/**
	 * Whether the writer refers to questions by their position: the format of version 14 reads
	 * the questions of filters and indicators by their index.
	 */
	private static boolean usesSequentialCodes(QuestionnaireWriter qw) {
		return qw.getQuestionType() <= 14;
	}

	/**
	 * The image type of each language's image file, as the IMAGEDATA elements name it.
	 */
	private static Map<Language, String> imageMimeTypes(Map<Language, File> images) {
		if (images == null) {
			return null;
		}
		Map<Language, String> types = new HashMap<Language, String>();
		for (Map.Entry<Language, File> e : images.entrySet()) {
			types.put(e.getKey(), MimeTypes.getImageMimeType(e.getValue()));
		}
		return types;
	}

	/**
	 * <p>Filter out count values.</p>
	 */
	private static List<Integer> toBinaryFlags(List<Integer> values) {
		List<Integer> tmp = new ArrayList<Integer>();
		// Reads indexes 0, 2, 4 and so on; exactly 1 stays 1 and every other value becomes 0. For
		// [1, 5, 3, 2, 1, 0] the result is [1, 0, 1].
		for (int n = 0; n < values.size(); n+=2) {
			int v = values.get(n);
			if (v == 1) {
				tmp.add(1);
			} else {
				tmp.add(0);
			}
		}
		
		return tmp;
	}
	
	/**
	 * Keeps every second answer and removes its first character.
	 */
	private static Map<Language, List<String>> stripPrefixes(Map<Language, List<String>> answers) {
		Map<Language, List<String>> tmp = new HashMap<Language, List<String>>();
		
		for (Map.Entry<Language, List<String>> e : answers.entrySet()) {
			Language lang = e.getKey();
			List<String> selected = e.getValue();
			List<String> selected_stripped = new ArrayList<String>();
			
			// Per language, [xA, xB, yC, yD] becomes [A, C]; every kept answer needs at least one
			// character, or substring throws.
			for (int i = 0; i < selected.size(); i+=2) {
				selected_stripped.add(selected.get(i).substring(1));
			}
			
			tmp.put(lang, selected_stripped);
		}
		
		return tmp;
	}

	/**
	 * Affects every later execute of this instance; nothing here sets it back.
	 */
	public void forceOptional() {
		alwaysAllowSkip = true;
	}
}
