/*
 * Runs the registry entrypoints collected by AlternationsPreInit during mod initialization,
 * ordering mods so that each mod's listed dependencies run first. onInitialize reads the shared
 * sets and maps in AlternationsLibVariables and orders the mod ids with sortMods. It then loads
 * each mod's entrypoint class by name and calls it if it implements
 * AlternationsRegistryInitializer. It relies on the pre-launch step having filled that state and
 * set isModsFound.
 */
package com.BrileTix.alternations_lib

import com.BrileTix.alternations_lib.api.AlternationsRegistryInitializer
import net.fabricmc.api.ModInitializer
import org.slf4j.Logger

class AlternationsLib : ModInitializer {
    val logger: Logger = AlternationsLibVariables.logger

    override fun onInitialize() {
        // isModsFound is set only when pre-launch registered at least one mod, so nothing runs
        // otherwise.
        if (!AlternationsLibVariables.isModsFound) {
            logger.warn("Initializing mods: skipped")
            return
        }
        logger.info("Initialization...")

        val sortedMods = sortMods(
            AlternationsLibVariables.taskIds,
            AlternationsLibVariables.dependencyGraph
        )

        if (sortedMods.isNotEmpty()) {
            logger.info("Mods found: ${sortedMods.size}")
        }

        sortedMods.forEach { modId ->
            val className = AlternationsLibVariables.entrypointClasses[modId] ?: return@forEach
            try {
                val clazz = Class.forName(className)
                if (AlternationsRegistryInitializer::class.java.isAssignableFrom(clazz)) {
                    // The class needs a public no-argument constructor; otherwise newInstance
                    // throws and the catch below logs it.
                    val entrypoint = clazz.getDeclaredConstructor().newInstance() as AlternationsRegistryInitializer
                    entrypoint.onInitialize()
                } else {
                    logger.warn("Class $className does not implement interface AlternationsRegistryInitializer!")
                }
            } catch (e: Exception) {
                logger.error("Error loading class $className for mod $modId", e)
                logger.warn("Minecraft may be corrupted, please disable or update the mod.")
            }
        }
    }

    // Depth-first topological sort: dependencies come before the mods that depend on them.
    private fun sortMods(
        modIds: Set<String>,
        graph: Map<String, List<String>>
    ): List<String> {
        val result = mutableListOf<String>()
        val visited = mutableSetOf<String>()
        val visiting = mutableSetOf<String>()

        fun dfs(id: String) {
            // An id still in visiting has been reached again through its own dependency chain, as
            // when A depends on B and B on A; check throws IllegalStateException, which
            // onInitialize does not catch.
            check(id !in visiting) { "Dead loop of dependencies in mod: $id" }
            if (id in visited) return

            visiting.add(id)

            graph[id]?.forEach { depId ->
                if (depId in modIds) {
                    dfs(depId)
                }
            }

            visiting.remove(id)
            visited.add(id)
            // Added after its dependencies in post-order, so if A depends on B the result is [B,
            // A].
            result.add(id)
        }

        modIds.forEach { id ->
            if (id !in visited) {
                dfs(id)
            }
        }

        return result
    }
}
