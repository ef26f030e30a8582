/*
 * Deletes the message keys and webbox entries of a series of pages that are no longer used, plus
 * single stale keys, and relocates the preview and feedback texts that must survive. The feedback
 * keys are renamed before their page is deleted, and the preview notice is renamed before its text
 * is updated, so both blocks depend on their order.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ObsoleteMessagesMigration extends WebmessageMigration {

    @Override
    public String getName() {
        return "change_webmessages_obsolete_messages";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.SEPTEMBER, 3, 16, 50).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // deletePages removes the keys that start with the page name and a dot, and the page's
        // rows in evalpagetowebbox and pagetowebbox, including the _help page.
        deletePages(connection, dialect, "HelpPage");
        deletePages(connection, dialect, "ZensusPageLink");
        deletePages(connection, dialect, "TokenBox");
        deletePages(connection, dialect, "TokenFragmentPage");
        deletePages(connection, dialect, "TombolaPage");
        deletePages(connection, dialect, "LicencePage");
        deletePages(connection, dialect, "QuestorBlankPage");
        deletePages(connection, dialect, "AllCommentsPage");
        deletePages(connection, dialect, "ChooseLanguage");
        deletePages(connection, dialect, "TokenInput");
        deletePages(connection, dialect, "JumpIntoFragebogenInfo");
        deletePages(connection, dialect, "EmptyBorder");


        deletePages(connection, dialect, "FragePreview");
        deleteParams(connection, dialect, "PreviewBogen.back.to");
        // The notice key is renamed first so that setLanguageValues below finds it under
        // Fragebogen.preview.notice.
        renameKeyrep(connection, dialect, "PreviewBogen.preview", "Fragebogen.preview");
        renameKeyrep(connection, dialect, "PreviewBogen.notice", "Fragebogen.preview.notice");
        // Only rows still holding the old short texts are changed; the new texts carry the
        // $$veranstaltung$$ and $$nummer$$ placeholders.
        setLanguageValues(connection, dialect, "Fragebogen.preview.notice",
                "Meldung zur Veranstaltung", "Meldung zur Veranstaltung $$veranstaltung$$ (KVVID: $$nummer$$)",
                "Notice for", "Notice for course $$veranstaltung$$ (KVVID: $$nummer$$)");

        deletePages(connection, dialect, "SubscribePage");
        deletePages(connection, dialect, "ControlSubscriptionPage");
        // Single keys of pages that remain are removed by exact name, not by prefix.
        deleteParams(connection, dialect, "ZensusConfirmPage.subscribe");
        deleteParams(connection, dialect, "ZensusConfirmPage.subscribe_updates");
        deleteParams(connection, dialect, "VeranstaltungenTable.subscribe");
        deleteParams(connection, dialect, "VeranstaltungenTable.subscription");
        deleteParams(connection, dialect, "VeranstaltungenTable.lecturers");

        deletePages(connection, dialect, "NotePage");

        deleteParams(connection, dialect, "ErrorPage.errorMsg.evalXDoesNotExist");

        deleteParams(connection, dialect, "ZensusConfirmPage.receiptpdf.link");
        deleteParams(connection, dialect, "ZensusConfirmPage.receiptpdf.textafterlink");

        // Must come before deletePages for ConfirmFeedback, because these two keys start with
        // ConfirmFeedback. and would otherwise be deleted.
        renameKeyrep(connection, dialect, "ConfirmFeedback.information.sent", "SendFeedback.information.sent");
        renameKeyrep(connection, dialect, "ConfirmFeedback.thanks.for.help.text", "SendFeedback.thanks.for.help.text");
        deletePages(connection, dialect, "ConfirmFeedback");
        deletePages(connection, dialect, "TestReCaptcha");

        deleteParams(connection, dialect, "ErrorPage.errorMsg.needToken");
    }
}
