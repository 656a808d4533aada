/*
 * Connects a NewsViewModel to the news_fragment views: the swipe gesture calls refreshArticles,
 * and the spinner follows the view model's refreshing LiveData. A three-bit mask records what
 * changed: bit 1 is the refreshing value reported through onFieldChange, bit 2 is setViewModel,
 * and bit 4 is invalidateAll. executeBindings takes and clears the mask under the object lock and
 * registers the current LiveData again as local field 0. It rewires the listener only when the
 * view model or everything changed.
 */
package com.evritix.reader;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evritix.reader.screen.main.NewsViewModel;

public class NewsBindingImpl extends NewsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the RecyclerView is found by id, at index 2; index 1 is the SwipeRefreshLayout and
        // index 0 is the root LinearLayout.
        sViewsWithIds.put(R.id.recycler, 2);
    }

    // views
    @NonNull
    private final LinearLayout mboundView0;
    // listeners
    private OnRefreshListenerImpl mViewModelRefreshArticlesAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener;
    // dirty flag
    private long mDirtyFlags = -1;

    public NewsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots are mapped: the root, the swipe layout and the recycler.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private NewsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for the refreshing LiveData, which matches
        // updateLiveDataRegistration(0, ...) and case 0 in onFieldChange.
        super(bindingComponent, root, 1
                , (RecyclerView) bindings[2]
                , (SwipeRefreshLayout) bindings[1]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.swipeRefresh.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Value 4 is the everything bit; it passes both masks, 7 and 6, so both the listener
            // and the spinner are rewritten.
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((NewsViewModel) variable);
        } else
            variableSet = false;
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable NewsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelRefreshing((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelRefreshing(LiveData<Boolean> ViewModelRefreshing, int fieldId) {
        // Only a whole-object change (BR._all) marks bit 1, and returning true tells the base
        // class that a rebind is needed.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        NewsViewModel viewModel = mViewModel;
        // For example, when only the LiveData fires the flags are 1: 1 & 7 is nonzero, so the
        // spinner updates, while 1 & 6 is zero, so the listener is left alone.
        long dirtyFlags_0 = (dirtyFlags & 7);
        long dirtyFlags_1 = (dirtyFlags & 6);
        boolean viewModelRefreshingGetValue = false;
        OnRefreshListenerImpl viewModelRefreshArticlesAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener = null;
        LiveData<Boolean> viewModelRefreshing = null;
        // With a null view model this block is skipped, so the listener stays null and
        // setOnRefreshListener below removes any earlier one.
        if ((dirtyFlags_1 != 0) && (viewModel != null)) {
            // reuse the cached refresh listener
            OnRefreshListenerImpl tmpViewModelRefreshArticlesAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener = mViewModelRefreshArticlesAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener;
            if (tmpViewModelRefreshArticlesAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener == null) {
                tmpViewModelRefreshArticlesAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener = new OnRefreshListenerImpl();
                mViewModelRefreshArticlesAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener = tmpViewModelRefreshArticlesAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener;
            }
            viewModelRefreshArticlesAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener = tmpViewModelRefreshArticlesAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener.setValue(viewModel);
        }
        if ((dirtyFlags_0) != 0) {
            if (viewModel != null) {
                // read mViewModel.refreshing
                viewModelRefreshing = viewModel.getRefreshing();
            }
            // Registering null drops any LiveData observed before, so after the view model is
            // replaced, updates from the old one no longer arrive.
            updateLiveDataRegistration(0, viewModelRefreshing);
            // read androidx.databinding.ViewDataBinding.safeUnbox(mViewModel.refreshing.getValue())
            viewModelRefreshingGetValue = ViewDataBinding.safeUnbox(viewModelRefreshing != null ? viewModelRefreshing.getValue() : null);
        }
        if ((dirtyFlags & 6) != 0) {
            this.swipeRefresh.setOnRefreshListener(viewModelRefreshArticlesAndroidxSwiperefreshlayoutWidgetSwipeRefreshLayoutOnRefreshListener);
        }
        if ((dirtyFlags_0) != 0) {
            // A missing view model, a missing LiveData or a null value all unbox to false, which
            // turns the spinner off.
            this.swipeRefresh.setRefreshing(viewModelRefreshingGetValue);
        }
    }

    /**
     * Holds the view model that the swipe gesture forwards to; onRefresh calls refreshArticles on
     * whatever setValue stored last.
     */
    public static class OnRefreshListenerImpl implements SwipeRefreshLayout.OnRefreshListener {
        private NewsViewModel value;

        public OnRefreshListenerImpl setValue(NewsViewModel value) {
            this.value = value;
            // Returning null for a null view model lets the caller clear the swipe listener
            // instead of installing one with no target.
            return value == null ? null : this;
        }

        @Override
        public void onRefresh() {
            value.refreshArticles();
        }
    }
}
