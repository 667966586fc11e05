package com.elrebex.base.response;

/**
 * Google Play 下单结果
 */
public class GooglePlayOrderModel {
}
