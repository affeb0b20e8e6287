/*
 * Base for the hikitsugi screens: it gives each fragment its own fragment-scoped
 * HikitsugiViewModel through viewModels() and an empty setup to override.
 */
package com.ixriza.sdk.user.hikitsugi.ui

import androidx.fragment.app.viewModels

import com.ixriza.sdk.user.hikitsugi.viewmodel.HikitsugiViewModel
import com.ixriza.sdk.user.ui.BaseUCFragment

abstract class BaseHikitsugiFragment :BaseUCFragment(){

    val hikitsugiViewModel: HikitsugiViewModel by viewModels()

    override fun setup() {
    }
}
