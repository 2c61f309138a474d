/* Stand-in of the host platform's IOperateInfo: one validation or error message of an operation. */
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();
}
