/*
 * Stand-in for tkrefreshlayout's OnAnimEndListener (com.lcodecore.tkrefreshlayout.OnAnimEndListener):
 * how a header tells TwinklingRefreshLayout that its finishing animation is over.
 */
package com.lcodecore.tkrefreshlayout;

public interface OnAnimEndListener {

    void onAnimEnd();
}
