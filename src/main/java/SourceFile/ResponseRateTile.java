/*
 * Shows the response rate of the open database as a button whose icon and tooltip follow the
 * results of a ReturnRateTask2. Callers use startCalculation(). It asks needsRecalc() and, when a
 * recalc is due, returns the task through getCalculator(), which stamps the time. The task's
 * finished listener then calls invalidate(), which picks or renders a sized icon from the rate and
 * resets the tooltip. formatValue() and buildTooltip() turn the task's counts and rates into text,
 * as HTML only when a database is open. The last calculation time is static, so every tile shares
 * it.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.plaf.ButtonUI;

import org.apache.batik.transcoder.TranscoderException;

/**
 * A panel that displays the ResponseRate of the current state of the database for the user.
 * Self validates and answers the need for recalculation. Also supplies the ResponseRateCalculator.
 */
public class ResponseRateTile extends ImageButton
{
	private static final Logger	LOG	= Logger.getLogger(ResponseRateTile.class.getName());
	/**
	 * Thresholds for the stepped fallback icons. getIconSuffix picks the highest one not above the
	 * percentage.
	 */
	private static final int[] PERCENT_STEPS = new int[]{0, 25, 50, 75, 100};

	/**
	 * Package-visible so the cancel listener can change its provider name.
	 */
	ReturnRateTask2	rateCalculator	= new ReturnRateTask2();
	/**
	 * Static, so all tiles share one timestamp. It is set when getCalculator hands out the task,
	 * not when the task finishes.
	 */
	private static Date lastCalculated;
	/**
	 * The setting key seen at the last check. needsRecalc compares it with the current key and
	 * overwrites it.
	 */
	String				lastProjectId;

	public ResponseRateTile(String label, String key, ButtonUI ui, int span) {
		super(label, key, ui, span);
		rateCalculator.setCanceledListener(new ResponseRateCancelListener(this));
		rateCalculator.setFinishedListener(new ResponseRateFinishListener(this));
	}

	/**
	 * @return the date when last recalc happened, the current date without database, or a hint if not calculated yet
	 */
	public static String getCalculatedAt() {
		// Without a database, the current date is shown instead of a stored time.
		if (!Application.hasDatabase()) {
			return Stuff.formatDate(new Date());
		}
		if (lastCalculated==null) {
			return "Noch nicht berechnet";
		}
		return Stuff.formatDate(lastCalculated);
	}

	/**
	 * @return true if the response rate has to be calculated again
	 */
	public boolean needsRecalc() {
		// A first-seen or changed key is recorded and forces a recalc. This check therefore fires
		// only once per key change.
		if (lastProjectId==null || !ReturnDisplaySetting.SETTING.getKeyFor(Application.getDatabase()).equals(lastProjectId)) {
			lastProjectId = ReturnDisplaySetting.SETTING.getKeyFor(Application.getDatabase());
			return true;
		}

		if (lastCalculated==null) {
			LOG.log(Level.FINE, "Not calculated yet. Need recalc.");
			return true;
		}
		if (!rateCalculator.isProject(Application.getDatabase())) {
			LOG.log(Level.FINE, "Project changed. Need recalc.");
			return true;
		}
		// if someone changes the displayed variables we need to recalc.
		if (Main.getGlobalValue(Main.responseRateModifiedKey) == Boolean.TRUE) {
			return true;
		}
		// A recalc is due once five minutes have passed since lastCalculated. For example, with a
		// stamp at 10:00, a check at 10:04 gives false and one at 10:06 gives true.
		Instant aboutHour =	lastCalculated.toInstant().plus(5, ChronoUnit.MINUTES);
		boolean re = Instant.now().isAfter(aboutHour);
		if (re) {
			LOG.log(Level.FINE, "5 Minutes elapsed since last recalc. Need new recalc.");
		}
		else {
			LOG.log(Level.FINE, "5 Minutes not yet elapsed since last recalc. No recalc needed.");
		}
		return re;
	}

