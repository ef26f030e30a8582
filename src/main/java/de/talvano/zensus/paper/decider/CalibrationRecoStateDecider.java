package de.talvano.zensus.paper.decider;

import SourceFile.DetailedException;
import SourceFile.MissingValueCodes;
import SourceFile.AnswerDao;
import SourceFile.RecoCorrectionHandling;

import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoCalibrationData;
import de.talvano.zensus.paper.RecoCalibrationData.RatingSummary;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * reco decider that interprets the RecoState by using calibration data
 */
public class CalibrationRecoStateDecider extends AdaptiveRecoStateDecider
{
   /***********************************************************************************************************************************************
    * 
    * attributes, constructors
    * 
    **********************************************************************************************************************************************/

   private static final Logger LOGGER = Logger.getLogger( CalibrationRecoStateDecider.class.getName() );
   /**
    * Id of the calibration sheet; it is set with the data but also copied on its own, so a decider
    * without loaded calibration data still knows which sheet it refers to.
    */
   protected int calibrationId;

   /** matching calibration data, not serialized */
   protected transient RecoCalibrationData calibrationData;

   /**
    * Leaves calibrationData null; handleCheckboxAnswers then throws until setCalibrationData is
    * called.
    */
   protected CalibrationRecoStateDecider()
   {
   }

   public CalibrationRecoStateDecider( RecoCorrectionHandling correctionVerifying )
   {
      setCorrectionMode( correctionVerifying );
   }

   public CalibrationRecoStateDecider( RecoCalibrationData calibrationData, RecoCorrectionHandling correctionVerifying )
   {
      setCalibrationData( calibrationData );
      setCorrectionMode( correctionVerifying );
   }

   public CalibrationRecoStateDecider( RecoCalibrationData calibData, CorrectionMode correctionVerifying )
   {
      setCalibrationData( calibData );
      this.correctionMode = correctionVerifying;
   }

   /**
    * Throws a NullPointerException on null, since the id is read before anything is stored.
    */
   public void setCalibrationData( RecoCalibrationData calibrationData )
   {
      this.calibrationId = calibrationData.getId();
      this.calibrationData = calibrationData;
   }

   public int getCalibrationId()
   {
      return calibrationId;
   }

   public RecoCalibrationData getCalibrationData()
   {
      return calibrationData;
   }

   /**
    * decides according to calibration
    */
   @Override
   protected void handleCheckboxAnswers( RecoQuestionData recoQuestion )
   {
      // Without calibration data there are no reference ratings to compare against, so deciding is
      // not possible.
      if ( calibrationData == null )
         throw new IllegalStateException( "No calibration pages set" );

      for ( final int answerId : recoQuestion.getAnswerIds() )
      {
         // in numeric and wildcard questions only the missing value checkboxes are handled here
         if ( !MissingValueCodes.isMissingValue( answerId ) && ( recoQuestion.isNumRecoQuestion() || recoQuestion.isWildcardQuestion() ) )
            continue;

         final RecoAnswerData a = recoQuestion.getAnswer( answerId );
         categorizeCrossedState( a );
      }
   }

   /***********************************************************************************************************************************************
    * 
    * Methods from RecoStateDecider
    * 
    **********************************************************************************************************************************************/

   /**
    * clones or creates new object performing all necessary initializations
    */
   @Override
   public RecoStateDecider copy()
   {
      // A copy without data keeps only the id and correction mode, so it still has to get its data
      // through setCalibrationData before deciding.
      if ( calibrationData != null )
         return new CalibrationRecoStateDecider( calibrationData, correctionMode );
      else
      {
         final CalibrationRecoStateDecider r = new CalibrationRecoStateDecider();
         r.correctionMode = correctionMode;
         r.calibrationId = calibrationId;
         return r;
      }
   }

