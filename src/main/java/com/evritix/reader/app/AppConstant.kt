/*
 * Groups app-wide constants: display modes, the FCM broadcast action and its extra keys, WordPress
 * REST endpoints on the news site, keys for saved lists and login state, a permission request
 * code, and the default tab names.
 */
package com.evritix.reader.app

object AppConstant {
    const val MODE_DEFAULT = 0
    const val MODE_SONIC_WITH_OFFLINE_CACHE = 2

    const val broadcastIntentAction = "FCM_INTENT"
    const val fcmTitleKey = "id"
    const val fcmMessageKey = "message"
    /**
     * _embed makes WordPress include linked resources, such as media and authors, in each post.
     */
    const val API_POST = "https://news-site.example/wp-json/wp/v2/posts?_embed"
    const val API_CATEGORY = "https://news-site.example/wp-json/menus/v1/menus/10542"

    const val IS_LOGIN = "HAS_LOGIN"
    const val TAB_LIST_SAVED = "tabListSaved"
    const val POST_LIST = "postList"
    const val KATLIST = "catList"
    const val API_POST_DETAIL = "https://news-site.example/wp-json/wp/v2/posts?_embed"
    const val API_POST_COMMENT = "https://news-site.example/wp-json/wp/v2/comments?_embed"
    const val DEFAULT_AVATAR =
        "https://i2.wp.com/news-site.example/wp-content/uploads/2019/03/logo.png?ssl=1"
    const val PERMISSION_REQUEST_CODE_STORAGE = 1
    const val BASE_ENDPOINT = "https://news-site.example/wp-json/wp/v2/"
    /**
     * This is a val because a mutable list cannot be const. Every caller shares this one list, so
     * any change is seen everywhere.
     */
    val TAB_LIST = arrayListOf(
        "NASIONAL",
        "INTERNASIONAL",
        "TEKNOLOGI",
        "GADGET",
        "LIFESTYLE",
        "OLAHRAGA"
    )

    /**
     * Same value, 2, as MODE_SONIC_WITH_OFFLINE_CACHE.
     */
    const val MODE_SONIC = MODE_SONIC_WITH_OFFLINE_CACHE
}
