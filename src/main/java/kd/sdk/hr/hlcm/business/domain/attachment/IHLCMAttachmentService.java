/*
 * Maps an attachment url to the url used for preview or download.
 */
package kd.sdk.hr.hlcm.business.domain.attachment;

/**
 * 扩展点：附件的真实预览、下载地址
 */
public interface IHLCMAttachmentService {

    String getRealPreviewUrl(String url);

    String getRealDownloadUrl(String url);
}
