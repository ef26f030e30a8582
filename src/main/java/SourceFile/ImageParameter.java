package SourceFile;

import de.talvano.common.Language;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;

import org.jetbrains.annotations.NonNls;

/**
 * A binary, non-internationalized parameter that holds an image file, with no default value and no
 * dbparam lookup.
 */
public class ImageParameter extends Setting2 implements BinaryPersister {

   public ImageParameter(@NonNls String key, String name, String usageText, RowCondition condition, boolean multiple) {
      super(key, name, "", null, ParamType.BINARY, usageText, null, condition, false, multiple, false, false);
   }


   public ImageParameter(@NonNls String key, String name, String usageText, RowCondition condition, boolean multiple, BinaryValueProvider fallback) {
      super(key, name, "", null, ParamType.BINARY, usageText, null, condition, false, multiple, false, false);
      setFallback(fallback);
   }


   @Override
   public String getDisplayText(Evaluation evaluation, boolean html) {
      String formattedText = super.getDisplayText(evaluation, html);
      // A display text shaped like "2.5,3.0" (two decimals separated by a comma) is taken to mean
      // the image has dimensions, so it is shown as name and size in centimetres.
      if (formattedText != null && formattedText.matches("\\d+\\.\\d+,\\d+\\.\\d+")) {
         LocalizedFile lf = new LocalizedFile(this, evaluation);
         String name = lf.getName(Language.getDefaultLanguage());
         String displayString = name + "; " + lf.getWidth() + " cm * " + lf.getHeight() + " cm";
         if (html && !GraphicsEnvironment.isHeadless()) {
            File file = lf.getFile();
            if (file != null) {
               // Centimetres are turned into screen pixels: 2.54 cm is 1 inch, which at 96 dpi
               // gives a width of 96. The image is only embedded when a display is available.
               int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
               displayString += "<br/><img"
                     + " width='"
                     + ((int) (UnitConverter.cmToInch(lf.getWidth()) * screenResolution))
                     + "'"
                     + " height='"
                     + ((int) (UnitConverter.cmToInch(lf.getHeight())
                                             * screenResolution))
                     + "'"
                     + " src='"
                     + file.toPath().toAbsolutePath().toUri()
                     + "' />";
            } else {
               displayString += "<Bilddaten nicht verfügbar>";
            }
         }
         return displayString;
      }
      // When there are no dimensions, only whether the file exists is reported.
      File file = readFile(evaluation);
      if (file != null && file.exists()) {
         return "gesetzt";
      }
      return "nicht gesetzt";
   }


   /**
    * These overrides widen the inherited protected accessors to public.
    */
   @Override
   public File readFile(TextStore p) {
      return super.readFile(p);
   }


   @Override
   public File readFile(TextStore p, int pos) {
      return super.readFile(p, pos);
   }


   @Override
   public String readEvaluated(TextStore p) {
      return super.readEvaluated(p);
   }


   @Override
   public String readValue(TextStore p) {
      return super.readValue(p);
   }


   @Override
   public String readValue(TextStore p, int pos) {
      return super.readValue(p, pos);
   }


   @Override
   public boolean writeBinaryValue(TextStore p, File binaryContent, String filename, String string) {
      return super.writeBinaryValue(p, binaryContent, filename, string);
   }


   @Override
   public boolean writeBinaryValue(TextStore p, int pos, File binaryContent, String filename, String string) {
      return super.writeBinaryValue(p, pos, binaryContent, filename, string);
   }


   @Override
   public boolean isSpecial() {
      return true;
   }

   /**
    * The name of the setting, shown as its label, see {@link #getName()}.
    */
   public String getDescription() {
      return getName();
   }

   /**
    * The setting's name, which the stored file is saved under, like the web logo's entries.
    */
   public String getFileName() {
      return getName();
   }

   /**
    * The setting's key, which the stored files are kept under, like the web logo's entries.
    */
   public String getBasePath() {
      return getKey();
   }

   /**
    * The stored content at the position, read like the web logo's entries, see
    * {@link #readEvaluated(TextStore, int)}.
    */
   public String readContent(TextStore p, int pos) {
      return readEvaluated(p, pos);
   }

   /**
    * The stored file, see {@link #readFile(TextStore)}: a template for documents, a key store
    * for the server.
    */
   public File resolve(TextStore p) {
      return readFile(p);
   }

   public File getTemplate(TextStore p) {
      return readFile(p);
   }

   public File getTemplateFile(TextStore p) {
      return readFile(p);
   }

   public File getKeyFile(TextStore p) {
      return readFile(p);
   }

   /**
    * Whether a file is stored for the subject area, see {@link #hasStringValues(Area2)}.
    */
   public boolean hasValueFor(Area2 area) {
      return hasStringValues(area);
   }
}
