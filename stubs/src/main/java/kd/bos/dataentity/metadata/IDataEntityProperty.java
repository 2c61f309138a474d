/* Stand-in of the host platform's IDataEntityProperty. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
