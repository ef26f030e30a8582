/*
 * XML catalog whose only override names the resource "VorlesungenFEVOR.xml".
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class LectureTemplate extends XmlCatalog {
	@Override
	@NonNls
	protected String getResourcePath() {
		return "VorlesungenFEVOR.xml";
	}
}
