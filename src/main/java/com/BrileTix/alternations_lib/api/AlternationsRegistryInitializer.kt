/*
 * Implemented by a mod's declared entrypoint class; AlternationsLib creates it and calls
 * onInitialize.
 */
package com.BrileTix.alternations_lib.api

fun interface AlternationsRegistryInitializer {
    fun onInitialize()
}
