/*
 * Thin layer over ScanInputFileSetting. Each constructor maps onto a superclass constructor, and
 * the FileMode versions convert the mode with toDialogMode first, so both enums build the same
 * field. The accessors expose the superclass's label, choose button and selected path under the
 * several names the dialogs use. Several names therefore return the very same component.
 */
package SourceFile;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;

/**
 * A path display with a choose button, as dialogs place it in their panels. The last chosen path is
 * kept in Config under the given key, see {@link ScanInputFileSetting}.
 */
public class FileChooserField extends ScanInputFileSetting {

    /**
     * For a directory choice.
     */
    public FileChooserField(FileDialogMode mode, @NonNls String keyName) {
        // Mode and key only: no extension filter and no offered file name.
        super(mode, keyName);
    }

    /**
     * For a directory choice inside the given dialog.
     */
    public FileChooserField(FileDialogMode mode, @NonNls String keyName, Component dialogParent) {
        super(mode, keyName, dialogParent);
    }

    /**
     * For a file choice restricted to the extension, if it is not null.
     */
    public FileChooserField(FileDialogMode mode, String extension, @NonNls String keyName) {
        // Same as the two-argument form, with the choice filtered by the extension.
        super(mode, extension, keyName);
    }

    /**
     * @param fileName the name offered when saving; the extension is added to it
     */
    public FileChooserField(FileDialogMode mode, String extension, @NonNls String keyName, String fileName) {
        super(mode, extension, keyName, fileName);
    }

    /**
     * Extension filter, with the dialog shown over the given parent.
     */
    public FileChooserField(FileDialogMode mode, String extension, @NonNls String keyName, Component dialogParent) {
        super(mode, extension, keyName, dialogParent);
    }

    /**
     * All options at once: mode, extension filter, key, offered name and dialog parent.
     */
    public FileChooserField(FileDialogMode mode, String extension, @NonNls String keyName, String fileName, Component dialogParent) {
        super(mode, extension, keyName, fileName, dialogParent);
    }

    public FileChooserField(FileMode mode, @NonNls String keyName) {
        // The mode is converted by name, so each FileMode constant needs a FileDialogMode constant
        // of the same name.
        this(mode.toDialogMode(), keyName);
    }

    public FileChooserField(FileMode mode, @NonNls String keyName, Component dialogParent) {
        this(mode.toDialogMode(), keyName, dialogParent);
    }

    public FileChooserField(FileMode mode, String extension, @NonNls String keyName) {
        this(mode.toDialogMode(), extension, keyName);
    }

    public FileChooserField(FileMode mode, String extension, @NonNls String keyName, String fileName) {
        this(mode.toDialogMode(), extension, keyName, fileName);
    }

    public FileChooserField(FileMode mode, String extension, @NonNls String keyName, String fileName, Component dialogParent) {
        this(mode.toDialogMode(), extension, keyName, fileName, dialogParent);
    }

    /**
     * Shows the file as chosen, see {@link #updateDisplay(File, boolean)}.
     */
    public void addFile(File file, boolean force) {
        // The force flag is passed on unchanged.
        updateDisplay(file, force);
    }

    /**
     * The label that shows the chosen path.
     */
    public JLabel getPathField() {
        // Returns the same label as getField and getFieldComponent.
        return getLabel();
    }

    public JLabel getField() {
        return getLabel();
    }

    public JButton getBrowseButton() {
        // Returns the same button as getDetailComponent.
        return getChooseButton();
    }

    /**
     * The path label, laid out in the field column.
     */
    public JLabel getFieldComponent() {
        return getLabel();
    }

    /**
     * The choose button, laid out below the path label.
     */
    public JButton getDetailComponent() {
        return getChooseButton();
    }

    public String getPath() {
        // The currently chosen path, as the superclass reports it.
        return getSelectedPath();
    }
}
