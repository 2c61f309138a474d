/* Stand-in of the host platform's FileItem: a file to upload, its name, target path and content. */
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {
    private final String fileName;
    private final String path;
    private final InputStream inputStream;
    private String appId;
    private String fId;

    public FileItem(String fileName, String path, InputStream inputStream) {
        this.fileName = fileName;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }
}
