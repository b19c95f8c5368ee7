/*
 * Registers MaxAdsModule as the app's AdsProvider in a Koin module returned by getAdsModule.
 */
package com.fenrivel.external.ads.di

import com.fenrivel.external.ads.MaxAdsModule
import com.fenrivel.external.ads.core.AdsProvider
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * With createdAtStart false, instances are built on first request.
 */
private val adsModuleDefinition = module(createdAtStart = false) {
    single { MaxAdsModule() } bind AdsProvider::class
}

/**
 * Koin module for Advertising-related dependencies.
 */
fun getAdsModule() = adsModuleDefinition
