/* Stand-in of the host platform's TempFileCache: a temporary file in the file service, addressed by its path. */
package kd.bos.cache;

import java.io.InputStream;
import java.util.UUID;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;

public class TempFileCache {
    /** Stores the content under a fresh temporary path and answers it (kept for the run; the time is not enforced). */
    public String saveAsFullUrl(String name, InputStream in, int timeoutSeconds) {
        String path = "/tempfile/" + UUID.randomUUID() + "/" + name;
        return FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, path, in));
    }
}
