/*
 * Holds one (evalId, authDomainId) pair read from eval2domain until it is reinserted.
 */
package SourceFile;

class EvalDomainRow {
    int evalId;
    int authDomainId;

    EvalDomainRow(AddImpexConstraints migration, int evalId, int authDomainId) {
        this.evalId = evalId;
        this.authDomainId = authDomainId;
    }
}
