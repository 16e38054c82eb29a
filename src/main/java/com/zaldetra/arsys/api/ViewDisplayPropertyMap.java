package com.zaldetra.arsys.api;

/** The display properties of a view. */
public class ViewDisplayPropertyMap extends DisplayPropertyMap {
    private static final long serialVersionUID = 2291862049217093101L;
}
