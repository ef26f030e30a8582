package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manager provides the possible answers of a question, i.e. methods to load, access and modify them.
 */
public class QuestionAnswers extends LoadableEntity<Frage, FilterList> {

	static final Database database = Initializer.getDbmsConfig();

	/**
	 * Models of possible answers for different languages.
	 */
	private Map<Language, ChoiceLayout> answerModels = new HashMap<>();

	/**
	 * Map of answers, indexed by their type and language.
	 */
	private Map<ScaleAnswer, Map<Language, List<String>>> answersByGroup = new HashMap<>();

	/**
	 * Map mapping language to the answer numbering for that language. "Numbering" means an arbitrary numerical code for the answer.
	 * This number is only unique per question.
	 */
	private Map<Language, Map<String, Integer>> answerNumbers = new HashMap<>();

	/**
	 * Map with answer weights, keyed by answer
	 */
	private Map<String, Integer> answerWeights = new HashMap<>();

	/**
	 * External ids of the canonical answers, keyed by answer
	 */
	private Map<String, String> answerNotes = new HashMap<>();
	
	
	/**
	 * Permutation for list questions
	 */
	private Map<Course, List<String>> permutations;

	/**
	 * Create a new Manager.
	 *
	 * @param question The question to which the answers of this manager will belong
	 */
	public QuestionAnswers(Frage question) {
		super(question);
	}

