package com.ixtanex.uhome;

/**
 * Preview mode: the pages of screen cards.
 */
public class UPreviewManager {
    /** Cards on one page. */
    public static int ONE_PAGE_SIZE = 9;

    public UPreviewItem getUPreviewByCardIndex(int cardIndex) {
        // TODO(#10)
        return null;
    }
}
