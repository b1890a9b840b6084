package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

import java.util.ArrayList;

/**
 * Points in the order they were drawn.
 */
public class Points extends ArrayList<Point> {
    private static final long serialVersionUID = 1L;
}
