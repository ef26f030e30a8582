/*
 * Writes a semicolon-separated quality dataset file named dataset.quali into the output directory,
 * with one row per active question. Each row holds: exam ID, external question ID, relative score,
 * item correlation, the answer counts joined with "|", and the answer-state codes joined with "|".
 * It only runs for exams created with Fred or Frida that have an exam ID; otherwise it throws
 * DataException before any file is opened. setOutputDirectory must be called before execute. I/O
 * failures are reported through ErrorReporter instead of being thrown.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class QualityDatasetExporter extends ActionTask{
	
    private static String SEPARATOR = ";";

	private File outputDirectory;
	
	@Override
	public void execute() throws DataException{
		
		// Both precondition checks run before the file is created, so a rejected export leaves no
		// file behind.
		boolean fred = KlausApplication.isFredFridaEnabled(Application.getDatabase());
		
		if(!fred) {
			throw new DataException("Export nur f\u00fcr Pr\u00fcfungen, die mit Fred oder Frida erzeugt wurden.");
		}
		
		String fredId = RecoParams.examFredId.getValue(KlausApplication.getDatabase());
		
		if(Stuff.isEmpty(fredId)) {
			throw new DataException("Export nur f\u00fcr Pr\u00fcfungen, die eine Pr\u00fcfungs-ID haben.");
		}

		// Creates or overwrites the file as UTF-8; try-with-resources closes it even when a row
		// fails.
		try (PrintWriter qualityWriter = new PrintWriter(new File(outputDirectory, "dataset.quali"), StandardCharsets.UTF_8)){

			//Comment Header
			List<Frage> questions = KlausApplication.getActiveQuestions();
			qualityWriter.println("#" + " ExamID" + SEPARATOR + "QuestionID" + SEPARATOR + "Difficulty" + SEPARATOR + "Discrimination" + SEPARATOR + "Incidence" + SEPARATOR + "Correctness");

			// Counts how often the displayed form of each answer value was given, converted to
			// text.
			QuestionValueFormatter scoreFormatter = (q, v)-> ScoreCache.countAnswer(q, q.toDisplayValue(v, Language.getDefaultLanguage())) + "";

			// For each answer value, gives the code of the AnswerState derived from its answer
			// state.
			QuestionValueFormatter solutionFormatter = (q, v)-> {
				Integer state = q.getAnswerIndex(v);
				AnswerState kind = AnswerState.fromCode(state);
				return kind.codeAsString();
			};
			//Data Section
			
			for(int qIndex = 1; qIndex <= questions.size(); qIndex++) {
				
				// qIndex is 1-based, so the list position is one less.
				Frage question = questions.get(qIndex - 1);
				String questionId = question.getExternalId();
				qualityWriter.print(fredId);
				qualityWriter.print(SEPARATOR);
				qualityWriter.print(questionId);
				qualityWriter.print(SEPARATOR);
				qualityWriter.print(ScoreCache.relativeScore(question));
				qualityWriter.print(SEPARATOR);
				double iToT = ScoreCache.itemCorrelation(question);
				// A NaN correlation, for example when it cannot be computed, is written as "-" so
				// the column is never empty.
				if(Double.isNaN(iToT)) {
					qualityWriter.print("-");			
				}else {
					qualityWriter.print(iToT);
				}
				qualityWriter.print(SEPARATOR);
				qualityWriter.print(formatAnswers(question, scoreFormatter));
				qualityWriter.print(SEPARATOR);
				qualityWriter.print(formatAnswers(question, solutionFormatter));
				qualityWriter.println();

				
			}

		}catch(IOException e) {
			// Reports the directory path instead of the file name.
			ErrorReporter.showError(Messages.getString("klausexport.er.could.not.open", outputDirectory.getAbsolutePath()), e, true, null, getClass());
		}
	}

	/**
	 * Applies the formatter to each answer value in order and joins the results with "|". For
	 * example, counts 5, 2 and 0 give "5|2|0". The "|" keeps the whole list in one
	 * semicolon-separated column.
	 */
	private String formatAnswers(Frage question, QuestionValueFormatter scoreFormatter) {
		
		StringBuilder sb = new StringBuilder();
		boolean firstAnswer = true;
		for(String v : question.getValues(Language.getDefaultLanguage())) {
			if(!firstAnswer) {
				sb.append("|");
			}
			sb.append(scoreFormatter.genResult(question, v));
			firstAnswer = false;
		}
		
		return sb.toString();
	}

	@Override
	public String getName() {
		return Messages.getString("klausexport.in.exporting.quality");
	}
	
	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}

	public void setOutputDirectory(File outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

}
