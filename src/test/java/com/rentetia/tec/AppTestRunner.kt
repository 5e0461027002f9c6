/*
 * Runs each test class under Robolectric with the app pointed at a local StubServer, started once
 * per JVM and shared through a system property. Its class-loader settings keep the server and gson
 * outside the sandbox, so the test code and the app see the same objects.
 */
package com.rentetia.tec

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubserver.StubServer

/**
 * Robolectric as the app's host here: before the application starts, the stand-in server (stubs/stubserver)
 * runs on this machine and the app's setting `tec.server.url` points every base URL at it.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        // as on a device, Retrofit (which asks the VM's name) hands its callbacks to the main thread
        System.setProperty("java.vm.name", "Dalvik")
        // Started only when the property is unset: later test classes reuse the first server's
        // URL, and a URL given from outside wins.
        if (System.getProperty(SERVER_PROPERTY) == null) {
            System.setProperty(SERVER_PROPERTY, StubServer.start().baseUrl())
        }
    }

    /**
     * The test's StubServer.start() is the server the app talks to: the stand-in server (and gson, the type of its
     * store's records) come from this runner's class loader, not from a sandbox's copy.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod?): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubserver.").doNotAcquirePackage("com.google.gson.").build()

    companion object {
        // The system property that carries the server's base URL.
        const val SERVER_PROPERTY = "tec.server.url"
    }
}
