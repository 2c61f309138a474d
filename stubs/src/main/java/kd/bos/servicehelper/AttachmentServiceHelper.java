/* Stand-in of the host platform's AttachmentServiceHelper: attachment panels as bos_attachment rows of the store. */
package kd.bos.servicehelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import hoststub.Store;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.FileNameUtils;

public class AttachmentServiceHelper {
    private static final String ENTITY = "bos_attachment";

    /** The attachments of a panel of a record, as the panel shows them. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panelKey) {
        QFilter[] filters = {new QFilter("fbilltype", "=", formId), new QFilter("finterid", "=", String.valueOf(pk)),
            new QFilter("fattachmentpanel", "=", panelKey)};
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : Store.get().find(ENTITY, filters)) {
            Map<String, Object> att = new LinkedHashMap<>();
            att.put("uid", row.getString("FNUMBER"));
            att.put("name", row.getString("fattachmentname") + "." + row.getString("fextname"));
            att.put("url", row.getString("ffileid"));
            att.put("size", row.get("fattachmentsize"));
            att.put("createdate", row.getDate("fcreatetime"));
            out.add(att);
        }
        return out;
    }

    public static String generateUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Moves the temporary files of each panel into the record's storage and adds their attachment rows. */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String formId, Object pk, String appId, Map<String, Object> panels) {
        FileService files = FileServiceFactory.getAttachmentFileService();
        RequestContext ctx = RequestContext.get();
        for (Map.Entry<String, Object> panel : panels.entrySet()) {
            for (Map<String, Object> att : (List<Map<String, Object>>) panel.getValue()) {
                String name = String.valueOf(att.get("name"));
                String path = FileNameUtils.getAttachmentFileName(ctx.getTenantId(), ctx.getAccountId(), appId, formId,
                    String.valueOf(pk), name);
                try (InputStream in = files.getInputStream(String.valueOf(att.get("url")))) {
                    files.upload(new FileItem(name, path, in));
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                int dot = name.lastIndexOf('.');
                DynamicObject row = new DynamicObject(ENTITY);
                row.set("finterid", String.valueOf(pk));
                row.set("fbilltype", formId);
                row.set("fattachmentpanel", panel.getKey());
                row.set("ffileid", path);
                row.set("fattachmentname", dot > 0 ? name.substring(0, dot) : name);
                row.set("fextname", dot > 0 ? name.substring(dot + 1) : "");
                row.set("fattachmentsize", files.getFileSize(path));
                row.set("fcreatetime", new Date());
                row.set("FNUMBER", att.containsKey("uid") ? String.valueOf(att.get("uid")) : generateUid());
                Store.get().save(ENTITY, row);
            }
        }
    }
}
