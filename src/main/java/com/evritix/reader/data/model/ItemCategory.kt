/*
 * Holds one JSON record decoded with Gson, where each @SerializedName annotation ties a JSON key
 * to a Kotlin property whose name differs from it.
 */
package com.evritix.reader.data.model

import com.google.gson.annotations.SerializedName

/**
 * As a data class, two instances are equal only when all thirty-six properties match, and copy()
 * can change a single field. The key "object" is read into objectX because object is a Kotlin
 * keyword. iD and menuOrder are Long and dbId and postParent are Int, so those keys must hold JSON
 * numbers that fit those types. Counts and ids such as commentCount, objectId and menuItemParent
 * are kept as String and so take the raw JSON text. Gson fills the properties by reflection rather
 * than through this constructor, so Kotlin's non-null checks do not run on decoded values.
 */
data class ItemCategory(
    @SerializedName("ID")
    val iD: Long,
    @SerializedName("attr_title")
    val attrTitle: String,
    @SerializedName("classes")
    val classes: List<String>,
    @SerializedName("comment_count")
    val commentCount: String,
    @SerializedName("comment_status")
    val commentStatus: String,
    @SerializedName("db_id")
    val dbId: Int,
    @SerializedName("description")
    val description: String,
    @SerializedName("filter")
    val filter: String,
    @SerializedName("guid")
    val guid: String,
    @SerializedName("menu_item_parent")
    val menuItemParent: String,
    @SerializedName("menu_order")
    val menuOrder: Long,
    @SerializedName("object")
    val objectX: String,
    @SerializedName("object_id")
    val objectId: String,
    @SerializedName("ping_status")
    val pingStatus: String,
    @SerializedName("pinged")
    val pinged: String,
    @SerializedName("post_author")
    val postAuthor: String,
    @SerializedName("post_content")
    val postContent: String,
    @SerializedName("post_content_filtered")
    val postContentFiltered: String,
    @SerializedName("post_date")
    val postDate: String,
    @SerializedName("post_date_gmt")
    val postDateGmt: String,
    @SerializedName("post_excerpt")
    val postExcerpt: String,
    @SerializedName("post_mime_type")
    val postMimeType: String,
    @SerializedName("post_modified")
    val postModified: String,
    @SerializedName("post_modified_gmt")
    val postModifiedGmt: String,
    @SerializedName("post_name")
    val postName: String,
    @SerializedName("post_parent")
    val postParent: Int,
    @SerializedName("post_password")
    val postPassword: String,
    @SerializedName("post_status")
    val postStatus: String,
    @SerializedName("post_title")
    val postTitle: String,
    @SerializedName("post_type")
    val postType: String,
    @SerializedName("target")
    val target: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("to_ping")
    val toPing: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("type_label")
    val typeLabel: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("xfn")
    val xfn: String
)
