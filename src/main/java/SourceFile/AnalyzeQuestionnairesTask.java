/*
 * Imports filled-in PDF questionnaires from a directory as answers of their courses. execute
 * passes each PDF to analyzeFile, which returns null on success or an error message, counts both
 * outcomes and shows the combined log in a dialog. setDirectory must be called before execute.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.model.Frage;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnalyzeQuestionnairesTask extends ActionTask {
	File directory;

    @Override
    public void execute() {
        File[] arrayPdf = directory.listFiles(RecFile.pdfSuffixFilter);

        int ok = 0;
        int err = 0;
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < arrayPdf.length; i++) {
            fireProgress(i, arrayPdf.length, 5, 10, "PDF-Formulare analysieren", "Verarbeite: " + arrayPdf[i].getName());
            String errMessage = analyzeFile(arrayPdf[i]);

            if (errMessage != null) {
                log.append(" - ");
                log.append(errMessage);
                log.append("\n");
                err++;
            } else
                ok++;
        }
        // Both headers are inserted at the front, the success count last, so with three files and
        // one failure the log starts "Erfolgreich eingelesen: 2", then "Problem beim Einlesen: 1",
        // then the error lines.
        if (err > 0)
            log.insert(0, "Problem beim Einlesen: " + err + "\n");
        log.insert(0, "Erfolgreich eingelesen: " + ok + "\n");
        String finalLog = log.toString();
        // Without a display the log is not shown; otherwise it is shown on the Swing event thread.
        if (!GraphicsEnvironment.isHeadless())
            EventQueue.invokeLater(() -> SwingHelpers.showFrameDialog("Verarbeitung abgeschlossen.", finalLog, false, AppFrame.getFrame()));
    }

    @Override
    public String getName() {
        return Messages.getString("analyzemanyquestionnaires");
    }

    @Override
    public boolean cancelable() {
        return true;
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
    }

	/**
	 * Returns null when the answers were stored, else a message; any exception yields "Konnte
	 * datei nicht lesen", and the reader is closed on every path.
	 */
	private String analyzeFile(File file) {
		try (PdfFormReader reader = new PdfFormReader(file)) {
			int recordId;
			try {
				recordId = Integer.parseInt(reader.getId());
			} catch (NumberFormatException x) {
				return "Konnte das Dokument nicht zuweisen: " + file.getName();
			}
			Course exam = Course.loadById(recordId);
			if (exam.getIdChecked() == null)
				return "Konnte das Dokument nicht eindeutig zuweisen: " + file.getName();
			// A course that already has answers is refused, so a sheet is not imported twice.
			if (exam.countAll() > 0)
				return "Für diesen Prüfling wurden bereits Antworten eingelesen: " + exam.getKvvId();
			String expectedVer = exam.getExtAtt(EvaluationOption.KLAUS_FORM_VERIFIER);
			// The verify check runs only when the course stores a non-empty verifier.
			if (!Stuff.isEmpty(expectedVer) && !expectedVer.equals(reader.getVerify()))
				return "Konnte das Dokument nicht eindeutig zuweisen: " + file.getName();

			List<VoteRepository> votes = new ArrayList<VoteRepository>();
			List<CommentData> comments = new ArrayList<CommentData>();
			for (FragenkatalogQuestionCatalog cat : exam.getAllGroups()) {
				for (Frage q : cat.getQuestions()) {
					QuestionType qTyp = q.getQuestionType();
					if (qTyp == null)
						continue;
					switch (qTyp) {
					case MULTI_SEL_QUESTION:
						List<String> choices = q.getNumberValues(Language.getDefaultLanguage());
						// A box counts as checked when field "<question id>-<index>" is "On"; for
						// question 42 the third choice reads "42-2" and votes "3".
						for (String choice : choices) {
							int i = Messages.indexOfEquivalent(choice, choices);
							
							String value = reader.getField(q.getRecordId() + "-" + i);
							if ("On".equals(value))
								votes.add(new VoteRepository(String.valueOf(++i), exam, exam.getLecturer(), q));
						}
						break;
					case K_PRIM:
						choices = q.getValues(Language.getDefaultLanguage());
						for (String choice : choices) {
							int i = Messages.indexOfEquivalent(choice, choices);
							// Choices come in pairs per statement, so only even indices read a
							// field, "<id>-<index/2>"; index 4 reads "id-2" and votes "5" on "+"
							// or "6" on "-".
							if (i % 2 == 1)
								continue;
							String eingabe = reader.getField(q.getRecordId() + "-" + i / 2);
							if (eingabe.equals("+") || eingabe.equals("-")) {
								String vote = String.valueOf(i + 1);
								if (eingabe.equals("-"))
									vote = String.valueOf(i + 2);
								votes.add(new VoteRepository(vote, exam, exam.getLecturer(), q));
							}
						}
						break;
					case FREETEXT_QUESTION:
						String kommentar = reader.getField(String.valueOf(q.getRecordId()));
						// CRLF is replaced before a lone CR so a Windows line break becomes one
						// newline, not two.
						kommentar = kommentar.replaceAll("\r\n", "\n");
						kommentar = kommentar.replaceAll("\r", "\n");
						comments.add(new CommentData(kommentar, exam, exam.getLecturer(), q, 0));
						break;
					case SINGLE_SEL_QUESTION:
						String value = reader.getField(String.valueOf(q.getRecordId()));
						int i = q.getNumberValues(Language.getDefaultLanguage()).indexOf(value);
						// An unmatched value skips the question; otherwise the position plus one
						// is the vote.
						if (i < 0)
							continue;
						votes.add(new VoteRepository(String.valueOf(++i), exam, exam.getLecturer(), q));
						break;
					default:
						break;
					}
				}
			}
			String formatName= file.getName();
			// Stores the votes as raw data tagged with the file name and modification time, then
			// refreshes the votes and clears caches so the new answers show.
			exam.setRawData(VoteRepository.insertVotesWithOptions(votes, comments, List.of(), null, null, exam, -1, Language.getDefaultLanguage(), true, null, false), 0, formatName, new Date(file.lastModified()));
			exam.refreshVotes();
			exam.clearRawData();
			exam.invalidateCaches();
			exam.getType().clearCache();
			exam.getEvaluation().clearCountCache();
			exam.getEvaluation().getEvaluationType();
		} catch (Exception e) {
			return "Konnte datei nicht lesen: " + file.getName();
		}
		return null;
	}
}
