/*
 * Collects the diagnostics of log entries in the INTERNAL_ERROR state, writes them into a
 * temporary text file and opens a SendFilesDialog with that file and a notice listing what is
 * transmitted. execute joins the diagnostics, writes the file and hands the dialog to
 * ActionRunner. getInternalErrors reads the entries from the inherited selection value, and
 * subclasses override it to pick another source. check and getSelectionError refuse a selection
 * that holds no internal errors.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;

public class ReportInternalErrorsAction extends ParameterizedAction{
    private static final String separator =
            "\n" + StringUtils.repeat("=", 78) + "\n";

    private static final String dataNotice =
            HtmlTags.wrapParagraph("Diese Informationen werden übertragen:") +
            HtmlTags.bulletList("", List.of(
                    "Aufgabentyp",
                    "Fehlertyp",
                    "Fehlermeldung",
                    "Zeit und Datum des Fehlers",
                    "Programmversion",
                    "Stapelaufrufliste"));

    /**
     * One dialog per action object, reused on each execute with its data replaced by setData.
     */
    private final SendFilesDialog mailer = new SendFilesDialog(false, false);

    @Override
    @SneakyThrows
    public void execute() {
        // joining also puts a newline before the first and after the last entry; with no entries
        // the text is just two newlines, and between entries stands a line of 78 equals signs.
        String fileData = StreamEx.of(getInternalErrors())
                .map(ServerJobLog::getDiagnostics)
                .joining(separator, "\n", "\n");

        try {
            // The file name starts with "fehler" and ends in ".txt"; an IOException while creating
            // or writing it is rethrown as a DetailedException.
            File file = Files.createTempFile("fehler", ".txt").toFile();

            Stuff.writeToFile(fileData, file);

            mailer.setData(
                    "fehler",
                    null,
                    Collections.singletonList(file),
                    "serverjoblogentry",
                    dataNotice);

            ActionRunner.execute(mailer);
        } catch (IOException e) {
            throw new DetailedException("Fehler beim Erstellen der Datei", e);
        }
    }

    @Override
    public String getName() {
        return "Ausgewählte interne Fehler an Fenwick Labs melden";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String check(Object selectedContents) {
        return getSelectionError((List<ServerJobLog>) selectedContents);
    }

    @Override
    public String getImageIconName() {
        return "tb_send_selected_errors";
    }

    public String getSelectionError(List<ServerJobLog> selectedContents) {
        if (filterInternalErrors(selectedContents).isEmpty()) {
            return "Die Auswahl enthält keine Meldungen zu internen Fehlern.";
        } else {
            return null;
        }
    }

    protected List<ServerJobLog> getInternalErrors() {
        return filterInternalErrors((Collection) value);
    }


    /**
     * Keeps the entries whose getState equals JobState.INTERNAL_ERROR, in input order; an empty
     * collection gives an empty list.
     */
    protected static List<ServerJobLog> filterInternalErrors(Collection<ServerJobLog> logs) {
        return StreamEx.of(logs)
                .filterBy(ServerJobLog::getState, JobState.INTERNAL_ERROR)
                .toList();
    }
}
