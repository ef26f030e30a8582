/*
 * Draws a renderer's chart of a data set and its subset at an integer factor: the graphics is
 * scaled by 1/scale while the renderer receives width and height times scale, so with scale 2 a
 * 300×200 area is laid out as 600×400.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * ein Zeichner, der mit einem ganzzahligen Faktor skaliert zeichnet
 */
public class ScaledRenderer {

  private HistogramRenderer3 renderer;
  private SurveyResultData data;
  private int scale = 1;

  public ScaledRenderer(final HistogramRenderer3 r, final SurveyResultData data) {
    this.renderer = r;
    this.data = data;
  }

  public void setScale(final int scale) {
    this.scale = scale;
  }

  public void draw(final Graphics2D g, final int width, final int height) {
    g.scale(1/(double)scale, 1/(double)scale);
    this.renderer.paint(g, new Dimension(width * scale, height * scale), data, data.getSubsetData(), null, null, null, null);
  }

}
