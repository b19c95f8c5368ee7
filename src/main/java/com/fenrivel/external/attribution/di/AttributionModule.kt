/*
 * Provides a Koin module that binds AppsflyerAttributionService as the AttributionSdk.
 */
package com.fenrivel.external.attribution.di

import analytics.attribution.AppsflyerAttributionService
import analytics.attribution.model.AttributionSdk
import org.koin.dsl.bind
import org.koin.dsl.module

private val attributionModuleDefinition = module(createdAtStart = false) {
    // bind lets callers resolve the one shared instance by the AttributionSdk interface type.
    single { AppsflyerAttributionService() } bind AttributionSdk::class
}

/**
 * Koin module for Attribution-related dependencies.
 */
fun getAttributionModule() = attributionModuleDefinition
