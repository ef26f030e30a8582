/*
 * Shows a sheet's pages side by side in three panes keyed by LEFT, CENTER and RIGHT. Each pane has
 * a preview holder, a scrollable component given to that holder, and a wrapper panel that refresh
 * fills with the holder's current component. Zoom and view-rectangle changes go to the holder of
 * every Alignment2 value at once. setPages needs at least three pairs, in left-center-right order.
 */
package SourceFile;

import static SourceFile.Alignment2.CENTER;
import static SourceFile.Alignment2.LEFT;
import static SourceFile.Alignment2.RIGHT;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import one.util.streamex.EntryStream;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Die Anzeige der Seiten eines Bogens in drei Ansichten: links, Mitte und
 * rechts.
 */
public class PageView extends PageOverviewTab {

  private Map<Alignment2, PreviewHolder> viewers = new HashMap<>();
  private Map<Alignment2, WrapperPanel> paperViews = new HashMap<>();
  private Map<Alignment2, JComponent> components = new HashMap<>();
  /**
   * Starts at 5, the last index of zoomLevels, so views open at 1.0 and the first possible change
   * is zooming out.
   */
  private int zoomIndex = 5;
  private double[] zoomLevels = { 0.5, 0.6, 0.7, 0.8, 0.9, 1.0 };
  private Rectangle bounds;

  public PageView(boolean readOnly) {
    super();
    ScrollablePanel left = new ScrollablePanel();
    paperViews.put(LEFT, new WrapperPanel(left));
    ScrollablePanel center = new ScrollablePanel();
    paperViews.put(CENTER, new WrapperPanel(center));
    ScrollablePanel right = new ScrollablePanel();
    paperViews.put(RIGHT, new WrapperPanel(right));
    components.put(LEFT, new ScrollablePanel());
    components.put(CENTER, new ScrollablePanel());
    components.put(RIGHT, new ScrollablePanel());
    // Each holder is built with the component stored for its alignment, so components must be
    // filled before this line.
    StreamEx.of(LEFT, CENTER, RIGHT).forEach(i -> viewers.computeIfAbsent(i, v -> new PreviewHolder(i, readOnly, components.get(i))));
  }

  public Map<Alignment2, JComponent> getComponents() {
    return components;
  }

  public List<JComponent> getComponentList() {
    // Returns the wrapper panels rather than the holders' components, always in left-center-right
    // order.
    return StreamEx.of(LEFT, CENTER, RIGHT).sequential().filter(paperViews::containsKey).<JComponent>map(paperViews::get).toList();
  }
  
  @Override
  public void refresh() {
    EntryStream.of(viewers).forEach(e->paperViews.get(e.getKey()).setContent(e.getValue().getComponent()));
  }

  @Override
  public String getTitle() {
    return "Seitenansicht";
  }

  void setPages(ImgRecPair[] page) {
    // Indexes 0, 1 and 2 map to left, center and right; an array with fewer than three entries
    // throws.
    viewers.get(LEFT).setRecFile(page[0]);
    viewers.get(CENTER).setRecFile(page[1]);
    viewers.get(RIGHT).setRecFile(page[2]);
  }

  int zoomOut() {
    // Stops at index 0 (zoom 0.5); for example, from 5 one call sets index 4, so every view shows
    // 0.9. The index is returned even when it is unchanged.
    if (zoomIndex > 0) {
      zoomIndex--;
      StreamEx.of(Alignment2.values()).map(this::getViewer).forEach(v -> v.setZoom(zoomLevels[zoomIndex]));
    }
    return zoomIndex;
  }

  int zoomIn() {
    if (zoomIndex < zoomLevels.length - 1) {
      zoomIndex++;
      StreamEx.of(Alignment2.values()).map(this::getViewer).forEach(v -> v.setZoom(zoomLevels[zoomIndex]));
    }
    return zoomIndex;
  }

  /**
   * Sets the bounds for viewrect of all page views.
   *
   * @param r
   *            the new view rectangle
   */
  public void setViewBounds(@NotNull Rectangle r) {
    // Skips the push when the rectangle equals the last one; bounds starts as null, so the first
    // call always pushes.
    if (!r.equals(bounds)) {
      StreamEx.of(Alignment2.values()).map(this::getViewer).forEach(v -> v.setViewRect(r));
    }
    bounds = r;
  }

  public PreviewHolder getViewer(Alignment2 view) {
    return viewers.get(view);
  }
}
