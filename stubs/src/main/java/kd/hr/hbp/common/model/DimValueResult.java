/* Stand-in of the host platform's DimValueResult: a permission dimension's values, or "all". */
package kd.hr.hbp.common.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class DimValueResult implements Serializable {
	private final boolean all;
	private final Set<String> dimValueIds;

	public DimValueResult(boolean all, Set<String> dimValueIds) {
		this.all = all;
		this.dimValueIds = dimValueIds == null ? new HashSet<>() : dimValueIds;
	}

	public boolean isAll() { return all; }
	public Set<String> getDimValueIds() { return dimValueIds; }
}