	/**
	 * Rewrites every stored answer row of the question inside one transaction: delete all rows,
	 * then insert them again, then commit. Returns false on a SQLException, which is handed to
	 * closeConnection.
	 */
	@Override
	protected boolean saveData() {
		Connection con = null;
		SQLException exception = null;
		try {
			Integer entityId = entity.getId();
			con = database.getConnection(this.getClass());

			// delete previous entries
			try (PreparedStatement sMiDel = con.prepareStatement("DELETE FROM istmoeglich WHERE frageid=?")) {
				sMiDel.setInt(1, entityId);
				sMiDel.executeUpdate();
			}

			// Baue Statement auf
			StringBuilder sqlCommand = new StringBuilder("INSERT INTO istmoeglich (frageid,antwort,reihenfolge,gewicht,externalid,type,lang) VALUES ");
			String sqlSecond = null;
			int maxInBatch = -1;
			int batchGroupsBeforeSwitch = -1;

			SqlDialect dialect = Initializer.getSqlDialect();
			// With multi-row insert support, rows are sent in groups of up to maxInBatch rows per
			// statement. Otherwise the statement holds one row and is executed once per answer.
			boolean useBatches = dialect.supportsMultiRowInsert();

			if (useBatches) {
				// Each row binds 7 parameters, so a statement may hold at most a seventh of the
				// dialect's parameter limit. For example, a limit of 2100 gives 300 rows.
				maxInBatch = (int) (dialect.getMaxParameterCount() / 7.0);

				// Batch insert using a single statement

				int entries = 0;

				for (ScaleAnswer group : answersByGroup.keySet()) {
					Map<Language, List<String>> mapLang2Answers = answersByGroup.get(group);

					if (mapLang2Answers != null) {
						// Realize the insertion for each language
						for (Language lang : mapLang2Answers.keySet()) {
							List<String> answers = mapLang2Answers.get(lang);
							if (answers != null) {
								boolean isCanonical = lang.equals(Language.CANONICAL_LANGUAGE);
								// ... for each answer of the language (and type) in the order that they have appeared historically.
								for (String answer : answers) {
									// empty translations are not stored
									if (!isCanonical && Stuff.isBlank(answer)) {
										continue;
									}
									/*
									 * Only the first maxInBatch rows get placeholders here; the remaining rows go into a
									 * second, smaller statement.
									 */
									if (entries < maxInBatch) {
										sqlCommand.append("(?,?,?,?,?,?,?),");
									}
									entries++;
								}
							}
						}
					}
				}
				// An empty answer set still commits, so the delete above takes effect and the
				// question ends up with no rows.
				if (entries == 0) { // no answers
					con.commit();
					return true;
				}
				//Entferne letztes Komma
				sqlCommand.setLength(sqlCommand.length() - 1);
				// Number of executions of the full-size statement before switching to the smaller
				// one. Example: maxInBatch 300 and 700 entries give 2 full runs (600 rows) and a
				// rest of 100. With fewer entries than maxInBatch the result is 1, the rest is
				// negative, and no second statement is built. The first statement then has exactly
				// as many placeholders as entries.
				batchGroupsBeforeSwitch = Math.max(entries / maxInBatch, 1);
				// if an additional, smaller batch winds up being necessary
				int restBatchSize = entries - (batchGroupsBeforeSwitch * maxInBatch);
				if (restBatchSize > 0) {
					StringBuilder sb = new StringBuilder("INSERT INTO istmoeglich (frageid,antwort,reihenfolge,gewicht,externalid,type,lang) VALUES (?,?,?,?,?,?,?)");
					// The rest statement gets restBatchSize groups in total, the first one already
					// in the initial string.
					for (int i = 1; i < restBatchSize; ++i) {
						sb.append(",(?,?,?,?,?,?,?)");
					}

					sqlSecond = sb.toString();
				}
			} else {
				sqlCommand.append("(?,?,?,?,?,?,?)");
			}

			int entries = 0;
			int batchCount = 0;
			Set<Language> languages = new HashSet<>();
			for (ScaleAnswer group : answersByGroup.keySet()) {
				if (answersByGroup.get(group) != null) {
					languages.addAll(answersByGroup.get(group).keySet());
				}
			}

			// Numbering is built before binding because getNumber below needs a numbering for
			// every language that is written.
			for (Language lang : languages) {
				if (answerNumbers.get(lang) == null) {
					buildNumbering(lang);
				}
			}

			int textsLangerAls4000 = 0;

			PreparedStatement ps = null;
			try {
				ps = con.prepareStatement(sqlCommand.toString());

				for (ScaleAnswer group : answersByGroup.keySet()) {
					Map<Language, List<String>> mapLang2Answers = answersByGroup.get(group);

					if (mapLang2Answers != null) {
						// Realize the insertion for each language
						for (Language lang : mapLang2Answers.keySet()) {
							List<String> answers = mapLang2Answers.get(lang);
							boolean isCanonical = lang.equals(Language.CANONICAL_LANGUAGE);

							if (answers != null) {
								// ... for each answer of the language (and type) in the order that they have appeared historically.
								for (String answer : answers) {
									// empty translations are not stored
									if (!isCanonical && Stuff.isBlank(answer)) {
										continue;
									}

									// i is the parameter offset of the current row inside a
									// multi-row statement. For example, the third row of a batch
									// (entries 2 before increment) starts at parameter 15. Without
									// batches it stays 0.
									int i = 0;
									if (useBatches) {
										i = entries * 7;
										++entries;
									}

									ps.setInt(i + 1, entityId);

									// Texts are cut to their first 4000 characters, and the count
									// is reported to the user after the commit.
									if (answer.length() > 4000) {
										ps.setString(i + 2, answer.substring(0, 4000));
										textsLangerAls4000++;
									} else {
										ps.setString(i + 2, answer);
									}

									ps.setLong(i + 3, getNumber(answer, lang));
									// Weights and external ids are keyed by canonical answer text,
									// so only canonical rows carry them. Translations always store
									// NULL there.
									if (isCanonical && answerWeights.containsKey(answer) && answerWeights.get(answer) != null) {
										ps.setLong(i + 4, answerWeights.get(answer));
									} else {
										ps.setNull(i + 4, Types.INTEGER);
									}
									if (isCanonical && answerNotes.containsKey(answer)) {
										String note = answerNotes.get(answer);
										if (!Stuff.isEmpty(note, true)) {
											ps.setString(i + 5, note);
										} else {
											ps.setNull(i + 5, Types.VARCHAR);
										}
									} else {
										ps.setNull(i + 5, Types.VARCHAR);
									}

									ps.setInt(i + 6, group.getId());
									ps.setString(i + 7, lang.getTwoLetterCode());

									// Keeps collecting rows until the current statement's
									// placeholders are all bound. Only a full batch, or any single
									// row without batches, is executed here.
									if (useBatches && entries != maxInBatch) {
										continue;
									}

									ps.executeUpdate();

									if (useBatches) {
										batchCount++;
										// The row counter restarts so that the next row binds from
										// parameter 1 again.
										entries = 0;

										// After the last full-size batch, the prepared statement
										// is swapped for the rest-size one so that the remaining
										// rows fill it exactly.
										if (batchCount == batchGroupsBeforeSwitch) {
											if (sqlSecond != null) {
												ps.close();
												ps = con.prepareStatement(sqlSecond);
											}
										}
									}
								}
							}
						}
					}
				}
				// Executes the trailing partial batch. These are either the rest rows or all rows
				// when there were fewer than maxInBatch.
				if (useBatches && entries > 0) {
					ps.executeUpdate();
				}
			} finally {
				if (ps != null) {
					ps.close();
				}
			}

			con.commit();
			// The dialog is only shown when a display is available, so headless runs save without
			// any user prompt.
			if (textsLangerAls4000 > 0 && !GraphicsEnvironment.isHeadless()) {
				if (textsLangerAls4000 > 1) {
					ComponentFactory.showTitledDialog("Antworttexte gekürzt",
							"Es wurden beim Speichern " + textsLangerAls4000 + " Texte von Antworten eingekürzt, die mehr als 4000 Buchstaben hatten.");
				} else {
					ComponentFactory.showTitledDialog("Antworttext gekürzt",
							"Es wurde beim Speichern ein Antworttext eingekürzt, der mehr als 4000 Buchstaben hatte.");
				}
			}
			return true;
		} catch (SQLException e) {
			exception = e;
			return false;
		} finally {
			// throw exception caused by everything else
			database.closeConnection(con, exception);
		}

	}

