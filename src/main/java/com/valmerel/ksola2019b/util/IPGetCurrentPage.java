/*
 * Callback that hands implementers one PdfRenderer.Page from the platform PDF renderer.
 */
package com.valmerel.ksola2019b.util;

import android.graphics.pdf.PdfRenderer;

public interface IPGetCurrentPage {
    void getCurrentPage(PdfRenderer.Page page);
}
