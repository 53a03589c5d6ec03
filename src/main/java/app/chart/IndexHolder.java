/*
 * Keeps only the constructor's second argument and returns it from getIndex.
 */
package app.chart;

public final class IndexHolder {

	private final int index;

	public IndexHolder(int ignored, int index) {
		this.index = index;
	}

	public final int getIndex() {
		return this.index;
	}

}
