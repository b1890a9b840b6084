package com.brasavik.rcs.platform.network;

import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Traces the HTTP requests sent and the responses received, when the media traces are activated
 */
public class HttpTrace {

    private final boolean activated;

    /**
     * @param activated Trace or not
     */
    public HttpTrace(boolean activated) {
        this.activated = activated;
    }

    /**
     * Traces a request (SEND) or a response (RECEIVE) of a connection: its first line, headers and
     * body
     *
     * @param direction Direction
     * @param conn Connection; a request must be traced before it is sent, while its headers can
     *            still be read
     * @param logger Logger to trace with
     * @param content Body, may be null
     */
    public void trace(Logger.DIRECTION direction, HttpURLConnection conn, Logger logger, byte[] content) {
        if (!activated || logger == null || !logger.isActivated()) {
            return;
        }
        StringBuilder trace = new StringBuilder();
        Map<String, List<String>> headers;
        if (direction == Logger.DIRECTION.SEND) {
            trace.append(">>> ").append(conn.getRequestMethod()).append(' ').append(conn.getURL()).append('\n');
            headers = conn.getRequestProperties();
        } else {
            trace.append("<<< ").append(conn.getURL()).append('\n');
            headers = conn.getHeaderFields();
        }
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() == null) {
                // The status line of a response
                trace.append(header.getValue()).append('\n');
            } else {
                trace.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
            }
        }
        if (content != null) {
            trace.append('\n').append(new String(content, StringUtils.UTF8));
        }
        logger.debug(trace.toString());
    }
}
