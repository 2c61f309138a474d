/* Stand-in of the host platform's DataEntityBase. */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
