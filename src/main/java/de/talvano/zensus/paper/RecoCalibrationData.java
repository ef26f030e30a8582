/*
 * Holds the recognition data of a calibration page, a set of printed boxes with a known OType and
 * intended state (empty, marked or corrected), and measures how well the recognizer's metrics
 * separate those states. analyse splits the progress budget and, when no permutation page is set,
 * calls processBoxes. That method first cuts the smallest empty-box image per custom OType, then
 * rates every box with calculateRating and adds gray and inner-white values to RatingSummary
 * objects keyed by OType and state. categorizeBoxes then compares those ranges to set the page's
 * CalibrationQuality. The question-oriented overrides expose each box as a one-checkbox
 * CALIBRATION question keyed by its box id, while most correction queries return fixed empty or
 * null results.
 */
package de.talvano.zensus.paper;

import SourceFile.Messages;
import SourceFile.AnswerDao;
import SourceFile.PageTransform;
import SourceFile.CornerFinder;
import SourceFile.ProgressListener2;
import SourceFile.LoadedImage;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.JsonValue;

import de.talvano.common.Language;
import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.decider.NeedsCorrectionDecider;
import de.talvano.zensus.paper.image.LoadedImageUsingBitSets;
import de.talvano.zensus.util.neuralnetwork.NeuralNetwork;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RecoCalibrationData extends AbstractRecognizedPage
{

	private static final Logger	      logger	              = Logger.getLogger(RecoCalibrationData.class.getName());

	/**
	 * Lower bound for a usable rating: in processBoxes, a box whose gray or inner-white value is
	 * below 0.001 is left out of the rating summaries.
	 */
	public static final double	      EPSILON	              = 0.001d;

	/**
	 * Statistics per OType and per intended RecoState, filled by processBoxes through
	 * getRatingSummary and compared in categorizeBoxes.
	 */
	private Map<OType, Map<RecoState, RatingSummary>>	ratingSummaries	= null;

	/**
	 * Calibration boxes keyed by the id built in addCalibrationBox; these keys double as the
	 * question ids of the question-oriented overrides.
	 */
	private Map<String, Box>	      boxIds	              = null;

	/**
	 * Range gaps between states, keyed by OType plus a comparison label; recreated on every
	 * categorizeBoxes run.
	 */
	private Map<String, Double>	      ratingDifferences	      = null;

	private String	                  permutation;

	/**
	 * Analysis in analyse runs only while this is -1, the value clear() sets.
	 */
	private int	                      permutationPageNumber;

	/**
	 * Smallest empty-box image seen per custom OType, handed to calculateRating for every box;
	 * null until processBoxes meets an empty custom box or read restores one.
	 */
	private HashMap<OType, LoadedImageUsingBitSets> emptyImageMap;

	/**
	 * Stays null until categorizeBoxes has rated at least one OType.
	 */
	private CalibrationQuality	quality	                  = null;

	/**
	 * Rebuilt in read from the nnWeights entry; because the field is transient, write stores it
	 * explicitly under that key.
	 */
	private transient HashMap<OType, NeuralNetwork>	neuralNetworks	          = null;

	@SuppressWarnings("unused")
	private RecoCalibrationData()
	{
		super();
	}

	public RecoCalibrationData(AbstractRecognizedPage.PageMetaInformation metaInformation)
	{
		super();
		this.metaInformation = metaInformation;
		// Creates boxIds and ratingSummaries so addCalibrationBox and processBoxes can use them
		// straight away.
		ensureValuesNotNull();
	}

	@Override
	public void write(Json json)
	{
		// Uses the same key that read() looks up, so networks survive a round trip.
		json.writeValue("nnWeights", neuralNetworks);
		super.write(json);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void read(Json json, JsonValue jsonData)
	{
		// JSON keys are strings, so both map levels are rebuilt with OType and RecoState keys; for
		// example, an entry "MARKED" becomes RecoState.MARKED under its parsed OType.
		ratingSummaries = new HashMap<>();
		HashMap<String, Map<String, RatingSummary>> tmpRatingSummaries = json.readValue("ratingSummaries",
		        HashMap.class, HashMap.class, jsonData);
		for (Entry<String, Map<String, RatingSummary>> otypeEntry : tmpRatingSummaries.entrySet())
		{
			OType oType = OType.fromString(otypeEntry.getKey());
			HashMap<RecoState, RatingSummary> summaries = new HashMap<>();
			for (Entry<String, RatingSummary> stateEntry : otypeEntry.getValue().entrySet())
			{
				summaries.put(RecoState.valueOf(stateEntry.getKey().toString()), stateEntry.getValue());
			}
			ratingSummaries.put(oType, summaries);
		}
		// Each converted entry is removed from jsonData before super.read runs, so it is no longer
		// present when the superclass reads the rest.
		jsonData.remove("ratingSummaries");

		HashMap<String, LoadedImageUsingBitSets> tmpEmptyImgMap = json.readValue("emptyImageMap", HashMap.class,
		        LoadedImageUsingBitSets.class, jsonData);

		if (tmpEmptyImgMap != null)
		{
			emptyImageMap = new HashMap<>();
			for (Entry<String, LoadedImageUsingBitSets> entry : tmpEmptyImgMap.entrySet())
			{
				emptyImageMap.put(OType.fromString(entry.getKey()), entry.getValue());
			}
		}
		jsonData.remove("emptyImageMap");

		HashMap<String, NeuralNetwork> tmpNeuralNetworks = json.readValue("nnWeights", HashMap.class, jsonData);
		if (tmpNeuralNetworks != null)
		{
			neuralNetworks = new HashMap<>();
			for (Entry<String, NeuralNetwork> nnEntry : tmpNeuralNetworks.entrySet())
			{
				// A fresh CALIBRATION_RECO network is built and only the weights are copied from
				// the deserialized one, so the network structure comes from the constructor.
				NeuralNetwork nnTmp = NeuralNetwork.NetworkTypes.CALIBRATION_RECO.constructNetwork();
				nnTmp.copyWeights(nnEntry.getValue());
				OType oType = OType.fromString(nnEntry.getKey());
				neuralNetworks.put(oType, nnTmp);
			}
		}
		jsonData.remove("nnWeights");
		super.read(json, jsonData);
	}

	@Override
	public void ensureValuesNotNull()
	{
		super.ensureValuesNotNull();
		// Needed after clear(), which sets boxIds to null; without this, addCalibrationBox and the
		// query methods would fail on a cleared page.
		if (boxIds == null)
		{
			boxIds = new HashMap<>();
		}
		if (ratingSummaries == null)
		{
			ratingSummaries = new HashMap<>();
		}
	}

	@Override
	public void clear()
	{
		// boxIds becomes null, so ensureValuesNotNull must run before boxes are added again;
		// permutationPageNumber -1 re-enables analysis.
		boxIds = null;
		ratingSummaries.clear();
		permutation = "";
		permutationPageNumber = -1;
		emptyImageMap = null;
	}

	public void addCalibrationBox(Box box)
	{
		// The key combines OType, state and the box's hashCode, so several boxes with the same
		// type and state get separate entries, while adding the same Box object twice keeps one
		// entry.
		boxIds.put(box.getOType() + "_" + box.getCrossState() + "_" + box.hashCode(), box);
	}

	/**
	 * analyses every box of a calibration page.
	 */
	public void analyse(LoadedImage linit, PageTransform pt, ProgressListener2 prl, int currentProgress, double progressForCurrentAction)
	{
		// One stage per page plus one extra; for example, 100 progress units with 3 total pages
		// give 25 per stage, and page 2 starts 50 units after currentProgress.
		double progressPerStage = progressForCurrentAction / (getTotalPages() + 1);
		currentProgress = currentProgress + (int) (getPage() * progressPerStage);
		if (permutationPageNumber == -1)
		{
			processBoxes(linit, pt, prl, currentProgress, progressPerStage);
		}
	}

	private void processBoxes(LoadedImage linit, PageTransform pt, ProgressListener2 prl, int currentProgress, double currentProgressSection)
	{
		prl.fireProgressFromCalibrationReco(currentProgress, Messages.getString("recocalibrationdata.pr.loading.xml"));
		// The first 5% of the section covers the loading step and the other 95% is spread over the
		// boxes; with a section of 25 this gives a start offset of 1 (int of 1.25) and 23.75 to
		// share.
		int prLocalCurrent = currentProgress + (int) (currentProgressSection * 0.05d);
		double prLocalProgress = currentProgressSection - (currentProgressSection * 0.05d);

		DoubleRectangle dr = null;

		// Corner points used, together with pt, to map each box's page position onto the scanned
		// image.
		Point[] cxCornersArray = fourPoints();

		// A first pass over all boxes, because every rating in the second loop needs the finished
		// emptyImageMap.
		for (Box box : boxIds.values())
		{
			prl.checkCanceled();

			OType oType = box.getOType();

			// Boxes with a non-custom OType are skipped; the pass goes on with the remaining boxes.
			if (!oType.isCustom())
			{
				continue;
			}

			// Only boxes meant to stay empty provide the reference image for their OType.
			if (box.getCrossState() == RecoState.EMPTY)
			{
				dr = box.getPosition();
				LoadedImageUsingBitSets limgEmptyArea = linit.getSubimage(CornerFinder.getBoxArea(pt, cxCornersArray, dr), true);

				if (emptyImageMap == null)
				{
					emptyImageMap = new HashMap<OType, LoadedImageUsingBitSets>();
				}

				LoadedImage currentImg = emptyImageMap.get(oType);

				// keep the smallest empty box image per OType
				if (currentImg == null || currentImg.getWidth() * currentImg.getHeight() > limgEmptyArea.getWidth() * limgEmptyArea.getHeight())
				{
					emptyImageMap.put(oType, limgEmptyArea);
				}
			}
		}

		RatingSummary rs = null;
		int counter = 0;

		long duration = 0;
		long startOfCalc = System.currentTimeMillis();
		for (Box box : boxIds.values())
		{
			prl.checkCanceled();
			long start = System.currentTimeMillis();
			counter++;
			// Box 10 of 20 with 23.75 units to share reports prLocalCurrent + 11.
			prl.fireProgressFromCalibrationReco(prLocalCurrent
			        + (int) (prLocalProgress * counter / boxIds.size()),
			        Messages.getString("recocalibrationdata.pr.calculating.gray.values"));
			// Fills the box's gray rating and inner-white values in its checkboxData, using the
			// reference images collected above.
			calculateRating(linit, box.checkboxData, cxCornersArray, pt, emptyImageMap, false);
			// Boxes with an unusable rating are skipped, so they add to no summary and their time
			// is not added to duration.
			if (box.getGrayRating() - EPSILON < 0)
				continue;
			// Inner white is checked only when the box does not ignore it.
			if (!box.checkboxData.isIgnoreInnerWhite() && box.getInnerWhite() - EPSILON < 0)
				continue;

			// Each box is counted under its own OType and intended state, creating the summary on
			// first use.
			rs = getRatingSummary(box);
			rs.addGrayValue(box.getGrayRating());
			rs.addInnerWhiteValue(box.getInnerWhite(), box.getInnerWhiteCompCount());
			duration += System.currentTimeMillis() - start;
		}
		logger.log(Level.FINE, "average duration: " + duration / boxIds.values().size());
		logger.log(Level.FINE, "count:" + boxIds.values().size());
		logger.log(Level.FINE, "total: " + (System.currentTimeMillis() - startOfCalc));

		logger.log(Level.FINE, "categorizing");
		// Runs after every box is rated, since the quality compares complete ranges.
		categorizeBoxes(emptyImageMap, prl);

		logRatingSummaries();
	}

	/**
	 * categorizes boxes according to their metrics calculated in method
	 * {@code processBoxes}.
	 */
	private void categorizeBoxes(HashMap<OType, LoadedImageUsingBitSets> emptyImageMap, ProgressListener2 prl)
	{
		// Each OType is rated on its own and pageQuality keeps the worst result, relying on the
		// GOOD, MEDIUM, BAD declaration order of CalibrationQuality.
		this.ratingDifferences = new HashMap<>();
		CalibrationQuality pageQuality = null;
		for (Entry<OType, Map<RecoState, RatingSummary>> otypeRatingSummaries : ratingSummaries.entrySet())
		{
			prl.checkCanceled();
			Map<RecoState, RatingSummary> stateRatingSummaries = otypeRatingSummaries.getValue();

			RatingSummary emptyRs = stateRatingSummaries.get(RecoState.EMPTY);
			RatingSummary markedRs = stateRatingSummaries.get(RecoState.MARKED);
			RatingSummary correctedRs = stateRatingSummaries.get(RecoState.CORRECTED);

			if (logger.isLoggable(Level.FINE))
			{
				logger.log(Level.FINE, "empty: iW: " + emptyRs.getMinInnerWhite() + " - " + emptyRs.getMaxInnerWhite() + "; gV: " + emptyRs.getMinGrayRating() + " - "
				        + emptyRs.getMaxGrayRating());
				logger.log(Level.FINE, "marked: iW: " + markedRs.getMinInnerWhite() + " - " + markedRs.getMaxInnerWhite() + "; gV: " + markedRs.getMinGrayRating() + " - "
				        + markedRs.getMaxGrayRating());
				logger.log(Level.FINE, "corrected: iW: " + correctedRs.getMinInnerWhite() + " - " + correctedRs.getMaxInnerWhite() + "; gV: " + correctedRs.getMinGrayRating()
				        + " - " + correctedRs.getMaxGrayRating());
			}

			/*
			 * Bestimme die Qualität der Kalibrierungsseite indem geguckt wird
			 * ob die Metriken sich zwischen Leer, Markiert und Korrigiert
			 * unterscheiden d.h. ob zwisch den Metriken eine Lücke klafft zwischen
			 * diesen Kategorien
			 */
			CalibrationQuality qEmpty = CalibrationQuality.GOOD;

			// Example: a marked minimum gray of 0.30 against an empty maximum of 0.32 gives -0.02,
			// below -0.01, so qEmpty drops to MEDIUM.
			if (emptyRs != null)
				qEmpty = qualityFromDifference(markedRs.minGrayRating - emptyRs.maxGrayRating, otypeRatingSummaries.getKey().toString() + "_empty_marked_gray", qEmpty);

			// Corrected boxes are expected to be darker than marked ones, so a positive gap means
			// the gray ranges do not overlap.
			CalibrationQuality qGray = qualityFromDifference(correctedRs.minGrayRating - markedRs.maxGrayRating, otypeRatingSummaries.getKey().toString() + "_marked_corrected_gray",
			        CalibrationQuality.GOOD);

			// Starts from qEmpty, so an earlier overlap between empty and marked gray values
			// carries into the inner-white result.
			CalibrationQuality qWhite = qualityFromDifference(markedRs.minInnerWhite - correctedRs.maxInnerWhite, otypeRatingSummaries.getKey().toString()
			        + "_empty_marked_innerWhite", qEmpty);

			// Empty boxes are expected to keep more inner white than marked ones; the result
			// downgrades qGray further when the ranges overlap.
			if (emptyRs != null)
				qGray = qualityFromDifference(emptyRs.minInnerWhite - markedRs.maxInnerWhite, otypeRatingSummaries.getKey().toString() + "_marked_corrected_innerWhite", qGray);

			// The worst quality over all OTypes decides the result.
			CalibrationQuality typeQuality;
			// One BAD metric makes the OType BAD; otherwise one MEDIUM makes it MEDIUM.
			if (qWhite == CalibrationQuality.BAD || qGray == CalibrationQuality.BAD)
			{
				typeQuality = CalibrationQuality.BAD;
			}
			else if (qWhite == CalibrationQuality.MEDIUM || qGray == CalibrationQuality.MEDIUM)
			{
				typeQuality = CalibrationQuality.MEDIUM;
			}
			else
			{
				typeQuality = CalibrationQuality.GOOD;
			}
			// compareTo > 0 means a later constant, so a BAD type overrides an earlier MEDIUM or
			// GOOD one.
			if (pageQuality == null || typeQuality.compareTo(pageQuality) > 0)
			{
				pageQuality = typeQuality;
			}
		}
		if (pageQuality != null)
		{
			this.quality = pageQuality;
		}
	}

	/**
	 * Records the gap and lowers the given quality by one step when ranges overlap by more than
	 * 0.01: GOOD becomes MEDIUM and anything else becomes BAD. A gap of -0.005 leaves the quality
	 * unchanged.
	 */
	private CalibrationQuality qualityFromDifference(double difference, String idxKey, CalibrationQuality qEmpty)
	{
		ratingDifferences.put(idxKey, difference);
		if (difference < -0.01)
		{
			if (qEmpty == CalibrationQuality.GOOD)
				return CalibrationQuality.MEDIUM;
			else
				return CalibrationQuality.BAD;
		}
		return qEmpty;
	}

	private RatingSummary getRatingSummary(Box box)
	{
		RatingSummary rs;
		// Creates the inner map and the summary on first use, so callers always get a summary for
		// the box's OType and state.
		Map<RecoState, RatingSummary> stateRatingSummaries = ratingSummaries.computeIfAbsent(box.getOType(), k -> new HashMap<>());

		rs = stateRatingSummaries.get(box.getCrossState());

		if (rs == null)
		{
			rs = new RatingSummary();
			stateRatingSummaries.put(box.getCrossState(), rs);
		}
		return rs;
	}

	public Map<OType, Map<RecoState, RatingSummary>> getRatingSummaries()
	{
		return ratingSummaries;
	}

	private void logRatingSummaries()
	{
		DecimalFormat df = new DecimalFormat("0.0000");
		for (Entry<OType, Map<RecoState, RatingSummary>> otypeRatingSummaries : ratingSummaries.entrySet())
		{
			logger.log(Level.FINE, ";gray_min;gray_avg;gray_max;inner_min;inner_avg;inner_max");
			for (Entry<RecoState, RatingSummary> entry : otypeRatingSummaries.getValue().entrySet())
			{
				RatingSummary rs = entry.getValue();

				logger.log(Level.FINE, otypeRatingSummaries.getKey() + " " + entry.getKey());
				logger.log(Level.FINE, ";");
				logger.log(
				        Level.FINE,
				        df.format(rs.getMinGrayRating()) + ";" + df.format(rs.getAvgGrayRating()) + ";" + df.format(rs.getMaxGrayRating()) + ";" + df.format(rs.getMinInnerWhite())
				                + ";" + df.format(rs.getAvgInnerWhite()) + ";" + df.format(rs.getMaxInnerWhite()));
			}
		}
	}

	@Override
	public boolean needsRecoStateDecision()
	{
		return false;
	}

	public HashMap<OType, NeuralNetwork> getNeuralNetworks()
	{
		return neuralNetworks;
	}

	public Date getPrintDate()
	{
		// Reads the answer record from the database on every call and takes its course date in the
		// default language.
		return AnswerDao.loadFromDB2(getId()).getCourse().getDate(Language.getDefaultLanguage());
	}

	public int getPermutationPageNumber()
	{
		return permutationPageNumber;
	}

	public void setPermutationPageNumber(int permutationPageNumber)
	{
		this.permutationPageNumber = permutationPageNumber;
	}

	public String getPermutation()
	{
		return permutation;
	}

	public void setPermutation(String permutation)
	{
		this.permutation = permutation;
	}

	@Override
	public DoubleRectangle getCheckboxArea(String qId, int cbId)
	{
		return null;
	}

	@Override
	public Rectangle getCheckboxCalcArea(String qId, int cbId)
	{
		return null;
	}

	@Override
	public Iterator<Integer> getCheckboxAreasIterator(String qId)
	{
		// Each calibration question has exactly one checkbox, with index 0.
		List<Integer> li = new LinkedList<>();
		li.add(0);
		return li.iterator();
	}

	@Override
	public double getGrayRating(String qId, int cbId)
	{
		// qId is a box id from addCalibrationBox and cbId is ignored; -1 marks an unknown id.
		return boxIds.containsKey(qId) ? boxIds.get(qId).getGrayRating() : -1;
	}

	@Override
	public double getInnerWhiteValue(String qId, int cbId)
	{
		return boxIds.containsKey(qId) ? boxIds.get(qId).getInnerWhite() : -1;
	}

	public CalibrationQuality getQuality()
	{
		return quality;
	}

	@Override
	public NeedsCorrectionReason getPageNeedsCorrectionReason()
	{
		// Checks run in this order and the first failing one gives the reason; null means none
		// applies.
		if (!metaInformation.checkCornerPlausibility())
		{
			return NeedsCorrectionDecider.NEEDS_CORRECTION_CORNER_MISSING;
		}
		if (metaInformation.veranstaltungsId == INVALID_ID)
		{
			return NeedsCorrectionDecider.NEEDS_CORRECTION_INVALID_ID;
		}
		if (Initializer.usesBarcode128() && Messages.equalsCollated("Invalid barcode 128", metaInformation.barcode128))
		{
			return NeedsCorrectionDecider.NEEDS_CORRECTION_INVALID_BC128;
		}
		// The page number must lie in 1..totalPages.
		if (metaInformation.page > metaInformation.totalPages || metaInformation.page < 1)
		{
			return NeedsCorrectionDecider.NEEDS_CORRECTION_INVALID_ID_PAGENO;
		}
		return null;
	}

	@Override
	public boolean needsCorrection()
	{
		return false;
	}

	@Override
	public int getNotIgnoredNeedsCorrectionCount()
	{
		return 0;
	}

	@Override
	public boolean needsCorrection(RecoQuestionData pcDat)
	{
		return false;
	}

	@Override
	public boolean needsCorrection(RecoQuestionBlockData pcDat, boolean onlyCalcArea)
	{
		return false;
	}

	@Override
	public Set<NeedsCorrectionReason> getNeedsCorrectionReasons(String questionId)
	{
		return new HashSet<>(0);
	}

	@Override
	public Set<NeedsCorrectionReason> getBlockNeedsCorrectionReasons(String qBlockId)
	{
		return null;
	}

	@Override
	public String getFirstNeedsCorrectionQuestionId()
	{
		return null;
	}

	@Override
	public String getFirstNeedsCorrectionQuestionBlockId()
	{
		return null;
	}

	@Override
	public Collection<String> getQuestionIds(boolean calcAreasAllowed)
	{
		// Returns the key view of boxIds itself, so later additions or removals show through it.
		return boxIds.keySet();
	}

	@Override
	public Collection<String> getQuestionBlockIds()
	{
		return new LinkedList<>();
	}

	@Override
	public RecoQuestionBlockData getQuestionBlock(String qBlockId)
	{
		return null;
	}

	@Override
	public int getQuestionBlockCount(boolean calcAreasAllowed)
	{
		return 0;
	}

	@Override
	public RecoQuestionBlockData getQuestionBlockAt(int idx)
	{
		return null;
	}

	@Override
	public void removeQuestionBlock(RecoQuestionBlockData pcdat)
	{
		// do nothing
	}

	@Override
	public void resetQuestions()
	{
		// do nothing
	}

	@Override
	public Collection<String> getQuestionIds(QuestionType qType, boolean calcAreasAllowed)
	{
		// Calibration pages only have CALIBRATION questions; any other type gives null rather than
		// an empty collection.
		if (qType != QuestionType.CALIBRATION)
		{
			return null;
		}
		return getQuestionIds(true);
	}

	@Override
	public DoubleRectangle getTextFieldArea(String qId)
	{
		return null;
	}

	@Override
	public DoubleRectangle getTextFieldArea(String qId, int tfId)
	{
		return null;
	}

	/**
	 * qId must be a key of boxIds; for an unknown id the get returns null and the field access
	 * throws a NullPointerException.
	 */
	private RecoState getBoxState(String qId)
	{
		return boxIds.get(qId).checkboxData.getCheckboxState();
	}

	@Override
	public RecoState getCheckboxState(String qId, int cbId)
	{
		return getBoxState(qId);
	}

	@Override
	public RecoState getRecognizedCheckboxState(String qId, int cbId)
	{
		return getBoxState(qId);
	}

	@Override
	public RecoState getTextFieldState(String qId, int tfId)
	{
		return null;
	}

	@Override
	public List<Integer> getMarkedAnswerIds(String qId)
	{
		return new LinkedList<>();
	}

	@Override
	public int getQuestionCount(boolean calcAreasAllowed)
	{
		return boxIds.size();
	}

	@Override
	public int getQuestionCount(QuestionType qType, boolean calcAreasAllowed)
	{
		if (qType != QuestionType.CALIBRATION)
		{
			return 0;
		}
		return getQuestionCount();
	}

	@Override
	public String getQuestionIdAt(int idx)
	{
		// Walks the HashMap key order: idx 2 returns the third key, an idx past the end returns
		// the last key, and a negative idx returns null.
		Iterator<String> it = boxIds.keySet().iterator();
		String nextQ = null;
		int counter = 0;
		while (counter++ <= idx && it.hasNext())
		{
			nextQ = it.next();
		}
		return nextQ;
	}

	@Override
	public String getQuestionIdAt(int idx, QuestionType qType)
	{
		if (qType != QuestionType.CALIBRATION)
		{
			return null;
		}
		return getQuestionIdAt(idx);
	}

	@Override
	public int countCheckboxAnswers(String qId)
	{
		return boxIds.size();
	}

	@Override
	public Map<String, Boolean> getFreeQWasMarked()
	{
		return null;
	}

	@Override
	public RecoQuestionData getQuestion(String qId)
	{
		// Builds a new question object on every call; an unknown id gets one without answers, a
		// known one gets a single checkbox answer at index 0 copied from the box.
		Box b = boxIds.get(qId);
		if (b == null)
		{
			return new RecoQuestionData(qId, null, QuestionType.CALIBRATION, this);
		}
		RecoQuestionData ret = new RecoQuestionData(qId, null, QuestionType.CALIBRATION, this);
		RecoAnswerData rad = ret.addCheckboxAnswer(0, b.getPosition());
		rad.setCheckboxState(b.getCrossState());
		rad.setGrayRating(b.getGrayRating());
		rad.setInnerWhite(b.getInnerWhite());
		rad.setOType(b.getOType());
		rad.setCheckboxCalcArea(b.checkboxData.getCheckboxCalcArea());
		return ret;
	}

	@Override
	public RecoQuestionData addQuestion(String qId, QuestionType qType)
	{
		return null;
	}

	@Override
	public RecoQuestionBlockData addQuestionBlock(String qBlockId)
	{
		return null;
	}

	@Override
	public RecoAnswerData addCheckboxAnswer(String qId, Integer cbId, DoubleRectangle position)
	{
		return null;
	}

	@Override
	public boolean hasQuestion(String string)
	{
		return boxIds.containsKey(string);
	}

	@Override
	public boolean isCalibrationPage()
	{
		return true;
	}

	@Override
	public RecoCalibrationData getCalibrationPage()
	{
		return this;
	}

	public HashMap<OType, LoadedImageUsingBitSets> getEmptyImageMap()
	{
		return emptyImageMap;
	}

	/**
	 * A calibration box whose state, OType, position and ratings are stored in its RecoAnswerData,
	 * while alpha and line width live only on the Box.
	 */
	public static class Box
	{
		RecoAnswerData checkboxData;
		private double	alpha;
		private double	lineWidth;

		public Box()
		{
			super();
			// The answer data always exists, so every accessor below can delegate to it without a
			// null check.
			checkboxData = new RecoAnswerData("0", 0);
		}

		@Override
		public String toString()
		{
			return checkboxData.getOType() + ", " + checkboxData.getCheckboxState();
		}

		public double getAlpha()
		{
			return alpha;
		}

		public void setAlpha(double alpha)
		{
			this.alpha = alpha;
		}

		public double getLineWidth()
		{
			return lineWidth;
		}

		public void setLineWidth(double lineWidth)
		{
			this.lineWidth = lineWidth;
		}

		public RecoState getCrossState()
		{
			return checkboxData.getCheckboxState();
		}

		public void setCrossState(RecoState crossState)
		{
			this.checkboxData.setCheckboxState(crossState);
		}

		public OType getOType()
		{
			return checkboxData.getOType();
		}

		public void setOType(OType oType)
		{
			this.checkboxData.setOType(oType);
		}

		public DoubleRectangle getPosition()
		{
			return checkboxData.getCheckboxArea();
		}

		public void setPosition(DoubleRectangle position)
		{
			this.checkboxData.setCheckboxArea(position);
		}

		public double getGrayRating()
		{
			return checkboxData.getGrayRating();
		}

		public void setGrayRating(double grayRating)
		{
			this.checkboxData.setGrayRating(grayRating);
		}

		public double getInnerWhite()
		{
			return checkboxData.getInnerWhite();
		}

		public int getInnerWhiteCompCount()
		{
			return checkboxData.getInnerWhiteCompCount();
		}

		public void setInnerWhite(double innerWhite)
		{
			this.checkboxData.setInnerWhite(innerWhite);
		}
	}

	/**
	 * Declaration order ranks the values from best to worst, and categorizeBoxes compares them by
	 * that order.
	 */
	public enum CalibrationQuality
	{
		GOOD, MEDIUM, BAD;

		public String getDisplayString()
		{
			switch (this)
			{
			case BAD:
				return Messages.getString("recocalibrationdata.bad");
			case GOOD:
				return Messages.getString("recocalibrationdata.good");
			case MEDIUM:
				return Messages.getString("recocalibrationdata.medium");
			default:
				return "";
			}
		}

		public Color getDisplayColor()
		{
			switch (this)
			{
			case BAD:
				return Color.RED;
			case GOOD:
				return Color.GREEN.darker();
			case MEDIUM:
				return Color.ORANGE;
			default:
				return Color.BLACK;
			}
		}
	}

	/**
	 * Running minimum and maximum plus a lazily computed average for the gray and inner-white
	 * values of one OType and state.
	 */
	public static class RatingSummary
	{
		double	             minGrayRating	          = Double.MAX_VALUE;
		/**
		 * Double.MIN_VALUE is the smallest positive double; processBoxes only adds values of at
		 * least EPSILON, so the first added value replaces it.
		 */
		double	             maxGrayRating	          = Double.MIN_VALUE;
		private Double	     avgGrayRating	          = null;
		private LinkedList<Double>	grayRatings	          = new LinkedList<>();

		double	             minInnerWhite	          = Double.MAX_VALUE;
		double	             maxInnerWhite	          = Double.MIN_VALUE;
		private Double	     avgInnerWhite	          = null;
		private LinkedList<Double>	innerWhiteValues	  = new LinkedList<>();
		private int	         minInnerWhiteCompCount;
		private int	         maxInnerWhiteCompCount;
		private LinkedList<Integer>	innerWhiteCompCountValues	= new LinkedList<>();

		public void addGrayValue(double gv)
		{
			maxGrayRating = Math.max(maxGrayRating, gv);
			minGrayRating = Math.min(minGrayRating, gv);
			grayRatings.add(gv);
			// Invalidates the cached average so the next getAvgGrayRating recomputes it from the
			// list.
			avgGrayRating = null;
		}

		public void addInnerWhiteValue(double iw, int comCount)
		{
			maxInnerWhite = Math.max(maxInnerWhite, iw);
			minInnerWhite = Math.min(minInnerWhite, iw);
			innerWhiteValues.add(iw);

			maxInnerWhiteCompCount = Math.max(maxInnerWhiteCompCount, comCount);
			minInnerWhiteCompCount = Math.min(minInnerWhiteCompCount, comCount);
			innerWhiteCompCountValues.add(comCount);

			avgInnerWhite = null;
		}

		/**
		 * Averages the stored values once and caches the result until the next add; an empty list
		 * returns 0 without caching. Example: 0.2 and 0.4 give 0.3.
		 */
		public double getAvgGrayRating()
		{
			if (avgGrayRating == null)
			{
				if (grayRatings.isEmpty())
				{
					return 0;
				}
				avgGrayRating = 0d;
				for (Double tmp : grayRatings)
				{
					avgGrayRating += tmp;
				}
				avgGrayRating /= grayRatings.size();
			}
			return avgGrayRating;
		}

		/**
		 * Works like getAvgGrayRating but for inner-white values; the component counts are not
		 * part of this average.
		 */
		public double getAvgInnerWhite()
		{
			if (avgInnerWhite == null)
			{
				if (innerWhiteValues.isEmpty())
				{
					return 0;
				}
				avgInnerWhite = 0d;
				for (Double tmp : innerWhiteValues)
				{
					avgInnerWhite += tmp;
				}
				avgInnerWhite /= innerWhiteValues.size();
			}
			return avgInnerWhite;
		}

		public double getMaxGrayRating()
		{
			return maxGrayRating;
		}

		public double getMinGrayRating()
		{
			return minGrayRating;
		}

		public double getMaxInnerWhite()
		{
			return maxInnerWhite;
		}

		public double getMinInnerWhite()
		{
			return minInnerWhite;
		}

		public int getMaxInnerWhiteCompCount()
		{
			return maxInnerWhiteCompCount;
		}

		public int getMinInnerWhiteCompCount()
		{
			return minInnerWhiteCompCount;
		}

		public List<Double> getInnerWhiteValues()
		{
			return innerWhiteValues;
		}

		public List<Double> getGrayRatings()
		{
			return grayRatings;
		}

		/**
		 * Replaces the gray statistics and empties the list, so the given average is returned
		 * until the next addGrayValue. After that call the average is recomputed from the newly
		 * added values only; for example, adding 0.5 then makes the average 0.5.
		 */
		public void overrideGrayValues(double minGray, double avgGray, double maxGray)
		{
			minGrayRating = minGray;
			maxGrayRating = maxGray;
			avgGrayRating = avgGray;
			grayRatings.clear();
		}
	}
}
