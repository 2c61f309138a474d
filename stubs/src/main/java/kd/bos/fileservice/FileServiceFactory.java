/* Stand-in of the host platform's FileServiceFactory: one file service over a local folder. */
package kd.bos.fileservice;

import java.io.File;

public class FileServiceFactory {
    private static final FileService ATTACHMENT = new FileService(new File(
        System.getProperty("hoststub.files", new File(System.getProperty("java.io.tmpdir"), "hoststub-files").getPath())));

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }
}
