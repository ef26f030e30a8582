/*
 * Carries out the deletion of one MailSetting for its ChangeTracker: a setting without an id
 * counts as unsaved, serverjob rows that reference it block deletion, its row is deleted by id,
 * and afterwards the instance is marked not found and closed.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class MailSettingDeletion implements QuestionTask {
    final MailSetting owner;

    MailSettingDeletion(MailSetting setting) {
        this.owner = setting;
    }

    @Override
    public boolean isUnsaved() {
        return owner.getIdIfLoaded() == null;
    }

    @Override
    public boolean hasNoReferences(Connection con) {
        SqlDialect settings = Initializer.getDbmsSettings();
        String[] messages = {
                settings.applyRules("SELECT * FROM serverjob WHERE mailsettingid=?")};
        return owner.noReferencingRows(con, messages);
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection con) throws SQLException {
        PreparedStatement mstm = con.prepareStatement("DELETE FROM mailsetting WHERE id=?");
        mstm.setInt(1, owner.getIdIfLoaded());
        return new PreparedStatement[]{mstm};
    }

    @Override
    public void cleanUp(Connection con) {
    }

    @Override
    public void afterDelete() {
        // Clearing the id makes getId return null and isUnsaved return true for this instance
        // afterwards.
        owner.onNotFound();
        owner.close();
    }
};
