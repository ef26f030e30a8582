package SourceFile;

class ComboSelectionListener implements ValueChangeListener {

  final ScoringWidget widget;
  ComboSelectionListener(ScoringWidget widget) {
    this.widget = widget;
  }

  @Override
  public void valueChanged() {
    // Ignores selection events caused by rebuilding the combo box in code.
    if (!widget.listening) {
      return;
    }

    widget.cancelAddDelete();

    if (!widget.commitEdit()) {
      // reset box to selected index _before_ the change; we don't cancel edit mode
      widget.comboBox.setSelectedIndex(widget.selectedIndex);
      return;
    }
    widget.setSelectedIndex(widget.comboBox.getSelectedIndex());
    widget.fireActionEvent("passedBox");
  }
}
