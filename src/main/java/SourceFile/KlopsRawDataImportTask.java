package SourceFile;

import java.util.List;

/**
 * Importtask für eine KLOPS-CSV-Datei.
 * Nur mit dem Bearbeitungsmodus {@link ImportSource#KLOPS}.
 */
public class KlopsRawDataImportTask extends ImportRawDataTask {

    /**
     * Erstellt einen neuen KlopsRawDataImportTask.
     * @param courses Lehrveranstaltungen, für die der Import gelten soll.
     */
    public KlopsRawDataImportTask(List<Course> courses) {
        // Items come from the first course only, so the list must not be empty.
        super();
        RawDataItemList itemList = new RawDataItemList(courses.get(0));
        List<ExportColumn> items = itemList.createRawIdTable();
        setup(ImportSource.KLOPS, courses, items);

        // KLOPS files have no header line, use ';' as separator, '"' as quote character and UTF-8
        // encoding.
        setHasHeaderLine(false);
        setSeparator(';');
        setQuoteChar('"');
        setCharset(TextEncoding.UTF_8);
        setPreviewOnly(false);
    }

}
