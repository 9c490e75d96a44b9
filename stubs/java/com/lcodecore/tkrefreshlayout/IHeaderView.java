/*
 * Stand-in for tkrefreshlayout's IHeaderView (com.lcodecore.tkrefreshlayout.IHeaderView): the
 * header that TwinklingRefreshLayout shows above its content while it is pulled and refreshing.
 */
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {

    View getView();

    /** fraction is how far the pull has gone past headHeight: over 1 means letting go refreshes. */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    void onFinish(OnAnimEndListener animEndListener);

    void reset();
}
