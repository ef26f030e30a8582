/*
 * Holds one question's translated text per language as a triple of text, note label and note,
 * stored in the fragei18n table. loadData fills textsByLanguage either from rows gathered by the
 * batch loader or from its own query. setText stages changes in pendingTexts and removedLanguages,
 * and getText and getLanguages take those staged changes into account. saveData turns each staged
 * language into an UPDATE, INSERT or DELETE and moves the result into textsByLanguage, while
 * loadBatch loads rows for many questions at once through loadIdsByColumn.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class QuestionTextI18n extends LoadableEntity<Frage, QuestionTextRows>
{
	static final Database database = Initializer.getDbmsConfig();
	/**
	 * Persisted texts as last read or saved; each triple holds text, note label and note in that
	 * order.
	 */
	private HashMap<Language, StringTriple> textsByLanguage;
	/**
	 * Edits not yet saved; setText only ever puts non-null triples here.
	 */
	private HashMap<Language, StringTriple> pendingTexts;
	/**
	 * Languages to delete on save; setText keeps this set disjoint from pendingTexts.
	 */
	private HashSet<Language> removedLanguages;

	public QuestionTextI18n(Frage f)
	{
		super(f);
		textsByLanguage = new HashMap<Language, StringTriple>();
		pendingTexts = new HashMap<Language, StringTriple>();
		removedLanguages = new HashSet<Language>();
	}

	@Override
	protected boolean loadData(QuestionTextRows rows)
	{
		// A question without an id has nothing stored, so loading succeeds and the maps are left
		// as they are.
		if(entity.getId() == null)
			return true;
		textsByLanguage.clear();
		// A reload here also discards any staged edits and removals.
		pendingTexts.clear();
		removedLanguages.clear();
		// Batch path: the collector's lists are parallel, so index i of each list belongs to the
		// same row, and no query runs here.
		if(rows != null)
		{
			for(int i=0;i<rows.langs.size();i++)
			{
				Language lang = Language.getLanguage(rows.langs.get(i));
				textsByLanguage.put(lang, new StringTriple(rows.textReps.get(i), rows.noteLabels.get(i), rows.notes.get(i)));
			}
			return true;
		}
		try (AbstractQuery query = database.prepare("SELECT * FROM fragei18n WHERE frageid=?")) //$NON-NLS-1$
		{
			query.setIntParam(1, entity.getId());
			ResultSetWrapper rs = query.executeQuery();
			// On a query error the load reports failure with the maps already cleared.
			if(query.hasError())
			{
				return false;
			}
			while(rs.next())
			{
				Language lang = Language.getLanguage(rs.getString("lang")); //$NON-NLS-1$
				String text = rs.getString("textrep"); //$NON-NLS-1$
				String note = rs.getString("note"); //$NON-NLS-1$
				String noteLabel = rs.getString("notelabel"); //$NON-NLS-1$
				textsByLanguage.put(lang, new StringTriple(text,noteLabel,note));
			}
			return true;
		}

	}

	@Override
	protected boolean saveData()
	{
                // The loop iterates over a copy because it removes entries from pendingTexts,
                // which would break iteration over the live key set.
                HashSet<Language> langs = new HashSet<Language>();
                langs.addAll(pendingTexts.keySet());
                AbstractQuery updateStatement = null;
                AbstractQuery insertStatement = null;
                AbstractQuery delStatement = null;
                try {
                for(Language lang: langs)
                {
                    // The staged triple is compared with the stored one by StringTriple.equals:
                    // equal means nothing to write, a stored one means UPDATE, none means INSERT.
                    // Example: staging the same triple that was loaded only drops the pending
                    // entry.
                    StringTriple newValue = pendingTexts.get(lang);
                    StringTriple oldVal = textsByLanguage.get(lang);
                    // A null staged value is turned into a removal, which the second loop handles.
                    if(newValue == null)
                    {
                        removedLanguages.add(lang);
                        pendingTexts.remove(lang);
                        
                    }
                    else if(!newValue.equals(oldVal))
                    {
                        // there IS a real change to commit					
                        if(oldVal != null)
                        {
                            // so has been in the db before
                            // do UPDATE
                            if(updateStatement == null)
                                updateStatement = database.prepare("UPDATE fragei18n SET textrep=?,notelabel=?,note=? WHERE frageid=? AND lang=?"); //$NON-NLS-1$
                            // Statements are prepared on first need and reused for every later
                            // language in the same save.
                            updateStatement.setString(1,newValue.getFirst());
                            updateStatement.setString(2,newValue.getSecond());
                            updateStatement.setString(3,newValue.getThird());
                            updateStatement.setIntParam(4, entity.getId());
                            updateStatement.setString(5, lang.getTwoLetterCode());
                            updateStatement.executeUpdate();
                            // On an error the method returns at once, so this language and any
                            // later ones stay pending; the finally block still closes the
                            // statements.
                            if(updateStatement.hasError())
                                return false;
                            
                        }
                        else
                        {
                            // was new string (no oldval)
                            // do INSERT
                            if(insertStatement == null)
                                insertStatement = database.prepare("INSERT INTO fragei18n (frageid, lang, textrep, notelabel, note) VALUES (?,?,?,?,?)"); //$NON-NLS-1$
                            insertStatement.setIntParam(1, entity.getId());
                            insertStatement.setString(2, lang.getTwoLetterCode());
                            insertStatement.setString(3, newValue.getFirst());
                            insertStatement.setString(4, newValue.getSecond());
                            insertStatement.setString(5, newValue.getThird());
                            insertStatement.executeUpdate();
                            if(insertStatement.hasError())
                                return false;
                        }
                        // this language is permanently persisted now
                        pendingTexts.remove(lang);
                        // Recording the saved triple makes the next save compare against it and
                        // choose UPDATE.
                        textsByLanguage.put(lang, newValue);
                    }
                    else
                    {
                        // no real commit needed
                        pendingTexts.remove(lang);
                    }
                }
                // Copied again because the loop below removes entries from removedLanguages.
                HashSet<Language> langs2 = new HashSet<Language>();
                langs2.addAll(removedLanguages);
                // now work on removed
                for(Language keyToDelete: langs2)
                {
                    // A language removed before it was ever stored needs no DELETE and is only
                    // dropped from the removal set.
                    if(textsByLanguage.get(keyToDelete) == null)
                    {
                        removedLanguages.remove(keyToDelete);
                        continue;
                    }
                    if(delStatement == null)
                        delStatement = database.prepare("DELETE FROM fragei18n WHERE frageid=? AND lang=?"); //$NON-NLS-1$
                    delStatement.setIntParam(1, entity.getId());
                    delStatement.setString(2, keyToDelete.getTwoLetterCode());
                    delStatement.executeUpdate();
                    if(delStatement.hasError())
                        return false;
                    textsByLanguage.remove(keyToDelete);
                    removedLanguages.remove(keyToDelete);
                }
                
                
                return true;
                } finally
                {
                    if(updateStatement != null)
                        updateStatement.close();
                    if(insertStatement != null)
                        insertStatement.close();
                    if(delStatement != null)
                        delStatement.close();
                }
        }

        /**
         * Precedence: a staged removal hides everything, then a staged edit, then the stored text;
         * an unknown language gives null.
         */
        public StringTriple getText(Language lang)
        {
            load();
            if(removedLanguages.contains(lang))
                return null;
            if(pendingTexts.containsKey(lang))
                return pendingTexts.get(lang);
            if(!textsByLanguage.containsKey(lang))
                return null;
            return textsByLanguage.get(lang);
        }

        /**
         * A null value stages a deletion and drops any staged edit; anything else stages an edit
         * and cancels a pending deletion.
         */
        public void setText(Language language, StringTriple newValue)
        {
            load();
            if(newValue == null)
            {
                pendingTexts.remove(language);
                removedLanguages.add(language);
            }
            else
            {
                removedLanguages.remove(language);
                pendingTexts.put(language, newValue);
            }
            markModified();	
        }

        @Override
        protected void deleteRows(Connection conn) throws SQLException {
            // Without an id no rows can exist for this question, so nothing is deleted.
            if(entity.getId() == null)
                return;
            // Removes every language's row for the question on the caller's connection, regardless
            // of what is staged.
            conn.createStatement().executeUpdate("DELETE FROM fragei18n WHERE frageid="+entity.getId());
        }
        
        public SortedSet<Language> getLanguages()
        {
            load();
            // A TreeSet returns the languages in their natural order, so Language must be
            // comparable.
            SortedSet ret = new TreeSet<Language>();
            ret.addAll(textsByLanguage.keySet());
            ret.addAll(pendingTexts.keySet());
            ret.removeAll(removedLanguages);
            return ret;
        }
        
        /**
         * Delegates to loadIdsByColumn with the fragei18n table, the frageid column, a fresh
         * QuestionTextRows collector and the progress bounds; the message has {0} and {1}
         * placeholders for the progress text. The collector's type matches the parameter that
         * loadData accepts.
         */
        public static void loadBatch(Set<Integer> ids,EntityProvider<Frage, LoadableEntity<Frage, QuestionTextRows>> entityProvider,ProgressReporter2 progress, int maxProgressFirstSelect, int minProgressDataSelect, int maxProgressDataSelect, int maxProgress)
            {
                loadIdsByColumn("fragei18n", "frageid", ids, null, //$NON-NLS-1$ //$NON-NLS-2$
                                entityProvider, new QuestionTextRows(), progress, maxProgressFirstSelect, minProgressDataSelect,
                                maxProgressDataSelect, maxProgress, "Erg\u00e4nze Frage {0} von {1}"); //$NON-NLS-1$
            }
	
}
