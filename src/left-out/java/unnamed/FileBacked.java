/*
 * Forwards a required file, plus an optional second file and an optional string, to FileBase.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * Backed by File
 */
public final class FileBacked
		extends FileBase {
	public FileBacked(File file, File file2, String str, int i, DefaultConstructorMarker constructorMarker) {
		// Bit 2 of i replaces file2 with null, and bit 4 replaces str with null.
		this(file, (i & 2) != 0 ? null : file2, (i & 4) != 0 ? null : str);
	}

	public FileBacked(File path, File file, String str) {
		super(path, file, str);
		Intrinsics.checkNotNullParameter(path, "file");
	}
}
