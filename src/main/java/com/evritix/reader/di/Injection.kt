/*
 * Builds the one Koin module the app starts with. It holds one shared Analytics, backed by
 * AnalyticsManager on the app context, and a view-model factory for each screen. MainViewModel
 * gets the Application, and NewsViewModel gets a new AppDispatchers each time it is built. Screens
 * obtain them with by viewModel(), which ties each instance to its owner's lifecycle.
 */
package com.evritix.reader.di

import com.evritix.reader.app.AppDispatchers
import com.evritix.reader.screen.detail.DetailViewModel
import com.evritix.reader.screen.login.LoginViewModel
import com.evritix.reader.screen.main.MainViewModel
import com.evritix.reader.screen.main.NewsViewModel
import com.evritix.reader.screen.search.SearchViewModel
import com.evritix.reader.screen.signup.SignUpViewModel
import com.evritix.reader.util.Analytics
import com.evritix.reader.util.AnalyticsManager
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object Injection {
    fun inject(): List<Module> = listOf(module {
        single<Analytics> { AnalyticsManager(androidContext()) }
        viewModel { MainViewModel(androidApplication()) }
        viewModel { NewsViewModel(AppDispatchers()) }
        viewModel { DetailViewModel() }
        viewModel { SearchViewModel() }
        viewModel { LoginViewModel() }
        viewModel { SignUpViewModel() }
    })
}
