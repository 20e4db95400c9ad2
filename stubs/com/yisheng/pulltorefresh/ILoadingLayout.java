// Stands in for the PullToRefresh library's loading-layout proxy (com.yisheng.pulltorefresh).
package com.yisheng.pulltorefresh;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
