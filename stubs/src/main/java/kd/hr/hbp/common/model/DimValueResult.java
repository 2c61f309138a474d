/* Stand-in of the host platform's DimValueResult: a permission dimension's values, or "all". */
package kd.hr.hbp.common.model;

import java.io.Serializable;
import java.util.Set;

public class DimValueResult implements Serializable {
	private boolean all;
	private Set<String> dimValueIds;

	public boolean isAll() { return all; }
	public Set<String> getDimValueIds() { return dimValueIds; }
}
