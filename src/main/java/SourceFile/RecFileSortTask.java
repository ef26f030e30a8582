package SourceFile;

import com.esotericsoftware.jsonbeans.JsonException;

import de.talvano.common.Stuff;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.RecoDataFetcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task that sorts a collection of REC files into the scan directories of their {@link ProcessingStage}s.
 * Files that already lie in the {@link ProcessingStage#UPLOADED UPLOADED} directory stay in that stage, all
 * others go to the directory of the stage derived from their recognition data. Files whose recognition data
 * can't be read are reported to the user.
 */
public class RecFileSortTask extends ActionTask {
  private static final Logger logger = Logger.getLogger(RecFileSortTask.class.getName());

  private Collection<File> files;
  private final RecoDataFetcher fetcher;

  public RecFileSortTask(final RecoDataFetcher fetcher) {
    this.fetcher = fetcher;
  }

  public void setFiles(final Collection<File> files) {
    this.files = files;
  }

  /**
   * Hook for subclasses, called once per file whose recognition data loaded; does nothing here.
   */
  protected void onPageRecognized(final File file, final AbstractRecognizedPage pageRec) throws IOException {}

  // tests each page if it is uploaded and distributes it to the directory of its stage
  @Override
  public void execute() {

    final ScanDirectories scanDirs = Application.getScanDirectories();
    // Every stage gets a list up front, so the get calls below never return null.
    Map<ProcessingStage, List<File>> fileLists = new EnumMap<>(ProcessingStage.class);
    for (ProcessingStage s : ProcessingStage.values()) {
      fileLists.put(s, new ArrayList<>());
    }

    List<File> unrecognizedFiles = new ArrayList<>();

    int done = 0;
    int total = files.size();

    RemainingTimeEstimator remainingTimeEstimator = new RemainingTimeEstimator(total, 100, 10, 10);
    for (File file : files) {
      done++;
      // Progress is reported only every fifth file to limit event traffic.
      if (done % 5 == 0) {
        fireProgress(done, total, getName(), file.getName() + remainingTimeEstimator.estimateRemaining(done));
      }
      AbstractRecognizedPage pageRec = null;
      try {
        pageRec = fetcher.fetchRecData(file);
        if(pageRec != null) {
          onPageRecognized(file, pageRec);
        }
      } catch (JsonException | AbstractRecognizedPage.VersionException e) {
        // page just not recognized properly
      } catch (IOException e) {
        // An IOException also leaves pageRec null; the file is reported as unrecognized as well.
        logger.log(Level.SEVERE, "Error while writing updated REC file", e);
      }

      // file loading failed
      if (pageRec == null) {
        unrecognizedFiles.add(file);
      }
      // files already in the uploaded directory stay in that stage
      else if (file.getParentFile().equals(scanDirs.getDir(ProcessingStage.UPLOADED))) {
        fileLists.get(ProcessingStage.UPLOADED).add(file);
      } else {
        fileLists.get(ScanDirectories.stateOf(pageRec)).add(file);
      }
    }
    // list unrecognized files that should have been recognized
    if (!unrecognizedFiles.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      for (File unrecognizedFile : unrecognizedFiles) {
        sb.append(unrecognizedFile.toString());
        sb.append("\n");
      }
      // The error dialog is shown before moving; unrecognized files are never moved.
      GuiFactory.showErrorDialog(Messages.getString("reco.er.rec.file.invalid", sb.toString()));
    }
    // move files
    for (ProcessingStage stage : ProcessingStage.values()) {
      List<File> recFilesToMove = fileLists.get(stage);
      if (!recFilesToMove.isEmpty()) {
        // Files already in their target stage directory are still passed to moveFiles.
        Stuff.moveFiles(recFilesToMove, scanDirs.getDir(stage));
      }
    }
    // Counts are recomputed only after all moves are done.
    scanDirs.recountAll();
    Application.refreshAll();
  }

  @Override
  public String getName() {
    return Messages.getString("reco.in.move.files");
  }

  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.SINGLE;
  }
}
