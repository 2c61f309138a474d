/*
 * Loads a message template by number and returns its title and content, either unchanged or with
 * ${field} placeholders filled from one record of the template's own entity. getTemplate throws a
 * business exception when the number is unknown. fill resolves each placeholder against the loaded
 * record, showing referenced objects by their name and dates as yyyy-MM-dd. All state is static
 * and the class cannot be instantiated.
 */
package kd.hr.hlcm.business.mq;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 消息模板解析：取消息模板（msg_template：number、title、content、entity）的标题和内容，
 * 内容中的 ${字段} 按模板业务对象的单据取值替换
 */
public class MessageTemplateParser {
    private static final Log LOGGER = LogFactory.getLog(MessageTemplateParser.class);
    private static final HRBaseServiceHelper TEMPLATE_HELPER = new HRBaseServiceHelper("msg_template");
    /**
     * Matches ${...} with word characters and dots inside, so a path such as ${org.name} is
     * captured whole in group 1. A placeholder with any other character stays in the text as
     * written.
     */
    private static final Pattern PARAM = Pattern.compile("\\$\\{([\\w.]+)}");

    private MessageTemplateParser() {
    }

    /**
     * 模板标题和内容原样返回
     */
    public static Tuple<String, String> getMessageContextNoParam(String templateNumber) {
        DynamicObject template = getTemplate(templateNumber);
        return new Tuple<>(template.getString("title"), template.getString("content"));
    }

    /**
     * 标题和内容中的参数按id对应单据取值
     */
    public static Tuple<String, String> getMessageContext(String templateNumber, long id) {
        DynamicObject template = getTemplate(templateNumber);
        // The record type comes from the template's entity field, so the same id means different
        // records for different templates. If no record is found, the text is still returned with
        // its placeholders blanked.
        DynamicObject bill = new HRBaseServiceHelper(template.getString("entity")).queryOne(id);
        LOGGER.info("MessageTemplateParser.getMessageContext template|{} id|{} found|{}", templateNumber, id, bill != null);
        return new Tuple<>(fill(template.getString("title"), bill), fill(template.getString("content"), bill));
    }

    private static DynamicObject getTemplate(String templateNumber) {
        DynamicObject template = TEMPLATE_HELPER.queryOne("number,title,content,entity",
            new QFilter[]{new QFilter("number", "=", templateNumber)});
        if (template == null) {
            throw new KDBizException(ResManager.loadKDString("消息模板“%s”不存在。", "MessageTemplateParser_0",
                "hr-hlcm-business", templateNumber));
        }
        return template;
    }

    private static String fill(String text, DynamicObject bill) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PARAM.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // A missing bill or an absent field value becomes an empty string, not the literal
            // placeholder.
            Object value = bill == null ? null : bill.get(matcher.group(1));
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).get("name");
            } else if (value instanceof Date) {
                // A new SimpleDateFormat is built for each match, because that class is not
                // thread-safe and must not be shared across static calls.
                value = new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
            }
            // quoteReplacement keeps any $ or backslash in the value from being read by
            // appendReplacement as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        // Copies the text after the last match. Text with no placeholder therefore comes back
        // unchanged.
        matcher.appendTail(sb);
        return sb.toString();
    }
}
