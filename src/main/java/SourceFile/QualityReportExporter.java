/*
 * Writes a delimited quality report to outputPath in three sections. First comes a table with each
 * question's difficulty and discrimination, then a Cronbach's alpha row, then a distractor
 * analysis with every non-freetext question's answers, their frequency, percentage and
 * correctness. The column delimiter and decimal separator come from user config, with defaults.
 * Rows are gathered in a Vector and written by writeRow, which never ends the line, so each caller
 * prints the line break itself. setOutputPath must be called before execute.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Vector;

public class QualityReportExporter extends ActionTask {

	private String outputPath, columnDelimiter;
	
	public QualityReportExporter(){
		
	}
	
	@Override
	public void execute() {
		
		// Opens or truncates the file as UTF-8. An IOException is reported through ErrorReporter
		// instead of being thrown.
		try (PrintWriter pw = new PrintWriter(outputPath, TextEncoding.UTF_8.getCharsetName())){

			//Feststellen welcher Spalten-Separator bzw. welches Decimal Separator verwendet werden soll
			columnDelimiter  = Config.getValue("user.column_delim");
			// An empty or missing setting falls back to ';'.
			if(Stuff.isEmpty(columnDelimiter)) {
				columnDelimiter  = Character.toString(';');
			}
			String decimalSeparator = Config.getValue("user.dec_sep");
			if(Stuff.isEmpty(decimalSeparator)) {
				decimalSeparator = String.valueOf(CsvDelimiterPanel.DECIMAL_SEPARATOR_DEFAULT);
			}
	
			
			//Initializing Decimal Format
			DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Messages.getLocale2());
			// Only the first character of the setting is used. Empty values were replaced by the
			// default above, so charAt(0) has a character to read.
			dfs.setDecimalSeparator(decimalSeparator.charAt(0));
			DecimalFormat df = new DecimalFormat();
			df.setDecimalFormatSymbols(dfs);
			// Numbers always show two fraction digits and the separator. For example, 0.5 with ','
			// is written as "0,50".
			df.setDecimalSeparatorAlwaysShown(true);
			df.setMinimumFractionDigits(2);
			df.setMaximumFractionDigits(2);
			

			//Main Table Header
			Vector<String> v = new Vector<String>();
			v.add(Messages.getString("klausexport.question"));
			v.add(Messages.getString("klausexport.quality.difficulty"));
			v.add(Messages.getString("klausexport.quality.discrimination"));
			// The header ends without a line break, so println follows.
			writeRow(v, pw);
			pw.println();

			
			//Main Table Data
			Vector<String> questionRow = new Vector<String>();
			Vector<Frage> questions;
			String[] questionNumbers = null; //kann auch null bleiben, wenn im Modell keine Aufgabenzuordnung gepflegt wurde.
			if(KlausApplication.getExamModel().hasQuestionGroups()){ //Prüfung Hauptfrage/Teilfragen
				questionNumbers = KlausApplication.getExamModel().getQuestionNumbers(0);
				questions = KlausApplication.loadQuestions(questionNumbers); //Laden der Aufgaben
			}else{ //einfache Prüfung
				questions = KlausApplication.getActiveQuestions();
			}
			
			// Each row holds the label, the relative score and the item correlation. The row
			// Vector is cleared after each write so it can be reused.
			for(int i=0; i<questions.size(); i++){
				Frage question = questions.elementAt(i);
				questionRow.add(questionLabel(question, questionNumbers));
				questionRow.add(df.format(ScoreCache.relativeScore(question)));
				double iToT = ScoreCache.itemCorrelation(question);
				// A NaN correlation is written as "/" in this report.
				if(Double.isNaN(iToT)) {
					questionRow.add("/");			
				}else {
					questionRow.add(df.format(iToT));
				}
				writeRow(questionRow, pw);
				pw.println();
				questionRow.clear();
			}
			
			//Reliability Table Data
			pw.println();
			questionRow.clear();
			// Cronbach's alpha is derived from the test reliability and the per-item
			// reliabilities. A NaN result is written as "/".
			double sigmaTest = ScoreCache.reliability();
			double[] sigmaTasks = ScoreCache.itemReliabilities();
			questionRow.add(Messages.getString("klausexport.cronbachs.alpha"));
			double cronbachsAlpha = ScoreCache.cronbachAlpha(sigmaTest, sigmaTasks);
			if(Double.isNaN(cronbachsAlpha)) {
				questionRow.add("/");
			}else {
				questionRow.add(df.format(cronbachsAlpha));
			}
			writeRow(questionRow, pw);
			questionRow.clear();
			// The header Vector is emptied so it can be reused for the distractor table header.
			v.clear();

			//Antwortenanalysetabelle Header (eigentlich immer die gleiche Beschriftung für alle Fragen/Antworten - daher hier kein Loop über die Fragen)
			pw.println();
			// The previous println ends the alpha row; this one adds a blank line before the next
			// section.
			pw.println();
			questionRow.add(Messages.getString("klausexport.distractor.analysis"));
			writeRow(questionRow, pw);
			questionRow.clear();
			pw.println();
			v.add(Messages.getString("klausexport.question"));
			v.add(Messages.getString("klausresult.tc.editor.answer"));
			v.add(Messages.getString("klausexport.quality.frequency"));
			v.add(Messages.getString("klausexport.quality.percent"));
			v.add(Messages.getString("klausexport.quality.correctness"));
			writeRow(v, pw);
			pw.println();

			int nAnswers, nAnswer;
			String sValue;

			//Antwortenanalysetabelle Data
			for(Frage question : questions){
				// Freetext questions are skipped entirely and get no block in the distractor
				// table.
				if(!question.isFreetext()){
					questionRow.add(questionLabel(question, questionNumbers));
					writeRow(questionRow, pw);
					pw.println();
					questionRow.clear();
					
					//Gesamtantwortenanzahl
					nAnswers = ScoreCache.countAnswers(question);
					// Plain values are shown and internal values are used for counting and
					// correctness, matched by the same index. answers must be at least as long as
					// internalAnswerValues.
					List<String> answers = question.getPlainValues(Language.getDefaultLanguage());
					List<String> internalAnswerValues = question.getValues(Language.getDefaultLanguage());
					for(int ia = 0; ia < internalAnswerValues.size(); ia++) {
						String internalValue = internalAnswerValues.get(ia);
						String value = answers.get(ia);
						// The empty first cell places answer rows under the question's own label
						// row.
						questionRow.add("");
						// Delimiter characters are removed from the answer text so it cannot split
						// into extra columns.
						questionRow.add(Stuff.replace(value, columnDelimiter, ""));
						//Anzahl der bisherigen Antwortbelegungen
						nAnswer = ScoreCache.countAnswer(question, question.toDisplayValue(internalValue, Language.getDefaultLanguage()));
						questionRow.add(nAnswer+"");
						//Anzahlverteilung in Prozent
						double distribution = nAnswers == 0 ? 0 : ((double)nAnswer/(double)nAnswers) * 100;
						questionRow.add(df.format(distribution) + "%");
						//ggf. bisherige richtige/falsche Belegungen pro Antwort (bei Freitext ist dies nicht der Fall)
						if(!question.isFreetext()){
							// The answer index is mapped to an AnswerState. Values matching
							// neither true nor false are labelled neutral.
							AnswerState answerKind = AnswerState.fromCode(question.getAnswerIndex(internalValue));
							if(answerKind.matches(true)) {
								sValue = Messages.getString("generic.true");
							}else if(answerKind.matches(false)) {
								sValue = Messages.getString("generic.false");
							}else {
								sValue = Messages.getString("generic.neutral");
							}
							questionRow.add(sValue);
						}else{
							questionRow.add("");
						}
						writeRow(questionRow, pw);
						pw.println();
						questionRow.clear();
					}
					// A blank line separates each question's block.
					pw.println();
				}
			}
		}catch(IOException e) {
			ErrorReporter.showError(Messages.getString("klausexport.er.could.not.open", outputPath), e, true, null, getClass());
		}
	}

	/**
	 * Newlines become spaces, and a blank label is replaced by the "no question text" message.
	 * Otherwise math markup is converted to plain text and all markup is stripped. A non-empty
	 * number label from QuestionNumbering is put in front with a space.
	 */
	private static String questionLabel(Frage question, String[] questionNumbers) {
		String label = question.getLabel(Language.getDefaultLanguage()).replaceAll("\n", " ");
		String questionText = Stuff.isBlank(label, true) ?
				Messages.getString("dquestion.noquestiontext") : MarkupFormatter.stripAllMarkup(MathQuestionEditor.toPlainText(label, false));
		
		String leading = QuestionNumbering.getLabel(question, questionNumbers);
		if(!Stuff.isEmpty(leading)) leading = leading + " ";
		return leading + questionText;
	}
	
	/**
	 * Joins cells with columnDelimiter, with none before the first cell, and does not end the
	 * line.
	 */
	private void writeRow(Vector<String> row, PrintWriter pw){
		for(int col = 0; col < row.size(); col++){ //Loop Over Columns
			if(col != 0) pw.print(columnDelimiter);
			pw.print(row.elementAt(col));
		}
	}

	@Override
	public String getName() {
		return Messages.getString("klausexport.ti.quality");
	}
	
	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

}
