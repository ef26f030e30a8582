package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This migration step can be used to replace an old variant of a mail template content with a new content.
 * It will only get applied if the old value still matches the recent value in the database.
 */
abstract class MailTemplateUpdateStep extends Migration {

    /**
     * The update is skipped if any argument is null or empty; rows whose content differs from
     * oldContent are left unchanged, which keeps edited templates.
     */
    protected void updateMailTemplate(Connection connection, SqlDialect dialect, String name, String oldContent,
                                      String newContent) throws SQLException {
        if(!Stuff.isNullOrEmpty(name) && !Stuff.isNullOrEmpty(newContent) && !Stuff.isNullOrEmpty(oldContent)){
            PreparedStatement ps = prepare(connection, dialect,
                    "UPDATE mailtemplate SET content=? WHERE name=? AND content=?");
            ps.setString(1,newContent);
            ps.setString(2,name);
            ps.setString(3, oldContent);
            ps.executeUpdate();
        }
    }
}
