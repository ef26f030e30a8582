/*
 * Makes webbox text multilingual. It creates webboxi18n, keyed by webbox id and a two-letter
 * language. It copies each webbox title and content into that table under the default language,
 * then drops both columns from webbox. The copy has to finish before the drops, because those
 * columns are the only source of the data.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * macht die webbox-tabelle mehrsprachig.
 *
 */
public class MultiLingWebbox extends Migration {


    @Override
    public String getName() {
        return "multi_ling_webbox";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2013,Calendar.MAY,9,20,45).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
        // zunaechst webboxi18n tabelle anlegen
        con.createStatement().executeUpdate(dialect.applyRules("CREATE TABLE webboxi18n ("
                + "  webboxid INTEGER NOT NULL,"
                + "  lang VARCHAR(2) NOT NULL,"
                + "  title VARCHAR(50) NOT NULL,"
                + "  content VARCHAR,"
                + "  CONSTRAINT webboxi18n_webbox_ref FOREIGN KEY (webboxid) REFERENCES webbox"
                + ");"));
        
        final PreparedStatement pStmt = con.prepareStatement(
                dialect.applyRules("INSERT INTO webboxi18n (webboxid,title,content,lang) VALUES (?,?,?,?)")
                );
        // The language parameter is bound once and reused for every row. Only the first three
        // parameters change for each webbox.
        pStmt.setString(4, Language.getDefaultLanguage().getTwoLetterCode());
        
        // bestehende inhalte zunaechst in die standardsprache uebernehmen
        String selectSql = dialect.applyRules("SELECT id,title,content FROM webbox");
        ResultSet rs = con.createStatement().executeQuery(selectSql);
        while (rs.next()) {
            pStmt.setInt(1, rs.getInt(1));
            pStmt.setString(2,rs.getString(2));
            pStmt.setString(3,rs.getString(3));
            // A webbox with a null title fails the NOT NULL constraint on webboxi18n.title. The
            // resulting SQLException stops the migration before any column is dropped.
            pStmt.executeUpdate();
        }
        // titel / content von webbox loeschen
        String alterSql1 = dialect.applyRules("ALTER TABLE webbox DROP COLUMN title");
        con.createStatement().executeUpdate(alterSql1);
        String alterSql2 = dialect.applyRules("ALTER TABLE webbox DROP COLUMN content");
        con.createStatement().executeUpdate(alterSql2);

    }

}
