/*
 * Collects every reported SQLException, named or not, in the given SaveQcAction's sqlErrors; the
 * name is dropped.
 */
package SourceFile;

import java.sql.SQLException;

class SqlErrorHandler implements ErrorHandler {
    final SaveQcAction action;

    SqlErrorHandler(SaveQcAction saveQcAction) {
        this.action = saveQcAction;
    }

    @Override
    public void onError(SQLException error) {
        this.action.sqlErrors.add(error);
    }

    @Override
    public void onNamedError(String name, SQLException error) {
        this.action.sqlErrors.add(error);
    }
}
