// Stand-in for Fabric Loader's ModContainer: one mod, found at the top of its folder or jar.
package net.fabricmc.loader.api

import net.fabricmc.loader.api.metadata.ModMetadata
import java.nio.file.Files
import java.nio.file.Path
import java.util.Optional

class ModContainer(val metadata: ModMetadata, private val root: Path) {
    fun findPath(file: String): Optional<Path> = Optional.of(root.resolve(file)).filter(Files::exists)
}
