/*
 * Inserts new answer range rows and creates the unloaded instances that the AnswerRange cache
 * hands out. buildInsertStatement maps the canonical fields of an AnswerRange2 to the insert, and
 * parameter 1, the id, is not set here.
 */
package SourceFile;

import de.talvano.common.Language;

class AnswerRangeFactory extends RecordInserter
{
    public AnswerRange createRange(Integer id)
    {
        AnswerRange range=new AnswerRange();
		range.data.id=id;
        // close() leaves the instance not loaded, so its fields are read from the database on
        // first access.
        range.close();
        return range;
    }

	@Override
	String getTableName()
	{
		return "antwortrangeseq";
	}

	AbstractQuery buildInsertStatement(AnswerRange2 group)
	{
		//init query
		AbstractQuery q=AnswerRange.database.createQuery("INSERT INTO antwortrange (id, steps, \"min\", \"max\", title, optimum, lang, refusewidthpaper, refusewidthonline,typ, fragenkatalogid) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
		
		q.setIntParam(2,group.position);
		// When both canonical min and max are null, both columns are set to NULL.
		if (group.getMin(Language.CANONICAL_LANGUAGE) == null && group.getMax(Language.CANONICAL_LANGUAGE) == null)
		{
			q.setNull(3, java.sql.Types.VARCHAR);
			q.setNull(4, java.sql.Types.VARCHAR);
		}
		else
		{
			q.setString(3,group.getMin(Language.CANONICAL_LANGUAGE));
			q.setString(4,group.getMax(Language.CANONICAL_LANGUAGE));
		}
		q.setStringParam(5,group.getTitle(Language.CANONICAL_LANGUAGE));
		q.setIntParam(6,group.optimum.getId());
		q.setString(7,group.canonicalLanguage.getTwoLetterCode());
		q.setIntParam(8,group.paperRefuseWidth);
		q.setIntParam(9,group.onlineRefuseWidth);
		q.setIntParam(10,group.type.getId());
		// localId must be set; intValue() on null throws NullPointerException.
		q.setIntParam(11, group.localId.intValue());

		return q;
	}

	@Override
	AbstractQuery createSelectStatement(Area2 area)
	{
		// Ranges are not selected by area through this factory.
		throw new UnsupportedOperationException();
	}

	@Override
	AbstractQuery createInsertStatement(Object tableContent)
	{
		return buildInsertStatement((AnswerRange2) tableContent);
	}

    @Override
    public KeyedEntity get(Object key)
    {
        return createRange((Integer) key);
    }
}
