/*
 * Stand-in for tkrefreshlayout's RefreshListenerAdapter
 * (com.lcodecore.tkrefreshlayout.RefreshListenerAdapter): what TwinklingRefreshLayout calls when a
 * pull down asks for a refresh and a pull up asks for more.
 */
package com.lcodecore.tkrefreshlayout;

/**
 * The library's adapter also has pull, release and finish callbacks, which this stub neither
 * declares nor calls.
 */
public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
