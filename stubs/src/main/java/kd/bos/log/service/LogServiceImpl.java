/* Stand-in of the host platform's LogServiceImpl: operation-log entries go to the runner's host events ("oplog"). */
package kd.bos.log.service;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;

public class LogServiceImpl implements ILogService {
    @Override
    public void addLog(AppLogInfo info) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("app", info.getBizAppID());
        entry.put("entity", info.getBizObjID());
        if (info instanceof OpLogAppInfo) {
            entry.put("opKey", ((OpLogAppInfo) info).getOpKey());
        }
        entry.put("opName", info.getOpName());
        entry.put("description", info.getOpDescription());
        hoststub.Events.record("oplog", entry);
    }
}
