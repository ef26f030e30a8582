/*
 * Shared do-nothing RecoStep whose getters, including createContent, all return null, whose
 * refresh and reload do nothing, and which always reports itself enabled.
 */
package SourceFile;

import javax.swing.JComponent;

public class EmptyRecoView extends HelpTextItem implements RecoStep {
  /**
   * Created eagerly when the class loads; the private constructor keeps this the only instance.
   */
  private static EmptyRecoView instance = new EmptyRecoView();
  
  public static EmptyRecoView getInstance() {
	  return instance;
  }
  
  private EmptyRecoView() {
    // Disable instantiation.
  }

  @Override
  public String[] getLines() {
    // Returns null, not an empty array, so callers must handle a missing line list.
    return null;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

@Override
protected String isShowErrorDialog() {
	return null;
}


@Override
protected JComponent createContent() {
	return null;
}

@Override
public String getFinishError() {
	return null;
}

@Override
public String getTitleKey() {
	return null;
}


@Override
public String getIconName() {
    return null;
}

@Override
public String getAction() {
	return null;
}


@Override
public void refresh() {

  }

@Override
public void reload() {
  }
}
