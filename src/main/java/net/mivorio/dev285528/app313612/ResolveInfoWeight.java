/*
 * Pairs a ResolveInfo with a float weight, tied to an ActivityChooserModel, so entries can be
 * sorted with the highest weight first.
 */
package net.mivorio.dev285528.app313612;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveInfoWeight implements Comparable {
	public float weight;
	final ActivityChooserModel owner;
	public final ResolveInfo resolveInfo;

	/**
	 * @param resolveInfo Information about an activity that can respond to an intent.
	 */
	public ResolveInfoWeight(ActivityChooserModel owner, ResolveInfo resolveInfo) {
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}

	/**
	 * Orders by descending weight.
	 */
	@Override
	public final int compareTo(Object o) {
		final ResolveInfoWeight other = (ResolveInfoWeight) o;
		// Subtracting raw bit patterns ranks non-negative weights; for example, this 2.0 against
		// other 1.0 gives a negative result, so this entry sorts first.
		return Float.floatToIntBits(other.weight) - Float.floatToIntBits(weight);
	}
	@Override
	public final boolean equals(final Object obj) {
		// Equality and hash use only the weight, so entries with different ResolveInfo but equal
		// weights are equal, matching compareTo returning 0.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ResolveInfoWeight other = (ResolveInfoWeight) obj;
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the float's exact binary value, so 0.1f appears as a long decimal
		// rather than 0.1.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}
}
