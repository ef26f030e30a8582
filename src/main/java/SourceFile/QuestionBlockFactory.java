/*
 * Creates question block instances for the block cache and builds the INSERT for new questionblock
 * rows. get wraps an id in an empty, closed QuestionBlock3 whose row is read later,
 * createInsertStatement turns a QuestionBlockDescriptor into that INSERT, and listing all blocks
 * is refused.
 */
package SourceFile;

class QuestionBlockFactory
extends RecordInserter {
    QuestionBlockFactory() {
    }

    /**
     * Only the id is set; the other fields stay empty until the block's own load reads its row.
     */
    public QuestionBlock3 createWithId(Integer id) {
        QuestionBlock3 questionBlock3 = new QuestionBlock3();
        questionBlock3.data.id = id;
        questionBlock3.close();
        return questionBlock3;
    }

    AbstractQuery buildInsert(QuestionBlockDescriptor data) {
        AbstractQuery ps = QuestionBlock3.database.prepare("INSERT INTO questionblock (id,parentid,place,name,randomized,tutor,targetlayer,catid) VALUES (?,?,?,?,?,?,?,?)");
        // A root block stores SQL NULL as its parent.
        if (data.block == null) {
            ps.setNull(2, java.sql.Types.INTEGER);
        } else {
            ps.setInt(2, data.block.getId());
            // The parent's cached child list is dropped so that its next getChildren includes the
            // new block.
            data.block.resetChildren();
        }
        ps.setInt(3, data.place);
        if (data.name == null) {
            ps.setNull(4, java.sql.Types.VARCHAR);
        } else {
            ps.setString(4, data.name);
        }
        ps.setBoolean(5, data.flagOne);
        ps.setBoolean(6, data.flagTwo);
        ps.setInt(7, data.type.getCode());
        ps.setInt(8, data.context.getId());
        return ps;
    }

    @Override
    String getTableName() {
        // Returns questionblockseq, not the questionblock table that the INSERT writes.
        return "questionblockseq";
    }

    @Override
    AbstractQuery createSelectStatement(Area2 area) {
        throw new UnsupportedOperationException("getAll() not supported for questionblocks");
    }

    @Override
    AbstractQuery createInsertStatement(Object data) {
        return this.buildInsert((QuestionBlockDescriptor)data);
    }

    @Override
    public KeyedEntity get(Object id) {
        return this.createWithId((Integer)id);
    }
}
