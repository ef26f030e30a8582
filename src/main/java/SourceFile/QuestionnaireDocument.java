/*
 * Holds the state of a questionnaire being positioned: the PDF loaded into memory, its path, the
 * answer store, items keyed by question ID, and lookup maps by answer text. The export task reads
 * all of it. buildIndex needs pages to be filled first.
 */
package SourceFile;

import com.sun.pdfview.PDFFile;

import de.talvano.common.Language;
import de.talvano.zensus.paper.DoubleRectangle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QuestionnaireDocument implements WizardModel {
  private static final Logger logger = Logger.getLogger(QuestionnaireDocument.class
      .getName());

  Course store;
  Language language;
  String filePath;
  PDFFile pdfFile;
  AnswerDao answerStore;
  Map<Integer, QuestionListItem> pages;

  Map<String, AnswerType> questionsByKey;
  Map<String, AnswerType> optionsByKey;
  List<PageBreak> items;
  DoubleRectangle bounds, clipBounds;

  /**
   * Channel value below which a rendered pixel counts as black. A value of 0 makes the export skip
   * all marker checks.
   */
  int renderThreshold = 220;

  public QuestionnaireDocument(Course store) {
    this.store = store;
    items = new LinkedList<>();
  }

  public void loadPdf(File file) {
    // The whole file is read into a heap buffer. On IOException the error is logged, and pdfFile
    // and filePath keep their previous values.
    try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
      try (FileChannel fChannel = raf.getChannel()) {
        ByteBuffer buf = ByteBuffer.allocate((int) fChannel.size());
        fChannel.read(buf);
        pdfFile = new PDFFile(buf);
        filePath = file.getAbsolutePath();
      }
    } catch (IOException ex) {
      logger.log(Level.SEVERE, "Could not read PDF", ex);
    }
  }

  public void buildIndex() {
    questionsByKey = new HashMap<String, AnswerType>();
    optionsByKey = new HashMap<String, AnswerType>();
    for (QuestionListItem qItem : pages.values()) {
      for (AnswerItem item : qItem.getPrimaryElements()) {
        // The first item with a given answer text wins. Later items with the same text are
        // ignored, and the same rule applies to optionsByKey.
        if (!questionsByKey.containsKey(item.getValue().getText())) {
          questionsByKey.put(item.getValue().getText(), item.getValue());
        }
      }
      for (AnswerItem item : qItem.getSecondaryElements()) {
        if (!optionsByKey.containsKey(item.getValue().getText())) {
          optionsByKey.put(item.getValue().getText(), item.getValue());
        }
      }
    }
  }
}
