/*
 * Binds the news_fragment layout to a NewsViewModel. This abstract base holds the RecyclerView,
 * the SwipeRefreshLayout and the current view model, plus static inflate and bind entry points.
 * Each entry point goes through ViewDataBinding or DataBindingUtil, which ask DataBinderMapperImpl
 * for the layout and get a NewsBindingImpl back. The view model is supplied through setViewModel,
 * and the subclass wires the refresh gesture and spinner to it on the next rebind.
 */
package com.evritix.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evritix.reader.screen.main.NewsViewModel;

/**
 * recycler and swipeRefresh are set once in the constructor and keep pointing at the same views
 * for the binding's whole life.
 */
public abstract class NewsBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recycler;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    /**
     * Only the subclass's setViewModel writes this field, so getViewModel returns null until it is
     * called.
     */
    @Bindable
    protected NewsViewModel mViewModel;

    protected NewsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                          RecyclerView recycler, SwipeRefreshLayout swipeRefresh) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recycler = recycler;
        this.swipeRefresh = swipeRefresh;
    }

    @Nullable
    public NewsViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(@Nullable NewsViewModel viewModel);

    @NonNull
    public static NewsBinding inflate(@NonNull LayoutInflater inflater,
                                      @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     *
     * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.news_fragment, root, attachToRoot, component)
     */
    @NonNull
    @Deprecated
    public static NewsBinding inflate(@NonNull LayoutInflater inflater,
                                      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true, the inflated root is added to root at once; with false, root
        // only supplies layout parameters.
        return ((NewsBinding) ViewDataBinding.<NewsBinding>inflateInternal(
                inflater, R.layout.news_fragment, root, attachToRoot, component));
    }

    @NonNull
    public static NewsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent given, the caller must add the returned root view to a container itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     *
     * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.news_fragment, null, false, component)
     */
    @NonNull
    @Deprecated
    public static NewsBinding inflate(@NonNull LayoutInflater inflater,
                                      @Nullable Object component) {
        return ((NewsBinding) ViewDataBinding.<NewsBinding>inflateInternal(
                inflater, R.layout.news_fragment, null, false, component));
    }

    @NonNull
    public static NewsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     *
     * @Deprecated Use DataBindingUtil.bind(view, component)
     */
    @NonNull
    @Deprecated
    public static NewsBinding bind(@NonNull View view, @Nullable Object component) {
        // Throws if the view's tag is missing or is not the news_fragment root tag.
        return ((NewsBinding) bind(component, view, R.layout.news_fragment));
    }
}
