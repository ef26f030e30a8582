/*
 * Column that shows each parameter's name from the owner's items array, indexed directly by row.
 */
package SourceFile;

class NameColumn5 extends TableColumn2 {
    final ParamTableModel owner;

    NameColumn5(ParamTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return "Name";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getText(int row) {
        return owner.items[row].getName();
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
