/*
 * Formats a catalogue star's designation as display text, using a fixed table of 24 Latin
 * abbreviations paired with Greek letters. formatStarName prefers the Bayer designation: it looks
 * the abbreviation up without regard to case, keeps the raw abbreviation when nothing matches, and
 * then appends any extension. Without a Bayer designation it uses the Flamsteed number, or an
 * empty string. The long form adds a space and the constellation.
 */
package app.chart2;

import app.chart.BilingualName;
import app.observatory2.Star;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class GreekLetters {
	public static final Companion companion = new Companion( null );
	/**
	 * Built once in the static initializer, ordered alpha to omega; lookups return the first entry
	 * whose Latin name matches.
	 */
	private static final List greekLetters;
	
	public static final List getGreekLetters() {
		return greekLetters;
	}
	
	public static final class Companion {
		public Companion(final DefaultConstructorMarker marker) {
			this();
		}

		public final String formatStarName(final Star star, final boolean shortForm) {
			Intrinsics.checkNotNullParameter(star, "star");
			final List letters = GreekLetters.getGreekLetters();
			String result;
			if( star.getCatBayer() != null ) {
				// Replace the Bayer abbreviation with its Greek letter where one matches
				final Iterator iterator = letters.iterator();
				Object match;
				while( true ) {
					if( !iterator.hasNext() ) {
						match = null;
						break;
					}
					match = iterator.next();
					if( StringsKt.equals(( (BilingualName)match ).getLatinName(), star.getCatBayer(), true) ) {
						break;
					}
				}
				final BilingualName greekEntry = (BilingualName)match;
				if( greekEntry != null ) {
					String greekName = greekEntry.getGreekName();
					// A table entry with a null Greek name falls back to the raw abbreviation.
					if (greekName == null) {
						greekName = star.getCatBayer();
						Intrinsics.checkNotNullExpressionValue(greekName, "star.catBayer");
					}
					result = greekName;
				} else {
					result = star.getCatBayer();
					Intrinsics.checkNotNullExpressionValue(result, "star.catBayer");
				}
				if( star.getCatBayerExt() != null ) {
					// The extension is joined with no separator, so α with an extension of 2 gives
					// α2.
					result = result + star.getCatBayerExt();
				}
			} else {
				// A star with neither designation gets an empty string, so its long form starts
				// with the space before the constellation.
				String str = "";
				if( star.getCatFlamsteed() != null ) {
					str = ( "" + star.getCatFlamsteed().intValue() );
				}
				result = str;
			}
			if( !shortForm ) {
				final String constellation = star.getConstellation();
				if( constellation != null ) {
					result = ( result + " " + constellation );
				}
			}
			return result;
		}

		private Companion() {
		}
	}

	static {
		final BilingualName[] elements =
        	new BilingualName[] {
					new BilingualName("alp", "α"), new BilingualName("bet", "β"), new BilingualName("gam", "γ"),
					new BilingualName("del", "δ"), new BilingualName("eps", "ε"), new BilingualName("zet", "ζ"),
					new BilingualName("eta", "η"), new BilingualName("the", "θ"), new BilingualName("iot", "ι"),
					new BilingualName("kap", "κ"), new BilingualName("lam", "λ"), new BilingualName("mu", "μ"),
					new BilingualName("nu", "ν"), new BilingualName("xi", "ξ"), new BilingualName("omi", "ο"),
					new BilingualName("pi", "π"), new BilingualName("rho", "ρ"), new BilingualName("sig", "σ"),
					new BilingualName("tau", "τ"), new BilingualName("ups", "υ"), new BilingualName("phi", "φ"),
					new BilingualName("chi", "χ"), new BilingualName("psi", "ψ"), new BilingualName("ome", "ω")
				};
		greekLetters = CollectionsKt.listOf(elements);
	}
}
