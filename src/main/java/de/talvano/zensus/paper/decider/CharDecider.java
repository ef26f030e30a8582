/*
 * Recognizes handwritten characters in wildcard questions. `getInstance` lazily picks a shared
 * decider: `BetterCharDecider` when the database and the character recognition feature allow it,
 * otherwise `SimpleCharDecider`. `handleDecision` goes through each answer of a question that is
 * not a missing value code and is flagged for character recognition. It extracts the image, lets
 * the subclass classify it through `classifyChar`, then moves the temporary files into the
 * directory of the class it found. Images that turn out empty are given the `EMPTY` class without
 * being classified.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.ImportException;
import SourceFile.MissingValueCodes;
import SourceFile.Feature;
import SourceFile.WildcardRecoClass;
import SourceFile.PageTransform;
import SourceFile.ProgressListener2;
import SourceFile.LoadedImage;
import SourceFile.RecoData;

import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.VerifyDigitMarkValue;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoQuestionData;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public abstract class CharDecider extends DigitOrCharDecider
{
   private static final Logger LOGGER = Logger.getLogger( CharDecider.class.getName() );
   private static final QuestionType[] wildcardQuestionTypes = new QuestionType[] { QuestionType.WILDCARD_QUESTION };
   /**
    * Created on the first `getInstance` call and returned by every later call.
    */
   private static CharDecider instance;

   public static CharDecider getInstance()
   {
      if ( instance == null )
      {
         // All three conditions must hold for the better decider; if any one fails, the simple
         // decider is used without trying the better one.
         if ( Initializer.hasDbmsConfig() && Initializer.getDbmsConfig().isDatabaseEnabled() && Initializer.isFeatureAllowed( Feature.CHAR_RECO ) )
            try
            {
               instance = new BetterCharDecider();
            }
            catch ( Exception e )
            {
               // A failing constructor of the better decider is only logged, and the simple
               // decider takes its place.
               LOGGER.log( Level.SEVERE, "error loading better character decider -> using simple decider", e );
               instance = new SimpleCharDecider();
            }
         else
            instance = new SimpleCharDecider();
      }
      return instance;
   }

   /**
    * @return types of recognizable questions
    */
   @Override
   protected QuestionType[] getQuestionTypes()
   {
      return wildcardQuestionTypes;
   }

   /**
    * Called only from `handleDecision`, and only after `extractImage` returned a file for the
    * answer.
    */
   protected abstract void classifyChar( RecoAnswerData answer, DigitOrCharRecoPngFile pngFile );

   @Override
   protected void fireProgress( ProgressListener2 listener, int currentSheet )
   {
      listener.fireProgressFromCharReco( currentSheet );
   }

   /**
    * @param transform
    *           paper sheet transformation
    * @param image
    *           image page with all informations
    * @param recoQuestion
    *           question that is considered for reco-ing
    */
   @Override
   protected void handleDecision( PageTransform transform, File file, LoadedImage image, RecoQuestionData recoQuestion ) throws ImportException, IOException
   {
      for ( final int answerId : recoQuestion.getAnswerIds() )
      {
         if ( !MissingValueCodes.isMissingValue( answerId ) )
         {
            final RecoAnswerData recoAnswer = recoQuestion.getAnswer( answerId );
            // Only answers still `NOT_CLASSIFIED` are handled, so answers that already carry a
            // class, including `EMPTY`, are not classified again.
            if ( recoAnswer.isCharReco() && recoAnswer.getWildcardRecoCharClass() == WildcardRecoClass.NOT_CLASSIFIED )
            {
               try
               {
                  final DigitOrCharRecoPngFile ofile = extractImage( transform, recoAnswer, image, file );
                  // With no extracted file, the answer is neither classified nor are temporary
                  // files moved.
                  if ( ofile != null )
                  {
                     classifyChar( recoAnswer, ofile );
                     // Runs after classification because the target directory comes from the
                     // answer's character class (see `getClassifyTempDir`).
                     moveTmpFiles( recoAnswer, ofile );
                  }
               }
               catch ( EmptyImageException e )
               {
                  recoAnswer.setWildcardRecoCharClass( WildcardRecoClass.EMPTY );
                  // empty pictures are regarded as recognized
                  recoAnswer.setDigitMarkValue( VerifyDigitMarkValue.NN_CLASSIFIED );
               }
            }
         }
      }
   }

   @Override
   protected void extractImages( PageTransform transform, File file, LoadedImage image, RecoQuestionData recoQuestion ) throws ImportException, IOException
   {
      for ( final int answerId : recoQuestion.getAnswerIds() )
      {
         if ( !MissingValueCodes.isMissingValue( answerId ) )
         {
            final RecoAnswerData recoAnswer = recoQuestion.getAnswer( answerId );
            // Unlike `handleDecision`, this extracts the image of every character answer
            // regardless of its class and never classifies. An empty image here gets
            // `SVM_CLASSIFIED` rather than `NN_CLASSIFIED`.
            if ( recoAnswer.isCharReco() )
            {
               try
               {
                  extractImage( transform, recoAnswer, image, file );
               }
               catch ( EmptyImageException e )
               {
                  recoAnswer.setWildcardRecoCharClass( WildcardRecoClass.EMPTY );
                  // empty pictures are regarded as recognized
                  recoAnswer.setDigitMarkValue( VerifyDigitMarkValue.SVM_CLASSIFIED );
               }
            }
         }
      }
   }

   @Override
   protected File getClassifyTempDir( RecoAnswerData a ) throws IOException
   {
      return RecoData.getClassifyDirFor( a.getWildcardRecoCharClass() );
   }

   @Override
   @Nullable
   protected File getClassifyTempDirIfClassified( RecoAnswerData a ) throws IOException
   {
      // Returns null for unclassified answers, so callers can tell that no class directory applies
      // yet.
      final WildcardRecoClass cls = a.getWildcardRecoCharClass();
      if ( cls != WildcardRecoClass.NOT_CLASSIFIED )
         return RecoData.getClassifyDirFor( cls );
      else
         return null;
   }
}
