/*
 * Binds the item_article layout to one Article. This abstract base holds references to the
 * layout's views and the current article, and it offers static entry points that either inflate
 * the layout or attach to an existing view. Every inflate and bind path goes through
 * ViewDataBinding or DataBindingUtil, which look the layout up in DataBinderMapperImpl and get
 * back an ArticleItemBindingImpl, and the cast narrows that to this type. Callers supply data
 * through setArticle, and the subclass copies it into the views on the next rebind.
 */
package com.evritix.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miredor.chiptextviewandroidx.AndroidXChipTextView;
import com.google.android.gms.ads.AdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.evritix.reader.data.local.Article;

/**
 * The view fields are assigned once in the constructor from the array that the subclass maps out
 * of the inflated hierarchy, so they point at the same views for the binding's whole life.
 */
public abstract class ArticleItemBinding extends ViewDataBinding {
    @NonNull
    public final AdView adView;
    @NonNull
    public final RelativeLayout cardView;
    @NonNull
    public final AndroidXChipTextView chipCategory;
    @NonNull
    public final RelativeLayout l1;
    @NonNull
    public final RoundedImageView postImg;
    @NonNull
    public final TextView titleText;
    /**
     * Only the subclass's setArticle writes this field, so getArticle returns whatever was last
     * set there, including null.
     */
    @Bindable
    protected Article mArticle;

    protected ArticleItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 AdView adView, RelativeLayout cardView, AndroidXChipTextView chipCategory, RelativeLayout l1,
                                 RoundedImageView postImg, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adView = adView;
        this.cardView = cardView;
        this.chipCategory = chipCategory;
        this.l1 = l1;
        this.postImg = postImg;
        this.titleText = titleText;
    }

    @Nullable
    public Article getArticle() {
        return mArticle;
    }

    /**
     * Implementations store the article, mark it dirty and schedule a rebind instead of touching
     * the views at once.
     */
    public abstract void setArticle(@Nullable Article article);

    @NonNull
    public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default binding component from DataBindingUtil, so callers that never set one
        // still get a binding.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     *
     * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_article, root, attachToRoot, component)
     */
    @NonNull
    @Deprecated
    public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ((ArticleItemBinding) ViewDataBinding.<ArticleItemBinding>inflateInternal(
                inflater, R.layout.item_article, root, attachToRoot, component));
    }

    @NonNull
    public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false, so the caller must add the returned root
        // view to a container itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     *
     * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.item_article, null, false, component)
     */
    @NonNull
    @Deprecated
    public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable Object component) {
        return ((ArticleItemBinding) ViewDataBinding.<ArticleItemBinding>inflateInternal(
                inflater, R.layout.item_article, null, false, component));
    }

    @NonNull
    public static ArticleItemBinding bind(@NonNull View view) {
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
    public static ArticleItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Throws when the view's tag is missing or is not the item_article root tag, because
        // DataBinderMapperImpl.getDataBinder checks that tag.
        return ((ArticleItemBinding) bind(component, view, R.layout.item_article));
    }
}
