// Stand-in for Fabric Loader's ModMetadata: the "id" of a mod's fabric.mod.json.
package net.fabricmc.loader.api.metadata

class ModMetadata(val id: String)
