/*
 * Form field that wraps a FullTextFilterPanel built from the text and keyword listeners and the
 * application's filter settings. getComponent creates the Swing component on its first call and
 * returns the same one afterwards.
 */
package SourceFile;

import java.awt.LayoutManager2;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

public class GenericFieldPanel<T> extends FormField {

  private static final Logger logger = Logger.getLogger(GenericFieldPanel.class.getName());
  private JComponent component;
  private FullTextFilterPanel<T> editor;

  public GenericFieldPanel(ValueChangeListener textListener, ValueChangeListener keywordsListener) {
    editor = new FullTextFilterPanel<T>(textListener, keywordsListener, Application.getConfig().getFilterSettings());
  }

  @Override
  public JComponent getComponent() {
    if (component == null) {
      component = editor.createFilterComponent();
      // When the layout accepts constraints, the first child is registered again to grow
      // horizontally with no horizontal gaps and a fixed height one pixel above the toolbar icon
      // height, e.g. 17 for 16-pixel icons.
      if (component.getLayout() instanceof LayoutManager2) {
        ((LayoutManager2)component.getLayout()).addLayoutComponent(component.getComponent(0), new CC().growX()
                                                                                                      .gapX("0", "0").height(UiConstants.getToolbarIconSize().height+1+"!"));
      }
    }
    return component;
  }

  public FullTextFilterPanel<T> getModel() {
    return editor;
  }
}
