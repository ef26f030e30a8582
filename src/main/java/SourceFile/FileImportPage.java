/*
 * A wizard step for choosing the import file. The constructor builds the step description from the
 * format name and, if any columns exist, appends a column explanation. addContent lists every
 * expected column, adds a hint button wherever buildHint finds something to say, and appends the
 * note when one is set. getAction writes the chosen file into the shared ImportData model.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public abstract class FileImportPage<S extends ImportData<?, ?>> extends AbstractFileChooseStep<S> {

    private final List<? extends ImportColumn<?, ?>> columns;
    private final String note;

    public FileImportPage(String format, @NotNull List<? extends ImportColumn<?, ?>> columns, String note) {
        super(Messages.getString("csvimport.choose.file.description", format) +
                (!columns.isEmpty() ? Messages.getString("csvimport.cols.description") : ""));

        this.columns = columns;
        this.note = note;
    }

    @Override
    protected void addContent(@NotNull ScrollablePanel panel) {
        CC leftCC = new CC().sizeGroupX("label").gapX("5", "10");
        CC rightCC = new CC().sizeGroupX("label").gapX("5", "10").wrap();

        ScrollablePanel inner = new ScrollablePanel(new LC().wrapAfter(2));
        inner.setOpaque(false);
        for (ImportColumn<?, ?> column : columns) {
            JLabel label = ComponentFactory.createLabel2("\u2022 " + column.getTitle());
            String tooltip = buildHint(column);
            // A column without a hint uses rightCC, which wraps after the label, so the label
            // takes the whole row; with a hint, the label and the button fill the two cells of the
            // wrapAfter(2) layout.
            if (tooltip.isEmpty()) {
                inner.add(label, rightCC);
            }
            else {
                inner.add(label, leftCC);
                inner.add(ComponentFactory.createButton(column.getTitle(), tooltip));
            }
        }
        panel.add(inner);

        if (Stuff.isEmpty(note)) {
            return;
        }
        HtmlPane pane = new HtmlPane(note);
        panel.add(pane);
    }


    private @NotNull String buildHint(ImportColumn<?, ?> column) {
        // The default getAliases is just the title, so alternative names are listed only when
        // there is more than one.
        boolean showAliases = column.getAliases().size() > 1;
        String note = column.getHint();

        // An empty result tells addContent to show the label without a button.
        if (!showAliases && note.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<html>");

        if (showAliases) {
            sb.append(HtmlTags.bulletList(Messages.getString("csvimport.alternative.names"), column.getAliases()));
        }
        sb.append(note);
        sb.append("</html>");

        return sb.toString();
    }


    @Override
    protected FileDialogMode getChooserType() {
        return FileDialogMode.OPEN_FILE;
    }

    @Override
    protected String getDescription() {
        return null;
    }

    @Override
    protected String getFilterName() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        File newFile = getSelectedFile();
        // Choosing the same file leaves the model and its parsed data untouched. A different file,
        // including null, first resets all model state and then stores the file. The method
        // returns null in both cases.
        if (Objects.equals(newFile, data.getFile())) {
            return null;
        }
        data.reset();
        data.setFile(newFile);
        return null;
    }

}
