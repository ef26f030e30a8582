package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.model.ZensusOgnlContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import ognl.Ognl;
import ognl.OgnlException;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Funktionen, die als ognl-Funktionen für die Validierungsregeln verwendet werden können. */
@SuppressWarnings("unused")
public class CodeplanFunctions
{
	private static final Logger logger = Logger.getLogger(CodeplanFunctions.class.getName());

	/** Ob eine Frage irgendetwas beantwortet hat
	 *
	 * @param model          Frage-Antwort-Set
	 * @param codeplan       Codeplan
  	 * @return Ob eine Frage irgendetwas beantwortet hat
	 */
	@SuppressWarnings({"unused"})
	public static @NotNull Integer answered(@Nullable QuestionnaireModel model, @Nullable String codeplan) throws OgnlException
	{
		// Throws IllegalStateException when model is null and OgnlException when the code plan is
		// blank or unknown, so the model dereferences below never see null.
		QuestionItem2 element = findCodeplan(model, codeplan);
		// Dependent rows keep their answer as image comments on the selected record rather than in
		// the answer map, so that map is not consulted for them.
		if(element.isDependent()) //gibt es ein freies Freitextbild?
		{
			// Without a selected record there are no image comments to look up, so the question
			// counts as unanswered.
			if(!model.hasSelectedId())
				return 0;

			Frage frage = element.getQuestion();
			for(ImageComment imgComment : ImageComment.findByRawData(model.getSelectedId()))
			{
				if(imgComment.getQuestion().equals(frage))
					return 1;
			}
			return 0;
		}

		// An answer list that is present but empty counts as unanswered, the same as a missing
		// key.
		List<String> values = model.getAnswers().get(element.toKey());
		if(values == null || values.isEmpty())
			return 0;
		else if(element.getQuestion() == null)
			throw new NotAQuestionException(codeplan);
		else
			return 1;
	}
	
	/** Ob eine Frage mit einem bestimmten Codeplan beantwortet wurde
	 *
	 * @param model          Frage-Antwort-Set
	 * @param codeplan       Codeplan
  	 * @param answer 		die Antwort, die geprüft werden soll
	 * @return Ob eine MC-Frage mit einem bestimmten Codeplan beantwortet wurde
	 */
	@SuppressWarnings({"unused"})
	public static int matchesCodeplan(@Nullable QuestionnaireModel model, @Nullable String codeplan, @Nullable String answer) throws OgnlException
	{
		QuestionItem2 element = findCodeplan(model, codeplan);

		List<String> values = model.getAnswers().get(element.toKey());
		// Blank entries count as no answer here, unlike answered(), which treats any non-empty
		// list as answered.
		if(allBlank(values))
			return 0;

		Frage frage = element.getQuestion();
		if(frage == null)
			throw new NotAQuestionException(codeplan);
		else if(!frage.isMcChoice() && !frage.isScaled())
			throw new OgnlException("Der Fragetyp "+frage.getType().getDisplayName()+" kann keinen Antwort-Codeplan haben");

		// The answer is checked only after the blank test above, so an unanswered question returns
		// 0 even when no answer code plan is given.
		if(Stuff.isEmpty(answer, true))
			throw new OgnlException("Kein Antwort-Codeplan angegeben");

		// Maps each localized answer text to its canonical stored value; the comparison below is
		// made against those canonical values.
		Map<String, String> codeMap = buildCodeMap(frage);

		//gespeicherte Ziffer → lokalisierte Antwort
		return values.stream().filter(s -> !s.contains(":")).map(frage::fromStoredCanonical).map(codeMap::get).anyMatch(answer::equals) ? 1 : 0;
	}

	/**
	 * True for null, for an empty list and for a list holding only blank strings.
	 */
	private static boolean allBlank(List<String> values)
	{
		if(values == null || values.isEmpty())
			return true;
		else
		{
			for(String value : values)
				if(!Stuff.isBlank(value))
					return false;

			return true;
		}
	}

