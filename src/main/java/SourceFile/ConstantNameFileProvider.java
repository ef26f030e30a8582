/*
 * Resolves every request to the one file name given at construction, placed under the input
 * directory; the title, label provider and extension are ignored.
 */
package SourceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConstantNameFileProvider implements FileNameProvider {
	private String fileName;

	public ConstantNameFileProvider( String fileName ) {
		this.fileName = fileName;
	}

	@Override
	public String resolveFileName( @NotNull File inputDir, @Nullable ShortTitled title, @Nullable LabelProvider provider, @Nullable String ext ) {
		// The result depends on inputDir, so the same name gives a different absolute path for
		// each directory.
		return new File( inputDir, fileName ).getAbsolutePath();
	}

	@Override
	public Collection<String> getFileNames() {
		Collection<String> names = new ArrayList<>( 1 );
		names.add( fileName );
		return names;
	}
}
