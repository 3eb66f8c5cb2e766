package com.BrileTix.alternations_lib

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Holds the state shared between the pre-launch parser, which fills it, and the main initializer,
 * which reads it, with every entry keyed by mod id.
 */
object AlternationsLibVariables {
    @JvmField
    val logger: Logger = LoggerFactory.getLogger("Alternations Lib")

    @JvmField
    val taskIds = mutableSetOf<String>()
    @JvmField
    val dependencyGraph = mutableMapOf<String, List<String>>()
    @JvmField
    val entrypointClasses = mutableMapOf<String, String>()

    @JvmField
    var isModsFound: Boolean = false
}
