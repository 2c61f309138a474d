/*
 * Pairs a level string with a message. The nested NoticeLevel supplies the level strings notice
 * and error through getVal, and with no setters a no-argument instance keeps both fields null.
 */
package kd.hr.hlcm.common.entity;

/**
 * 提示信息：级别与内容，空对象表示无提示
 */
public class NoticeEntity {

    private String level;

    private String message;

    public NoticeEntity() {
    }

    public NoticeEntity(String level, String message) {
        this.level = level;
        this.message = message;
    }

    public String getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 提示级别
     */
    public enum NoticeLevel {
        NOTICE("notice"),
        ERROR("error");

        private final String val;

        NoticeLevel(String val) {
            this.val = val;
        }

        public String getVal() {
            return val;
        }
    }
}
