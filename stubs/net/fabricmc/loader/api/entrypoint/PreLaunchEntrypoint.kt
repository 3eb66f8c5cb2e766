// Stand-in for Fabric Loader's PreLaunchEntrypoint: the "preLaunch" entrypoint type, with only what this mod calls.
package net.fabricmc.loader.api.entrypoint

fun interface PreLaunchEntrypoint {
    fun onPreLaunch()
}