   @Override
   protected void checkCanHandle( RecoPageData data ) throws DetailedException
   {
      // can skip database tests in unit test when using mock up data
      if ( isNotDbBackedBecauseOfUnittest || !Initializer.getDbmsConfig().isDatabaseEnabled() )
         return;

      // Both sheets must exist in the database before their questionnaires can be compared.
      if ( !AnswerDao.exists( calibrationId ) )
         throw new DetailedException( "Kalibrierungsbogen ungültig: " + calibrationData.getImageFileName() );
      if ( !AnswerDao.exists( data.getId() ) )
         throw new DetailedException( "Bogen-ID ungültig: " + data.getImageFileName() );

      // test if the calibration sheet fits the questionnaire of the page
      if ( Initializer.isQuestorPro() )
      {
         final AnswerDao calibAnswerDao = AnswerDao.loadFromDB2( calibrationId );
         final AnswerDao pageAnswerDao = AnswerDao.loadFromDB2( data.getId() );
         // The page stores the id of the course of the calibration sheet printed for it (see
         // CalibrationSheetGenerator); a mismatch means the sheet was made for another questionnaire.
         final boolean eq = pageAnswerDao.getCalibrationId().equals( calibAnswerDao.getCourse().getId() );
         if ( !eq )
            throw new DetailedException( "Der Kalibrierungsbogen mit der ID " + calibrationId + " (" + calibrationData.getImageFileName() + ") kann nicht für den Fragebogen mit der ID "
                  + data.getId() + " (" + data.getImageFileName() + ") verwendet werden." );
      }
   }

