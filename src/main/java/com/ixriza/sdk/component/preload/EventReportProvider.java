package com.ixriza.sdk.component.preload;

/**
 * Takes the H5 preload's failures: where (the page set's match key), what (the URL that failed)
 * and the exception.
 */
public interface EventReportProvider {

    void report(String where, String what, String exception);
}
