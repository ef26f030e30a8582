/*
 * Caches, for one question catalog, which response languages occur in the raw data of courses that
 * use the catalog. Records with a null token and records that still hold a token are kept apart.
 * Each of the two groups has one set over all evaluations and one limited to courses of the
 * currently open evaluation. loadData fills all four sets with two queries, and every has* check
 * calls load before reading.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

class CatalogLanguageCache extends LoadableEntity<FragenkatalogQuestionCatalog,Object>
  {

  /**
   * A null entry counts as a language-independent record in hasFreeLanguage.
   */
  private Set<Language> freeLanguages=new HashSet<>();
  private Set<Language> tokenLanguages=new HashSet<>();
  /**
   * Like freeLanguages, but limited to courses whose evaluation equals the open one.
   */
  private Set<Language> freeCatalogLanguages=new HashSet<>();
  private Set<Language> tokenCatalogLanguages=new HashSet<>();

  public CatalogLanguageCache(FragenkatalogQuestionCatalog entity)
    {
    super(entity);
    }

  @SuppressWarnings("Duplicates")
  @Override
  protected boolean loadData(Object input)
    {
    freeLanguages.clear();
    tokenLanguages.clear();
    freeCatalogLanguages.clear();
    tokenCatalogLanguages.clear();
    // Without a database every set holds only null, so every has* check answers true for any
    // language.
    if (!Application.hasDatabase())
      {
      freeLanguages.add(null);
      tokenLanguages.add(null);
      freeCatalogLanguages.add(null);
      tokenCatalogLanguages.add(null);
      return true;
      }
    Evaluation currentEvaluation=Application.getDatabase();
    // The %s becomes "" for records without a token and "NOT " for records with one. Both
    // placeholders take the catalog id, which covers explicitly linked courses and courses whose
    // type uses the catalog as default.
    String sqlTemplate="SELECT DISTINCT veranstaltungid,lang" +
      " FROM rawdatavl" +
      " WHERE token IS %sNULL" +
      " AND veranstaltungid IN " +
      " ( (SELECT veranstaltungid FROM vatokatalog" +
      "      WHERE fragenkatalog=?)" +
      "    UNION " +
      "    (SELECT veranstaltung.id FROM veranstaltung, vatyp, defaultcatalog" +
      "      WHERE veranstaltung.typ=vatyp.id" +
      "      AND vatyp.id = defaultcatalog.vatyp" +
      "      AND defaultcatalog.fragenkatalog=?)" +
      "  )";
    try (AbstractQuery query=loaderCache.createStatement(
      String.format(sqlTemplate,"")))
      {
      query.setIntParam(1,entity.getId());
      query.setIntParam(2,entity.getId());
      ResultSetWrapper row = query.executeQuery();
      // On a query error the load reports failure, and the sets keep whatever was added up to that
      // point.
      if (query.hasError()) return false;
      while (row.next())
        {
        Course c=Course.loadById(row.getInt(1));
        Language language=Language.getLanguage(row.getString(2));
        // Only courses of the open evaluation reach the restricted set, while every course reaches
        // the overall set.
        if (c.getEvaluation().equals(currentEvaluation))
          {
          freeCatalogLanguages.add(language);
          }
        freeLanguages.add(language);
        }
      }
    try (AbstractQuery query=loaderCache.createStatement(
      String.format(sqlTemplate,"NOT "));)
      {
      query.setIntParam(1,entity.getId());
      query.setIntParam(2,entity.getId());
      ResultSetWrapper row = query.executeQuery();
      if (query.hasError()) return false;
      while (row.next())
        {
        Course c=Course.loadById(row.getInt(1));
        Language language=Language.getLanguage(row.getString(2));
        if (c.getEvaluation().equals(currentEvaluation))
          {
          tokenCatalogLanguages.add(language);
          }
        tokenLanguages.add(language);
        }
      // Success is reported only after both queries have run without error.
      return true;
      }
    }

  @Override
  protected boolean saveData()
    {
    return true;
    }

  @Override
  protected void deleteRows(Connection connection)
    {
    }

  /**
   * Whether finished votes exist: records without a token.
   */
  public boolean hasVotes()
    {
    return hasAnyFreeLanguage();
    }

  /**
   * Whether finished votes exist in the language or without one.
   */
  public boolean hasVotesFor(Language language)
    {
    return hasFreeLanguage(language);
    }

  /**
   * Whether pending votes exist: records that still hold their token.
   */
  public boolean hasPendingVotes()
    {
    return hasAnyTokenLanguage();
    }

  /**
   * Whether pending votes exist in the language or without one.
   */
  public boolean hasPendingVotesFor(Language language)
    {
    return hasTokenLanguage(language);
    }

  public boolean hasAnyFreeLanguage()
    {
    // Passing null asks whether any record exists at all.
    return hasFreeLanguage((Language)null);
    }

  /**
   * @param language
   *          If null, this method checks whether there are any records.
   *          Otherwise it checks for records for this language plus language independent records.
   */
  public boolean hasFreeLanguage(Language language)
    {
    load();
    if (language==null)
      {
      return !freeLanguages.isEmpty();
      }
    else
      {
      // A null entry also satisfies a specific language; for example, the set {null} answers true
      // for every language.
      return (freeLanguages.contains(null) | freeLanguages.contains(language));
      }
    }

  public boolean hasAnyTokenLanguage()
    {
    // Passing null asks whether any record with a token exists.
    return hasTokenLanguage(null);
    }

  /**
   * @param language
   *          If null, this method checks whether there are any records.
   *          Otherwise it checks for records for this language plus language independent records.
   */
  public boolean hasTokenLanguage(Language language)
    {
    load();
    if (language==null)
      {
      return !tokenLanguages.isEmpty();
      }
    else
      {
      // A language-independent entry also counts, as in hasFreeLanguage.
      return (tokenLanguages.contains(null) || tokenLanguages.contains(language));
      }
    }

  }
