/*
 * Material counts as VIP only when it implements ITemplateModel and getIsVip returns exactly 1;
 * all other models are false.
 */
package com.elrebex.base.util;

import com.elrebex.base.response.ICommon.IModel;
import com.elrebex.base.response.ICommon.ITemplateModel;

public class DesignUtils {

    /**
     * 判断物料是否是VIP物料
     */
    public static boolean isVipMaterial(IModel materialInfo) {
        if (materialInfo instanceof ITemplateModel) {
            return ((ITemplateModel) materialInfo).getIsVip() == 1;
        }
        return false;
    }
}
