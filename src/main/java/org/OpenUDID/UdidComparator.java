/*
 * Sorts in descending order of the counts the given OpenUDID holds for each object, so the highest
 * count comes first and equal counts tie.
 */
package org.OpenUDID;

import java.util.Comparator;

final class UdidComparator implements Comparator {

	final OpenUDID openUdid;

	UdidComparator(OpenUDID openUdid)
	{
		this.openUdid = openUdid;
	}

	public final int compare(Object obj1, Object obj2) {

		if (openUdid.counts.get(obj1).intValue() < openUdid.counts.get(obj2).intValue())
			return 1;

		if (openUdid.counts.get(obj1).intValue() == openUdid.counts.get(obj2).intValue())
			return 0;

		return -1;
	}
}
