/*
 * Supplies the file content cache with its lookup query, which selects an image's value, MIME type
 * and modification time by question id and two-letter language code, together with a 24-hour
 * maximum age.
 */
package SourceFile;

class QuestionImageQuery extends FileContentCache<QuestionImageKey> 
{    
    @Override
    public AbstractQuery createStatement(QuestionImageKey id) 
    {
        AbstractQuery ps = LoadableEntity.loaderCache.prepare("SELECT value,mimetype,lastmodified FROM questionimage WHERE frageid=? AND lang=?"); //$NON-NLS-1$
        ps.setIntParam(1, id.questionId);
        ps.setString(2, id.language.getTwoLetterCode());
        return ps;
    }

    @Override
    public int getMaxAgeHours()
    {
        return 24;
    }
}