   /**
    * computes the recognized state of given answer
    * 
    * @param a
    *           answer to categorize according to the calibration
    */
   public void categorizeCrossedState( RecoAnswerData a )
   {
      // Clears any earlier result, so every exit below leaves a fresh state that is UNDECIDED
      // unless a rule matches.
      a.setCheckboxState( null );
      a.setRecognizedCheckboxState( RecoState.UNDECIDED );

      // calibration with an empty image map uses its own rule set
      if ( calibrationData.getEmptyImageMap() != null )
      {
         categorizeWithEmptyImageMap( a );
         return;
      }

      boolean rateMatchesEmpty = false;
      boolean rateMatchesMarked = false;
      boolean rateMatchesCorrected = false;
      boolean innerWhiteMatchesEmpty = false;
      boolean innerWhiteMatchesMarked = false;
      boolean innerWhiteMatchesCorrected = false;
      a.isIgnoreInnerWhite();

      // get OType and hence the 3 rating summarys
      final OType o = a.getOType();
      // An answer type with no calibration summaries cannot be rated and stays UNDECIDED.
      if ( !calibrationData.getRatingSummaries().containsKey( o ) )
      {
         a.setRecognizedCheckboxState( RecoState.UNDECIDED );
         return;
      }
      // Assumes all three states are present for this type; a missing one throws a
      // NullPointerException when its limits are read.
      final RatingSummary recoSumMarked = calibrationData.getRatingSummaries().get( o ).get( RecoState.MARKED );
      final RatingSummary recoSumEmpty = calibrationData.getRatingSummaries().get( o ).get( RecoState.EMPTY );
      final RatingSummary recoSumCorrected = calibrationData.getRatingSummaries().get( o ).get( RecoState.CORRECTED );

      // assign values for estimating clusters
      final double minR_gmc = recoSumCorrected.getMinGrayRating();
      final double maxR_gmc = recoSumCorrected.getMaxGrayRating();
      final double minR_gm = recoSumEmpty.getMinGrayRating();
      final double maxR_gm = recoSumEmpty.getMaxGrayRating();
      final double minR_g = recoSumMarked.getMinGrayRating();
      final double maxR_g = recoSumMarked.getMaxGrayRating();
      final double minIW_gmc = recoSumCorrected.getMinInnerWhite();
      final double maxIW_gmc = recoSumCorrected.getMaxInnerWhite();
      final double minIW_g = recoSumMarked.getMinInnerWhite();
      final double maxIW_g = recoSumMarked.getMaxInnerWhite();
      final double minIW_gm = recoSumEmpty.getMinInnerWhite();
      final double maxIW_gm = recoSumEmpty.getMaxInnerWhite();

      final double rate = a.getGrayRating();
      final double iw = a.getInnerWhite();
      final int iwcc = a.getInnerWhiteCompCount();

      // No inner white component and hardly any inner white, with a gray rating near the empty
      // sheet's maximum inner white plus maximum rating, is taken as a filled-in correction.
      if ( iwcc == 0 && iw < .0001 && Math.abs( rate - ( maxIW_gm + maxR_gm ) ) < .1 )
      {
         a.setRecognizedCheckboxState( RecoState.CORRECTED );
      }
      else if ( iwcc == 1 && iw > minIW_gmc && rate < maxR_gm * 1.5 )
      {
         a.setRecognizedCheckboxState( RecoState.EMPTY );
      }
      else if ( iwcc > 2 && ( rate < minR_gmc || iw > maxIW_gmc ) )
      {
         a.setRecognizedCheckboxState( RecoState.MARKED );
      }
      else
      {

         if ( rate <= maxR_gm )
            rateMatchesEmpty = true;
         if ( rate >= minR_g && rate <= maxR_g )
            rateMatchesMarked = true;
         if ( rate >= minR_gmc )
            rateMatchesCorrected = true;
         if ( iw <= maxIW_gmc )
            innerWhiteMatchesCorrected = true;
         if ( iw >= minIW_g && iw <= maxIW_g )
            innerWhiteMatchesMarked = true;
         if ( iw >= minIW_gm )
            innerWhiteMatchesEmpty = true;

         // The order sets precedence: MARKED before CORRECTED before EMPTY, so a value inside
         // several ranges takes the first state that fits.
         if ( rateMatchesMarked && innerWhiteMatchesMarked )
            a.setRecognizedCheckboxState( RecoState.MARKED );
         else if ( rateMatchesCorrected && innerWhiteMatchesCorrected )
            a.setRecognizedCheckboxState( RecoState.CORRECTED );
         else if ( rateMatchesEmpty && innerWhiteMatchesEmpty && iwcc == 1 )
            a.setRecognizedCheckboxState( RecoState.EMPTY );
         else if ( ( innerWhiteMatchesEmpty && iwcc == 1 ) ||
               ( rateMatchesEmpty && !innerWhiteMatchesMarked ) ||
               ( rateMatchesEmpty && iwcc == 1 ) )
            a.setRecognizedCheckboxState( RecoState.EMPTY );
         else if ( ( innerWhiteMatchesMarked && !rateMatchesEmpty && !rateMatchesCorrected ) ||
               ( rateMatchesMarked && !innerWhiteMatchesEmpty ) )
            a.setRecognizedCheckboxState( RecoState.MARKED );

         // values are not distinct enough: retry with gray rating limits shifted into the gaps between the clusters
         if ( a.getRecognizedCheckboxState() == RecoState.UNDECIDED )
         {

            // gap between empty and marked gray ratings
            double mean_s = Math.abs( minR_g - maxR_gm );

            final double ratio_mg = maxR_gm - minR_gm;
            final double ratio_gc = maxR_g - minR_g;

            // share of the gap given to the empty cluster is at least 0.4, share given to the marked cluster at most 0.4
            double fit_ratio_mg = ratio_mg / ( ratio_mg + ratio_gc );
            fit_ratio_mg = Math.max( 0.4, fit_ratio_mg );
            double fit_ratio_mm = 1 - fit_ratio_mg;
            fit_ratio_mm = Math.min( 0.4, fit_ratio_mm );

            double new_mu_m = maxR_gm + mean_s * fit_ratio_mg;
            double new_mu_g = minR_g - fit_ratio_mm * mean_s;

            // shift lower limit of corrected into the gap between marked and corrected
            double new_g_range = maxR_gmc - minR_gmc;
            final double fit_ratio_cg = 1 - ( ratio_gc / ( ratio_gc + new_g_range ) );
            double new_mu_s = minR_gmc - fit_ratio_cg * Math.abs( minR_gmc - maxR_g );

            // re-check rule base with shifted limits
            rateMatchesEmpty = false;
            rateMatchesMarked = false;
            rateMatchesCorrected = false;
            if ( rate <= new_mu_m )
               rateMatchesEmpty = true;
            if ( rate >= new_mu_g && rate <= maxR_g )
               rateMatchesMarked = true;
            if ( rate >= new_mu_s )
               rateMatchesCorrected = true;
            // check inner white
            if ( iw <= maxIW_gmc )
               innerWhiteMatchesCorrected = true;
            if ( iw >= minIW_g && iw <= maxIW_g )
               innerWhiteMatchesMarked = true;
            if ( iw >= minIW_gm )
               innerWhiteMatchesEmpty = true;

            if ( rateMatchesMarked && innerWhiteMatchesMarked )
               a.setRecognizedCheckboxState( RecoState.MARKED );
            else if ( rateMatchesCorrected && innerWhiteMatchesCorrected )
               a.setRecognizedCheckboxState( RecoState.CORRECTED );
            else if ( rateMatchesEmpty && innerWhiteMatchesEmpty && iwcc == 1 )
               a.setRecognizedCheckboxState( RecoState.EMPTY );
            else if ( ( innerWhiteMatchesEmpty && iwcc == 1 ) ||
                  ( rateMatchesEmpty && !innerWhiteMatchesMarked ) )
               a.setRecognizedCheckboxState( RecoState.EMPTY );
            else if ( ( innerWhiteMatchesMarked && !rateMatchesEmpty && !rateMatchesCorrected ) ||
                  ( rateMatchesMarked && !innerWhiteMatchesEmpty ) )
               a.setRecognizedCheckboxState( RecoState.MARKED );
         }
      }

      // else keep undecided for that state

   }

