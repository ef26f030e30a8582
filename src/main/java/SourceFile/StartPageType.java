/*
 * Start page choice; QP_PROJECT makes TestSpecExporter add use_qp_startpage=true to every spec.
 */
package SourceFile;

public enum StartPageType {
    MAIN,
    QP_PROJECT,
}
