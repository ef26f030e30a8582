/*
 * On connections that pass the Initializer check, inserts one fixed German invitation template,
 * with $$-delimited token and link placeholders, for each evalid already present in mailtemplate.
 * Any evaluation that already has a template with the same name is skipped, so running the
 * migration again adds nothing. On other connections it returns without changes.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class UniversalTokenMailTemplateMigration extends Migration {

    @Override
    public String getName() {
        return "add_universaltoken_mailtemplate";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015,GregorianCalendar.JUNE,4,13,0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext ctx) throws SQLException {
        if(!Initializer.isUnizensusConnection(con)) {
            return;
        }
        String name = "An Teilnehmerinnen und Teilnehmer: Die Evaluation hat begonnen (inkl. Veranstaltungsuniversaltoken)";
        String subject = "Die Lehrevaluation hat begonnen";
        String content = "Hallo,\n\n"+
                "die Evaluation der Lehrveranstaltungen hat begonnen.\n"+
                "Die Fragebögen sind nun im Evaluationsportal verfügbar.\n\n"+
                "Das folgende Token ist ein Passwort, das Sie berechtigt, an der Evaluation teilzunehmen.\n"+
                "Nutzen Sie die Gelegenheit, Ihren Lehrenden Rückmeldung zu geben und die Qualität der Lehre zu verbessern.\n"+
                "Das Token lautet: $$veranstaltungsuniversaltoken$$.\n\n"+
                "Über folgenden Link gelangen Sie direkt zu den Fragebögen: \n$$veranstaltungsuniversaltokenlink$$\n\n"+
                "Ihr Evaluationsteam";
        // GROUP BY yields each evalid once; an evaluation with no templates at all does not appear
        // here and gets none.
        ResultSet evalids = executeQuery3(con, dialect, "SELECT evalid FROM mailtemplate GROUP BY evalid");
        while(evalids.next()){
            int evalid = evalids.getInt(1);

            // Any row with this evalid and this name means the template already exists.
            ResultSet templates = executeQuery3(con, dialect, "SELECT * FROM mailtemplate WHERE evalid="+evalid+" AND name='"+name+"'");
            if(templates.next()) {
                continue;
            }

            // The values are bound as parameters, so the umlauts and line breaks in the text need
            // no escaping.
            PreparedStatement st = prepare(con, dialect,"INSERT INTO mailtemplate (name, subject, content, evalid) VALUES (?,?,?,?)");
            st.setString(1,name);
            st.setString(2, subject);
            st.setString(3,content);
            st.setInt(4, evalid);
            st.executeUpdate();
        }
    }
}
