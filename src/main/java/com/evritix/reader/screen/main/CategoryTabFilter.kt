/*
 * Keeps a category only when its upper-cased name appears in AppConstant.TAB_LIST.
 */
package com.evritix.reader.screen.main

import com.evritix.reader.app.AppConstant
import com.evritix.reader.data.model.CategoryItem

internal val CategoryTabFilter = fun(it: CategoryItem) = it.name?.toUpperCase() in AppConstant.TAB_LIST
