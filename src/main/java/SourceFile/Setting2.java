/*
 * Base for a setting identified by a key, whose values are read from and written to a TextStore
 * under the triple of setting, language and list position. Two flags, internationalized and
 * multiple, pick which read/write overloads may be used. Each overload calls checkFlags first, so
 * calling one with the wrong shape throws IllegalStateException instead of touching the store.
 * Text lookups fall back in a fixed order: the evaluation's area, then the root area, then an
 * optional config entry, then the default provider. File lookups fall back from the area to the
 * root and then to an optional fallback provider. Display methods turn the stored per-language
 * texts into plain or HTML output.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Setting2 {

   /**
    * Must be at most 100 characters when set by the full constructor; equals and hashCode use only
    * this field.
    */
   private String key;
   private String name;
   private ParamType type;
   private UsageProvider usageProvider;
   private RowCondition condition;
   /**
    * Never null after the full constructor, which wraps the plain default value in a
    * ConstantDefaultProvider when no provider is given.
    */
   private DefaultValueProvider defaultProvider;
   /**
    * Optional; only the lookupFile and two-argument lookupText chains consult it, as their last
    * step.
    */
   private BinaryValueProvider fallback;
   protected boolean internationalized;
   private boolean multiple;
   private boolean defaultOnly;
   private boolean useDbParam;


   /**
    * Leaves every field at null or false, so equals and hashCode also handle a null key.
    */
   protected Setting2() {
   }


   protected Setting2(@NonNls String key, String name, String defaultValue, DefaultValueProvider p, ParamType type, String usageText,
         UsageProvider usageProvider, RowCondition condition, boolean internationalized, boolean multiple, boolean defaultOnly, boolean useDbParam) {
      // A null key fails here with a NullPointerException; an over-long key throws before anything
      // is registered.
      if (key.length() > 100) {
         throw new IllegalArgumentException("Key too long: " + key);
      }
      this.key = key;
      this.name = name;
      this.internationalized = internationalized;
      this.multiple = multiple;
      // The provider wins when given; defaultValue is wrapped only when p is null.
      this.defaultProvider = Objects.requireNonNullElseGet(p, () -> new ConstantDefaultProvider(defaultValue));
      this.type = type;
      // A non-null usageText takes precedence, and the usageProvider argument is then ignored.
      if (usageText != null) {
         this.usageProvider = e -> usageText;
      } else {
         this.usageProvider = usageProvider;
      }
      this.condition = condition;
      this.defaultOnly = defaultOnly;
      this.useDbParam = useDbParam;
      // Runs last, so only a key that passed the length check is registered.
      SettingsSection.registerKey(key);
   }


   public void setFallback(BinaryValueProvider fallback) {
      this.fallback = fallback;
   }


   public String getKey() {
      return key;
   }


   public String getName() {
      return name;
   }


   /**
    * Returns the same ParamType as getType.
    */
   public ParamType getGroup() {
      return type;
   }

   /**
    * @return the type of the setting's values
    */
   public ParamType getType() {
      return type;
   }


   public String getUsageText() {
      // When the application has a database, it is passed on as the evaluation; otherwise null is
      // passed.
      return formatUsage(Application.hasDatabase() ? Application.getDatabase() : null);
   }


   /**
    * Returns null when there is no usage provider; otherwise the provider's text goes through
    * Stuff.emptyToNull.
    */
   public String formatUsage(Evaluation currentEvaluation) {
      if (usageProvider == null) {
         return null;
      }
      return Stuff.emptyToNull(usageProvider.usageInstruction(currentEvaluation), true);
   }


   public boolean isInternationalized() {
      return internationalized;
   }


   public boolean isMultiple() {
      return multiple;
   }


   /**
    * Throws when a setting's flag differs from what the calling overload needs; for example,
    * readValue(p) on an internationalized setting fails with "internationalized should be false
    * but was true".
    */
   private static void checkFlags(boolean internationalizedFlag, boolean callerExpectation, @NonNls String flagName, @NonNls String methodName) {
      if (internationalizedFlag != callerExpectation) {
         throw new IllegalStateException(methodName + ": " + flagName + " should be " + callerExpectation + " but was " + internationalizedFlag);
      }
   }


   /**
    * Read overload for the plain shape (neither internationalized nor a list): it always uses the
    * default language and position 0.
    */
   public String readValue(TextStore p) {
      checkFlags(internationalized, false, "internationalized", "getValue(ParamPersister)");
      checkFlags(multiple, false, "list", "getValue(ParamPersister)");

      return p.getText(this, Language.getDefaultLanguage(), 0);
   }


   protected void writeValue(TextStore p, String value) {
      checkFlags(internationalized, false, "internationalized", "setValue(ParamPersister)");
      checkFlags(multiple, false, "list", "setValue(ParamPersister)");

      p.setText(this, Language.getDefaultLanguage(), 0, value);
   }


   /**
    * Needs internationalized and not a list; the position is fixed at 0.
    */
   protected String readValue(TextStore p,
         Language language) {
      checkFlags(internationalized, true, "internationalized", "getValue(ParamPersister,Language)");
      checkFlags(multiple, false, "list", "getValue(ParamPersister,Language)");

      return p.getText(this, language, 0);
   }


   protected void writeValue(TextStore p,
         Language language, String value) {
      checkFlags(internationalized, true, "internationalized", "setValue(ParamPersister,Language)");
      checkFlags(multiple, false, "list", "setValue(ParamPersister,Language)");

      p.setText(this, language, 0, value);
   }


   /**
    * Needs a list that is not internationalized; the language is fixed to the default language.
    */
   protected String readValue(TextStore p, int pos) {
      checkFlags(internationalized, false, "internationalized", "getValue(ParamPersister,int)");
      checkFlags(multiple, true, "list", "getValue(ParamPersister,int)");

      return p.getText(this, Language.getDefaultLanguage(), pos);
   }


   protected void writeValue(TextStore p, int pos,
         String value) {
      checkFlags(internationalized, false, "internationalized", "setValue(ParamPersister,int)");
      checkFlags(multiple, true, "list", "setValue(ParamPersister,int)");

      p.setText(this, Language.getDefaultLanguage(), pos, value);
   }


   /**
    * Needs both flags set; this is the only read overload that passes language and position
    * through unchanged.
    */
   protected String readValue(TextStore p,
         Language language, int pos) {
      checkFlags(internationalized, true, "internationalized", "getValue(ParamPersister,Language,int)");
      checkFlags(multiple, true, "list", "getValue(ParamPersister,Language,int)");

      return p.getText(this, language, pos);
   }


   /**
    * setzt den gegebenen Wert an der gegebenen Sprach- und Listen-Stelle
    */
   protected void writeValue(TextStore p,
         Language language, int pos, String value) {
      checkFlags(internationalized, true, "internationalized", "setValue(ParamPersister,Language,int)");
      checkFlags(multiple, true, "list", "setValue(ParamPersister,Language,int)");

      p.setText(this, language, pos, value);
   }


   /**
    * The readFile overloads mirror readValue: same flag checks, same language/position defaults,
    * but they return the stored file.
    */
   protected File readFile(TextStore p, Language language, int pos) {
      checkFlags(internationalized, true, "internationalized", "getValue(ParamPersister,Language,int)");
      checkFlags(multiple, true, "list", "getValue(ParamPersister,Language,int)");

      return p.getFile(this, language, pos);
   }


   protected File readFile(TextStore p, Language language) {
      checkFlags(internationalized, true, "internationalized", "getValue(ParamPersister,Language)");
      checkFlags(multiple, false, "list", "getValue(ParamPersister,Language)");

      return p.getFile(this, language, 0);
   }


   protected File readFile(TextStore p, int pos) {
      checkFlags(internationalized, false, "internationalized", "getValue(ParamPersister,int)");
      checkFlags(multiple, true, "list", "getValue(ParamPersister,int)");

      return p.getFile(this, Language.getDefaultLanguage(), pos);
   }


   protected File readFile(TextStore p) {
      checkFlags(internationalized, false, "internationalized", "getValue(ParamPersister)");
      checkFlags(multiple, false, "list", "getValue(ParamPersister)");

      return p.getFile(this, Language.getDefaultLanguage(), 0);
   }


   /**
    * speichert Binärwert als Datei
    */
   protected boolean writeBinaryValue(TextStore p, Language language, int pos, File aContent, String filename, String suffix) {
      checkFlags(internationalized, true, "internationalized", "setBinaryValue(ParamPersister,Language,int,File,String,String)");
      checkFlags(multiple, true, "list", "setBinaryValue(ParamPersister,Language,int,File,String,String,String)");

      return p.setFile(this, language, pos, aContent, filename, suffix);
   }


   /**
    * Plain-shape write: default language and position 0.
    */
   protected boolean writeBinaryValue(TextStore p, File binaryContent, String filename, String suffix) {
      checkFlags(internationalized, false, "internationalized", "setBinaryValue(ParamPersister,File,String,String)");
      checkFlags(multiple, false, "list", "setValue(ParamPersister,File,String,String)");

      return p.setFile(this, Language.getDefaultLanguage(), 0, binaryContent, filename, suffix);
   }


   /**
    * List write without languages: the position is used, the language is the default one.
    */
   protected boolean writeBinaryValue(TextStore p, int pos, File binaryContent, String filename, String suffix) {
      checkFlags(internationalized, false, "internationalized", "setBinaryValue(ParamPersister,File,String,String)");
      checkFlags(multiple, true, "list", "setValue(ParamPersister,File,String,String)");

      return p.setFile(this, Language.getDefaultLanguage(), pos, binaryContent, filename, suffix);
   }


   /**
    * Only swaps in the default language when the flag is on and the given language is the
    * canonical one; any other language, or a null one, is returned unchanged.
    */
   protected static Language canonicalOrDefault(Language language,
         boolean useDefaultLanguage) {
      if (useDefaultLanguage && Language.CANONICAL_LANGUAGE.equals(language)) {
         language = Language.getDefaultLanguage();
      }
      return language;
   }


   /**
    * The readEvaluated family returns the store's getMimeType result for the slot, with the same
    * flag rules and defaults as readValue.
    */
   protected String readEvaluated(TextStore p,
         Language language, int pos) {
      checkFlags(internationalized, true, "internationalized", "getValue(Evaluation,Language,int)");
      checkFlags(multiple, true, "list", "getValue(Evaluation,Language,int)");

      return p.getMimeType(this, language, pos);
   }


   public String readEvaluated(TextStore p, int pos) {
      checkFlags(internationalized, false, "internationalized", "getValue(Evaluation,int)");
      checkFlags(multiple, true, "list", "getValue(Evaluation,int)");

      return p.getMimeType(this, Language.getDefaultLanguage(), pos);
   }


   protected String readEvaluated(TextStore p,
         Language language) {
      checkFlags(internationalized, true, "internationalized", "getValue(Evaluation,Language)");
      checkFlags(multiple, false, "list", "getValue(Evaluation,Language)");

      return p.getMimeType(this, language, 0);
   }


   protected String readEvaluated(TextStore p) {
      checkFlags(internationalized, false, "internationalized", "getValue(Evaluation)");
      checkFlags(multiple, false, "list", "getValue(Evaluation)");

      return p.getMimeType(this, Language.getDefaultLanguage(), 0);
   }


   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      // Requires the exact same runtime class, so a subclass instance with an equal key is not
      // equal.
      if (other == null || getClass() != other.getClass()) {
         return false;
      }

      Setting2 setting2 = (Setting2) other;

      if (key != null ? !key.equals(setting2.key) : setting2.key != null) {
         return false;
      }

      return true;
   }


   @Override
   public int hashCode() {
      return key != null ? key.hashCode() : 0;
   }


   /**
    * Only for settings that are not internationalized; it runs the full getText lookup in the
    * default language, not only the default provider.
    */
   public String getDefaultText(Evaluation evaluation) {
      checkFlags(internationalized, false, "internationalized", "getDefault(Evaluation)");
      return getText(evaluation, Language.getDefaultLanguage());
   }


   /**
    * liefert den Parameter-Wert zurück, bzw. den Default-Wert in der gegebenen Sprache
    */
   public String getText(@Nullable Evaluation evaluation, Language language) {
      // Maps the canonical language to the default one by passing true.
      return getText(evaluation, language, true);
   }


   /**
    * Applies Stuff.normalize to whatever the lookup chain found, including the default provider's
    * value.
    */
   public String getText(@Nullable Evaluation evaluation, Language language, boolean useDefaultLanguage) {
      String result = lookupText(evaluation, language, useDefaultLanguage);
      return Stuff.normalize(result);
   }


   /**
    * Reihenfolge: Fach der Bewertung, Wurzel-Fach, dbparam, Default-Wert
    */
   protected String lookupText(@Nullable Evaluation evaluation, Language language, boolean useDefaultLanguage) {
      // The canonical language is swapped for the default language before any lookup, so both ask
      // for the same stored text.
      if (useDefaultLanguage && language.equals(Language.CANONICAL_LANGUAGE)) {
         language = Language.getDefaultLanguage();
      }
      // With defaultOnly set, stored values are never read and only the normalized default
      // provider result is returned.
      if (defaultOnly) {
         return getDefaultText(evaluation, language);
      }
      String result = null;
      // First step: the texts stored for the evaluation's area, used only when that area has any
      // values.
      if (evaluation != null && hasStringValues(evaluation.getArea())) {
         result = getStringValues4(evaluation.getArea()).get(language);
      }
      if (Stuff.isEmpty(result)) {
         // Second step: if the root has a non-null text in the language, that text is used even
         // when empty. The root's canonical text is tried only when the root has no entry for the
         // language at all.
         if (hasTextFor(language)) {
            result = getStringValues4(Area2.getRoot()).get(language);
         } else if (hasTextFor(Language.CANONICAL_LANGUAGE)) {
            result = getStringValues4(Area2.getRoot()).get(Language.CANONICAL_LANGUAGE);
         }
      }
      // Third step, only for settings built with useDbParam: a config key built from the
      // two-letter code and the key, such as dbparam.xx.k.0 for code xx and key k.
      if (useDbParam && Stuff.isEmpty(result)) {
         String code = language.getTwoLetterCode();
         result = Config.getString("dbparam." + code + "." + key + ".0");
      }
      // Last step: the default provider, which may still return null or empty.
      if (Stuff.isEmpty(result)) {
         result = defaultProvider.getDefault(evaluation, language);
      }
      return result;
   }


   /**
    * Unlike lookupText with three arguments, each step here checks only for null and never maps
    * the canonical language. getFachFile reads position 0 for lists.
    */
   public File lookupFile(@Nullable Evaluation evaluation, Language language) {
      File result = null;
      if (evaluation != null && hasStringValues(evaluation.getArea())) {
         result = getFachFile(evaluation.getArea(), language);
      }
      if (result == null && hasTextFor(language)) {
         result = getFachFile(Area2.getRoot(), language);
      }
      // The fallback provider is asked only when neither the area nor the root gave a file, and it
      // receives the possibly null evaluation.
      if (result == null && fallback != null) {
         result = fallback.getFile(evaluation, language);
      }
      return result;
   }


   /**
    * Same order as lookupFile, but it reads the store's getMimeType value through getFachString,
    * and the fallback supplies a file name.
    */
   public String lookupText(@Nullable Evaluation evaluation, Language language) {
      String result = null;
      if (evaluation != null && hasStringValues(evaluation.getArea())) {
         result = getFachString(evaluation.getArea(), language);
      }
      if (result == null && hasTextFor(language)) {
         result = getFachString(Area2.getRoot(), language);
      }
      if (result == null && fallback != null) {
         result = fallback.getFileName(evaluation, language);
      }
      return result;
   }


   /**
    * Only the default provider, with no stored values; the result is normalized.
    */
   public String getDefaultText(Evaluation evaluation, Language language) {
      String result = defaultProvider.getDefault(evaluation, language);
      return Stuff.normalize(result);
   }


   /**
    * Only for settings that are not internationalized: the root's value in the default language,
    * otherwise the default.
    */
   public String getCoordDefault() {
      checkFlags(internationalized, false, "internationalized", "getCoordOrBuiltinDefault");
      return getTextForLanguage(Language.getDefaultLanguage());
   }


   /**
    * Liefert den Wert im Wurzel-Fach für die gegebene Sprache, sonst den Default-Wert
    */
   public String getTextForLanguage(Language language) {
      String result = null;
      if (hasTextFor(language)) {
         result = getStringValues4(Area2.getRoot()).get(language);
      }
      // An empty root text also falls through to the default, unlike in getStringFor.
      if (Stuff.isEmpty(result)) {
         result = getDefaultText(null, language);
      }
      return result;
   }


   /**
    * The evaluation must not be null because its area is read at once; unlike lookupText, there is
    * no canonical-language or config step.
    */
   public String getTextOrDefault(Evaluation evaluation, Language language) {
      Area2 mfach = evaluation.getArea();
      String result = null;
      if (hasStringValues(mfach)) {
         result = getStringValues4(mfach).get(language);
      }
      if (Stuff.isEmpty(result)) {
         if (hasTextFor(language)) {
            result = getStringValues4(Area2.getRoot()).get(language);
         }
         if (Stuff.isEmpty(result)) {
            result = getDefaultText(evaluation, language);
         }
      }
      return result;
   }


   /**
    * Only for settings that are not internationalized; it delegates to getStringFor with the
    * default language.
    */
   public String getDefaultString() {
      checkFlags(internationalized, false, "internationalized", "getCoordStringDefault");
      return getStringFor(Language.getDefaultLanguage());
   }


   /**
    * If the root has a text for the language, that text is returned even when empty, and the
    * default is not consulted; the default provider gets the current evaluation.
    */
   public String getStringFor(Language language) {
      String result;
      if (hasTextFor(language)) {
         result = getStringValues4(Area2.getRoot()).get(language);
      } else {
         result = getDefaultText(Evaluation.getCurrent(), language);
      }
      return Stuff.normalize(result);
   }


   /**
    * Liefert die String-Werte für diesen Parameter im gegebenen Fach in allen Sprachen
    */
   public Map<Language, String> getStringValues4(Area2 fachToUse) {
      if (isMultiple()) {
         return getStringValues2(fachToUse.getPublishedEvaluations(), 0);
      } else {
         return getStringValues3(fachToUse.getPublishedEvaluations());
      }
   }


   /**
    * Needs both flags; it reads the area's text map at the given position, not the getMimeType
    * value used by getFachString2.
    */
   public String getFachString(Area2 fachToUse, Language language, int listPosition) {
      checkFlags(multiple, true, "list", "getFachStringDefault(Fach, Language, int)");
      checkFlags(internationalized, true, "internationalized", "getFachStringDefault(Fach, Language, int)");

      return getStringValues2(fachToUse.getPublishedEvaluations(), listPosition).get(language);
   }


   /**
    * Chooses the readFile overload that fits the flags, so checkFlags always passes; lists use
    * position 0 and non-internationalized settings ignore the language.
    */
   public File getFachFile(Area2 fachToUse, Language language) {
      File result;
      if (isInternationalized()) {
         if (isMultiple()) {
            result = readFile(fachToUse.getPublishedEvaluations(), language, 0);
         } else {
            result = readFile(fachToUse.getPublishedEvaluations(), language);
         }
      } else {
         if (isMultiple()) {
            result = readFile(fachToUse.getPublishedEvaluations(), 0);
         } else {
            result = readFile(fachToUse.getPublishedEvaluations());
         }
      }

      return result;
   }


   /**
    * Throws for non-list settings; the language is ignored when the setting is not
    * internationalized.
    */
   public File getFachFile(Area2 fachToUse, Language language, int listPosition) {
      checkFlags(multiple, true, "list", "getFachBinaryDefault(Fach, Language, int)");

      File result;
      if (isInternationalized()) {
         result = readFile(fachToUse.getPublishedEvaluations(), language, listPosition);
      } else {
         result = readFile(fachToUse.getPublishedEvaluations(), listPosition);
      }
      return result;
   }


   public String getFachString(Area2 fachToUse, Language language) {
      return getFachString2(fachToUse, language, 0);
   }


   /**
    * Same flag dispatch as getFachFile; listPosition is ignored for settings that are not lists.
    */
   public String getFachString2(Area2 fachToUse, Language language, int listPosition) {
      String result;
      if (isInternationalized()) {
         if (isMultiple()) {
            result = readEvaluated(fachToUse.getPublishedEvaluations(), language, listPosition);
         } else {
            result = readEvaluated(fachToUse.getPublishedEvaluations(), language);
         }
      } else {
         if (isMultiple()) {
            result = readEvaluated(fachToUse.getPublishedEvaluations(), listPosition);
         } else {
            result = readEvaluated(fachToUse.getPublishedEvaluations());
         }
      }
      return result;
   }


   /**
    * Setzt die String-Werte für diesen Parameter im Wurzel-Fach in allen Sprachen
    */
   public void setStringValues(int listPosition, Map<Language, String> val) {
      setStringValues(Area2.getRoot(), listPosition, val);
   }


   /**
    * Writes into the store returned by the area's getPublishedEvaluations.
    */
   public void setStringValues(Area2 fachToUse, int listPosition, Map<Language, String> val) {
      setStringValues(fachToUse.getPublishedEvaluations(), listPosition, val);
   }


   /**
    * Passes through writeBinaryValue with language and position, so the setting must be both
    * internationalized and a list.
    */
   public boolean setFachBinary(Area2 fachToUse, Language language, int pos, File aContent, String filename, String suffix) {
      return writeBinaryValue(fachToUse.getPublishedEvaluations(), language, pos, aContent, filename, suffix);
   }


   /**
    * liefert true, wenn der Parameter für irgendeine Sprache Werte hat
    */
   public boolean hasStrings() {
      return hasStringValues(Area2.getRoot());
   }


   /**
    * liefert true, wenn der Parameter für die gegebene Sprache einen Wert hat
    */
   public boolean hasTextFor(Language language) {
      // Calls hasLanguage, which can be overridden, so a subclass can change how a language is
      // matched.
      return hasLanguage(Area2.getRoot(), language);
   }


   public boolean hasStringValues(Area2 fachToUse) {
      return !getStringValues4(fachToUse).isEmpty();
   }


   /**
    * liefert true, wenn das gegebene Fach für diese Sprache einen Wert hat
    */
   public boolean hasLanguage(Area2 fachToUse, Language language) {
      // Checks only for null, so an empty stored string counts as a value.
      return getStringValues4(fachToUse).get(language) != null;
   }


   public boolean isApplicable() {
      return true;
   }


   public void setStringValues(TextStore p, int listPosition, Map<Language, String> val) {
      p.setTexts(this, listPosition, val);
   }


   /**
    * @return the texts of the store, by language
    */
   public Map<Language, String> getValues(TextStore p) {
      return getStringValues3(p);
   }

   public Map<Language, String> getTexts(TextStore p) {
      return getStringValues3(p);
   }

   /**
    * @return the texts set for the area, by language
    */
   public Map<Language, String> getAreaValues(Area2 area) {
      return getStringValues4(area);
   }

   public String getDefaultValue(Evaluation evaluation, Language language) {
      return getDefaultText(evaluation, language);
   }

   /**
    * Only for non-list settings; it reads the text map at position 0.
    */
   public Map<Language, String> getStringValues3(TextStore p) {
      checkFlags(multiple, false, "list", "getStringValues(Evaluation)");

      return p.getTexts(this, 0);
   }


   /**
    * Only for list settings; it reads the text map at the given position.
    */
   public Map<Language, String> getStringValues2(TextStore p, int listPosition) {
      checkFlags(multiple, true, "list", "getStringValues(Evaluation)");

      return p.getTexts(this, listPosition);
   }


   /**
    * A setting without a condition never matches.
    */
   public boolean matchesCondition(Evaluation currentEvaluation) {
      if (condition == null) {
         return false;
      }
      return condition.matches(currentEvaluation);
   }


   public boolean isUseDbParam() {
      return useDbParam;
   }


   public boolean isSpecial() {
      return false;
   }


   public boolean isReadOnly() {
      return false;
   }


   /**
    * Returns every language key of the text map, including languages whose text is empty.
    */
   public Set<Language> getLanguages(TextStore textStore) {
      return getStringValues3(textStore).keySet();
   }


   /**
    * Keeps only languages whose text is not empty per Stuff.isEmpty, in the natural order of
    * Language.
    */
   public SortedSet<Language> getLanguagesWithText(Evaluation evaluation) {
      SortedSet<Language> result = new TreeSet<>();
      Map<Language, String> map = getStringValues3(evaluation);
      for (Map.Entry<Language, String> e : map.entrySet()) {
         String value = e.getValue();
         if (!Stuff.isEmpty(value)) {
            result.add(e.getKey());
         }
      }
      return result;
   }


   public String getDisplayText(Evaluation evaluation) {
      return getDisplayText(evaluation, false);
   }


   public String getDisplayText(Evaluation evaluation, boolean html) {
      String result;
      // Internationalized settings show every language stored in the evaluation when the
      // QUESTIONNAIRE_I18N feature is allowed, otherwise only the default language. The list is
      // sorted so the output order is stable.
      if (isInternationalized()) {
         Set<Language> languages;
         if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            languages = getLanguages(evaluation);
         } else {
            languages = Collections.singleton(Language.getDefaultLanguage());
         }
         List<Language> sortedList = new ArrayList<>(languages);
         Collections.sort(sortedList);
         Map<Language, String> texts = getStringValues3(evaluation);
         // HTML gives one list item per language with markers for unset or blank texts. Plain text
         // maps each value through resolveOption and joins the texts with their languages.
         if (html) {
            StringBuilder builder = new StringBuilder("<ul>");
            for (Language language : sortedList) {
               String text = texts.get(language);
               appendItem(builder, language, text);
            }
            builder.append("</ul>");
            result = builder.toString();
         } else {
            List<String> texts2 = new ArrayList<>();
            for (Language language : sortedList) {
               String text = texts.get(language);
               texts2.add(resolveOption(text));
            }
            String usedTexts;
            usedTexts = Stuff.joinLanguageTexts(sortedList, texts2, Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N));
            result = usedTexts;
         }
      } else {
         // Settings that are not internationalized show only the default-language text, mapped
         // through resolveOption.
         result = resolveOption(getStringValues3(evaluation).get(Language.getDefaultLanguage()));
      }
      return result;
   }


   /**
    * For a boolean type that has option texts, it swaps a stored value for the option text at the
    * same index, using the first collated match. For example, values ["1","0"] with texts
    * ["Yes","No"] turn "1" into "Yes". Other values come back unchanged.
    */
   private String resolveOption(String value) {
      if (type instanceof BooleanParamType) {
         BooleanParamType b = (BooleanParamType) type;
         String[] optionTexts = b.getOptionTexts();
         if (optionTexts != null) {
            String[] values = b.getValues();
            for (int i = 0; i < values.length; i++) {
               if (Messages.equalsCollated(value, values[i])) {
                  value = optionTexts[i];
                  return value;
               }
            }
         }
      }
      return value;
   }


   public String getFormattedText(Evaluation evaluation, boolean html) {
      String result;
      if (isInternationalized()) {
         Set<Language> languages;
         // Here the languages come from the available message locales plus the evaluation's
         // languages, not from stored texts. Only those that Messages supports are kept.
         if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            languages = new TreeSet<>();
            for (Locale locale : Messages.getAvailableLocales()) {
               languages.add(Language.getLanguage(locale));
            }
            languages.addAll(evaluation.getLanguages());
         } else {
            languages = Collections.singleton(Language.getDefaultLanguage());
         }
         List<Language> sortedList = new ArrayList<>();
         for (Language language : languages) {
            if (Messages.isLanguageSupported(language)) {
               sortedList.add(language);
            }
         }
         Collections.sort(sortedList);
         if (html) {
            StringBuilder builder = new StringBuilder("<ul>");
            for (Language language : sortedList) {
               // Each item shows the default provider's text for that language, not a stored
               // value.
               String text = getDefaultText(evaluation, language);
               appendItem(builder, language, text);
            }
            builder.append("</ul>");
            result = builder.toString();
         } else {
            List<String> texts = new ArrayList<>();
            for (Language language : sortedList) {
               String text = getDefaultText(evaluation, language);
               texts.add(text);
            }
            String usedTexts;
            usedTexts = Stuff.joinLanguageTexts(sortedList, texts, Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N));
            result = usedTexts;
         }
      } else {
         result = getDefaultText(evaluation, Language.getDefaultLanguage());
      }
      return result;
   }


   private static void appendItem(StringBuilder builder, Language language, String text) {
      builder.append("<li>");
      // The language name and a line break go in front of the text only when the
      // QUESTIONNAIRE_I18N feature is allowed.
      if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
         builder.append(language.toString());
         builder.append(":");
         builder.append("<br/>");
      }
      // A null text is shown as a not-set marker and a whitespace-only text as an empty marker;
      // otherwise newlines become <br/>.
      if (text == null) {
         builder.append(HtmlTags.wrapItalic("&lt;nicht gesetzt&gt:"));
      } else if (text.trim().isEmpty()) {
         builder.append(HtmlTags.wrapItalic("&lt;leer&gt;"));
      } else {
         builder.append(text.replaceAll("\n", "<br/>"));
      }
      builder.append("</li>");
   }


   public String getDisplayText(Area2 mfach, boolean html) {
      // Displays the texts held by the area's published evaluations.
      return getDisplayText(mfach.getPublishedEvaluations(), html);
   }


   /**
    * Only for list settings; the highest index comes from a DataAccess built for this setting and
    * evaluation.
    */
   public int getMaxIndex2(Evaluation evaluation) {
      checkFlags(multiple, true, "list", "getMaxIndex(Evaluation)");

      DataAccess da = DataAccess.of(this, evaluation);
      return da.getMaxIndex();
   }


   /**
    * Only for the plain shape; it loads the DataAccess before reading the default language at
    * position 0.
    */
   protected String getEvaluatedValue(Evaluation evaluation) {
      checkFlags(internationalized, false, "internationalized", "getValue(Evaluation)");
      checkFlags(multiple, false, "list", "getValue(Evaluation)");

      DataAccess da = DataAccess.of(this, evaluation);
      da.load();
      return da.getValue(Language.getDefaultLanguage(), 0);
   }


   /**
    * Drops everything up to the first colon, so "a:b:c" gives "b:c"; a key without a colon is
    * returned whole.
    */
   public String getShortKey() {
      String key = getKey();
      int pos = key.indexOf(":");
      if (pos == -1) {
         return key;
      }
      return key.substring(pos + 1);
   }


   /**
    * Same first-colon rule as getShortKey, applied to the name.
    */
   public String getShortName() {
      String name = getName();
      int pos = name.indexOf(":");
      if (pos == -1) {
         return name;
      }
      return name.substring(pos + 1);
   }


   @NotNull
   public String getNamePrefix() {
      String name = getName();
      // Returns the part before the first colon, so "a:b" gives "a", and an empty string when
      // there is no colon.
      return name.contains(":") ? StringUtils.substringBefore(name, ":") : "";
   }


   /**
    * Cuts at the last colon instead, so "a:b:c" gives "c".
    */
   public static String lastSegment(String k) {
      int pos = k.lastIndexOf(":");
      if (pos != -1) {
         return k.substring(pos + 1);
      }
      return k;
   }
}
