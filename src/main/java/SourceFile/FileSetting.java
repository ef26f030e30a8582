/*
 * Text setting whose value is a file path, reported with the FILE parameter type.
 */
package SourceFile;

import java.io.File;

public class FileSetting extends TextSetting2 {
    public FileSetting(String dbId, String name, DefaultValueProvider defaultValueProvider, UsageProvider usageProvider) {
        super(dbId, name, defaultValueProvider, usageProvider);
    }

    @Override
    public ParamType getGroup() {
        return ParamType.FILE;
    }

    public File getFile(TextStore params) {
        String s = readValue(params);
        // A null value gives null; otherwise the path is wrapped as it is, without checking that
        // the file exists.
        return s == null ? null : new File(s);
    }
}
