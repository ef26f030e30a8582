package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import one.util.streamex.IntStreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The Class StapleTask. Provides methods to allow stapling and clustering of
 * pages.
 */
public abstract class StapleTask extends ActionTask {

  FillMode2 fillMode;

  List<ImgRecPair> pages;

  /** Current clusters */
  List<Cluster> clusters = new ArrayList<>();

  /** reason why method failed to provide all pages */
  private String failureReason;

  /** List of pages that were not found a match for */
  protected List<ImgRecPair> remaining = new ArrayList<>();

  /** set to true, when all pages were attached to a cluster */
  private boolean allSucceeded;

  /** number of created questionnaires */
  private int counter;

  /** label of progressbar */
  @NonNls
  protected final String bookletTitle = "Hefte B\u00f6gen";

  /** message format for progress */
  @NonNls
  protected final String pageFormat = "Seite %d von %d";

  @NotNull
  static StapleTask create(final FillMode2 fillMode, final List<ImgRecPair> recPairs) {
    final StapleTask instance;
    if (Initializer.isQuestorPro()) {
      // The booklet merger groups pages by the participant of their pseudonym barcode, so it is
      // used when the first page names one.
      final boolean useMerger = !recPairs.isEmpty() && PageFactory.pageOf(recPairs.get(0)).getQuestorParticipant() != null;
      if (useMerger) {
        instance = new BookletMerger();
      } else {
        instance = new SequentialClusterer();
      }
    } else {
      instance = new BookletValidator();
    }
    instance.pages = recPairs;
    instance.fillMode = fillMode;
    return instance;
  }

  /**
   * Execute. Staples the pages into clusters.
   *
   * @see ActionTask#execute()
   */
  @Override
  public void execute() {
    fireProgress(0.0, pages.size(), bookletTitle, "Vorbereiten");
    if (pages.isEmpty()) {
      throw new IllegalStateException("There is nothing to cluster!");
    }
    // Sorts the caller's list in place; building booklets relies on this order.
    pages.sort(PageFactory.NAME_COMPARATOR);
    if (clusters == null) {
      clusters = new ArrayList<>();
    }
    // If any page is forced single, every page is wrapped alone and stapling is skipped.
    if (hasForcedSinglePage(pages)) {
      allSucceeded = true;
      wrapPages();
    } else {
      allSucceeded = staplePages();
    }
    if (!remaining.isEmpty()) {
      // Pages left unmatched are released back to the factory.
      PageFactory.getInstance().setClustered(remaining, false);
    }
    if (allSucceeded) {
      setSucceededMessage("Alle Dateien konnten geheftet werden.");
    } else if (!Stuff.isEmpty(failureReason)) {
      setFailedMessage("Nicht alle Dateien konnten geheftet werden. Grund: " + failureReason);
    } else {
      setFailedMessage("Nicht alle Dateien konnten geheftet werden.");
    }
  }

  public List<ImgRecPair> getPages() {
    return pages;
  }

  /**
   * Calculates stapling and clustering of pages.
   */
  protected abstract boolean staplePages();

