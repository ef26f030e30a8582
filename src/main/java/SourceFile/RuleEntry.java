/*
 * Pairs a password rule with its option box, which is labelled with the rule's text and reports
 * changes to the given listener.
 */
package SourceFile;

class RuleEntry {
    PasswordRule rule;
    ListenedCheckBox checkBox;

   RuleEntry(final PasswordRule rule, final ValueChangeListener listener) {
      this.rule = rule;
      this.checkBox = GuiFactory.createOptionBox(rule.toString(), listener);
   }
}