   private void categorizeWithEmptyImageMap( RecoAnswerData a )
   {
      // get OType and hence the 3 rating summarys
      final OType o = a.getOType();
      if ( !calibrationData.getRatingSummaries().containsKey( o ) )
      {
         a.setRecognizedCheckboxState( RecoState.UNDECIDED );
         return;
      }

      final RatingSummary recoSumEmpty = calibrationData.getRatingSummaries().get( o ).get( RecoState.EMPTY );
      final RatingSummary recoSumMarked = calibrationData.getRatingSummaries().get( o ).get( RecoState.MARKED );
      final RatingSummary recoSumCorrected = calibrationData.getRatingSummaries().get( o ).get( RecoState.CORRECTED );

      // assign values for estimating clusters
      final double minR_gm = recoSumMarked.getMinGrayRating();
      final double maxR_gm = recoSumMarked.getMaxGrayRating();
      final double minR_gmc = recoSumCorrected.getMinGrayRating();
      final double minIW_gmc = recoSumCorrected.getMinInnerWhite();
      final double maxR_g = recoSumEmpty.getMaxGrayRating();

      final double rate = a.getGrayRating();
      final double iw = a.getInnerWhite();
      final int iwcc = a.getInnerWhiteCompCount();

      // empty if rate is below 35% of the gap between empty and marked
      if ( rate < maxR_g + ( minR_gm - maxR_g ) * 0.35 )
      {
         a.setRecognizedCheckboxState( RecoState.EMPTY );
      }
      else if ( iwcc > 2 && iw > minIW_gmc )
      {
         a.setRecognizedCheckboxState( RecoState.CORRECTED );
      }
      else if ( rate >= minR_gmc )
      {
         a.setRecognizedCheckboxState( RecoState.CORRECTED );
      }
      else if ( rate >= minR_gm && rate <= maxR_gm )
      {
         a.setRecognizedCheckboxState( RecoState.MARKED );
      }

      // else keep undecided for that state

   }

   /**
    * tests whether the given calibration data reproduces to the same reference states.
    * 
    * @return map of question ids and their validation messages for marks where it fails. if everything is valid, an empty map is returned. Only calibData is
    *         validated, not any exampleData.
    */
   public Map<String, String> validateCalibration()
   {
      final Map<String, String> invalids = new HashMap<>();
      if ( calibrationData != null )
      {
         for ( final String id : calibrationData.getQuestionIds( true ) )
         {
            // Only the first answer of each calibration question is checked.
            final RecoAnswerData a1 = calibrationData.getQuestion( id ).getAnswer( 0 );
            final RecoState rsA = a1.getCheckboxState();
            // This overwrites the checkbox state with null, so the comparison below runs against
            // null instead of a recognized state.
            categorizeCrossedState( a1 );
            if ( rsA != a1.getCheckboxState() )
            {
               invalids.put( id, "Calibration validation error (wrong checkbox state): " + "Expected: " + rsA + "; recognized: " + a1.getCheckboxState() );

               // restore ground truth correct value
               a1.setCheckboxState( rsA );
            }
         }
      }
      else
      {
         invalids.put( "*", "Could not validate, since there is no data set to test" );
      }
      return invalids;
   }

   /**
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      // Throws a NullPointerException when only the calibration id is set.
      return "Calibration: " + calibrationData.getImageFileName();
   }
}
