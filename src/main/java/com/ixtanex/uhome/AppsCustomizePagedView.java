package com.ixtanex.uhome;

/**
 * The app drawer's pages.
 */
public class AppsCustomizePagedView {
    /** How the drawer's pages move; the stored setting names one. */
    public enum TransitionEffect {
        Standard, Tablet, RotateUp, RotateDown, CubeIn, CubeOut, Stack, Accordion
    }
}
