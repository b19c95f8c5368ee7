package com.fenrivel.base.store

import com.google.gson.annotations.SerializedName

/**
 * The store product an item sells; id is the Play product id (in-app) or offer tag (subscription).
 */
data class Product(@SerializedName("id") val id: String)
