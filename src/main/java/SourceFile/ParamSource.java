package SourceFile;

/**
 * Tells which way an entry is read and written: through database definitions or through an
 * ExamSetting handler.
 */
public enum ParamSource implements SettingsStore {
    /** The value is kept in the evaluation, under its text setting. */
    DB_PARAM {
        @Override
        public String getValue(Evaluation session, String key, TextSetting2 setting) {
            return setting.getValue(session);
        }

        @Override
        public void setValue(Evaluation session, String key, TextSetting2 setting, String value) {
            setting.setValue(session, value);
        }
    },
    /** The value is kept by the ExamSetting handler whose storage key is the key. */
    CUSTOM {
        @Override
        public String getValue(Evaluation session, String key, TextSetting2 setting) {
            ExamSetting handler = findHandler(key);
            return handler == null ? null : handler.getValue();
        }

        @Override
        public void setValue(Evaluation session, String key, TextSetting2 setting, String value) {
            ExamSetting handler = findHandler(key);
            if (handler != null) {
                handler.setValue(value);
            }
        }
    };

    private static ExamSetting findHandler(String key) {
        for (ExamSetting handler : ParamEntry.getHandlers()) {
            if (handler.getStorageKey().equals(key)) {
                return handler;
            }
        }
        return null;
    }
}
