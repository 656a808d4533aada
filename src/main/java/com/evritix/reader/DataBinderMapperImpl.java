/*
 * Turns a layout resource id and a root view tag into the matching binding for the two layouts
 * here. getDataBinder translates the resource id to a local constant, checks the root tag, and
 * builds ArticleItemBindingImpl or NewsBindingImpl. Unknown layouts yield null, so the mappers
 * from collectDependencies can be asked instead. getLayoutId and convertBrIdToString do the
 * reverse lookups from tag strings and from BR ids.
 */
package com.evritix.reader;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final int LAYOUT_ITEMARTICLE = 1;

    private static final int LAYOUT_NEWSFRAGMENT = 2;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    static {
        // Local ids start at 1 because SparseIntArray.get returns 0 for an absent key, and the
        // check below treats 0 as not handled here.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_article, LAYOUT_ITEMARTICLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.news_fragment, LAYOUT_NEWSFRAGMENT);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ITEMARTICLE: {
                    // The tag must equal the expected layout's root tag exactly; for example, the
                    // news_fragment root passed with item_article's id throws
                    // IllegalArgumentException.
                    if ("layout/item_article_0".equals(tag)) {
                        return new ArticleItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_article is invalid. Received: " + tag);
                }
                case LAYOUT_NEWSFRAGMENT: {
                    if ("layout/news_fragment_0".equals(tag)) {
                        return new NewsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for news_fragment is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        // Neither layout is handled in this multi-view form: for a known layout only the first
        // view's tag is checked, and the method returns null either way.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // A null or unknown tag maps to 0, the same value that INTERNAL_LAYOUT_ID_LOOKUP uses for
        // a layout not handled here.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for any id not in InnerBrLookup.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Adds the base-adapters mapper so that lookups this class cannot answer can fall through
        // to it.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Each lookup table sits in its own nested class, so its static block runs only when that
     * table is first used.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(4);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "viewModel");
            sKeys.put(2, "article");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

        static {
            sKeys.put("layout/item_article_0", R.layout.item_article);
            sKeys.put("layout/news_fragment_0", R.layout.news_fragment);
        }
    }
}
