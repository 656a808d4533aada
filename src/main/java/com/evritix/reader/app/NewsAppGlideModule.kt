/*
 * Registers the app's Glide module so annotation processing generates the GlideApp API.
 */
package com.evritix.reader.app

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class NewsAppGlideModule : AppGlideModule()
