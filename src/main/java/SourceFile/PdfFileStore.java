package SourceFile;

/**
 * Caches the printed PDF of a questionnaire row as a local file, keyed by the questionnaire id;
 * a newer lastmodified timestamp reloads the file.
 */
class PdfFileStore extends FileContentCache<Integer> {

    @Override
    protected AbstractQuery createStatement(Integer id) {
        // The table holds only PDFs and no MIME type column, so the type is given in the query.
        AbstractQuery stmt = AnswerDao.database.prepare("SELECT pdf AS value,'application/pdf' AS mimetype,lastmodified"
                + " FROM questionnare WHERE id=?");
        stmt.setIntParam(1, id);
        return stmt;
    }

    @Override
    protected int getMaxAgeHours() {
        // Cached files older than one hour are considered expired, as for the other blob caches.
        return 1;
    }
}
