/*
 * Singleton access to bos_attachment through one shared helper created at class load, plus
 * building codes for copied attachments.
 */
package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 附件（bos_attachment）
 */
public class BosAttachmentRepository {
    private static final BosAttachmentRepository INSTANCE = new BosAttachmentRepository();
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("bos_attachment");

    private BosAttachmentRepository() {
    }

    public static BosAttachmentRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Both filters must match: finterid equal to interId and fbilltype equal to billType.
     */
    public DynamicObject[] queryByInterId(String interId, String billType, String selectProps) {
        return HELPER.query(selectProps,
            new QFilter[]{new QFilter("finterid", "=", interId), new QFilter("fbilltype", "=", billType)});
    }

    /**
     * 复制附件的新编码：源编码加新的唯一标识
     */
    public String getAttUid(String srcNumber) {
        // Example: source "A01" with a new uid u gives "A01-u"; a null source gives the bare uid.
        String uid = AttachmentServiceHelper.generateUid();
        return srcNumber == null ? uid : srcNumber + "-" + uid;
    }
}
