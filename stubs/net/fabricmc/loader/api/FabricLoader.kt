// Stand-in for Fabric Loader's FabricLoader: lists the mods that the launcher found.
package net.fabricmc.loader.api

class FabricLoader(val allMods: List<ModContainer>) {
    companion object {
        private lateinit var instance: FabricLoader

        @JvmStatic
        fun getInstance(): FabricLoader = instance

        fun setInstance(loader: FabricLoader) {
            instance = loader
        }
    }
}
