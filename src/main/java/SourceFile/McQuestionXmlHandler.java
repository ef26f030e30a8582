/*
 * SAX handler that, for a given list of MC question ids, counts the distinct POSITION X values per
 * question and takes the answer count as the highest non-negative ACTIVE ID plus one. startElement
 * tracks the open MCQUESTION in currentQuestionId, and endElement stores its count when it closes.
 * positionCount and answerCount are read after parsing and throw NullPointerException for ids not
 * passed to the constructor.
 */
package SourceFile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler to inspect mc questions defined in question catalog xml string.
 */
public class McQuestionXmlHandler extends DefaultHandler {
  HashMap<Integer, Set<String>> positionsByQuestion;
  HashMap<Integer, Integer> answerCounts;
  private Integer currentQuestionId;
  private int maxActiveId;

  public McQuestionXmlHandler(List<Integer> questions) {
    this.positionsByQuestion = new HashMap<Integer, Set<String>>(questions.size());
    this.answerCounts = new HashMap<Integer, Integer>();
    for (Integer x : questions) {
      positionsByQuestion.put(x, new HashSet<String>());
      answerCounts.put(x, 0);
    }
  }

  public int positionCount(int id) {
    return positionsByQuestion.get(id).size();
  }

  public int answerCount(int id) {
    return answerCounts.get(id);
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    if ("MCQUESTION".equals(qName)) {
      String val = attributes.getValue("ID");
      // Uses the leading digits of ID, so "12*" counts as 12; a missing or non-numeric ID makes
      // this throw and ends the parse.
      int id = Integer.parseInt(val.replaceAll("^([0-9]+).*", "$1"));
      // Unlisted questions leave currentQuestionId null, so their ACTIVE and POSITION children are
      // ignored.
      if (!positionsByQuestion.containsKey(id)) {
        return;
      }
      currentQuestionId = id;
      maxActiveId = -1;
    } else if (currentQuestionId != null && "ACTIVE".equals(qName)) {
      try {
        int id = Integer.parseInt(attributes.getValue("ID"));
        if (id < 0) {
          return;
        }
        maxActiveId = Math.max(maxActiveId, id);
      } catch (NumberFormatException e) {
      }
    } else if (currentQuestionId != null && "POSITION".equals(qName)) {
      // Repeated X values count once; a POSITION without X adds null, which counts as one value.
      positionsByQuestion.get(currentQuestionId).add(attributes.getValue("X"));
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) {
    if ("MCQUESTION".equals(qName)) {
      // Example: ACTIVE IDs 0, 1 and 3 give an answer count of 4; no valid ACTIVE ID gives 0.
      answerCounts.put(currentQuestionId, maxActiveId + 1);
      currentQuestionId = null;
      maxActiveId = -1;
    }
  }
}
