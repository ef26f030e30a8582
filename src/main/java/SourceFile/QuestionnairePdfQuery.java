package SourceFile;

/**
 * Queries the PDF of a questionnaire.
 */
class QuestionnairePdfQuery extends FileContentCache {

    /**
     * The MIME type is fixed in the query, so every result is reported as a PDF.
     */
    public AbstractQuery buildQuery(Integer blobId) {
        AbstractQuery pst = AnswerDao.database.prepare(
                "SELECT pdf AS value,'application/pdf' AS mimetype,lastmodified FROM questionnare WHERE id=?");
        pst.setIntParam(1, blobId);
        return pst;
    }

    /**
     * Gets the maximum age (since modification) of this file.
     *
     * @return the maximum age
     */
    @Override
    public int getMaxAgeHours() {
        // A cached PDF counts as stale one hour after its modification time.
        return 1;
    }

    @Override
    public AbstractQuery createStatement(Object key) {
        return buildQuery(((Integer) key));
    }
}
