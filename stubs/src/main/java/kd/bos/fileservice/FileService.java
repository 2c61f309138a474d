/* Stand-in of the host platform's FileService: files kept under a local folder (system property hoststub.files). */
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileService {
    private final File root;

    FileService(File root) {
        this.root = root;
    }

    /** The local file of a stored path; a path not stored yet but present in the working folder (a shipped template) is read there. */
    public File localFile(String path) {
        File f = new File(root, path);
        if (!f.exists() && path != null && new File(path).isFile()) {
            return new File(path);
        }
        return f;
    }

    public boolean exists(String path) {
        return path != null && localFile(path).isFile();
    }

    public void delete(String path) {
        if (path != null && new File(root, path).isFile() && !new File(root, path).delete()) {
            throw new IllegalStateException("cannot delete " + path);
        }
    }

    /** Stores the content at the item's path (overwriting) and answers that path. */
    public String upload(FileItem item) {
        File f = new File(root, item.getPath());
        try (InputStream in = item.getInputStream()) {
            Files.createDirectories(f.getParentFile().toPath());
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        hoststub.Events.record("file", item.getPath());
        return item.getPath();
    }

    public long getFileSize(String path) {
        return localFile(path).length();
    }

    public InputStream getInputStream(String path) {
        try {
            return new FileInputStream(localFile(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