	public boolean isHidden() {
		// The provider name becomes the no-display text when a calculation is cancelled.
		return "Keinen R\u00fccklauf anzeigen".equals(rateCalculator.getProviderName());
	}

	public ActionTask getCalculator() {
		// Stamps the time when the task is handed out, so the five minutes count from the request.
		lastCalculated = new Date();
		return rateCalculator;
	}

	@Override
	public void setToolTipText(String txt) {
		// Ignores the given text and always installs the computed tooltip, so invalidate's
		// setToolTipText("") refreshes it.
		super.setToolTipText(getTooltipText());
	}

	public String getTooltipText() {
		if (isHidden()) {
			return "Keinen R\u00fccklauf anzeigen";
		}
		return buildTooltip(Application.getDatabase(),rateCalculator);
	}

	static String formatValue(ReturnRateTask2 rrc) {
		if (rrc.hasData()) {
			LOG.log(Level.FINE, "Showing percent value.");
			// With rate data, the overall rate is shown as a rounded percentage. For example,
			// 0.456 gives "46 %".
			return (int) Math.round((rrc.getRate(ResponseCountType.ALL)) * 100) + " %";
		}
		else if (rrc.hasSurveySource()) {
			LOG.log(Level.FINE, "Showing absolute value.");
			// With a survey source but no rate, the absolute count is shown. 0 gives an empty
			// string, 1 the singular, and 100000 or more a shorter plural word.
			int paperOnly = rrc.getCount(ResponseCountType.ALL);
			if (paperOnly==0) {
				return "";
			}
			if (paperOnly==1) {
				return "1 Fragebogen";
			}
			if (paperOnly>= 100000) {
				return paperOnly+" Bögen";
			}
			return paperOnly+" Fragebögen";
		}
		else {
			// With neither data nor a source, "--" marks a database whose setting asks for no
			// return display. Otherwise nothing is shown.
			if (Application.hasDatabase() && ReturnDisplaySetting.isNoReturn(Application.getDatabase())) {
				LOG.log(Level.FINE, "User does not want calculation. Returning Keinen Rücklauf anzeigen");
				return "--";
			}
			return "";
		}
	}
	/**
	 * @return the tooltip text describing the response rate of the given evaluation
	 */
	public static String buildTooltip(Evaluation db, ReturnRateTask2 rateCalculator) {
		StringBuffer sb = new StringBuffer();
		sb.append("Rücklauf: ");
		// show number or none without html.
		sb.append(formatValue(rateCalculator));
		sb.append(" | ");
		sb.append("Stand: "+getCalculatedAt());
		// Line breaks are HTML only when a database is open, matching the HTML wrapping at the
		// end.
		if (Application.hasDatabase()) {
			sb.append("<br/>");
		}
		else {
			sb.append("\n");
		}

		int paperCount = rateCalculator.getCount(ResponseCountType.PAPER);
		int parkedCount = rateCalculator.getCount(ResponseCountType.PARKED_PAPER);
		int dataCount = rateCalculator.getCount(ResponseCountType.EXTERN);
		int onlineCount = rateCalculator.getCount(ResponseCountType.ONLINE);
		int pendingOnlineQuestionnaires = rateCalculator.getCount(ResponseCountType.PENDING);
		int shownOnlineCount = rateCalculator.getCount(ResponseCountType.ONLINE_QUEST_SHOWN);

		ParticipantType pt = db.getParticipantType();
		boolean dbAvailable = Application.hasDatabase();
		// Without a database the online form is always used. With one, the display setting
		// decides.
		boolean showOnlineTT = !dbAvailable || ReturnDisplaySetting.isActiveFor(db);
		if(showOnlineTT) {
			if(rateCalculator.hasData()) {
				double paperPercent = rateCalculator.getRate(ResponseCountType.PAPER);
				double onlinePercent = rateCalculator.getRate(ResponseCountType.ONLINE);
				double pendingOnlinePercent = rateCalculator.getRate(ResponseCountType.PENDING);
				double shownOnlinePercent = rateCalculator.getRate(ResponseCountType.ONLINE_QUEST_SHOWN);

				// The parked and external parts stay empty unless their feature is allowed, so the
				// templates receive empty strings for them.
				String parkedPart = "";
				if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
					double parkedPercent = rateCalculator.getRate(ResponseCountType.PARKED_PAPER);
					parkedPart = Messages.getString("responseratediagram.parkedpaper.w.percent", parkedCount, Stuff.formatDecimal(100 * parkedPercent));
				}
				String dataPart = "";
				if (Initializer.isFeatureAllowed(Feature.RAWDATA_IMPORT)) {
					double dataPercent = rateCalculator.getRate(ResponseCountType.EXTERN);
					dataPart = Messages.getString("responseratediagram.extern.w.percent", dataCount, Stuff.formatDecimal(100 * dataPercent));
				}
				if (PortalSettings.storePending.isEnabledFor((TextStore) db)) {
					// Sums all five response kinds against the task's total. For example, 10
					// paper, 2 parked, 5 online, 3 pending and 1 shown give 21.
					int responseCount = paperCount + parkedCount + onlineCount + pendingOnlineQuestionnaires + shownOnlineCount;
					int participants = rateCalculator.getTotal();
					sb.append(Messages.getString(
							"responseratediagram.tt.w.online.w.percent",
							paperCount, Stuff.formatDecimal(100 * paperPercent),
							onlineCount, Stuff.formatDecimal(100 * onlinePercent),
							pendingOnlineQuestionnaires, Stuff.formatDecimal(100 * pendingOnlinePercent),
							shownOnlineCount, Stuff.formatDecimal(100 * shownOnlinePercent),
							responseCount, participants, Stuff.formatDecimal(100.0 * ((double) responseCount / participants)), parkedPart, dataPart
					));
				} else {
					// Without pending storage, the percentage is the sum of the paper and online
					// rates, while the count also includes parked papers.
					sb.append(Messages.getString("responseratediagram.tt.w.online.w.percent.wo.pending",
							paperCount,
							Stuff.formatDecimal(100 * paperPercent),
							onlineCount,
							Stuff.formatDecimal(100 * onlinePercent),
							paperCount + parkedCount + onlineCount,
							rateCalculator.getTotal(),
							Stuff.formatDecimal(100 * (paperPercent + onlinePercent)),
							parkedPart, dataPart
					));
				}

			}
			else {  // no rate available
				String parkedPart = "";
				if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
					parkedPart = Messages.getString("responseratediagram.parkedpaper.wo.percent", parkedCount);
				}
				String dataPart = "";
				if (Initializer.isFeatureAllowed(Feature.RAWDATA_IMPORT)) {
					dataPart = Messages.getString("responseratediagram.extern.wo.percent", dataCount);
				}
				// Without a rate, an online percentage is still derived from the participant
				// count, but only when a global token exists and participants are not anonymous
				// groups. A count of 0 gives 0 percent instead of a division.
				if (PasswordUtils.hasGlobalToken(db) && pt != ParticipantType.ANONYMOUS_GROUPS) {
					int pop = db.getParticipantCount();
					double onlinePercent = pop > 0 ? (double) onlineCount / pop : 0;
					if (PortalSettings.storePending.isEnabledFor((TextStore) db)) {
						sb.append(Messages.getString("responseratediagram.tt.w.online.wo.percent",
								paperCount,
								onlineCount,
								pop,
								Stuff.formatDecimal(100 * onlinePercent),
								pendingOnlineQuestionnaires,
								shownOnlineCount,
								paperCount + parkedCount + onlineCount + pendingOnlineQuestionnaires + shownOnlineCount,
								parkedPart,
								dataPart
						));
					} else {
						sb.append(Messages.getString("responseratediagram.tt.w.online.wo.percent.wo.pending",
								paperCount,
								onlineCount,
								pop,
								Stuff.formatDecimal(100 * onlinePercent), paperCount + parkedCount + onlineCount, parkedPart,
								dataPart
						));
					}
				} else {
					// Otherwise only counts are shown, with no percentages.
					if (PortalSettings.storePending.isEnabledFor((TextStore) db)) {
						sb.append(Messages.getString("responseratediagram.tt.w.online.wo.any_percent",
								paperCount,
								onlineCount,
								pendingOnlineQuestionnaires,
								shownOnlineCount,
								paperCount + parkedCount + onlineCount + pendingOnlineQuestionnaires + shownOnlineCount,
								parkedPart,
								dataPart
						));
					} else {
						sb.append(Messages.getString("responseratediagram.tt.w.online.wo.any_percent.wo.pending",
								paperCount,
								onlineCount,
								paperCount + parkedCount + onlineCount,
								parkedPart,
								dataPart
						));
					}
				}
			}
			// With a database, a final paragraph states the scope: online only, all waves, or the
			// provider name.
			if(Application.hasDatabase()) {
			if (ReturnDisplaySetting.isOnlineOnly(db)) {
				sb.append("<p>Es wird nur der Rücklauf der "+ Course.getTermNamePlural()+" angezeigt, die im Moment online sind.");
			}
			else if (ReturnDisplaySetting.isAllWaves(db)) {
				sb.append("<p>Es wird der Rücklauf aller "+ Course.getTermNamePlural()+" angezeigt.");
			}
			else {
				sb.append(HtmlTags.wrapParagraph(rateCalculator.getProviderName()));
			}
			}
		}
		else {
			// Paper-only form: the parked and external parts carry a percentage only when rate
			// data exists.
			String parkedPart = "";
			if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
				if (rateCalculator.hasData()) {
					double parkedPercent = rateCalculator.getRate(ResponseCountType.PARKED_PAPER);
					parkedPart = Messages.getString("responseratediagram.tt.wo.online.parked.percent", parkedCount, Stuff.formatDecimal(100 * parkedPercent));
				} else {
					parkedPart = Messages.getString("responseratediagram.tt.wo.online.parked", parkedCount);
				}
			}
			String dataPart = "";
			if (Initializer.isFeatureAllowed(Feature.RAWDATA_IMPORT)) {
				if (rateCalculator.hasData()) {
					double dataPercent = rateCalculator.getRate(ResponseCountType.EXTERN);
					dataPart = Messages.getString("responseratediagram.extern.w.percent", dataCount, Stuff.formatDecimal(100 * dataPercent));
				} else {
					dataPart = Messages.getString("responseratediagram.extern.wo.percent", dataCount);
				}
			}
			if (rateCalculator.hasData()) {
				double paperPercent = rateCalculator.getRate(ResponseCountType.PAPER);
				sb.append(Messages.getString("responseratediagram.tt.wo.online.w.percent", paperCount, Stuff.formatDecimal(100 * paperPercent), parkedPart, dataPart));
			} else {
				sb.append(Messages.getString("responseratediagram.tt.wo.online.wo.percent", paperCount, parkedPart, dataPart));
			}
		}
		// Wrapped as HTML only when a database is open, so plain-text tooltips keep their newline.
		if (Application.hasDatabase()) {
			return HtmlTags.wrapHtml(sb.toString());
		}
		else {
			return sb.toString();
		}
	}

	@Override
	public void invalidate()
	{
		Dimension	preferredDimension = getSize();
		// Too small a button gets no new icon. This guard also keeps the subtractions below
		// positive.
		if (preferredDimension.height<=50 || preferredDimension.width <=30) {
			superInvalidate();
			return;
		}
		// Removes 40 pixels of height and 15 of width, then rounds each down to a multiple of 10
		// and 7 respectively. For example, 200 wide by 150 high becomes 182 by 110.
		preferredDimension.height -= 40;
		preferredDimension.height -= preferredDimension.height % 10;
		preferredDimension.width -= 15;  // borders
		preferredDimension.width -= preferredDimension.width % 7;

		double rate;
		// No data counts as rate 0 here, but the branch below checks for no data first and shows
		// the pie icon.
		if (!rateCalculator.hasData()) {
			rate = 0;
		}
		else {
			rate = rateCalculator.getRate(ResponseCountType.ALL);
		}
		ImageIcon valueIcon, rollOverIcon;
		if (!rateCalculator.hasData()) {
			valueIcon = ImageLoader.loadIconSized("np_torte_ruecklauf_normal", preferredDimension);
			rollOverIcon = ImageLoader.loadIconSized("np_torte_ruecklauf_focus", preferredDimension);
		}
		else if (rate<=0.001) {
			valueIcon = ImageLoader.loadIconSized("np_saeule_ruecklauf_0_normal", preferredDimension);
			rollOverIcon = ImageLoader.loadIconSized("np_saeule_ruecklauf_0_focus", preferredDimension);
		}
		else if (rate>=1) {
			valueIcon = ImageLoader.loadIconSized("np_saeule_ruecklauf_100_normal", preferredDimension);
			rollOverIcon = ImageLoader.loadIconSized("np_saeule_ruecklauf_100_focus", preferredDimension);
		}
		// if it is *not* one of the fixed values, do this instead
		else {
			try {
				// The SVG template gets two values interpolated from the rate. For example, rate
				// 0.5 gives val1 29.055 and val2 19.0275.
				HashMap<String, String> replacementMap = new HashMap<>();
				replacementMap.put("val1", String.valueOf(interpolate(48.055, 10.055, rate)));
				replacementMap.put("val2", String.valueOf(interpolate(0.00, 38.055, rate)));
				valueIcon = new CaptionedIcon(this,

						ImageLoader.loadSvgIcon(
								"np_saeule_ruecklauf_var_normal", preferredDimension, replacementMap),
						rateCalculator);
				rollOverIcon = new CaptionedIcon(this,
						ImageLoader.loadSvgIcon("np_saeule_ruecklauf_var_focus", preferredDimension, replacementMap),
						rateCalculator);
			} catch (Exception e) { // TranscoderException, URISyntaxException or IOException, undeclared through @SneakyThrows
				// Falls back to a stepped bitmap chosen by getIconSuffix. A rate below 1 percent
				// maps to the pie icon name.
				valueIcon = ImageLoader.loadIconSized(getIconSuffix(rate)+"_normal", preferredDimension);
				rollOverIcon = ImageLoader.loadIconSized(getIconSuffix(rate)+"_focus", preferredDimension);
			}

		}
		// The normal and selected states share the value icon. Rollover, pressed and
		// rollover-selected share the focus icon.
		setIcon(valueIcon);
		setRolloverIcon(rollOverIcon);
		setPressedIcon(rollOverIcon);
		setPressedIcon(rollOverIcon);
		setRolloverSelectedIcon(rollOverIcon);
		setSelectedIcon(valueIcon);

		// The override ignores the argument and recomputes the tooltip from the new results.
		setToolTipText("");
		superInvalidate();
	}

	private static double interpolate(double start, double end, double traverse) {
		// Clamps to the end points, so rates outside 0 to 1 never go past them.
		if (traverse>=1) {
			return end;
		}
		if (traverse<=0) {
			return start;
		}
		return start + traverse *(end-start);
	}

	private String getIconSuffix(double rate)
	{
		// Truncates to whole percent. For example, 0.68 gives 68, and the highest step not above
		// it is 50, so the name ends in _50. 0 percent uses the pie name.
		int percent = (int) (rate*100);
		String percentString = "0";
		if (percent>0) {
			for (int x : PERCENT_STEPS) {
				if (percent >= x) {
					percentString = ""+x;
				}
			}
			return "np_saeule_ruecklauf_" + percentString;
		}
		return "np_torte_ruecklauf";
	}

	public ActionTask startCalculation() {
		// Returns null when no recalc is due. Otherwise it sets the provider name to the current
		// setting key and returns the timestamped task.
		if (needsRecalc()) {
			rateCalculator.setProviderName(ReturnDisplaySetting.SETTING.getKeyFor(Application.getDatabase()));
			return getCalculator();
		}
		return null;
	}
}
