/*
 * Static helpers that build a Traversal over a file. topDownTraversal and bottomUpTraversal fix
 * the direction and delegate to newTraversal, which rejects a null file or direction.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public abstract class FileTraversal
		extends FilesBase {
	public static final Traversal newTraversal(File file, Direction direction) {
		Intrinsics.checkNotNullParameter(file, "<this>");
		Intrinsics.checkNotNullParameter(direction, "direction");
		return new Traversal(file, direction);
	}

	public static Traversal topDownTraversal(File file) {
		Intrinsics.checkNotNullParameter(file, "<this>");
		return newTraversal(file, Direction.TOP_DOWN);
	}

	public static final Traversal bottomUpTraversal(File file) {
		Intrinsics.checkNotNullParameter(file, "<this>");
		return newTraversal(file, Direction.BOTTOM_UP);
	}
}
