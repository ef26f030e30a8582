/*
 * XML catalog whose only override names the resource "PraktikaFEPRA.xml".
 */
package SourceFile;

public class PraktikaTemplate extends XmlCatalog {
	@Override
	protected String getResourcePath() {
		return "PraktikaFEPRA.xml";
	}
}
