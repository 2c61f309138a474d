/* Stand-in of the host platform's ILogService: the operation log. */
package kd.bos.log.api;

public interface ILogService {
    void addLog(AppLogInfo info);
}
