// Stand-in for Fabric Loader's launch: every classpath root with a fabric.mod.json at its top is a
// mod; their "preLaunch" entrypoints are created and called, then their "main" ones.
package net.fabricmc.loader.launch

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.fabricmc.api.ModInitializer
import net.fabricmc.loader.api.FabricLoader
import net.fabricmc.loader.api.ModContainer
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint
import net.fabricmc.loader.api.metadata.ModMetadata
import java.io.File
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path

fun main() = launch(System.getProperty("java.class.path").split(File.pathSeparator).map { Path.of(it) })

fun launch(roots: List<Path>) {
    val mods = roots.mapNotNull { root ->
        val top = when {
            Files.isDirectory(root) -> root
            Files.isRegularFile(root) -> FileSystems.newFileSystem(root).getPath("/")
            else -> return@mapNotNull null
        }
        val json = top.resolve("fabric.mod.json")
        if (!Files.exists(json)) return@mapNotNull null
        val modJson = Files.newBufferedReader(json).use { JsonParser.parseReader(it).asJsonObject }
        modJson to ModContainer(ModMetadata(modJson.get("id").asString), top)
    }
    FabricLoader.setInstance(FabricLoader(mods.map { it.second }))

    for (kind in listOf("preLaunch", "main")) {
        for ((modJson, _) in mods) {
            val entrypoints: JsonObject = modJson.getAsJsonObject("entrypoints") ?: continue
            entrypoints.getAsJsonArray(kind)?.forEach {
                // This stub handles only a plain class name created through its no-argument
                // constructor. Fabric Loader also accepts entries written as objects with adapter
                // and value, and "Class::member" references.
                val entrypoint = Class.forName(it.asString).getDeclaredConstructor().newInstance()
                if (kind == "main") (entrypoint as ModInitializer).onInitialize() else (entrypoint as PreLaunchEntrypoint).onPreLaunch()
            }
        }
    }
}
