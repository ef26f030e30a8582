/*
 * Lists the stages a scanned page passes through. Each stage is tied to a directory kind, an
 * optional subdirectory name and a flag saying whether its files feed clustering. The kind decides
 * which RecFile filename filter matches the stage's files. getClusteringSources collects the
 * flagged stages in declaration order.
 */
package SourceFile;

import java.io.FilenameFilter;
import java.util.List;

import one.util.streamex.StreamEx;

public enum ProcessingStage {
    /**
     * INPUT and IMAGE have no subdirectory name; every other stage names its own.
     */
    INPUT(DirectoryKind.IMAGE, null, false), 
    IMAGE(DirectoryKind.IMAGE, null, false), 
    PREPROCESSED(DirectoryKind.IMAGE, "preprocessed", false), 
    IGNORED(DirectoryKind.REC, "ignored", true), 
    ID_INVALID(DirectoryKind.REC, "id_invalid", false), 
    ANALYSED(DirectoryKind.REC, "analysed", true), 
    PARKED(DirectoryKind.REC, "parked", true), 
    DIGIT_VERIFICATION(DirectoryKind.REC, "digit_verification", true), 
    CHAR_VERIFICATION(DirectoryKind.REC, "char_verification", true), 
    CROSSES_VERIFICATION(DirectoryKind.REC, "crosses_verification", true), 
    NEED_CORRECTION(DirectoryKind.REC, "need_correction", true), 
    NEED_CLUSTER(DirectoryKind.REC, "need_cluster", true), 
    READY_FOR_UPLOAD(DirectoryKind.REC, "ready_for_upload", true),
    UPLOADED(DirectoryKind.REC, "uploaded", false),
    CALIBRATION(DirectoryKind.REC, "calibration", false)
    ;

    private final DirectoryKind type;
    /**
     * Package-visible so classes in this package can read the name directly; it is null for INPUT
     * and IMAGE.
     */
    final String                dirName;
    private final boolean clusteringSource;
    
    ProcessingStage(DirectoryKind type, String dirName, boolean clusteringSource) {
        this.type = type;
        this.dirName = dirName;
        this.clusteringSource = clusteringSource;
        // This is checked for each constant when the enum is initialized, so an IMAGE stage
        // flagged as a clustering source would make the enum fail to load.
        if (clusteringSource && type != DirectoryKind.REC) {
            throw new IllegalArgumentException("only REC directories can be clustering source directories");
        }
    }
    
    public FilenameFilter getFileFilter() {
        switch (type) {
        case REC: return RecFile.recFileFilter;
        case IMAGE: return RecFile.imageFileFilter;
        // Only reached if DirectoryKind gains a constant not handled here.
        default: throw new IllegalStateException("unknown type " + type);
        }
    }
    
    public DirectoryKind getType() {
        return type;
    }
    
    public boolean isClusteringSource() {
        return clusteringSource;
    }

    public static List<ProcessingStage> getClusteringSources() {
        // Returns a new list of the nine flagged stages: IGNORED, ANALYSED, PARKED, the three
        // verification stages, NEED_CORRECTION, NEED_CLUSTER and READY_FOR_UPLOAD.
        return StreamEx.of(values()).filter(ProcessingStage::isClusteringSource).toList();
    }
}