  /**
   * Returns true, when %pages contain pages marked as single pages within a
   * booklet.
   */
  public boolean hasForcedSinglePage(final List<ImgRecPair> pages) {
    for (ImgRecPair recPair : pages) {
      if (PageFactory.pageOf(recPair).isForcedSinglePage()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Wraps each of the pages into a cluster of its own.
   */
  private void wrapPages() {
    remaining = new ArrayList<>();
    for (ImgRecPair recPair : pages) {
      final Cluster cluster = new ForcedSingleCluster(recPair);
      clusters.add(cluster);
    }
  }

  /**
   * Gets the clusters.
   *
   * @return the clusters
   */
  public List<Cluster> getClusters() {
    return clusters;
  }

  /**
   * Returns the name of the operation.
   */
  @Override
  public String getName() {
    return "Heften";
  }

  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.SINGLE;
  }

  /**
   * @return pages that could not be matched.
   */
  public List<ImgRecPair> getRemaining() {
    return remaining;
  }

  /** Returns error message if operation failed. */
  public String getFailureMessage() {
    if (failureReason == null) {
      return "Alle Dateien konnten geheftet werden.";
    } else {
      return failureReason;
    }
  }

  /**
   * Collect ignored pages until a page that is not ignored occurs.
   *
   * @param curPage
   *        next index in {@link #pages} to start iteration
   * @return the cluster of ignored pages
   */
  protected Cluster collectPages(int curPage) {
    List<ImgRecPair> oddPages = new ArrayList<>();
    int total = pages.size();
    // Stops at the first page that is not ignored; the caller must continue from curPage +
    // oddPages.size(). An empty cluster is returned when none is ignored.
    while (curPage < total) {
      fireProgress(curPage, total, bookletTitle, String.format(pageFormat, curPage, pages.size()));
      ImgRecPair recPair = pages.get(curPage);
      AbstractRecognizedPage zensusPage = PageFactory.pageOf(recPair);
      if (!zensusPage.isIgnored()) {
        break;
      }
      oddPages.add(recPair);
      curPage++;
    }
    return new IgnoredCluster(oddPages);
  }

  /**
   * Returns true, when no error occured while mapping pages to clusters
   */
  public boolean isSucceeded() {
    return allSucceeded;
  }

  /**
   * Extracts the total number of pages from the present page and tries to
   * iterate until all pages are found. When a page fails to be correct, return
   * whatever was collected. skips odd pages, but counts them in mapped cluster.
   *
   * @param collectFrom
   *        the start
   * @return cluster of ordered pages.
   */
  @SuppressWarnings("OverlyLongMethod")
  Cluster buildBooklet(int collectFrom) {
    final ImgRecPair start = pages.get(collectFrom);
    final int total = pages.size();
    final AbstractRecognizedPage zensusPage = PageFactory.pageOf(start);
    final int startPage = zensusPage.getId();
    // Expected page numbers run from 1 to getTotalPages, e.g. 4 gives {1,2,3,4}.
    final Set<Integer> missingPages = IntStreamEx.range(1, zensusPage.getTotalPages() + 1).boxed().toSet();
    List<ImgRecPair> collected = new ArrayList<>(missingPages.size());
    // Pages that were skipped and may be added to next booklet
    List<ImgRecPair> remember = new ArrayList<>();

    // Set when a page does not fit into this booklet
    boolean failed = false;
    int curPage = collectFrom;
    while (curPage < total) {
      fireProgress(curPage, pages.size(), bookletTitle, String.format(pageFormat, curPage, total));
      ImgRecPair nextPage = pages.get(curPage);
      AbstractRecognizedPage page = PageFactory.pageOf(nextPage);
      // Skip ignored page, but remember it
      if (page.isIgnored()) {
        // Ignored pages are kept only if a later matching page follows; they are then inserted
        // before it, and any trailing ones are left out of the cluster.
        remember.add(nextPage);
        curPage++;
        continue;
      }
      // Page does not belong to this booklet. Try next booklet
      if (page.getId() != startPage) {
        recordFailure("Die Seite " + nextPage.getRecHash() + " passt nicht zu den vorhergegangenen Seiten.<br>" + "Vermutlich fehlen hier noch die Seiten: " + StringUtils.join(missingPages, ", "));
        failed = true;
      }
      // Page is already read. Try next booklet
      else if (!missingPages.contains(page.getPage())) {
        recordFailure("Die Seite " + nextPage.getRecHash() + " geh\u00f6rt zwar zur selben ID wie die vorherige, jedoch ist die Seite mit Seitennummer (" + page.getPage() + ") doppelt vorhanden.<br>Vermutlich fehlen hier noch die Seiten: " + StringUtils.join(missingPages, ", "));
        failed = true;
      }
      // failed, stop
      if (failed) {
        if (!collected.isEmpty()) {
          // The counter only advances when a cluster is returned; with nothing collected, null is
          // returned.
          return Cluster.create(collected, ++counter + ". Fragebogen");
        } else {
          return null;
        }
      }
      missingPages.remove(page.getPage());
      collected.addAll(remember);
      remember.clear();
      collected.add(nextPage);
      if (missingPages.isEmpty()) {
        break;
      }
      curPage++;
    }
    // If we got until here, we either found all pages or collected
    // whatever was possible.
    if (!missingPages.isEmpty()) {
      recordFailure("Der Bogen konnte nicht abgeschlossen werden, es fehlen noch die Seiten: " + StringUtils.join(missingPages, ", "));
    }
    return Cluster.create(collected, ++counter + ". Fragebogen");
  }

  /**
   * Records the reason of the first failure.
   */
  protected void recordFailure(String reason) {
    // Only the first reason is kept, so later failures do not replace it.
    if (failureReason == null) {
      failureReason = reason;
    }
  }
}
