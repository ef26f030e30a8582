/*
 * Builds an HTML usage note listing the variables that a subclass names through variableNames.
 * usageInstruction asks the supplier for the Evaluation and turns each name into an item with
 * SettingSupport.buildHtml. It joins the items with no separator into an unordered list placed
 * after two paragraphs.
 */
package SourceFile;

import java.util.List;
import java.util.function.Supplier;

import one.util.streamex.StreamEx;

public abstract class VariableDescriptionProvider implements UsageProvider {

  private final Supplier<Evaluation> evaluationSupplier;

  public VariableDescriptionProvider(Supplier<Evaluation> evaluationSupplier) {
    this.evaluationSupplier = evaluationSupplier;
  }

  protected abstract List<String> variableNames(Evaluation evaluation);

  /**
   * Returns an HTML instruction which lists the variables the program replaces
   * by their current values.
   */
  @Override
  public String usageInstruction(Evaluation selection) {
    // The names come from the supplier's Evaluation, not from the selection argument.
    final String snippets = StreamEx.of(variableNames(evaluationSupplier.get()))
                                    .map(name -> SettingSupport.buildHtml(name))
                                    .joining();
    return "<html>"
        + HtmlUtils.wrapParagraph(PdfDocumentUtils.followingRulesNoteWithText)
        + HtmlUtils.wrapParagraph("Das Programm ersetzt folgende Variablen durch die jeweils gültigen Werte:")
        + HtmlUtils.wrapUnorderedList(snippets)
        + "</html>";
  }
}
