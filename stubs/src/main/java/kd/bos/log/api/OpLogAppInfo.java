/* Stand-in of the host platform's OpLogAppInfo: one operation-log entry with an operation key and a multi-language description. */
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo extends AppLogInfo {
    private String opKey;

    public String getOpKey() {
        return opKey;
    }

    public void setOpName(String opKey, String opName) {
        this.opKey = opKey;
        setOpName(opName);
    }

    /** The description in the current language, its %s filled with args. */
    public void setOpDesc(MultiLangEnumBridge desc, String... args) {
        String text = desc.loadKDString();
        setOpDescription(args == null || args.length == 0 ? text : String.format(text, (Object[]) args));
    }
}
