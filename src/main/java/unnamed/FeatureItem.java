/*
 * Holds an icon, a title and a description in final fields, with field-by-field equality and a
 * readable toString.
 */
package unnamed;
import kotlin.jvm.internal.Intrinsics;

import androidx.compose.ui.graphics.vector.ImageVector;

public final class FeatureItem {
	public final ImageVector icon;
	public final String title;
	public final String description;


	public FeatureItem(ImageVector icon, String title, String description) {
		this.icon = icon;
		this.title = title;
		this.description = description;
	}

	public final String getDescription() {
		return this.description;
	}

	public final ImageVector getIcon() {
		return this.icon;
	}

	public final String getTitle() {
		return this.title;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// Any other type, and null, is unequal. After that, the fields are compared in order with
		// null-tolerant areEqual.
		if (!(other instanceof FeatureItem)) {
			return false;
		}
		FeatureItem featureItem = (FeatureItem) other;
		if (!Intrinsics.areEqual(this.icon, featureItem.icon)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.title, featureItem.title)) {
			return false;
		}
		return Intrinsics.areEqual(this.description, featureItem.description);
	}

	public int hashCode() {
		// Folds the field hashes as (icon * 31 + title) * 31 + description. Each field is
		// dereferenced, so all three must be non-null here.
		return (this.icon.hashCode() * 31 + this.title.hashCode()) * 31 + this.description.hashCode();
	}

	public String toString() {
		ImageVector imageVector = this.icon;
		String str = this.title;
		return "FeatureItem(icon=" + imageVector + ", title=" + str + ", description=" + this.description + ")";
	}
}