	/**
	 * laedt alle Antwortmoeglichkeiten zur Frage
	 *
	 * @param filterList if given, the variant list of the FilterList will be used instead of the usual question variants from the
	 *     db
	 */
	@Override
	protected boolean loadData(FilterList filterList) {
		answerWeights.clear();
		answersByGroup.clear();
		answerNumbers.clear();
		answerNotes.clear();
		clearLanguageCache();

		// Translated rows are gathered here by group, language and number. They are matched to
		// canonical answers only after all rows are read, because their order may differ.
		Map<ScaleAnswer, Map<Language, Map<Integer, String>>> mapReorder = new HashMap<>();

		if (filterList == null) {
			String sql = "SELECT * FROM istmoeglich WHERE frageid=? ORDER BY reihenfolge";

			try (AbstractQuery stmt = database.prepare(sql)) {
				stmt.setIntParam(1, entity.getId());

				ResultSetWrapper rs = stmt.executeQuery();
				if (stmt.hasError()) {
					return false;
				}

				// Rows come sorted by reihenfolge, so canonical lists are filled in their stored
				// order.
				while (rs.next()) {
					addRow(mapReorder, rs.getString("lang"), rs.getString("antwort"), rs.getInt("type"), rs.getNullableInt("gewicht"),
							rs.getString("externalid"), rs.getInt("reihenfolge"));
				}
			}
		} else {
			//fake-"DB calls"
			for (int i = 0; i < filterList.languages.size(); i++) {
				addRow(mapReorder, filterList.languages.get(i), filterList.answers.get(i), filterList.types.get(i), filterList.weights.get(i),
						filterList.externalIds.get(i), filterList.orders.get(i));
			}
		}

		if (!mapReorder.isEmpty()) {
			fillMissingTranslations(mapReorder);
		}

		// Permutations are only read when the configuration uses them. Otherwise the permutations
		// map is not created here.
		if (Initializer.usesAnswerPermutations()) {
			String sql = "SELECT * FROM answerpermu WHERE frageid=? ORDER BY reihenfolge";

			permutations = new HashMap<>();

			try (AbstractQuery stmt = database.prepare(sql)) {
				stmt.setIntParam(1, entity.getId());
				ResultSetWrapper rs = stmt.executeQuery();
				if (stmt.hasError()) {
					return false;
				}
				while (rs.next()) {
					Course course = Course.loadById(rs.getInt("veranstaltungid"));
					// Rows are sorted by reihenfolge, so each course's list keeps the stored
					// permutation order.
					permutations.computeIfAbsent(course, c -> new ArrayList<>()).add(rs.getString("antwort"));
				}
			}
		}
		return true;
	}

	/**
	 * Process a database row that contains an ist möglich entry.
	 * This method fills either the answer list for a given group+language or the translationMap.
	 *
	 * @param translationMap all translated answers
	 * @param langCode language code of this answer
	 * @param answer answer
	 * @param type answer group code
	 * @param weight weight of the answer
	 * @param notes external id of the answer
	 * @param number cardinal number of the answer
	 */
	private void addRow(Map<ScaleAnswer, Map<Language, Map<Integer, String>>> translationMap, String langCode, String answer, int type, Integer
			weight, String notes, int number) {
		Language lang = Language.getLanguage(langCode);
		ScaleAnswer group = ScaleAnswer.fromId(type);

		// fill numbering
		if (answerNumbers.get(lang) == null) {
			answerNumbers.put(lang, new HashMap<>());
		}
		answerNumbers.get(lang).put(answer, number);

		// shove it somewhere!
		if (lang.equals(Language.CANONICAL_LANGUAGE)) {
			getOrCreateList(group, lang).add(answer);
			if (weight != null) {
				answerWeights.put(answer, weight);
			} else {
				answerWeights.put(answer, 0);
			}
			if (notes != null) {
				answerNotes.put(answer, notes);
			}
		} else {
			if (translationMap.get(group) == null) {
				translationMap.put(group, new HashMap<>());
			}
			Map<Language, Map<Integer, String>> langMap = translationMap.get(group);
			if (langMap.get(lang) == null) {
				langMap.put(lang, new HashMap<>());
			}
			Map<Integer, String> numMap = langMap.get(lang);
			numMap.put(number, answer);
		}
	}

