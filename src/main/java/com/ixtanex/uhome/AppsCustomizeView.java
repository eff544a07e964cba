package com.ixtanex.uhome;

/**
 * The app drawer, as a source of dragged items.
 */
interface AppsCustomizeView {
}
