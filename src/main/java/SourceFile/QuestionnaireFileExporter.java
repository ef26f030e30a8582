/*
 * Exports question catalogs to XML files in a target directory, then shows any notes the export
 * produced. setCatalogs, setTargetDir and setOverwrite must be called before execute. execute
 * first gives each catalog a distinct file through createFileMap. It then reuses one
 * CatalogXmlExport for every catalog and collects the messages for each catalog into HTML, shown
 * in a single dialog at the end.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QuestionnaireFileExporter extends ActionTask {

    private static final Logger logger = Logger.getLogger(QuestionnaireFileExporter.class.getName());

    private Vector<FragenkatalogQuestionCatalog> catalogs;
    private CatalogXmlExport export = new CatalogXmlExport();
    private File targetDir;
    private boolean overwrite;

    @Override
    public void execute() throws ImportException, ActionException {
        int counter = 0;
        int max = catalogs.size();
        // The overwrite flag becomes the exporter's with-document setting, set once for all
        // catalogs.
        export.setWithDocument(overwrite);
        Map<FragenkatalogQuestionCatalog, File> fileMap = createFileMap(targetDir, catalogs);
        StringBuilder notes = new StringBuilder();
        for (FragenkatalogQuestionCatalog catalog : catalogs) {
            // Incremented before fireProgress, so the first catalog reports 1 of max.
            counter++;
            File f = fileMap.get(catalog);
            // A catalog without a file is logged and skipped instead of aborting the export.
            if (f == null) {
                logger.log(Level.SEVERE, "No filename for " + catalog);
                continue;
            }
            export.setOutputFile(f);
            export.setCatalog(catalog);
            fireProgress(counter, max, "Exportiere Fragenkataloge", "Exportiere:" + catalog.getName7());
            export.execute();
            // The messages are read from the shared exporter after each run. Each non-empty set
            // becomes a heading with the catalog name, followed by a bullet list.
            Set<String> logs = export.getKeys();
            if (logs != null && !logs.isEmpty()) {
                notes.append(HtmlTags.wrapH2(catalog.getName7()));
                notes.append("<ul>");
                for (String msg : logs) {
                    notes.append(HtmlTags.wrapListItem(msg));
                }
                notes.append("</ul>");
            }
        }
        // The dialog appears only if at least one catalog produced messages.
        if (notes.length() > 0) {
            ComponentFactory.showTitledDialog("Hinweis zum Export", HtmlTags.wrapHtml(notes.toString()));
        }
    }

    /**
     * Each file is named from the catalog name plus ".xml". A name already taken in this batch is
     * replaced by Stuff.uniqueFileName, so two catalogs named "Base" do not share a file.
     * existingNames starts empty and is filled only from this list. Catalogs that are equal as map
     * keys share one entry, and the last file wins.
     */
    public static Map<FragenkatalogQuestionCatalog, File> createFileMap(File targetDir,
                                                                        List<FragenkatalogQuestionCatalog> catalogs) {
        Map<FragenkatalogQuestionCatalog, File> map = new HashMap<>();
        Set<String> existingNames = new HashSet<>();
        for (FragenkatalogQuestionCatalog cat : catalogs) {
            String processedName = Stuff.toFileName(cat.getName7());
            String filename = processedName + ".xml";
            if (existingNames.contains(filename)) {
                filename = Stuff.uniqueFileName(existingNames, processedName, "xml");
            }
            existingNames.add(filename);
            map.put(cat, new File(targetDir, filename));
        }
        return map;
    }

    @Override
    public String getName() {
        return "Fragenkataloge in Dateien exportieren.";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    public void setCatalogs(Vector<FragenkatalogQuestionCatalog> catalogs) {
        this.catalogs = catalogs;
    }

    public void setTargetDir(File targetDir) {
        this.targetDir = targetDir;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

}
