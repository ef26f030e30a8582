/*
 * Read-only integer column of the user table that shows the failed login count of the user
 * UserTableModel returns for each row.
 */
package SourceFile;

class FailedLoginsColumn extends TableColumn2<Integer> {
    private final UserTableModel source;

    FailedLoginsColumn(UserTableModel model) {
        this.source = model;
    }

    @Override
    public String getName3() {
        return "Fehlgeschlagene Logins";
    }

    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

    @Override
    public Integer getValue(int rowIndex) {
        return source.getUser(rowIndex).getFailedLogins();
    }
}
