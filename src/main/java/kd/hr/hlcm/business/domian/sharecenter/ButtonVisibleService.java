/*
 * Maps request parameters from the shared center to a map of results about button visibility.
 */
package kd.hr.hlcm.business.domian.sharecenter;

import java.util.Map;

/**
 * 共享中心: 签署活动按钮可见性
 */
public interface ButtonVisibleService {

    Map<String, Object> buttonVisible(Map<String, Object> paramMap);
}
