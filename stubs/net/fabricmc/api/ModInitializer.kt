// Stand-in for Fabric Loader's ModInitializer: the "main" entrypoint type, with only what this mod calls.
package net.fabricmc.api

fun interface ModInitializer {
    fun onInitialize()
}
