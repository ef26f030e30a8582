/*
 * A JTable on the given model, with default column and selection models, that attaches a
 * TableClipboardHandler to itself and hands it out to callers.
 */
package SourceFile;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Eine Tabelle mit einem Clipboardhandler.
 */
public class ConfigurableTable extends JTable {
  private final TableClipboardHandler handler;

  public ConfigurableTable(TableModel dm, boolean multiSelect) {
    super(dm, null, null);
    handler = new TableClipboardHandler(this, multiSelect);
  }

  public TableClipboardHandler getClipboardHandler() {
    return handler;
  }
}
