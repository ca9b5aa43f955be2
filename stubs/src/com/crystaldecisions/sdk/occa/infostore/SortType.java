/* Stand-in for the report server SDK: keeps the sort orders it is given. */
package com.crystaldecisions.sdk.occa.infostore;

import java.util.ArrayList;
import java.util.List;

public class SortType {
	private final List<ISortDimension> dimensions = new ArrayList<ISortDimension>();

	public void addSortDimension(ISortDimension dimension) {
		dimensions.add(dimension);
	}
}
