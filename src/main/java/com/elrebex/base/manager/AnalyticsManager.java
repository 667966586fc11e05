package com.elrebex.base.manager;

import com.elrebex.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage events handed to the app's analytics through BaseApplication.reportEvent.
 */
public class AnalyticsManager {
    public static final String EVENT_USED_TEMPLATE = "used_template";
    public static final String PARAM_TEMPLATE_ID = "template_id";

    /**
     * A work was first saved from this template.
     */
    public static void usedTemplateReport(long templateId) {
        Map<String, String> map = new HashMap<>();
        map.put(PARAM_TEMPLATE_ID, String.valueOf(templateId));
        BaseApplication.getDefaultApplication().reportEvent(EVENT_USED_TEMPLATE, map);
    }
}
