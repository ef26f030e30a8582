/*
 * Counts the raw data records of one evaluation by duration and scan state, plus the token-related
 * outcomes, storing them in a ChangeCounter that is reset on each load. Records without a token
 * are split into durations of at least 0, exactly -3 and exactly -1, and the -1 count checks the
 * scan-based split into pending and other. Records with a token are split by whether timerep is
 * after or equal to starttime. Parked surveys are counted only when that feature is allowed. A
 * failed query returns false, keeping the counts already read and the reset values for the rest.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;

class RawDataStats extends LoadableEntity<Evaluation, Object> {

   private ChangeCounter counts = new ChangeCounter();


   public RawDataStats(Evaluation eval) {
      super(eval);
   }

   @Override
   protected boolean loadData(Object params) {
      counts.reset();

      //Scans mit Duration >= 0
      try (AbstractQuery statRAW2OK = loaderCache.prepareStatement(
            "SELECT COUNT(rv.id) FROM rawdatavl rv, veranstaltung v WHERE token IS NULL AND v.id=rv.veranstaltungid AND v.evalid=? AND rv.durationseconds >= 0")) {
         statRAW2OK.setIntParam(1, entity.getId().intValue());
         ResultSetWrapper rs = statRAW2OK.executeQuery();
         // A COUNT query returns one row, so a missing row is treated as an error as well.
         if (statRAW2OK.hasError() || !rs.next()) {
            return false;
         }
         counts.accepted = rs.getInt(1);
      }

      //Scans mit Duration == -3
      try (AbstractQuery statRAWDur3 = loaderCache.prepareStatement(
            "SELECT COUNT(rv.id) FROM rawdatavl rv, veranstaltung v WHERE token IS NULL AND v.id=rv.veranstaltungid AND v.evalid=? AND rv.durationseconds=?")) {
         statRAWDur3.setIntParam(1, entity.getId().intValue());
         // The duration is a bound parameter; the same query text serves -3 here and -1 below.
         statRAWDur3.setIntParam(2, -3);
         ResultSetWrapper rs = statRAWDur3.executeQuery();
         if (statRAWDur3.hasError() || !rs.next()) {
            return false;
         }
         counts.total = rs.getInt(1);
      }

      //Scans mit Duration == -1
      int rawDurationMinus1;
      try (AbstractQuery statRAWDurm1 = loaderCache.prepareStatement(
            "SELECT COUNT(rv.id) FROM rawdatavl rv, veranstaltung v WHERE token IS NULL AND v.id=rv.veranstaltungid AND v.evalid=? AND rv.durationseconds=?")) {
         statRAWDurm1.setIntParam(1, entity.getId().intValue());
         statRAWDurm1.setIntParam(2, -1);
         ResultSetWrapper rs = statRAWDurm1.executeQuery();
         if (statRAWDurm1.hasError() || !rs.next()) {
            return false;
         }
         // Kept in a local variable; it serves only the consistency check below.
         rawDurationMinus1 = rs.getInt(1);
      }

      // Rohdaten mit Scan der Seite 1
      try (AbstractQuery statRAWDur1 = loaderCache.prepareStatement(
            "SELECT COUNT(rv.id) FROM rawdatavl rv, scans s, veranstaltung v WHERE token IS NULL AND v.id=rv.veranstaltungid AND rv.id=s.rawid AND v.evalid=? AND s.pageno=1")) {
         statRAWDur1.setIntParam(1, entity.getId().intValue());
         ResultSetWrapper rs = statRAWDur1.executeQuery();
         if (statRAWDur1.hasError() || !rs.next()) {
            return false;
         }
         // Counts one per page-1 scan row joined to a record, not distinct records.
         counts.pending = rs.getInt(1);
      }

      // Restliche Rohdaten mit Scans (ohne die mit Seite 1)
      try (AbstractQuery statRAWDE = loaderCache.prepareStatement(
            "SELECT COUNT(DISTINCT rv.id) FROM rawdatavl rv, scans s, veranstaltung v WHERE token IS NULL AND v.id=rv.veranstaltungid AND rv.id=s.rawid AND v.evalid=?")) {
         statRAWDE.setIntParam(1, entity.getId().intValue());
         ResultSetWrapper rs = statRAWDE.executeQuery();
         if (statRAWDE.hasError() || !rs.next()) {
            return false;
         }

         // Distinct scanned records minus the page-1 count; for example, 10 distinct records and 4
         // page-1 scans give 6.
         counts.other = rs.getInt(1) - counts.pending;

         // Example: pending 4 and other 6 against a -1 count of 9 become pending 9 and other 0.
         if(counts.pending + counts.other != rawDurationMinus1) {
            //WORKAROUND: wenn nicht uebereinstimmend, dann alle Duration==-1 Scans auf pending, other auf 0
            counts.pending = rawDurationMinus1;
            counts.other = 0;
         }
      }

      //failed == Token gesetzt und timerep>starttime
      try (AbstractQuery statRawFailed = loaderCache.prepareStatement(
            "SELECT COUNT(rv.id) FROM rawdatavl rv, veranstaltung v WHERE rv.veranstaltungid=v.id AND v.evalid=? AND token IS NOT NULL AND timerep>starttime")) {
         statRawFailed.setIntParam(1, entity.getId().intValue());
         ResultSetWrapper rs = statRawFailed.executeQuery();
         if (statRawFailed.hasError() || !rs.next()) {
            return false;
         }
         counts.failed = rs.getInt(1);
      }

      //ignore == Token gesetzt und timerep=starttime
      try (AbstractQuery statRawIgn = loaderCache.prepareStatement(
            "SELECT COUNT(rv.id) FROM rawdatavl rv, veranstaltung v WHERE rv.veranstaltungid=v.id AND v.evalid=? AND token IS NOT NULL AND timerep=starttime")) {
         statRawIgn.setIntParam(1, entity.getId().intValue());
         ResultSetWrapper rs = statRawIgn.executeQuery();
         if (statRawIgn.hasError() || !rs.next()) {
            return false;
         }
         counts.ignored = rs.getInt(1);
      }

      if(Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
         try (AbstractQuery statParked = loaderCache.prepareStatement(
               "SELECT COUNT(*) FROM participantsurveyparked pp, veranstaltung v WHERE pp.surveyid=v.id AND v.evalid=?")) {
            statParked.setIntParam(1, entity.getId().intValue());
            ResultSetWrapper rs = statParked.executeQuery();
            if (statParked.hasError() || !rs.next()) {
               return false;
            }
            counts.skipped = rs.getInt(1);
         }
      } else {
         // Without the parked-paper feature the skipped count is 0.
         counts.skipped = 0;
      }

      return true;
   }

   @Override
   protected boolean saveData() {
      return true;
   }

   @Override
   protected void deleteRows(Connection conn) {
   }

   /**
    * Returns the counter's own total, not the -3 count that getDurationMinus3Count reads from the
    * field named total.
    */
   public int getTotalCount() {
      load();
      return counts.getTotal();
   }

   public int getDurationMinus3Count() {
      load();
      return counts.total;
   }

   public int getSinglePageScanCount() {
      load();
      return counts.pending;
   }

   public int getParkedCount() {
      load();
      return counts.skipped;
   }

   public int getNonNegativeDurationCount() {
      load();
      return counts.accepted;
   }

   public int getMultiScanExtraCount() {
      load();
      return counts.other;
   }

   public int getTimerepAfterStartCount() {
      load();
      return counts.failed;
   }

   public int getTimerepEqualStartCount() {
      load();
      return counts.ignored;
   }

}