	/**
	 * Fill the translated answer lists from the translations found by numbering.
	 * For every canonical answer of a group, the translation with the same number is added; missing translations are added as empty
	 * strings.
	 *
	 * @param translationMap here sorted translated answers
	 */
	private void fillMissingTranslations(Map<ScaleAnswer, Map<Language, Map<Integer, String>>> translationMap) {
		Set<Language> languages = new HashSet<>();
		for (ScaleAnswer group : answersByGroup.keySet()) {
			languages.addAll(answersByGroup.get(group).keySet());
		}
		// Canonical lists are the source of the order and must not be refilled.
		languages.remove(Language.CANONICAL_LANGUAGE);

		// fuelle luecken
		for (ScaleAnswer group : answersByGroup.keySet()) {
			Map<Language, Map<Integer, String>> langMap = translationMap.get(group); // langMap may be empty
			Set<Language> currentLanguages;

			if (langMap != null) {
				// copy the languages to be translated in a new set
				currentLanguages = new HashSet<>(langMap.size() + languages.size()); // take the better starting size
				currentLanguages.addAll(langMap.keySet());

				// merge both sets. This guarantees that all languages, which occur for the group in either a translated, canonical or
				// numbering form are considered for filling
				currentLanguages.addAll(languages);
			} else {
				// A group with no translated rows still gets lists for every language known from
				// other groups. These lists are filled with empty strings.
				currentLanguages = languages;
			}

			// seek for every language...
			for (Language lang : currentLanguages) {
				Map<Integer, String> numMap;
				if (langMap != null) {
					numMap = langMap.get(lang); // numMap may be null
				} else {
					numMap = null;
				}

				List<String> canonicalAnswers = getOrCreateList(group, Language.CANONICAL_LANGUAGE);
				List<String> langAnswers = getOrCreateList(group, lang);

				// ... every canonical answer of the group...
				for (String canonicalAnswer : canonicalAnswers) {
					// ... and see if the translation is known (in the database!) or has been derivable already
					String derivedAnswer;
					if (numMap != null) {
						// The canonical answer's stored number is the key shared with its
						// translations. For example, canonical "Ja" with number 1 pulls the German
						// row numbered 1.
						derivedAnswer = numMap.get(answerNumbers.get(Language.CANONICAL_LANGUAGE).get(canonicalAnswer));
					} else {
						derivedAnswer = null;
					}

					// missing translations become empty strings
					if (derivedAnswer == null) {
						langAnswers.add("");
					} else {
						langAnswers.add(derivedAnswer);
					}
				}
			}
		}
	}

	/**
	 * Returns the modifiable list of answers stored for a given scale (type) and language, creating it if necessary.
	 *
	 * @param group the scale (type)
	 * @param lang the language for which to retrieve the answers
	 * @return the stored {@link List}, never {@code null}
	 */
	private List<String> getOrCreateList(ScaleAnswer group, Language lang) {
		Map<Language, List<String>> langMap = answersByGroup.get(group);
		if (langMap == null) {
			langMap = new HashMap<>();
			answersByGroup.put(group, langMap);
		}
		List<String> answerList = langMap.get(lang);
		if (answerList == null) {
			answerList = new ArrayList<>();
			langMap.put(lang, answerList);
		}
		return answerList;
	}

	/**
	 * Returns the answers for a given scale (type) and language.
	 * This method will never return {@code null}!
	 *
	 * @param group the scale (type)
	 * @param lang the language for which to retrieve the answers
	 * @return A non-modifiable {@link List} with either the requested answers or empty {@link String}s.
	 */
	public List<String> getAnswers(ScaleAnswer group, Language lang) {
		load();
		List<String> answerList = getOrCreateList(group, lang);
		if (!answerList.isEmpty()) {
			return Collections.unmodifiableList(answerList);
		}
		// When no translation exists, a detached list of "" of the canonical length is returned.
		// This list is modifiable and not stored.
		int gap = getOrCreateList(group, Language.CANONICAL_LANGUAGE).size();
		answerList = new ArrayList<>(gap);
		for (int i = 0; i < gap; ++i) {
			answerList.add("");
		}
		return answerList;
	}

	/**
	 * Check that the length of the answer lists (=answer numbers) matches the length of the canonical answer numbers
	 *
	 * @param map map with answers by language
	 * @param canonicalLength length of the list of canonical answers
	 */
	private void checkAnswerLengths(Map<Language, List<String>> map, int canonicalLength) {
		if (map != null) {
			for (Language lang : map.keySet()) {
				List<String> list = map.get(lang);
				if (list.size() != canonicalLength) {
					throw new IllegalArgumentException(
							"List for language " + lang.getDisplayName() + " has length " + list.size() + " but canonical answers have length "
									+ canonicalLength);
				}
			}
		}
	}

