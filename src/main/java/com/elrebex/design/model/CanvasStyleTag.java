package com.elrebex.design.model;

import java.io.Serializable;

public class CanvasStyleTag implements Serializable
{
    /**
     * Stays 0 when no tag id is assigned.
     */
    public long styleTagId = 0;
    public String name;
}
