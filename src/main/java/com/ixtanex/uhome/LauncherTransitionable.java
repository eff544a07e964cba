/*
 * Start and end callbacks a launcher transition sends to participating views, along with its
 * animator and direction.
 */
package com.ixtanex.uhome;

import android.animation.Animator;

interface LauncherTransitionable {
    boolean onLauncherTransitionStart(Launcher l, Animator animation, boolean toWorkspace);
    void onLauncherTransitionEnd(Launcher l, Animator animation, boolean toWorkspace);
}
