/*
 * A list of design IDs returned by the server.
 */
package com.elrebex.base.model;

import java.util.List;

/**
 * 服务端生成的设计ID列表
 */
public class DesignIDDetail {
    public List<Long> idList;
}
