/*
 * Supplies the answer-text column of the result editor's correction table. Each row's value is the
 * editor's answerTexts entry, and its renderer wraps the shared default renderer with a condition
 * taken from the row's answer key.
 */
package SourceFile;

import javax.swing.table.TableCellRenderer;

class AnswerTextColumn extends TableColumn2 {
   final ResultEditor editor;

   AnswerTextColumn(final ResultEditor editor) {
      this.editor = editor;
   }

   @Override
   public String getName3() {
      return Messages.getString("klausresult.tc.editor.answer");
   }

   @Override
   protected int getScreenWidth() {
      return 1200;
   }

   @Override
   protected int getDefaultWidth() {
      return 900;
   }

   @Override
   protected Class<String> getType() {
      return String.class;
   }

   public String getAnswerText(final int row) {
      return editor.answerTexts.get(row);
   }

   @Override
   public TableCellRenderer getRenderer(final int row) {
      // The lambda looks up answerKeys at this row in the current question whenever it is invoked.
      // It therefore relies on answerKeys staying row-aligned with answerTexts.
      return new FormattingCellRenderer(() -> AnswerState.fromCode(editor.question.getAnswerIndex(editor.answerKeys.get(row))).matches(true), ResultEditor.defaultRenderer);
   }

   @Override
   public Object getValue(final int row) {
      return getAnswerText(row);
   }
}
