package com.fenrivel.base

import com.fenrivel.external.ads.di.getAdsModule
import com.fenrivel.external.attribution.di.getAttributionModule

/**
 * Module where we register all our modules
 */
object AppModules {

    /**
     * Both modules are built once, when AppModules is first used.
     */
    @JvmField
    val modules = listOf(getAdsModule(),  getAttributionModule())

}