	/**
	 * Sets the possible answers for a question.
	 * If a language is missing in the translated possible answers, it is either initialized with empty strings or simply not initialized.
	 * In the latter case access to unknown translations will yield empty lists, for the former, only list entries will be empty.
	 * The interface thus enables a fully accessible and at the same time space saving way of storing possible answers.
	 *
	 * @param answers Possible answers in the source language
	 * @param translation Possible answers in other foreign languages
	 * @param answerWeights The weights stored with the answers. Will be ignored if the length does not match!
	 */
	public void setAnswers(List<String> answers, Map<Language, List<String>> translation, List<Integer> answerWeights) {
		load();
		// Lengths are checked before anything is cleared, so a rejected call leaves the current
		// answers untouched.
		checkAnswerLengths(translation, answers.size());
		this.answerWeights.clear();
		clearGroup(ScaleAnswer.NORMAL);

		getOrCreateList(ScaleAnswer.NORMAL, Language.CANONICAL_LANGUAGE).addAll(answers);

		for (int i = 0; i < answers.size(); ++i) {
			Integer w = null;
			if (answerWeights != null) {
				// Weights are taken only when there is exactly one per answer. Otherwise every
				// answer gets weight 0.
				if (answerWeights.size() == answers.size()) {
					w = answerWeights.get(i);
				}
			}
			if (w == null) {
				w = 0;
			}
			this.answerWeights.put(answers.get(i), w);
		}

		if (translation != null) {
			Set<Language> languages = translation.keySet();
			for (Language lang : languages) {
				if (!lang.equals(Language.CANONICAL_LANGUAGE)) {
					// Each call also drops languages missing from the translation map, so the
					// NORMAL group ends up with exactly these languages plus canonical.
					replaceAnswers(ScaleAnswer.NORMAL, lang, translation.get(lang), languages);
				}
			}
		}
		// Any change of the answer sets invalidates the numbering. It is rebuilt lazily by
		// getNumbering.
		answerNumbers.clear();
		markModified();
	}

	/**
	 * Set a list questions order permutation. Previous entries will be deleted for the rerun
	 *
	 * @param course the course for which the rerun is intended
	 * @param permutation For example the order 2 3 1 with the answers a b c will result in the answer order "b c a"
	 */
	public void setPermutation(Course course, List<String> permutation) {
		load();
		// delete last permutation for this course if it exists
		try (AbstractQuery stmt = database.prepare("DELETE FROM answerpermu WHERE frageid=? AND veranstaltungid=?")) {
			stmt.setIntParam(1, entity.getId());
			stmt.setIntParam(2, course.getId());
			stmt.executeUpdate();
		}

		// insert new permutation
		try (AbstractQuery stmt = database.prepare("INSERT INTO answerpermu (frageid, veranstaltungid, antwort, reihenfolge) VALUES " + "(?,?,?,?)")) {
			stmt.setIntParam(1, entity.getId());
			stmt.setIntParam(2, course.getId());
			// Positions are stored 1-based in reihenfolge.
			for (int i = 0; i < permutation.size(); i++) {
				stmt.setString(3, permutation.get(i));
				stmt.setIntParam(4, i + 1);
				stmt.executeUpdate();
			}
		}

		// A copy is stored, so later changes to the caller's list do not affect it.
		permutations.put(course, new ArrayList<>(permutation));
	}

	/**
	 * get the permutation of a list for a rerun.
	 *
	 * @param course the course for which the rerun is planned
	 * @return a permutation, for example 2 3 1 with the answers a b c will result in the answer order "b c a", so that for example the
	 *     answer possibility "b" registers to answer "2). If no permutation exists for the given course, null is returned
	 */
	public List<String> getPermutation(Course course) {
		load();
		return permutations.get(course);
	}

	/**
	 * fuegt die MoeglicheOtherAntworten Attributwerte des Questionsbjekts hinzu
	 */
	public void setOtherAnswers(List<String> answers, Map<Language, List<String>> translation) {
		load();
		int canonicalSize = 0;
		if (answers != null) {
			canonicalSize = answers.size();
		}
		checkAnswerLengths(translation, canonicalSize);
		if (answers != null) {
			getOrCreateList(ScaleAnswer.ENTER_OTHER, Language.CANONICAL_LANGUAGE).addAll(answers);
		}

		if (translation != null) {
			Set<Language> languages = translation.keySet();
			for (Language lang : languages) {
				if (!lang.equals(Language.CANONICAL_LANGUAGE)) {
					replaceAnswers(ScaleAnswer.ENTER_OTHER, lang, translation.get(lang), languages);
				}
			}
		}
		answerNumbers.clear();
		markModified();
	}

	/**
	 * Overwrite the translation of a whole answer group.
	 *
	 * @param group group to be replaced
	 * @param lang language for which the translation has beeen handed over to the method
	 * @param translation new answer list for the language
	 * @param languages the language which should be used for the replaced group
	 */
	public void setAnswersFor(ScaleAnswer group, Language lang, List<String> translation, Collection<Language> languages) {
		load();
		replaceAnswers(group, lang, translation, languages);
		answerNumbers.clear();
		markModified();
	}

