/*
 * Implementers supply every IModel accessor plus five more get and set pairs; the vip, buy and
 * collect flags are ints.
 */
package com.elrebex.base.response.ICommon;

/**
 * 模板类素材：在IModel的基础上带有模板ID、类型及会员、购买、收藏状态
 */
public interface ITemplateModel extends IModel {
    long getTemplateId();

    void setTemplateId(long templateId);

    int getTemplateType();

    void setTemplateType(int templateType);

    int getIsVip();

    void setIsVip(int isVip);

    int getIsBuy();

    void setIsBuy(int isBuy);

    int getIsCollect();

    void setIsCollect(int isCollect);
}
