/*
 * Date column of the user table. The nullable Long from getLastLogin is turned into a Date as
 * milliseconds since the epoch, and a user without a value gets null.
 */
package SourceFile;

import java.util.Date;

class LastLoginColumn extends TableColumn2<Date> {
    private final UserTableModel source;

    LastLoginColumn(UserTableModel model) {
        this.source = model;
    }

    @Override
    public String getName3() {
        return Messages.getString("tablemodeluser.lastlogin");
    }

    @Override
    protected Class<Date> getType() {
        return Date.class;
    }

    @Override
    public Date getValue(int rowIndex) {
        Long lastLogin = source.getUser(rowIndex).getLastLogin();
        if (lastLogin != null) {
            return new Date(lastLogin);
        }
        return null;
    }
}
