/*
 * Returns the given url unchanged, null included, for both the preview and the download address.
 */
package kd.hr.hlcm.business.domian.proxy.impl;

import kd.sdk.hr.hlcm.business.domain.attachment.IHLCMAttachmentService;

/**
 * 默认实现：地址即真实地址
 */
public class HLCMAttachmentService implements IHLCMAttachmentService {

    @Override
    public String getRealPreviewUrl(String url) {
        return url;
    }

    @Override
    public String getRealDownloadUrl(String url) {
        return url;
    }
}
