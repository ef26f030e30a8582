package SourceFile;

/**
 * Dialog sizes and small Swing helpers, as some views name them; the members are those of
 * {@link SwingHelpers}.
 */
public class GuiUtil extends SwingHelpers {
}