	private static Map<String, String> buildCodeMap(Frage frage)
	{
		if(!frage.getType().hasChoices())
			return Map.of();
		else
		{
			// Order: regular values, then other values, then the refuse value; nulls are removed
			// before the map is built.
			List<String> values = new ArrayList<>(frage.getValues(Language.CANONICAL_LANGUAGE));
			values.addAll(frage.getOtherValues(Language.CANONICAL_LANGUAGE));
			values.add(frage.getRefuseValue(Language.CANONICAL_LANGUAGE));
			values.removeIf(Objects::isNull);
			// Keys are the localized texts, so two values with the same localized text would
			// collide here.
			return StreamEx.of(values).toMap(frage::getLocalized);
		}
	}

	/** Liefert das Gewicht der Antwort einer Frage.
	 * Fehlende Antworten ergeben 0.
	 *
	 * @param model     Frage-Antwort-Set
	 * @param codeplan  der Codeplan der Frage
  	 * @return Gewicht der Antwort
	 */
	@SuppressWarnings({"unused"})
	public static double getAnswerWeight(@Nullable QuestionnaireModel model, @Nullable String codeplan) throws OgnlException
	{
		QuestionItem2 element = findCodeplan(model, codeplan);

		List<String> values = model.getAnswers().get(element.toKey());
		if(values == null || values.isEmpty())
			return 0;
		else
		{
			Frage frage = element.getQuestion();
			if(frage == null)
				throw new NotAQuestionException(codeplan);
			else if(supportsWeight(frage))
			{
				// Only the first stored answer is weighed, since multi-select questions are turned
				// away in supportsWeight.
				String answer = values.get(0);
				if(MissingValueCodes.isMissingValue(answer))
					return 0;
				else if(frage.isScaled() && frage.usesSlider())
				{
					// Slider answers are stored as plain numbers and are returned unchanged, e.g.
					// "3.5" gives 3.5.
					return Double.parseDouble(answer);
				}
				else
				{
					String internal = frage.fromStoredValue(answer, model.getLanguage());
					Integer index = frage.getAnswerIndex(internal);
					if(index == null)
						return 0; //Missing value
					else if(frage.isMcChoice())
					{
						// Answers that are not among the regular values, such as other or refuse
						// values, weigh 0.
						if(!frage.getValues(model.getLanguage()).contains(internal))
							return 0;

						// With an Integer index this is integer division if getWeightMult returns
						// an integer type, which would drop the fraction.
						return index / frage.getWeightMult();
					}
					else if(frage.isNumber())
					{
						String formatString = frage.getFormatString(Language.CANONICAL_LANGUAGE);
						return index / Strings.getScale(formatString);
					}
					else if(frage.isScaled())
					{
						return frage.getScale().valueAt(index);
					}
					else
						return index;
				}
			}
			else
				throw new FunctionNotApplicableException("antwortgewicht", frage);
		}
	}

	/**
	 * Multi-select questions have no single answer to weigh, so only single-choice MC questions
	 * qualify.
	 */
	private static boolean supportsWeight(@NotNull Frage frage)
	{
		if(frage.isScaled())
			return true;
		else if(frage.isNumber())
			return true;
		else if(frage.isMcChoice())
			return !frage.hasMultiSelect();
		else
			return false;
	}

	/** Anzahl der Kreuze in einer Antwortspalte
	 *
	 *
	 * @param model     Frage-Antwort-Set
	 * @param codeplan  der Codeplan der Frage
	 * @return Anzahl der Kreuze in einer Antwortspalte
	 */
	@SuppressWarnings({"unused"})
	public static int countCrosses(@Nullable QuestionnaireModel model, @Nullable String codeplan) throws OgnlException
	{
		QuestionItem2 element = findCodeplan(model, codeplan);

		List<String> values = model.getAnswers().get(element.toKey());
		// Unlike the other functions, an empty list is not returned early; it still goes through
		// the type check and then counts 0.
		if(values == null)
			return 0;

		Frage frage = element.getQuestion();
		if(frage == null)
			throw new NotAQuestionException(codeplan);
		else if(!isCheckboxQuestion(frage))
			throw new FunctionNotApplicableException("anzahlkreuze", frage);
		else
			return (int)StreamEx.of(values).filter(ansr -> !ansr.contains(":")).count();
	}

