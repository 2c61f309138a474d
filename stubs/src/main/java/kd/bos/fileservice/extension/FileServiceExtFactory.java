/* Stand-in of the host platform's FileServiceExtFactory. */
package kd.bos.fileservice.extension;

public class FileServiceExtFactory {
    private static final FileServiceExt EXT = new FileServiceExt();

    public static FileServiceExt getAttachFileServiceExt() {
        return EXT;
    }
}
