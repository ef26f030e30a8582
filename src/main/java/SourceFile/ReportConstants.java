/*
 * Groups private report constants with a class logger: view names, PDF report names and the
 * response-count statuses online, paper and pending.
 */
package SourceFile;

import java.util.logging.Logger;

/** 
 * Konstanten für die Erstellung von Berichten 
 */
public class ReportConstants {

  // Klassenvariablen:
  private static final Logger LOG = Logger.getLogger(ReportConstants.class.getName());
  
  /**
   * Four view names, among them a PDF questionnaire, kept apart from the three PDF_NAMES entries.
   */
  private static final String[] VIEW_NAMES = new String[] { "preview", "questionnaire", "pdfquestionnaire", "results" };
  private static final String[] PDF_NAMES = new String[] { "pdfdetailfreetexts", "pdfdetail", "pdfresults" };
  private static final ResponseCountType[] STATUSES = new ResponseCountType[] { ResponseCountType.ONLINE, ResponseCountType.PAPER, ResponseCountType.PENDING };
}