	/**
	 * Overwrite the answers stored for given scale and language and remove all languages that are not in the collection of given
	 * languages.
	 *
	 * @param group group of answers that should be set
	 * @param lang language for the list of translated answers
	 * @param list list of translated answers, if null method is essentially equal to "removeLanguagesNotIn(...)"
	 * @param languages collection of languages which should determine which translated answers remain
	 */
	private void replaceAnswers(ScaleAnswer group, Language lang, List<String> list, Collection<Language> languages) {
		removeLanguagesNotIn(group, languages);
		if (list != null) {
			List<String> langList = getOrCreateList(group, lang);
			langList.clear();
			langList.addAll(list);
		}
	}

	/**
	 * Delete all languages stored for a variant besides canonical and languages given to the method as parameter.
	 *
	 * @param group the group of the answers in which the removal happens
	 * @param languages the languages that are not deleted
	 */
	private void removeLanguagesNotIn(ScaleAnswer group, Collection<Language> languages) {
		Map<Language, List<String>> langMap = answersByGroup.get(group);
		if (langMap == null) {
			return;
		}
		Iterator<Map.Entry<Language, List<String>>> langIter = langMap.entrySet().iterator();
		while (langIter.hasNext()) {
			Map.Entry<Language, List<String>> dataEntry = langIter.next();
			Language lang = dataEntry.getKey();
			// The canonical language is always kept.
			if (!lang.equals(Language.CANONICAL_LANGUAGE)) {
				if (!(languages.contains(lang))) {
					langIter.remove();
				}
			}
		}
	}

	/**
	 * setzt ein MoeglicheRefusals Element im Questionsbjekt
	 *
	 * @param lang Sprache, in der die Antwortoption gespeichert wird
	 * @param text Antwort, die hinzugefuegt wird
	 * @param languages Sprachen, die fuer diesen Verweigerungstyp erhalten bleiben
	 */
	public void setRefusal(Language lang, String text, Collection<Language> languages) {
		// The refusal list for lang holds at most the one given text afterwards. A null text
		// leaves it empty.
		load();
		removeLanguagesNotIn(ScaleAnswer.REFUSE, languages);
		List<String> langList = getOrCreateList(ScaleAnswer.REFUSE, lang);
		langList.clear();
		if (text != null) {
			langList.add(text);
		}
		answerNumbers.clear();
		markModified();
	}

	/**
	 * setzt die verschiedenen Moeglichen Refusals Elemente im Questionsbjekt
	 *
	 * @param refusals Verweigerungsantworten je Sprache
	 */
	public void setRefusals(Map<Language, List<String>> refusals) {
		load();
		clearGroup(ScaleAnswer.REFUSE);
		// Each entry replaces the refusal list of its language. clearGroup above already removed
		// all languages not in the map.
		for (Language lang : refusals.keySet()) {
			List<String> langList = getOrCreateList(ScaleAnswer.REFUSE, lang);
			langList.clear();
			if (!refusals.get(lang).isEmpty()) {
				langList.addAll(refusals.get(lang));
			}
		}
		markModified();
	}

	/**
	 * Fuegt der Frage eine neue Antwortmoeglichkeit hinzu.
	 *
	 * @param answersByLanguage Antworten je Sprache, die hinzugefuegt werden; die kanonische Antwort muss enthalten sein
	 * @param weight Gewicht der Antwort
	 * @param type Typ der Antwortmoeglichkeit
	 */
	public void addAnswer(Map<Language, String> answersByLanguage, int weight, ScaleAnswer type) {
		load();
		// Weights are keyed by the canonical text, so it is required. Every given language list of
		// the group gets one new entry.
		String canonicalAnswer = answersByLanguage.get(Language.CANONICAL_LANGUAGE);
		if (canonicalAnswer == null) {
			throw new IllegalArgumentException("addAntwort() requires canonical answer to be given!");
		}
		answerWeights.put(canonicalAnswer, weight);
		for (Language lang : answersByLanguage.keySet()) {
			getOrCreateList(type, lang).add(answersByLanguage.get(lang));
		}
		answerNumbers.clear();
		markModified();
	}

	/**
	 * Returns a Set of the list of languages AnswerOptions are stored for
	 */
	public Set<Language> getLanguages() {
		load();
		Set<Language> languages = new HashSet<>();
		answersByGroup.forEach((group, langMap) -> langMap.forEach((lang, list) -> {
			// Languages whose lists are empty, for example those created by getOrCreateList, are
			// not reported.
			if (!list.isEmpty()) {
				languages.add(lang);
			}
		}));
		return languages;
	}