	private static boolean isCheckboxQuestion(@NotNull Frage frage)
	{
		return frage.isMcChoice();
	}

	/** Text der Freitextantwort oder der numerische Wert von Formel- und Zahlwert-Fragen
	 *
	 * @param model    	  Frage-Antwort-Set
	 * @param codeplan    der Codeplan der Frage
  	 */
	public static String getTextAnswer(QuestionnaireModel model, String codeplan) throws OgnlException
	{
		QuestionItem2 element = findCodeplan(model, codeplan);

		List<String> values = model.getAnswers().get(element.toKey());
		if(values == null || values.isEmpty())
			return "";

		Frage frage = element.getQuestion();
		if(frage == null)
			throw new NotAQuestionException(codeplan);
		else if(!isTextQuestion(frage))
		{
			throw new FunctionNotApplicableException("text", frage);
		}
		else
		{
			String answer = values.get(0);
			if(frage.isNumber())
			{
				String format = frage.getFormatString(element.getLanguage());
				if(format != null)
				{
					// The number is placed into the format of the row's language, not the
					// canonical one.
					return Strings.fillHashes(answer, format);
				}
				else
				{
					return answer;
				}
			}
			else
				return answer;
		}
	}

	private static boolean isTextQuestion(@NotNull Frage frage)
	{
		return frage.hasFormula() || frage.isFreetext() || frage.isNumber();
	}

	@NotNull
	private static QuestionItem2 findCodeplan(@Nullable QuestionnaireModel model, @Nullable String codeplan) throws OgnlException
	{
		// A missing model is a setup error and is raised as IllegalStateException, not as an OGNL
		// error.
		if(model == null)
			throw new IllegalStateException("questionnaireModel not set");
		else if(Stuff.isEmpty(codeplan, true))
			throw new OgnlException("Kein Codeplan angegeben");
		else
		{
			QuestionItem2 item = model.findItemByCode(codeplan);
			if(item == null)
				throw new OgnlException("Codeplan nicht im Fragenkatalog gefunden: " + codeplan);

			return item;
		}
	}

	/** Berechnet das Ergebnis einer Formelfrage.
	 * Ist keine Formel definiert, wird ein leerer String zurückgegeben.
	 *
	 * @param formula				die Formel, die evaluiert werden soll
	 * @param formulaModel			das Model mit den Antworten des aktuellen Bogens
	 *
	 * @return           			das Ergebnis als String
	 * @throws OgnlException		die Formel lässt sich nicht auswerten oder liefert kein Ergebnis
	 */
	public static String evaluateFormula(String formula, QuestionnaireModel formulaModel) throws OgnlException
	{
		// A formula made only of comments counts as no formula and gives "", not an error.
		if(formula == null || Stuff.isEmpty(CodePlanExpression.stripComments(formula), true))
			return "";

		ZensusOgnlContext ctx = new ZensusOgnlContext();
		ctx.setSource(formulaModel);
		Object result = Ognl.getValue(formula, ctx);

		// A null result is raised as NoResultException, so callers can tell it apart from an empty
		// formula.
		if(result == null)
			throw new NoResultException();
		else
			return String.valueOf(result);
	}

