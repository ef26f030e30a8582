package SourceFile;

import de.talvano.common.Language;

import java.io.File;

import org.jetbrains.annotations.NonNls;

/**
 * An internationalized binary parameter. When useDefaultLanguage is true, which is the default,
 * requests for the canonical language are redirected to the default language.
 */
public class DefaultLanguageParameter extends Setting2 {

   private boolean useDefaultLanguage = true;


   public DefaultLanguageParameter(@NonNls String key, String name, String usageText, UsageProvider usageProvider, RowCondition condition,
         boolean multiple) {
      super(key, name, "", null, ParamType.BINARY, usageText, usageProvider, condition, true, multiple, false, false);
   }


   public DefaultLanguageParameter(@NonNls String key, String name, String usageText, RowCondition condition, boolean multiple,
         boolean useDefaultLanguage) {
      this(key, name, usageText, null, condition, multiple);
      // The field is set after the chained constructor returns, so the super constructor runs
      // while the field still holds its initializer value of true.
      this.useDefaultLanguage = useDefaultLanguage;
   }


   public DefaultLanguageParameter(@NonNls String key, String name, UsageProvider usageProvider, RowCondition condition, boolean multiple,
         boolean useDefaultLanguage) {
      this(key, name, null, usageProvider, condition, multiple);
      this.useDefaultLanguage = useDefaultLanguage;
   }


   /**
    * Writes null content, name and suffix at the given slot. The outcome depends on how
    * TextStore.setFile handles nulls.
    */
   public void setValue8(Evaluation evaluation, int pos, Language language) {
      writeBinaryValue(evaluation, language, pos, null, null, null);
   }


   /**
    * Every language-taking accessor goes through canonicalOrDefault, so reads and writes resolve
    * to the same slot.
    */
   @Override
   public File readFile(TextStore p, Language language, int pos) {
      return super.readFile(p, canonicalOrDefault(language, useDefaultLanguage), pos);
   }


   @Override
   public String readEvaluated(TextStore p, Language language, int pos) {
      return super.readEvaluated(p, canonicalOrDefault(language, useDefaultLanguage), pos);
   }


   @Override
   public String readValue(TextStore p, Language language, int pos) {
      return super.readValue(p, canonicalOrDefault(language, useDefaultLanguage), pos);
   }


   @Override
   public boolean writeBinaryValue(TextStore p, Language language, int pos, File binaryContent, String filename, String string) {
      return super.writeBinaryValue(p, canonicalOrDefault(language, useDefaultLanguage), pos, binaryContent, filename, string);
   }


   @Override
   public boolean hasLanguage(Area2 fachToUse, Language language) {
      return getStringValues4(fachToUse).get(canonicalOrDefault(language, useDefaultLanguage)) != null;
   }


   /**
    * Passes this parameter's own flag instead of the base class's fixed true, so the canonical
    * language is only replaced when useDefaultLanguage is set.
    */
   @Override
   public String getText(Evaluation evaluation, Language language) {
      return getText(evaluation, language, useDefaultLanguage);
   }


   @Override
   public boolean isSpecial() {
      return true;
   }


   /**
    * Same as {@link #getName()}: the label shown beside the parameter.
    */
   public String getLabel() {
      return getName();
   }


   /**
    * Same as {@link #setValue8(Evaluation, int, Language)}: clears the slot.
    */
   public void remove(Evaluation evaluation, int pos, Language language) {
      setValue8(evaluation, pos, language);
   }


   /**
    * Same as {@link #readFile(TextStore, Language, int)}.
    */
   public File getFile(Evaluation evaluation, Language language, int pos) {
      return readFile(evaluation, language, pos);
   }


   /**
    * The name of the file stored in the evaluation at the slot.
    */
   public String readFileName(Evaluation evaluation, Language language, int pos) {
      return readValue(evaluation, language, pos);
   }


   /**
    * The name of the file stored for the area at the slot.
    */
   public String readFileName(Area2 area, Language language, int pos) {
      return getFachString(area, canonicalOrDefault(language, useDefaultLanguage), pos);
   }


   /**
    * Stores a logo with its title and description at the slot. The title goes where the file's
    * name is kept (see {@link #readFileName(Evaluation, Language, int)}), so a stored logo always
    * has one; the description goes into the second text of the slot.
    */
   public boolean store(Evaluation evaluation, Language language, int pos, File file, String title, String description) {
      return writeBinaryValue(evaluation, language, pos, file, description, title);
   }


   /**
    * The title stored with the logo at the slot, see {@link #store}.
    */
   public String getTitle(Evaluation evaluation, Language language, int pos) {
      return readValue(evaluation, language, pos);
   }


   /**
    * The description stored with the logo at the slot, see {@link #store}.
    */
   public String getDescription(Evaluation evaluation, Language language, int pos) {
      return readEvaluated(evaluation, language, pos);
   }


   /**
    * The stored content of the slot, read like a logo entry's content.
    */
   public String getLogoPath(Evaluation evaluation, Language language, int pos) {
      return readEvaluated(evaluation, language, pos);
   }


   /**
    * The setting's key, which the stored files are kept under.
    */
   public String getBasePath() {
      return getKey();
   }

}
