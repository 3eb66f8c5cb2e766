/*
 * Scans every loaded mod's fabric.mod.json before launch and records each mod that carries an
 * AlternationsLib block, either at the root or under "custom"; the root block wins if both exist.
 * For each such mod, parseBlockAL stores its dependency ids, its optional entrypoint class name
 * and its id in AlternationsLibVariables. After the scan, isModsFound is set if any mod was
 * recorded, and AlternationsLib.onInitialize checks that flag before running entrypoints.
 */
package com.BrileTix.alternations_lib

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.fabricmc.loader.api.FabricLoader
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint
import org.slf4j.Logger
import java.nio.file.Files

class AlternationsPreInit : PreLaunchEntrypoint {
    val logger: Logger = AlternationsLibVariables.logger

    /**
     * Called only for blocks that are JSON objects; a missing or non-array "depends" yields an
     * empty dependency list.
     */
    private fun parseBlockAL(modId: String, alternationsObj: JsonObject) {
        val depsList = mutableListOf<String>()

        if (alternationsObj.has("depends") && alternationsObj.get("depends").isJsonArray) {
            val depsArray = alternationsObj.getAsJsonArray("depends")
            for (i in 0 until depsArray.size()) {
                // asString throws on objects or arrays; the exception reaches the catch in
                // onPreLaunch before the mod is registered.
                depsList.add(depsArray[i].asString)
            }
        }
        if (alternationsObj.has("entrypoint")) {
            // asString throws for non-primitive values, so a mod with a malformed entrypoint is
            // never added to taskIds or the graph.
            AlternationsLibVariables.entrypointClasses[modId] = alternationsObj.get("entrypoint").asString
        }
        // If the same mod id appears twice, its graph entry is overwritten, and taskIds keeps one
        // copy because it is a set.
        AlternationsLibVariables.taskIds.add(modId)
        AlternationsLibVariables.dependencyGraph[modId] = depsList
    }

    override fun onPreLaunch() {
        logger.info("Parsing json mods...")

        FabricLoader.getInstance().allMods.forEach { mod ->
            val modId = mod.metadata.id

            // Mods with no fabric.mod.json path are skipped.
            val jsonPath = mod.findPath("fabric.mod.json").orElse(null) ?: return@forEach

            try {
                if (Files.exists(jsonPath)) {
                    Files.newInputStream(jsonPath).bufferedReader(Charsets.UTF_8).use { reader ->
                        val rootObj = JsonParser.parseReader(reader).asJsonObject
                        var alternationsBlock: JsonObject? = null

                        if (rootObj.has("AlternationsLib") && rootObj.get("AlternationsLib").isJsonObject) {
                            alternationsBlock = rootObj.getAsJsonObject("AlternationsLib")
                        }
                        else if (rootObj.has("custom") && rootObj.get("custom").isJsonObject) {
                            val customObj = rootObj.getAsJsonObject("custom")
                            if (customObj.has("AlternationsLib") &&
                                customObj.get("AlternationsLib").isJsonObject
                            ) {
                                alternationsBlock = customObj.getAsJsonObject("AlternationsLib")
                            }
                        }

                        if (alternationsBlock != null) {
                            parseBlockAL(modId, alternationsBlock)
                        }
                    }
                }
            } catch (e: Exception) {
                logger.error("Failed to parse fabric.mod.json for mod $modId", e)
                e.printStackTrace()
            }
        }
        if (AlternationsLibVariables.taskIds.isNotEmpty()) {
            logger.info("Parsing json mods complete")
            AlternationsLibVariables.isModsFound = true
        } else {
            logger.warn("No mods found in the use Alternations Lib")
        }
    }
}
