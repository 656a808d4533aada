/*
 * Maps the item_article views into the base class and copies an Article's title, source name and
 * image URL into them. A bit mask tracks changes: setArticle sets bit 1, invalidateAll sets bit 2,
 * and requestRebind schedules executeBindings. executeBindings takes and clears the mask under the
 * object lock, then rewrites the views if either bit was set.
 */
package com.evritix.reader;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.miredor.chiptextviewandroidx.AndroidXChipTextView;
import com.google.android.gms.ads.AdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.evritix.reader.data.local.Article;
import com.evritix.reader.data.local.Source;
import com.evritix.reader.util.MyExtKt;

public class ArticleItemBindingImpl extends ArticleItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views found by id rather than by a binding expression go into the mapped array at these
        // fixed indexes, which match the casts of bindings[4] and bindings[5] in the constructor.
        sViewsWithIds.put(R.id.l1, 4);
        sViewsWithIds.put(R.id.ad_view, 5);
    }

    // dirty flag
    private long mDirtyFlags = -1;

    public ArticleItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The mapped array has six slots: slot 0 is the root card, slots 1 to 3 hold the chip,
        // title and image, and slots 4 and 5 hold the views looked up by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ArticleItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable objects are registered, which is why
        // onFieldChange returns false.
        super(bindingComponent, root, 0
                , (AdView) bindings[5]
                , (RelativeLayout) bindings[0]
                , (AndroidXChipTextView) bindings[1]
                , (RelativeLayout) bindings[4]
                , (RoundedImageView) bindings[3]
                , (TextView) bindings[2]
        );
        // The binding tags used during mapping are cleared, and setRootTag marks the root so this
        // binding can be found from it later.
        this.cardView.setTag(null);
        this.chipCategory.setTag(null);
        this.postImg.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 stands for everything; under the mask of 3 in executeBindings, it rebinds all
            // views even when the article is unchanged.
            mDirtyFlags = 2;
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
        if (BR.article == variableId) {
            setArticle((Article) variable);
        } else
            variableSet = false;
        return variableSet;
    }

    @Override
    public void setArticle(@Nullable Article Article) {
        this.mArticle = Article;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        // Listeners on this binding's article property are told at once, while the view update
        // waits for executeBindings.
        notifyPropertyChanged(BR.article);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Article article = mArticle;
        // For example, after setArticle alone the flags are 1, and 1 & 3 is nonzero; after
        // invalidateAll the flags are 2, and 2 & 3 is also nonzero.
        long dirtyFlags_0 = (dirtyFlags & 3);
        String articleTitle = null;
        String articleSourceName = null;
        String articleUrlToImage = null;
        Source articleSource = null;
        if (dirtyFlags_0 != 0) {
            if (article != null) {
                // read mArticle.title
                articleTitle = article.getTitle();
                // read mArticle.source
                articleSource = article.getSource();
                // read mArticle.urlToImage
                articleUrlToImage = article.getUrlToImage();
            }
            // With a null article, articleSource stays null, so the title, source name and image
            // URL are all null and each view is given null.
            if (articleSource != null) {
                // read mArticle.source.name
                articleSourceName = articleSource.getName();
            }
        }
        if (dirtyFlags_0 != 0) {
            this.chipCategory.setText(articleSourceName);
            MyExtKt.setArticleImage(this.postImg, articleUrlToImage);
            TextViewBindingAdapter.setText(this.titleText, articleTitle);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