	@Override
	protected void markModified() {
		super.markModified();
		// Cached layouts depend on the answer texts, so every change drops them.
		clearLanguageCache();
	}

	private void clearLanguageCache() {
		answerModels.clear();
	}

	/**
	 * Returns the weight of the given answer.
	 *
	 * @param antwort Antwort, for which the weight is requested
	 */
	public Integer getWeight(String antwort) {
		load();
		return answerWeights.get(antwort);
	}

	/**
	 * Returns if the Question has any weight
	 */
	public boolean hasWeights() {
		load();
		if (answerWeights.isEmpty()) {
			return false;
		}
		Map<Language, List<String>> langMap = answersByGroup.get(ScaleAnswer.NORMAL);
		if (langMap == null) {
			return false;
		}
		List<String> normAntworten = langMap.get(Language.CANONICAL_LANGUAGE);
		if (normAntworten != null && !normAntworten.isEmpty()) {
			// Only the first normal canonical answer's weight decides.
			return answerWeights.get(normAntworten.get(0)) != 0;
		} else {
			return false;
		}
	}

	/**
	 * Entfernt alle Antworten der gegebenen Gruppe
	 */
	public void clearGroup(ScaleAnswer group) {
		load();
		// The group is kept with a null value. getOrCreateList recreates it on the next access.
		answersByGroup.put(group, null);
		answerNumbers.clear();
		markModified();
	}

	/**
	 * Entfernt alle Antworten aller Gruppen
	 */
	public void clearAll() {
		load();
		answersByGroup.clear();
		answerNumbers.clear();
		markModified();
	}

	/**
	 * setzt das Weight-Attribut des Questionsbjekts
	 *
	 * @param answer Antwort, fuer die das Weight gesetzt wird
	 * @param weight neues Weight
	 */
	public void setWeight(String answer, Integer weight) {
		load();
		answerWeights.put(answer, weight);
		markModified();
	}

	/**
	 * setzt die Notiz (externe ID) einer Antwort
	 *
	 * @param answer Antwort, fuer die die Notiz gesetzt wird
	 * @param note neue Notiz
	 */
	public void setNote(String answer, String note) {
		load();
		answerNotes.put(answer, note);
		markModified();
	}

	public Map<String, String> getNotes() {
		load();
		return answerNotes;
	}

	/**
	 * liefert die Notiz (externe ID) einer Antwort
	 *
	 * @param answer Antwort, deren Notiz geliefert wird
	 */
	public String getNote(String answer) {
		load();
		return answerNotes.get(answer);
	}

	/**
	 * liefert die Gewichte der normalen kanonischen Antworten in deren Reihenfolge
	 */
	public List<Integer> getWeights() {
		load();

		List<Integer> result = new ArrayList<>();
		for (String s : getOrCreateList(ScaleAnswer.NORMAL, Language.CANONICAL_LANGUAGE)) {
			result.add(answerWeights.get(s));
		}
		return result;

	}

	/**
	 * MoeglicheOtherAntworten ungleich null
	 */
	public boolean hasOtherAnswers() {
		load();
		return !getOrCreateList(ScaleAnswer.ENTER_OTHER, Language.CANONICAL_LANGUAGE).isEmpty();
	}

	/**
	 * MoeglicheRefusals ungleich null
	 */
	public boolean hasRefusals() {
		load();
		return !getOrCreateList(ScaleAnswer.REFUSE, Language.CANONICAL_LANGUAGE).isEmpty();
	}

	/**
	 * berechnet die Nummerierung der Antworten einer Sprache neu.<br>
	 * Maximal 2 Standard-Verweigerungsantworten erhalten die Nummern -99 und -98.<br>
	 * Die normalen Antworten werden ab 1 durchnummeriert.<br>
	 * Danach folgen die Other-Antworten.
	 */
	private void buildNumbering(Language lang) {
		Map<String, Integer> localAnswerNumbers = new HashMap<>(); // new mapping for all answerNumbers
		answerNumbers.put(lang, localAnswerNumbers);

		if (hasRefusals()) {
			List<String> refuAntw = getAnswers(ScaleAnswer.REFUSE, lang);
			// Only the first two refusals get numbers. Further ones stay unnumbered, and getNumber
			// rejects them.
			localAnswerNumbers.put(refuAntw.get(0), -99);
			if (refuAntw.size() > 1) { // wirklich nur zwei Standardverweigerungen
				localAnswerNumbers.put(refuAntw.get(1), -98);
			}
		}

		int nr = 0;
		for (String antwort : getAnswers(ScaleAnswer.NORMAL, lang)) {
			nr++;
			localAnswerNumbers.put(antwort, nr);
		}

		if (hasOtherAnswers()) {
			for (String antwort : getAnswers(ScaleAnswer.ENTER_OTHER, lang)) {
				nr++;
				localAnswerNumbers.put(antwort, nr);
			}
		}
	}

