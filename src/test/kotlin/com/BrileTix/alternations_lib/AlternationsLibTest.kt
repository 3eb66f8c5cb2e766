/*
 * Runs the stub launcher over temporary mod folders that hold only a fabric.mod.json, then checks
 * what the library records in AlternationsLibVariables and the order in which it calls
 * entrypoints. Recorder subclasses add their simple names to the shared top-level calls list.
 * reset clears that list and the library's shared state before each test, because both would
 * otherwise carry over from one launch to the next.
 */
package com.BrileTix.alternations_lib

import com.BrileTix.alternations_lib.api.AlternationsRegistryInitializer
import net.fabricmc.loader.launch.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * Filled in call order, so tests can compare the exact sequence of initializations.
 */
val calls = mutableListOf<String>()

open class Recorder : AlternationsRegistryInitializer {
    override fun onInitialize() {
        // For the subclasses this gives "A", "B" or "C", the strings the expected lists use.
        calls.add(javaClass.simpleName)
    }
}

class A : Recorder()
class B : Recorder()
class C : Recorder()

class AlternationsLibTest {
    @TempDir
    lateinit var dir: Path

    @BeforeEach
    fun reset() {
        calls.clear()
        AlternationsLibVariables.taskIds.clear()
        AlternationsLibVariables.dependencyGraph.clear()
        AlternationsLibVariables.entrypointClasses.clear()
        AlternationsLibVariables.isModsFound = false
    }

    /**
     * The json text is spliced in after the id field, so it must be one or more whole JSON
     * members. For example, mod("b", block("B")) writes {"id": "b", "AlternationsLib":
     * {"entrypoint": "B", "depends": []}}.
     */
    private fun mod(id: String, json: String): Path = dir.resolve(id).also {
        Files.createDirectories(it)
        Files.writeString(it.resolve("fabric.mod.json"), """{"id": "$id", $json}""")
    }

    // This mod's own build output comes first, as on the launcher's classpath.
    private fun run(vararg mods: Path) = launch(listOf(Path.of("target/classes")) + mods)

    /**
     * depends is inserted as raw JSON, so callers pass text such as ["b"] or a quoted string.
     */
    private fun block(entrypoint: String, depends: String = "[]") =
        """"AlternationsLib": {"entrypoint": "$entrypoint", "depends": $depends}"""

    @Test
    fun preLaunchRegistersBlocksAtTopLevelAndUnderCustom() {
        // Mod a has its block at the top level and mod b has it under custom. The entrypoints "A"
        // and "B" are bare names, so only registration is asserted.
        run(mod("a", block("A", """["b"]""")), mod("b", """"custom": {${block("B")}}"""))

        assertEquals(setOf("a", "b"), AlternationsLibVariables.taskIds)
        assertEquals(mapOf("a" to "A", "b" to "B"), AlternationsLibVariables.entrypointClasses)
        assertEquals(mapOf("a" to listOf("b"), "b" to listOf()), AlternationsLibVariables.dependencyGraph)
        assertTrue(AlternationsLibVariables.isModsFound)
    }

    @Test
    fun initializationCallsDependenciesFirst() {
        // Mods are given in reverse dependency order (c needs b, b needs a), so the expected A, B,
        // C order can come only from the dependencies.
        run(
            mod("c", block(C::class.java.name, """["b"]""")),
            mod("b", block(B::class.java.name, """["a"]""")),
            mod("a", block(A::class.java.name)),
        )

        assertEquals(listOf("A", "B", "C"), calls)
    }

    @Test
    fun topLevelBlockWinsNonArrayDependsIsNoneAndUnknownIdsArePassedOver() {
        // x has blocks both at the top level and under custom. Its depends is the string "y", not
        // an array, so it counts as no dependencies and x and y form no cycle. The dependency
        // "missing" of y names no mod.
        run(
            mod("y", block(B::class.java.name, """["missing", "x"]""")),
            mod("x", "${block(A::class.java.name, "\"y\"")}, \"custom\": {${block("C")}}"),
        )

        assertEquals(A::class.java.name, AlternationsLibVariables.entrypointClasses["x"])
        assertEquals(listOf<String>(), AlternationsLibVariables.dependencyGraph["x"])
        assertEquals(listOf("A", "B"), calls)
    }

    @Test
    fun unreadableBlockIsLoggedAndOtherModsStillRegister() {
        // The depends value [{}] is what makes this block unreadable. The test expects bad to be
        // left out while good still registers and runs.
        run(mod("bad", block(C::class.java.name, "[{}]")), mod("good", block(A::class.java.name)))

        assertEquals(setOf("good"), AlternationsLibVariables.taskIds)
        assertEquals(listOf("A"), calls)
    }

    @Test
    fun noBlockAnywhereSkipsInitialization() {
        // Here AlternationsLib is a string rather than an object, so the mod has no block.
        run(mod("plain", """"AlternationsLib": "${A::class.java.name}""""))

        assertFalse(AlternationsLibVariables.isModsFound)
        assertEquals(listOf<String>(), calls)
    }

    @Test
    fun entrypointsThatDoNotImplementTheInterfaceOrDoNotExistArePassedOver() {
        // java.lang.Object does not implement the interface, and no.such.Entrypoint cannot be
        // loaded. good depends on both.
        run(
            mod("other", block("java.lang.Object")),
            mod("missing", block("no.such.Entrypoint")),
            mod("good", block(A::class.java.name, """["other", "missing"]""")),
        )

        assertEquals(listOf("A"), calls)
    }

    @Test
    fun dependencyCycleThrowsAndCallsNoEntrypoint() {
        val error = assertThrows<IllegalStateException> {
            // Each mod depends on the other.
            run(mod("a", block(A::class.java.name, """["b"]""")), mod("b", block(B::class.java.name, """["a"]""")))
        }

        assertTrue("Dead loop of dependencies" in error.message!!)
        assertEquals(listOf<String>(), calls)
    }
}
