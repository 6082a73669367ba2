/*
 * Stand-in for MZBanner (com.zhouwei.mzbanner, not served by any registry here): makes a holder for
 * each banner page.
 */
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
