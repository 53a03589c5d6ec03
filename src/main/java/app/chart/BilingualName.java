package app.chart;

import kotlin.jvm.internal.Intrinsics;

public final class BilingualName {

	private final String latinName;

	private final String greekName;

	/**
	 * Both names are checked with checkNotNullParameter before either one is assigned. The
	 * instance is immutable after construction.
	 */
	public BilingualName(String latin, String greek) {
		Intrinsics.checkNotNullParameter(latin, "latin");
		Intrinsics.checkNotNullParameter(greek, "greek");
		this.latinName = latin;
		this.greekName = greek;
	}

	public final String getGreekName() {
		return this.greekName;
	}

	public final String getLatinName() {
		return this.latinName;
	}

}
