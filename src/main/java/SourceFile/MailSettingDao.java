/*
 * Supplies MailSetting's persistence pieces: get turns an id into an empty MailSetting through
 * createEmpty, and createInsertStatement casts its argument and builds the INSERT for a new row.
 */
package SourceFile;

import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;

class MailSettingDao extends RecordInserter {
    public MailSetting createEmpty(Integer id) {
        MailSetting ms = new MailSetting();
        ms.id = id;
        ms.close();
        return ms;
    }

    AbstractQuery insertStatement(MailSetting object) {
        AbstractQuery stm;
            stm = MailSetting.database.prepare(
                    "INSERT INTO mailsetting (id,fachid,name,lastsuccessful,lastchanged,config,note,benutzerid)" +
                            "VALUES (?,?,?,?,?,?,?,?)");

        // not set here: id

        stm.setIntParam(2, object.fachId);
        stm.setString(3, object.name);
        // A new row starts with no successful send.
        stm.setNull(4, Types.TIMESTAMP);    // lastsuccessful
        stm.setTimestamp(5, Timestamp.from(Instant.now()));
        stm.setString(6, object.config);
        stm.setString(7, object.note);
        stm.setNullableInt(8, object.userId);
        return stm;
    }


    @Override
    String getTableName() {
        // Returns the sequence name, not the table name mailsetting that MailSetting uses.
        return "mailsettingseq";
    }

    @Override
    AbstractQuery createSelectStatement(Area2 fach) {
        // Selecting by fach is not supported; getOthers reads the fach's attachments instead.
        throw new UnsupportedOperationException();
    }

    @Override
    AbstractQuery createInsertStatement(Object object) {
        return insertStatement((MailSetting) object);
    }

    @Override
    public KeyedEntity get(Object key) {
        return createEmpty((Integer) key);
    }


}