	/** Fragetyp-übergreifende Neuberechnung von live-berechneten Formelfragen und Speichern der Werte in der Raw-Tabelle
	 *
	 *
	 * @param rawIdSelection		die IDs der Bögen, die relevant sind
	 * @param listener              Empfänger von Fortschrittsereignissen
	 */
	public static void recalculateFormulas(Collection<Integer> rawIdSelection, @Nullable ProgressReporter2 listener)
	{
		// Nothing is done for an empty selection or when formula questions are not permitted.
		if(rawIdSelection == null || rawIdSelection.isEmpty() || !Initializer.isFeatureAllowed(Feature.FORMULA_QUESTION))
			return;
		else
		{
			/*
			Legt die Ergebnisse wie Texte ab.
			 */

			List<Integer> validRawIds = StreamEx.of(rawIdSelection).filter(i -> i != null && i > 0).toList();
			if(validRawIds.isEmpty())
				return;

			int totalRawIds = validRawIds.size();

			// NORMAL and PLAUSI are recalculated; INPUT is read only so that each layer can be
			// compared with the one before it.
			List<DataSourceType> dataSources = List.of(DataSourceType.NORMAL, DataSourceType.PLAUSI);
			List<DataSourceType> allDataSources = List.of(DataSourceType.INPUT, DataSourceType.NORMAL, DataSourceType.PLAUSI);

			// Cache to store the text answers; Key: rawId, codeSource
			Map<Integer, Map<DataSourceType, List<Comment>>> answersMap = new HashMap<>();
			Map<Course, List<Integer>> codeplanCache = new HashMap<>();

			// Cache to store the numbers answers of the depending questions (input)
			Map<Integer, Map<DataSourceType, Map<Integer, String>>> inputNumberAnswers = new HashMap<>();

			Map<Integer, Map<DataSourceType, Map<Integer, Comment>>> formulaCache = new HashMap<>();

			ProgressSlice portion1 = new ProgressSlice(listener, 0, 100);

			try(StringsCache cache = new StringsCache())
			{
				List<SurveyParticipation> participations = VoteRepository.loadVotesFor(cache, validRawIds, null, dataSources, portion1.subSlice(0, 6));

				final int dataSourceCount = allDataSources.size();

				// Loading comments takes two progress units per layer, covering 6 to 12 for three
				// layers.
				var subSlice = portion1.subSlice(6, 6 + dataSourceCount * 2);
				int curLayer = 1;
				for(DataSourceType s : allDataSources)
				{
					subSlice.reportProgress("Lade Freitextantworten für Schicht {0}/{1}", curLayer++, dataSourceCount);
					for(Comment manualTextComment : Comment.loadForRawDataIds(validRawIds, s))
					{
						// INPUT comments are not used as formula input, but their formula values
						// are kept below for the layer comparison.
						if(s != DataSourceType.INPUT)
							answersMap.computeIfAbsent(manualTextComment.getNumber(), integer -> new HashMap<>())
									.computeIfAbsent(s, questionNumber -> new LinkedList<>())
									.add(manualTextComment);

						if(Objects.equals(DataSourceType.INPUT.weight, manualTextComment.getLayer()) && manualTextComment.getQuestion().hasFormula())
							inputNumberAnswers.computeIfAbsent(manualTextComment.getNumber(), integer -> new HashMap<>())
									.computeIfAbsent(DataSourceType.INPUT, questionNumber -> new HashMap<>())
									.put(manualTextComment.getQuestionId(), manualTextComment.getText());
					}
				}

			/* Berechne die neuen Bogen-Inhalte */
				ProgressSlice portion2 = portion1.subSlice(6 + dataSourceCount * 2, 36);

				int curBogen = 1;
				for(SurveyParticipation participation : participations)
				{
					portion2.reportProgress("Berechne Formelfragen für Bogen {0}/{1}", curBogen++, totalRawIds);
					for(DataSourceType dataSource : dataSources)
					{
						if(participation.containsSource(dataSource))
						{
							//Cache variables
							int rId = participation.getId();
							QuestionnaireChannel mode = participation.getMode();
							Language language = participation.getLanguage();
							Course niveauPara = participation.getSurvey();
							// The visible question numbers of a course are computed once per
							// course and reused for all records.
							codeplanCache.computeIfAbsent(niveauPara, course ->
							{
								var summary = SummaryEntry.createLayout(niveauPara, null, null, Language.CANONICAL_LANGUAGE, null);
								return StreamEx.of(summary.getVisibleItems()).map(QuestionItem2::getNumber).toList();
							});

							Map<DataSourceType, Map<Integer, Comment>> oldComments = formulaCache.computeIfAbsent(rId, intgr -> new HashMap<>());
							Map<Integer, Comment> dataSourceComments = oldComments.computeIfAbsent(dataSource, type -> new HashMap<>());

							//Evaluate the formulas with help of FormulaCalculation
							Map<String, List<String>> questions = participation.getAnswers(dataSource);
							Map<String, List<String>> rightFormulaInput = new HashMap<>();

							// Drops a trailing "+digits" from the answer keys, e.g. "17+2" becomes
							// "17".
							questions.forEach((s, list) -> rightFormulaInput.put(s.replaceFirst("\\+\\d+$",""), list));
							if(answersMap.get(rId) != null && answersMap.get(rId).get(dataSource) != null)
							{
								for(Comment comment : answersMap.get(rId).get(dataSource))
								{
									// Comments on visible questions are treated as earlier formula
									// results; all others become formula input.
									if(codeplanCache.get(niveauPara).contains(comment.getQuestionId()))
										dataSourceComments.put(comment.getQuestionId(), comment);
									else
									{
										String questionCode = String.valueOf(comment.getQuestionId());
										if(comment.getOrder() > 0)
											rightFormulaInput.merge(questionCode, List.of(comment.getOrder() + ":" + comment.getText()), (a, b) -> StreamEx.of(a).append(b).toList());
										else
											rightFormulaInput.put(questionCode, List.of(comment.getText()));
									}
								}
							}

							FormulaCalculation i = new FormulaCalculation((rightFormulaInput), niveauPara, language, null, mode);
							QuestionnaireModel formulaModel = i.getFilter2();

							Map<Integer, String> resultCache = inputNumberAnswers.computeIfAbsent(rId, intgr -> new HashMap<>()).
									computeIfAbsent(dataSource, type -> new HashMap<>());
							// Every visible question is first set to "", so a formula that fails
							// keeps "" as its new value.
							codeplanCache.get(niveauPara).forEach(key ->
									resultCache.put(key, ""));

							for(var item : formulaModel.getVisibleItems())
							{
								Integer number = item.getNumber();
								try
								{
									String element = formulaModel.getQuestionText(number, language);
									String currentResult = evaluateFormula(element, formulaModel);

									//two inputs for proceeding => hashmap question -> answer
									formulaModel.getAnswers().put(String.valueOf(number), List.of(currentResult));
									resultCache.put(number, currentResult);
								}
								catch(OgnlException e)
								{
									logger.log(Level.SEVERE, "Fehler beim Berechnen von Formelfrage für Raw-ID=" + rId, e);
								}
							}
						}
					}
				}
				//writing evaluation results in DB (using old and new caches)
			/* Ersetze den Bogen-Inhalt */
				ProgressSlice portion3 = portion1.subSlice(36, 100);
				int ind = 1;
				Connection conn = null;
				SQLException e = null;
				try
				{
					conn = Initializer.getDatabase().openConnection(CodeplanFunctions.class);
					for(SurveyParticipation vote : participations)
					{
						portion3.reportProgress("Schreibe neue Formel-Ergebnisse für Bogen {0}/{1}", ind++, totalRawIds);
						int rId = vote.getId();
						//Check if the current formula question has changed

						if(inputNumberAnswers.get(rId) == null)
							continue; //no formula questions

						int appointmentNumber = vote.getFirstAppointment().getId();
						int cid = vote.getSurvey().getId();

						for(DataSourceType codeSource : dataSources)
						{
							if(inputNumberAnswers.get(rId).get(codeSource) == null)
								continue;

							//old formulas
							Map<Integer, Comment> oldFormulas = formulaCache.get(rId).get(codeSource);

							//new formulas
							Map<Integer, String> formulas = inputNumberAnswers.get(rId).get(codeSource);

							for(Map.Entry<Integer, String> single : formulas.entrySet())
							{
								/* Vergleich ob sich der Ribbon geändert hat oder der Wert der selbe wie in der vorhergehenden Layer ist.
								   Wenn es der selbe Wert wie in der vorhergehenden Layer ist wird die eventuelle Formelfrage in der aktuellen Layer gelöscht
								   da diese Layer sowieso die Werte der vorhergehenden Layer übernimmt.
								 */
								int qId = single.getKey();
								String newRibbon = single.getValue();
								// Uses the layer before this one in INPUT, NORMAL, PLAUSI order;
								// this works because dataSources never holds INPUT.
								DataSourceType currentCodeSource = allDataSources.get(allDataSources.indexOf(codeSource)-1);

								if(inputNumberAnswers.get(rId).get(currentCodeSource) != null &&
										newRibbon.equals(inputNumberAnswers.get(rId).get(currentCodeSource).get(qId)))    //same as in the previous layer
								{
									// A stored value that matches the previous layer is deleted,
									// since this layer inherits that value anyway.
									if(oldFormulas.get(qId) != null && Objects.equals(oldFormulas.get(qId).getLayer(), codeSource.toWeight()))
										Comment.replaceComments(conn, cid, appointmentNumber, null, qId, rId, codeSource);
								}
								else
								{
									final boolean different;
									// Despite its name, different is true when nothing needs
									// writing: empty with no stored comment, or the same text as
									// stored.
									if(newRibbon.isEmpty())
										different = oldFormulas.get(qId) == null;
									else
									{
										different = oldFormulas.get(qId) != null
												&& newRibbon.equals(oldFormulas.get(qId).getText());
									}

									if(!different)
									{
										String currentAnswer = single.getValue();

										Map<Integer, String> content = Map.of(0, currentAnswer);
										Comment.replaceComments(conn, cid, appointmentNumber, content, qId, rId, codeSource);
									}
								}
							}
						}
					}
				}
				catch(SQLException ex)
				{
					// The exception is kept and passed to closeConnection, so the connection is
					// closed with the error.
					e = ex;
					logger.log(Level.SEVERE, "error during insertion of calculated formula results", ex);
				}
				finally
				{
					Initializer.getDatabase().closeConnection(conn, e);
				}
			}
			catch(AnswerRangeException oops)
			{
				// bewusst ignoriert
			}
		}
	}

