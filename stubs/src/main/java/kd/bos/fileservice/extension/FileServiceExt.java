/* Stand-in of the host platform's FileServiceExt: the real storage path of a file url, here the file of the local folder. */
package kd.bos.fileservice.extension;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import kd.bos.fileservice.FileServiceFactory;

public class FileServiceExt {
    /** "…?path=/a/b.pdf" or an encoded path gives the local file of "/a/b.pdf"; null stays null. */
    public String getRealPath(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf("path=");
        try {
            String path = URLDecoder.decode(q >= 0 ? url.substring(q + 5) : url, "UTF-8");
            return FileServiceFactory.getAttachmentFileService().localFile(path).getAbsolutePath();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
