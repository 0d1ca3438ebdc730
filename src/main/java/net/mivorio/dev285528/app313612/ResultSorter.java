/*
 * Orders a chooser's activities by recent use. Each activity's weight is rebuilt from the usage
 * records for its package, and the list is then sorted by the elements' own ordering.
 */
package net.mivorio.dev285528.app313612;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResultSorter implements ActivitySorter
{
	final ActivityChooserModel resolver;
	private final Map packageMap;

	private ResultSorter(final ActivityChooserModel resolver)
	{
		this.resolver = resolver;
		packageMap = new HashMap();
	}

	ResultSorter(final ActivityChooserModel resolver, final byte marker)
	{
		this(resolver);
	}

	@Override
	public final void sort(final List activities, final List usageRecords)
	{
		// The map is reused across calls and cleared first; because it is keyed by package name,
		// when two activities share a package only the later one collects weight.
		final Map packageMap = this.packageMap;
		packageMap.clear();
		int n = 0;
		for (int size = activities.size(); n < size; ++n)
		{
			final ResolveInfoWeight resolveInfoWeight = (ResolveInfoWeight)activities.get(n);
			resolveInfoWeight.weight = 0.0f;
			packageMap.put(resolveInfoWeight.resolveInfo.activityInfo.packageName, resolveInfoWeight);
		}
		// The factor decays only after a match: three matching records of weight 1 add 1, 0.95 and
		// 0.9025.
		int i = usageRecords.size() - 1;
		float factor = 1.0f;
		// Newer usage records count more; each older one is weighted down by 0.95
		while (i >= 0)
		{
			final ActivityUsage activityUsage = (ActivityUsage)usageRecords.get(i);
			final ResolveInfoWeight resolveInfoWeight = (ResolveInfoWeight)packageMap.get(activityUsage.activity.getPackageName());
			if (resolveInfoWeight != null)
			{
				resolveInfoWeight.weight += activityUsage.weight * factor;
				factor *= 0.95f;
			}
			--i;
		}
		Collections.sort((List<Comparable>)activities);
	}
}
