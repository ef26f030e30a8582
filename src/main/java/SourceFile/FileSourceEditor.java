/*
 * Base form for editing a file-backed EvalImage: a path label with a browse button, a name, a
 * description and an order spinner. Subclasses supply the file filter and choose which rows show.
 * The path label carries state: the marker "<auf dem Server>", set by applyValue, means the stored
 * file is kept, and getFile returns null for it. Any other text is a local path picked with the
 * browse button. Picking a file runs checkFile, sets the path and, unless a stored file is being
 * replaced, the name, then calls onFileSelected.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileSourceEditor extends AbstractModelEditor<EvalImage> {
    private JLabel pathLabel;
    private IconButton browseButton;
    private GenericTextField nameField;
    private GenericTextField descriptionField;
    private SpinnerField orderField;

    public FileSourceEditor() {
        rebuild();
    }

    abstract FileNameExtensionFilter getFileFilter();

    /**
     * Off here, so the path row and browse button are hidden and the name becomes read-only after
     * applyValue unless a subclass returns true.
     */
    protected boolean usesPath() {
        return false;
    }

    protected boolean showsOrder() {
        return true;
    }

    protected boolean isDescriptionEditable() {
        return true;
    }

    public boolean showsName() { return true; }

    public boolean showsPath() { return true; }

    @Override
    public void initComponents() {
        setEnabledFlag(false);
        pathLabel.setText("");
        nameField.setText("");
        descriptionField.setText("");
        // Order starts at 1, the spinner's minimum.
        orderField.setValue(1);
        setEnabledFlag(true);
    }

    @Override
    protected void buildContent(JPanel panel) {
        if (usesPath()) {
            if (showsPath()) {
                panel.add(GuiFactory.createFieldLabel("Pfad"));
                panel.add(pathLabel);
            }
            panel.add(GuiFactory.createFieldLabel(""));
            panel.add(browseButton);
        }
        if (showsName()) {
            panel.add(GuiFactory.createFieldLabel("Name"));
            panel.add(nameField);
        }
        panel.add(GuiFactory.createFieldLabel(getDescriptionTitle()));
        panel.add(descriptionField);
        if (showsOrder()) {
            panel.add(GuiFactory.createFieldLabel("Reihenfolge"));
            panel.add(orderField.getSpinner());
        }
    }

    @NotNull
    protected String getDescriptionTitle() {
        return "Beschreibung";
    }

    @Override
    public void init() {
        nameField = GuiFactory.createSizedField(30, 120, this);
        descriptionField = GuiFactory.createSizedField(30, 300, this);
        descriptionField.setEditable(isDescriptionEditable());
        pathLabel = new JLabel();
        browseButton = GuiFactory.createButton(getTitle() + " wählen");
        final JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(getFileFilter());
        browseButton.addActionListener(event -> {
            // a file already stored on the server keeps its name when replaced
            boolean workOnServer = pathLabel.getText().equals("<auf dem Server>");
            if (chooser.showOpenDialog(getPanel()) == JFileChooser.APPROVE_OPTION) {
                File selectedFile = chooser.getSelectedFile();
                String error = checkFile(selectedFile);
                if (error != null) {
                    GuiFactory.showErrorDialog(error);
                    // A rejected file leaves the path and the name unchanged.
                    return;
                }
                String fileName = selectedFile.getAbsolutePath();
                pathLabel.setText(fileName);
                // For a new entry the name comes from the file name without extension, cut to its
                // first 119 characters when longer than 120; example: a 150-character title
                // becomes 119 characters.
                if (!workOnServer) {
                    String filetitle = ScanInputFileSetting.getNameWithoutExtension(selectedFile);
                    if (filetitle.length() > 120) {
                        filetitle = filetitle.substring(0, 119);
                    }
                    nameField.setText(filetitle);
                }
                onFileSelected(selectedFile);
            }
        });
        // Order range is 1 to 100, starting at 1.
        orderField = GuiFactory.createNumberSpinner(1, 1, 100, this);
    }

    public void onFileSelected(@NotNull File selectedFile) {
    }

    @Nullable
    protected String checkFile(File selectedFile) {
        return null;
    }

    @Override
    public void applyValue(EvalImage image) {
        setEnabledFlag(false);
        // Marker that getFile and the browse button read as "the file stays on the server".
        pathLabel.setText("<auf dem Server>");
        nameField.setText(image.getBasePath());
        // The name is editable only in subclasses that use a path.
        nameField.setEditable(usesPath());
        descriptionField.setText(image.getTitle(Language.CANONICAL_LANGUAGE));
        orderField.setValue(image.getPlace());
        setEnabledFlag(true);
        rebuild();
        getPanel().validate();
    }

    @Override
    public void setEditingInProgress(boolean editInProgress) {
        super.setEditingInProgress(editInProgress);
        // Editing the description needs both subclass permission and editing mode; the name's
        // editability is left to applyValue.
        descriptionField.setEditable(isDescriptionEditable() && editInProgress);
        browseButton.setEnabled(editInProgress);
        orderField.setEnabled(editInProgress);
    }

    public String getDescription() {
        return descriptionField.getText();
    }

    public int getOrder() {
        return orderField.getInt();
    }

    @Override
    public String getErrorMessage() {
        String name = nameField.getText();
        String popupError = Stuff.checkRequiredField(name, "Name");
        if (popupError != null) {
            return popupError;
        }
        // Any character matched by the pattern rejects the name, as the message states.
        if (DocumentEditPanel.invalidNameCharsPattern.matcher(name).find()) {
            return "Der Name darf nur die Zeichen a-z, A-Z, 0-9 sowie - und _ enthalten.";
        }
        return null;
    }

    @Override
    public JComponent getFocusComponent() {
        return nameField;
    }

    @Nullable
    public File getFile() {
        String content = pathLabel.getText();
        // The marker means no new file was chosen since applyValue.
        if (content.equals("<auf dem Server>")) {
            return null;
        }
        return new File(content);
    }

    public String getName() {
        return nameField.getText();
    }
}