	/** Formatiert eine Zahl im "deutschen" Format.
	 * Dezimalzeichen ist ",", Gruppierungszeichen ist "."
	 *
	 * @param arg		eine Zahl
	 * @return			Zahl als String mit zwei Nachkommastellen
	 */
	@SuppressWarnings("unused")
	public static String formatNumber(Object arg) throws OgnlException
	{
		double pureDecimal = toDouble(arg);

		return new GermanNumberFormatter().format3(pureDecimal);
	}

	/** Formatiert eine Zahl mit beliebigen Trennzeichen
	 *
	 * @param arg		            Zahl
	 * @param decimalSeparatorText	Dezimaltrennzeichen
	 * @param groupSeparatorText	Tausender-Gruppierung
	 * @param decimalPlaces			Anzahl der Nachkommastellen
	 * @return			Zahl als String
	 */
	@SuppressWarnings("unused")
	public static String formatNumberWithSeparators(Object arg, String decimalSeparatorText, String groupSeparatorText, Integer decimalPlaces) throws OgnlException
	{
		double pureDecimal = toDouble(arg);

		// An empty separator text becomes null, which leaves the default symbol in place.
		Character decimalSeparator = decimalSeparatorText.isEmpty() ? null : decimalSeparatorText.charAt(0);
		Character groupingSeparator = groupSeparatorText.isEmpty() ? null : groupSeparatorText.charAt(0);
		return new NumberFormatter2(decimalSeparator, groupingSeparator, decimalPlaces).format3(pureDecimal);
	}

	/** Wandelt das übergebene Objekt in eine Zahl um.
	 *
	 * @param arg	ein Objekt, das eine Repräsentation einer Zahl darstellen sollte
	 * @return		der Wert als double
	 * @throws OgnlException	arg ist keine Zahl
	 */
	public static double toDouble(Object arg) throws OgnlException
	{
		if(arg instanceof Number)
		{
			return ((Number) arg).doubleValue();
		}
		else
		{
			// Throws NullPointerException for a null arg.
			String argStr = arg.toString();
			if(argStr.isBlank())
				return 0; //Formeln mit blank geben als Double 0.0 zurück
			else
			{
				try
				{
					return Double.parseDouble(argStr);
				}
				catch(NumberFormatException e)
				{
					try
					{
						// Fallback for German notation such as "1.234,5" once the plain parse has
						// failed.
						DecimalFormat df = new GermanNumberFormatter().buildDecimalFormat(Double.MAX_VALUE);
						return df.parse(argStr).doubleValue();
					}
					catch(ParseException e1)
					{
						throw new OgnlException("Eingabe ist keine Zahl: " + argStr);
					}
				}
			}
		}
	}

}
