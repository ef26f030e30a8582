package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;

/**
 * Modus bei importierten Fragebogen:
 */
public enum QuestionnaireStorageType {
   /**
    * Normal
    */
   PRINTED ("generic.filedb.printversion",
      "generic.printversion.backup.dir.name"),
   /**
    * Normal Upload
    */
   UPLOADED ("generic.filedb.uploadversion",
      "generic.uploadversion.backup.dir.name"),
   /**
    * Ergebnisse abgerufen
    */
   ONLINE_RESULTS_FETCHED ("generic.filedb.onlineresultsversion",
      "generic.uploadversion.backup.dir.name");

   private final String titleKey;

   private final String dirNameKey;

   QuestionnaireStorageType (String titleKey, String dirNameKey) {
      this.titleKey = titleKey;
      this.dirNameKey = dirNameKey;
   }

   /**
    * Gibt ggf. einen übersetzten Titel zurück.
    * @return den Titel oder <code>null</code>, wenn kein
    * Verzeichnisname-Schlüssel gesetzt ist.
    */
   public String getTitle () {
      // The title is only returned when a directory-name key is set, even though the key is not
      // used to build it.
      if (Stuff.isEmpty (dirNameKey)) return null;
      else return Messages.getString (titleKey);
   }

   /**
    * Erzeugt einen anzuzeignden Namen für das Verzeichnis
    * @param f Datei
    * @return Name
    */
   public String getTitleForDir (File f) {
      String dirName = FileSelector.getNameWithoutExtension (f);
      // Returns null for a file whose name without extension is empty.
      if (Stuff.isEmpty (dirName) || Stuff.isEmpty (dirNameKey)) return null;
      else return Messages.getString (dirNameKey, dirName);
   }
}
