/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry here): a RecyclerView
 * adapter over a list. Each row is inflated from the layout and filled by convert(); a tap on a
 * row goes to the OnItemClickListener. Load-more: with a listener set and load-more enabled, a
 * non-empty list gets one more row (the SimpleLoadMoreView, counted by getItemCount()); when that
 * row is bound (scrolled into view) while idle, the listener's onLoadMoreRequested is posted, and
 * the row shows "loading" until loadMoreComplete() (idle again), loadMoreFail() (a tap on the row
 * asks again) or loadMoreEnd() (no more loads until the next complete or setNewData). An empty view, once set, is the only row of an empty list.
 * The holders are BaseViewHolder (K is BaseViewHolder at every caller).
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int LOADING_VIEW = -1;
    private static final int EMPTY_VIEW = -2;

    protected Context mContext;
    private List<T> mData;
    private final int mLayoutResId;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private boolean mLoadMoreEnable;
    private SimpleLoadMoreView mLoadMoreView = new SimpleLoadMoreView();
    private View mEmptyView;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mLayoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /** The item's view type (one layout: 0). */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** The layout of a view type. */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Takes this list itself (an empty one for null) and makes load-more idle again. */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        mLoadMoreView.setLoadMoreStatus(SimpleLoadMoreView.STATUS_DEFAULT);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        mData.addAll(newData);
        if (mData.size() == newData.size()) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(mData.size() - newData.size(), newData.size());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    /** The layout, inflated into the bound RecyclerView, shown while the list is empty. */
    public void setEmptyView(int layoutResId) {
        mEmptyView = LayoutInflater.from(mRecyclerView.getContext()).inflate(layoutResId, mRecyclerView, false);
        notifyDataSetChanged();
    }

    public void setLoadMoreView(SimpleLoadMoreView loadMoreView) {
        this.mLoadMoreView = loadMoreView;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.mRequestLoadMoreListener = listener;
        this.mLoadMoreEnable = true;
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
    }

    public void setEnableLoadMore(boolean enable) {
        int oldCount = getLoadMoreViewCount();
        mLoadMoreEnable = enable;
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(mData.size());
        } else if (oldCount == 0 && newCount == 1) {
            mLoadMoreView.setLoadMoreStatus(SimpleLoadMoreView.STATUS_DEFAULT);
            notifyItemInserted(mData.size());
        }
    }

    /** The page has come: the load-more row is idle again and loads when next bound. */
    public void loadMoreComplete() {
        if (getLoadMoreViewCount() == 0) return;
        mLoadMoreView.setLoadMoreStatus(SimpleLoadMoreView.STATUS_DEFAULT);
        notifyItemChanged(mData.size());
    }

    /** The page failed: the load-more row says so and asks again when tapped. */
    public void loadMoreFail() {
        if (getLoadMoreViewCount() == 0) return;
        mLoadMoreView.setLoadMoreStatus(SimpleLoadMoreView.STATUS_FAIL);
        notifyItemChanged(mData.size());
    }

    /** No more pages: the load-more row says so and asks for none. */
    public void loadMoreEnd() {
        if (getLoadMoreViewCount() == 0) return;
        mLoadMoreView.setLoadMoreStatus(SimpleLoadMoreView.STATUS_END);
        notifyItemChanged(mData.size());
    }

    private int getLoadMoreViewCount() {
        return mRequestLoadMoreListener != null && mLoadMoreEnable && !mData.isEmpty() ? 1 : 0;
    }

    private boolean isShowingEmptyView() {
        return mEmptyView != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return isShowingEmptyView() ? 1 : mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowingEmptyView()) return EMPTY_VIEW;
        if (position == mData.size()) return LOADING_VIEW;
        return getDefItemViewType(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == EMPTY_VIEW) {
            if (mEmptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
            }
            return (K) new BaseViewHolder(mEmptyView);
        }
        if (viewType == LOADING_VIEW) {
            K holder = (K) new BaseViewHolder(mLoadMoreView.createView(parent));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreView.getLoadMoreStatus() == SimpleLoadMoreView.STATUS_FAIL) {
                        mLoadMoreView.setLoadMoreStatus(SimpleLoadMoreView.STATUS_DEFAULT);
                        notifyItemChanged(mData.size());
                    }
                }
            });
            return holder;
        }
        final K holder = (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                if (mLoadMoreView.getLoadMoreStatus() == SimpleLoadMoreView.STATUS_DEFAULT) {
                    mLoadMoreView.setLoadMoreStatus(SimpleLoadMoreView.STATUS_LOADING);
                    requestLoadMore();
                }
                mLoadMoreView.convert((TextView) holder.itemView);
                break;
            default:
                convert(holder, getItem(position));
                break;
        }
    }

    private void requestLoadMore() {
        final RequestLoadMoreListener listener = mRequestLoadMoreListener;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                listener.onLoadMoreRequested();
            }
        };
        if (mRecyclerView != null) {
            mRecyclerView.post(request);
        } else {
            request.run();
        }
    }

    /** In a grid the load-more row and the empty view take the whole width. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == LOADING_VIEW || type == EMPTY_VIEW ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }
}
