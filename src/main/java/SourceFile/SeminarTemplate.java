/*
 * XML catalog whose only override names the resource "SeminareFESEM.xml".
 */
package SourceFile;

public class SeminarTemplate extends XmlCatalog {
	@Override
	protected String getResourcePath() {
		return "SeminareFESEM.xml";
	}
}
