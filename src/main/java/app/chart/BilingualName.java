package app.chart;

import j9.l_2;

public final class BilingualName {

	private final String latinName;

	private final String greekName;

	/**
	 * Both names are checked with l_2.e before either one is assigned. The instance is immutable
	 * after construction.
	 */
	public BilingualName(String latin, String greek) {
		l_2.e(latin, "latin");
		l_2.e(greek, "greek");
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