	/**
	 * calculates the real number under which a possible answer is saved in db
	 *
	 * @param answer the answer
	 * @param lang the language in which the translation of the possible answer is given
	 */
	public int getNumber(String answer, Language lang) {
		Integer nr = getNumbering(lang).get(answer);
		if (nr == null) {
			throw new QuestionException(
					"given answer \"" + answer + "\" is no valid answer for Frage ID=" + entity.getRecordId() + ", toString=" + entity.toString());
		}
		return nr;
	}

	/**
	 * The codeplan index of a canonical answer: its database number, or null for an unknown
	 * answer.
	 */
	public Integer getIndex(String answer) {
		return getNumbering(Language.CANONICAL_LANGUAGE).get(answer);
	}

	/**
	 * Returns the map which stores the answer numbers of all current answers. The numbers are calculated if they are not present yet.
	 */
	private Map<String, Integer> getNumbering(Language lang) {
		load();
		Map<String, Integer> numbering = answerNumbers.get(lang);
		if (numbering == null) {
			buildNumbering(lang);
		}
		return answerNumbers.get(lang);
	}

	/**
	 * Returns the Antwort with the requested database number out of the possible answers
	 *
	 * @param number the number of the possible answer in db, special answers (refusals) have a negative number
	 * @return the possible answer
	 */
	public String getAnswerByNumber(int number, Language lang) {
		// Refusals have negative numbers
		if (hasRefusals()) {
			if (number == -99) {
				return getAnswers(ScaleAnswer.REFUSE, lang).get(0);
			} else if (number == -98) {
				return getAnswers(ScaleAnswer.REFUSE, lang).get(1);
			}
		}
		// All other answers do not.
		List<String> normalAnswers = getAnswers(ScaleAnswer.NORMAL, lang);
		int nrOfRegularAnswers = normalAnswers.size();
		if (number >= 1 && number <= nrOfRegularAnswers) {
			return normalAnswers.get(number - 1);
		}

		if (number > nrOfRegularAnswers && hasOtherAnswers()) {
			List<String> otherAnswers = getAnswers(ScaleAnswer.ENTER_OTHER, lang);
			// Other answers continue after the normal ones. For example, with 3 normal answers,
			// number 4 is the first other answer.
			if (number <= nrOfRegularAnswers + otherAnswers.size()) {
				return otherAnswers.get(number - nrOfRegularAnswers - 1);
			}
		}

		// If not found -> error
		throw new QuestionException(
				"given number \"" + number + "\" is no valid db storage number for Frage ID=" + entity.getRecordId() + ", toString=" + entity
						.toString());
	}

	/**
	 * Returns the AntwortGUI-Model.
	 */
	public ChoiceLayout getAnswerModel(Language lang) {
		load();
		ChoiceLayout model = answerModels.get(lang);
		if (model == null) {
			boolean isKPrim = entity.isKPrim();
			List<String> allAnswers = new ArrayList<>();
			// Answers of all groups are used, in the declaration order of ScaleAnswer, to choose
			// the layout.
			for (ScaleAnswer group : ScaleAnswer.values()) {
				List<String> list = getOrCreateList(group, lang);
				for (String item : list) {
					allAnswers.add(MarkupFormatter.stripAllMarkup(Frage.formatTextKind(isKPrim, item)));
				}
			}
			model = ChoiceLayout.chooseLayout(allAnswers);
			answerModels.put(lang, model);
		}
		return model;
	}

	@Override
	protected void deleteRows(Connection con) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement("DELETE FROM istmoeglich where frageid=?")) {
			ps.setInt(1, entity.getId());
			ps.executeUpdate();
		}
		try (PreparedStatement ps = con.prepareStatement("DELETE FROM answerpermu where frageid=?")) {
			ps.setInt(1, entity.getId());
			ps.executeUpdate();
		}
	}

	/**
	 * Synchronously loads answers for the given questions from database and assigns them to the questions, with the goal of minimizing
	 * database round trips. Use this after getting a list of questions that you need the answers of.
	 */
	public static void loadAnswers(Set<Integer> questionIDs, EntityProvider<Frage, LoadableEntity<Frage, FilterList>>
	answerProvider, ProgressReporter2 pa2, int numWorkers, int workerIndex, int startProgress, int endProgress) {
		loadIdsByColumn("istmoeglich", "frageid", questionIDs, "reihenfolge", answerProvider, new FilterList(), pa2, numWorkers, workerIndex, startProgress, endProgress,
				"Lade Antworten zu Frage {0} von {1}");
	}

	/**
	 * Setzt alle Gewichte dieser Frage zurück
	 */
	public void resetWeights() {
		// The answers are kept. Only the weights are dropped, so getWeight returns null for every
		// answer afterwards.
		answerWeights.clear();
		markModified();
	}

}
