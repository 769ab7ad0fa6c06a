package unnamed;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * A [ValueProvider] implementation that returns a SizeSpec whose width and height
 * both equal the larger side of the screen.
 */
public final class ScreenSizeProvider
		implements ValueProvider {
	public final Context context;

	public ScreenSizeProvider(Context context) {
		this.context = context;
	}

	@Override
	public Object resolve(Continuation continuation) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Using the larger side keeps the result the same in both orientations, e.g. 1080x2400
		// gives 2400x2400.
		Dimension.Px px = Dimensions.px(Math.max(metrics.widthPixels, metrics.heightPixels));
		return new SizeSpec(px, px);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof ScreenSizeProvider ssp)) {
			return false;
		}
		// Equality and hash code depend only on the context.
		return Intrinsics.areEqual(context, ssp.context);
	}

	@Override
	public int hashCode() {
		return context.hashCode();
	}
}
