package SourceFile;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

// Baumstruktur für Fragenblöcke erzeugen; sie legt die Verschachtelung der gefilterten Blöcke offen.
// Die LinkedList 'pendingBlocks' merkt sich die noch offenen gefilterten Blöcke über mehrere
// Aufrufe hinweg, der Stack 'nesting' hält den Pfad von der Wurzel bis zum aktuellen Knoten.
// Für den beschriebenen Algorithmus werden keine Rekursionen eingesetzt

class BlockTreeBuilder {

  /**
   * Filtered blocks still open at the end of one build are reopened at the start of the next, so a
   * block may span several answer groups.
   */
  private final LinkedList<QuestionItem2> pendingBlocks = new LinkedList<>();

  List<QuestTreeNode> build(List<QuestionItem2> answers) {
    Stack<QuestTreeNode> nesting = new Stack<>();

    // A root node without item, so every top-level node has a parent; only its children are
    // returned.
    QuestTreeNode last = new QuestTreeNode(null);
    nesting.push(last);

    for (QuestionItem2 current : pendingBlocks) {
      QuestTreeNode node = new QuestTreeNode(current);
      last.addChild(node);
      nesting.push(node);
      last = node;
    }

    for (QuestionItem2 current : answers) {

      switch (current.getType()) {
        case FILTERED_BLOCK_START:
          pendingBlocks.add(current);
          QuestTreeNode node = new QuestTreeNode(current);
          last.addChild(node);
          nesting.push(node);
          last = node;
          break;

        case FILTERED_BLOCK_END:
          // An end without a matching start throws, from removeLast on an empty list or from peek
          // on an empty stack.
          pendingBlocks.removeLast();
          nesting.pop();
          last = nesting.peek();
          break;

        default:
          last.addChild(new QuestTreeNode(current));
      }
    }
    // Unwinds to the root so that blocks still open do not change what is returned.
    while (!nesting.isEmpty()) {
      last = nesting.pop();
    }
    return last.getChildren();
  }
}
