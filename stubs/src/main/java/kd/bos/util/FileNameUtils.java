/* Stand-in of the host platform's FileNameUtils: the storage path of an attachment file. */
package kd.bos.util;

public class FileNameUtils {
    public static String getAttachmentFileName(String tenantId, String accountId, String appId, String formId,
        String pk, String fileName) {
        return String.join("/", "", tenantId, accountId, appId, formId, pk, fileName);
    }
}
