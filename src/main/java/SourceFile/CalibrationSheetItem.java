/*
 * Wraps one calibration sheet file as an entry in a RecoTypePanel combo box. Its display text
 * joins the file name without extension, the calibration id and the questionnaire's print date,
 * formatted with the owning panel's date format.
 */
package SourceFile;

import java.io.File;
import java.util.Date;

class CalibrationSheetItem
{
    public String filePath;
    public int calibrationId;
    final RecoTypePanel owner;

    CalibrationSheetItem(RecoTypePanel owner)
    {
        this.owner = owner;
    }

    @Override
    public String toString()
    {
        String filePart = FileSelector.getNameWithoutExtension(new File(filePath));
        // Loads the record for calibrationId from the database on every call. A record without a
        // course shows the unknown-sheet message instead, and a missing print date leaves the date
        // part empty.
        AnswerDao quest = AnswerDao.loadFromDB2(calibrationId);
        if (quest.getCourse() == null)
            return Messages.getString("reco.er.unknown.calibration.sheet");
        String dateStr = "";
        Long date = quest.getPrintDate();
        if (date != null)
            dateStr = owner.dateFormat.format(new Date(date));

        return Messages.getString("klausreco.calibration.tostring",
                                  filePart,
                                  calibrationId,
                                  dateStr);
    }
}
