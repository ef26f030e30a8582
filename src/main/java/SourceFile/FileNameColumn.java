/*
 * Read-only column that shows each image row's base path as its name, looked up by row index
 * through the owner's rowAt.
 */
package SourceFile;

public class FileNameColumn extends TableColumn2 {
    final FileTableModel owner;

    protected FileNameColumn(FileTableModel owner) {
        this.owner = owner;
    }

    public String getText(int row) {
        return owner.rowAt(row).getBasePath();
    }

    @Override
    public String getName3() {
        return "Name";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
