/*
 * Copies scanned page images into an output directory as numbered test-data sets: a .tif copy, the
 * page's answer XML if given, and, for pages with recognition data, a .rec file plus one
 * settings.properties per directory. execute walks sourceFiles and takes the pages and xmlData
 * entries at the same index, so either list, when set, must be at least as long. nextFileIndex
 * assigns the numbers and caches them per prefix and absolute source path in a static map shared
 * by all instances. Settings for a calibration-based decider also export the calibration page that
 * decider refers to.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoCalibrationData;
import de.talvano.zensus.paper.RecoPageData;
import de.talvano.zensus.paper.decider.AdaptiveRecoStateDecider;
import de.talvano.zensus.paper.decider.CalibrationRecoStateDecider;
import de.talvano.zensus.paper.decider.NeedsCorrectionDecider;
import de.talvano.zensus.paper.decider.RecoStateDecider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RecognitionFileExport extends ActionTask {
    private static final Logger logger = Logger.getLogger(RecognitionFileExport.class.getName());
    /**
     * Static, so a source file keeps its number across runs and instances in this JVM; keyed by
     * prefix, then by the source's absolute path.
     */
    private static final Map<String, Map<String, Integer>> fileCounters = new HashMap<>();

    private List<File> sourceFiles;
    private List<AbstractRecognizedPage> pages;
    private List<AnswerDao> xmlData;
    private RecoStateDecider stateDecider;
    private File outputDir;
    private String filePrefix;
    private String subDirectory;

    /**
     * Pads to three digits, so 7 becomes "007"; numbers from 1000 on just get more digits.
     */
    private DecimalFormat numberFormat = new DecimalFormat("000");

    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    public void setXmlData(List<AnswerDao> xmlData) {
        this.xmlData = xmlData;
    }

    public void setFilePrefix(@NonNls String filePrefix) {
        this.filePrefix = filePrefix;
    }

    public void setPages(List<AbstractRecognizedPage> pages) {
        this.pages = pages;
    }

    public void setSourceFiles(List<File> sourceFiles) {
        this.sourceFiles = sourceFiles;
    }

    public void setStateDecider(RecoStateDecider stateDecider) {
        this.stateDecider = stateDecider;
    }

    public void setSubDirectory(String subDirectory) {
        this.subDirectory = subDirectory;
    }

    @Override
    public void execute() throws ActionException, DetailedException {
        for (int i = 0; i < sourceFiles.size(); i++) {
            var inFile = sourceFiles.get(i);
            var recoPage = pages == null ? null : pages.get(i);
            AnswerDao xmlDatum = null;
            if (xmlData != null) {
                xmlDatum = xmlData.get(i);
            }

            fireProgress(i, sourceFiles.size(), "Testdatenexport",
                    inFile.getName());

            try {
                // A missing page entry, or one with recognition data, goes through exportRecoPage;
                // a calibration page only gets its image and XML; any other page is skipped.
                if (recoPage == null || recoPage.isRecoPageData()) {
                    exportRecoPage(inFile, recoPage == null ? null : recoPage.getRecoPageData(), xmlDatum);
                } else if (recoPage.isCalibrationPage()) {
                    exportCalibrationPage(inFile, xmlDatum);
                }
            } catch (FileNotFoundException e) {
                logger.log(Level.SEVERE, e.getMessage());
                throw new ActionException("File not found:" + e.getMessage());
            } catch (IOException e) {
                logger.log(Level.SEVERE, e.getMessage());
                throw new ActionException("Could not write file:" + e.getMessage());
            }
        }
    }

    private void exportCalibrationPage(File inFile,
                                       AnswerDao theXmlDatum) throws ActionException, IOException {
        var dstDir = resolveOutputDir();
        int fileNumber = nextFileIndex(inFile);
        String curName = filePrefix + numberFormat.format((long) fileNumber);
        writePageFiles(inFile, theXmlDatum, curName, dstDir);
    }

    private void exportRecoPage(File inFile,
                                @Nullable RecoPageData theRecoPage,
                                @Nullable AnswerDao theXmlDatum) throws ActionException, DetailedException, IOException {
        var dstDir = resolveOutputDir();
        int fileNumber = nextFileIndex(inFile);
        String curName = filePrefix + numberFormat.format((long) fileNumber);
        writePageFiles(inFile, theXmlDatum, curName, dstDir);

        // Without recognition data, only the image and XML are written.
        if (theRecoPage == null) {
            return;
        }

        // The correction decider is detached while the .rec file is written and put back
        // afterwards, so the file holds the page without it; if writing throws, it stays detached.
        NeedsCorrectionDecider ncd = theRecoPage.getNeedsCorrectionDecider();
        theRecoPage.setNeedsCorrectionDecider(null);
        File recoFile = new File(dstDir, curName + ".rec");
        RecFile.writeRecoPage(recoFile, theRecoPage);

        File settingsFile = new File(dstDir, "settings.properties");
        // Only the first recognition page exported into a directory writes its settings; later
        // pages leave the file as it is.
        if (!settingsFile.exists()) {
            writeSettingsFile(theRecoPage, dstDir);
        }

        theRecoPage.setNeedsCorrectionDecider(ncd);
    }

    private static void writePageFiles(File inFile, @Nullable AnswerDao theXmlDatum, String curName, File dstDir) throws IOException {
        File xmlFile = new File(dstDir, curName + ".xml");
        // An existing XML file means this number is taken, so neither the image nor the XML is
        // overwritten.
        if (xmlFile.exists()) {
            // do not override existing xml file
            return;
        }

        File imgFile = new File(dstDir, curName + ".tif");
        Stuff.copyFile(inFile, imgFile);

        // Without answer data only the image is copied, and as nextFileIndex tests only for .xml
        // files, that number still counts as free for an uncached source file.
        if (theXmlDatum == null) {
            return;
        }

        xmlFile = new File(dstDir, curName + ".xml");
        try (final PrintWriter out = new PrintWriter(new OutputStreamWriter(new
                FileOutputStream(xmlFile), StandardCharsets.UTF_8))) {
            out.print(theXmlDatum.getXml());
        }
    }

    private void writeSettingsFile(@NotNull RecoPageData theRecoPage, File dstDir) throws ActionException, DetailedException, IOException {
        Properties props = new Properties();
        fillSettingsProperties(theRecoPage, dstDir, props);

        // The distribution type's enum name is stored alongside the decider settings.
        var distribution = Initializer.getDistributionType();
        props.setProperty("distribution", distribution.name());

        File settingsFile = new File(dstDir, "settings.properties");
        try (final PrintWriter out =
                     new PrintWriter(new OutputStreamWriter(
                             new FileOutputStream(settingsFile),
                             StandardCharsets.UTF_8))) {
            // Properties.store escapes keys and values and writes an empty comment line and a date
            // comment above them.
            props.store(out, "");
        }
    }

    private void fillSettingsProperties(@NotNull RecoPageData theRecoPage, File
            theDstDir, Properties theProps) throws ActionException, DetailedException, IOException {
        RecoStateDecider recoStateDecider = theRecoPage.getRecoStateDecider();

        // A page without a state decider leaves only the distribution in the file.
        if (recoStateDecider == null) {
            return;
        }

        if (recoStateDecider instanceof CalibrationRecoStateDecider) {
            theProps.setProperty("recoStateDecider.type", "calibration");
            // The calibration page is searched for among the .rec files of the calibration
            // directory; a directory that can't be listed throws ActionException.
            File[] recFiles = Application.getInstance().getDirectory(ProcessingStage.CALIBRATION).listFiles(RecFile.recFileFilter);

            if (recFiles == null) {
                throw new ActionException("Konnte Kalibrierungs-Daten nicht finden");
            }

            var fallbackFetcher = new FallbackRecoDataFetcher(null);
            File recFile = null;
            RecoCalibrationData calibrationRecoPage = null;

            for (File f : recFiles) {
                AbstractRecognizedPage tmpPage = null;
                try {
                    // A .rec file too new to read ends the search with a DetailedException rather
                    // than skipping the file.
                    tmpPage = fallbackFetcher.fetchRecData(f);
                } catch (AbstractRecognizedPage.VersionException e) {
                    throw new DetailedException(Messages.getString("reco.er.rec.recodata" +
                            ".too.new"), e);
                }
                // The first file whose page id equals the decider's calibration id wins.
                if (tmpPage.getId() == ((CalibrationRecoStateDecider) recoStateDecider).getCalibrationId()) {
                    recFile = f;
                    calibrationRecoPage = tmpPage.getCalibrationPage();
                    break;
                }
            }

            if (recFile == null) {
                throw new ActionException("Konnte Kalibrierungs-Daten nicht finden");
            }

            // The source image must sit in the image directory under the .rec file's base name
            // with a .tif extension.
            String origImgName = FileSelector.getNameWithoutExtension(recFile);

            File origImgFile = new File(Application.getInstance().getDirectory(ProcessingStage.IMAGE),
                    origImgName + ".tif");
            AnswerDao calibrationXmlDatum =
                    AnswerDao.loadFromDB2(calibrationRecoPage.getId());
            // Exports the calibration image and XML into the current destination; the following
            // nextFileIndex call returns the number cached for the same path, so the property
            // points at that copy.
            exportCalibrationPage(origImgFile, calibrationXmlDatum);

            int fileNumber = nextFileIndex(origImgFile);
            String curName = filePrefix + numberFormat.format((long) fileNumber);
            theProps.setProperty("recoStateDecider.calibration.filePath",
                    new File(theDstDir, curName + ".tif").getAbsolutePath());
        } else if (recoStateDecider instanceof AdaptiveRecoStateDecider) {
            theProps.setProperty("recoStateDecider.type", "adaptive");
            theProps.setProperty("recoStateDecider.adaptive.checklist",
                    String.valueOf(((AdaptiveRecoStateDecider) recoStateDecider).isChecklistMode()));
        }
        // Reached for every non-null decider, so each settings file with a decider records its
        // correction mode, whatever the decider's type.
        theProps.setProperty("recoStateDecider.correctionMode",
                recoStateDecider.getCorrectionMode().name());
    }

    /**
     * Returns the number for checkFile, computing it once per prefix and path. Starting at 0, each
     * pass over outputDir and its direct subdirectories raises the number whenever prefix plus
     * number plus ".xml" exists, until a full pass finds none. With prefix p and p000.xml and
     * p001.xml present, the result is 2.
     */
    private int nextFileIndex(File checkFile) {
        if (!fileCounters.containsKey(filePrefix)) {
            fileCounters.put(filePrefix, new HashMap<>());
        }

        Map<String, Integer> fileToId = fileCounters.get(filePrefix);

        List<File> searchDirs = new LinkedList<>();
        searchDirs.add(outputDir);

        int fileIndex;
        if (fileToId.containsKey(checkFile.getAbsolutePath())) {
            fileIndex = fileToId.get(checkFile.getAbsolutePath());
        } else {
            // If outputDir can't be listed, 0 is returned and not cached.
            File[] subDirs = outputDir.listFiles();
            if (subDirs == null) {
                return 0;
            }
            for (File file : subDirs) {
                if (file.isDirectory()) {
                    searchDirs.add(file);
                }
            }

            fileIndex = 0;
            boolean exists = true;
            while (exists) {
                exists = false;
                for (File dir : searchDirs) {
                    File testFile = new File(dir, filePrefix + numberFormat.format((long) fileIndex) + ".xml");
                    if (testFile.exists()) {
                        fileIndex++;
                        exists = true;
                    }
                }
            }

            // Caching keeps the number stable for this source even after its own .xml exists.
            fileToId.put(checkFile.getAbsolutePath(), fileIndex);
        }
        return fileIndex;
    }

    /**
     * With a subDirectory set, files go to that subdirectory of outputDir, while numbering still
     * searches outputDir and its direct subdirectories.
     */
    private File resolveOutputDir() throws ActionException {
        if (subDirectory == null) {
            return outputDir;
        }

        File dstDir = new File(outputDir, subDirectory);

        // A missing directory is created with its parents; if that fails, ActionException is
        // thrown.
        if (!dstDir.exists() && (dstDir.isFile() || !dstDir.mkdirs())) {
            throw new ActionException("Unterverzeichnis kann nicht angelegt werden");
        }
        return dstDir;
    }

    @Override
    public String getName() {
        return "Erkennungsdateienexport";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }
}
