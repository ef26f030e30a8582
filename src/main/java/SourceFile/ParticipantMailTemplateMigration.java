/*
 * Moves six participant mail template settings from their dotted mailtopa.template keys to
 * templatePartiMail names. It passes each old key and its new name, in that order, to one
 * EvalPropertyConverter built on the migration's connection and dialect. The six calls don't
 * depend on one another.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ParticipantMailTemplateMigration extends EvalResourceMigration {
    @Override
    public String getName() {
        return "convert_parti_mail_template_names";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2022, Calendar.DECEMBER, 10, 12, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) {
        EvalPropertyConverter converter = new EvalPropertyConverter(connection, dialect);
        converter.convert("mailtopa.template.all", "templatePartiMailAll");
        converter.convert("mailtopa.template.notanswered", "templatePartiMailAllNotAnswered");
        converter.convert("mailtopa.template.answered", "templatePartiMailAnswered");
        converter.convert("mailtopa.template.sent", "templatePartiMailSent");
        converter.convert("mailtopa.template.notsent", "templatePartiMailNotSent");
        converter.convert("mailtopa.template.custom", "templatePartiMailCustom");
    }
}
