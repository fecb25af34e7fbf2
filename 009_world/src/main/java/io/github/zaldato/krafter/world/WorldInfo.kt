/*
 * Scans a worlds directory and builds a summary record for each subdirectory holding a regular
 * level.dat file. loadWorlds reads that file through LevelData, optionally skipping legacy worlds,
 * and pairs the returned name, game type, prid and last-played time with the folder's total byte
 * size from getSize. If reading a world throws an IOException, its stack trace is printed and that
 * world is left out, while the scan continues with the next entry.
 */
package io.github.zaldato.krafter.world

import java.io.IOException

import kotlinx.io.buffered
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem

data class WorldInfo(
    val path: Path,
    val name: String,
    val type: Int,
    val prid: String,
    val time: Long,
    val size: Long
) {

    companion object {
        fun loadWorlds(worldPath: Path, fileSystem: FileSystem = SystemFileSystem, ignoreLegacyWorld: Boolean = true): List<WorldInfo> {
            val result = mutableListOf<WorldInfo>()

            // Results follow the order fileSystem.list returns. Entries with no level.dat beneath
            // them, including plain files, are skipped.
            for (path in fileSystem.list(worldPath)) {
                val levelDatFile = Path(path, "level.dat")

                if (!fileSystem.exists(levelDatFile)) {
                    continue
                }

                val metadata = fileSystem.metadataOrNull(levelDatFile)
                if (metadata != null && metadata.isRegularFile) {
                    fileSystem.source(levelDatFile).buffered().use { src ->
                        try {
                            // Legacy worlds are left out of the result when ignoreLegacyWorld is set.
                            if (ignoreLegacyWorld && LevelData.isLegacyWorld(src)) {
                                // return@use leaves only the use block, so the source is still
                                // closed and the loop moves on to the next entry.
                                return@use
                            }
                            val levelData = LevelData.load(src)

                            val size = getSize(path, fileSystem)

                            result.add(WorldInfo(path, levelData.name, levelData.gameType, levelData.prid, levelData.lastPlayedTime, size))
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            return result
        }

        // Total size of all files below the given directory, recursing into subdirectories.
        private fun getSize(path: Path, fileSystem: FileSystem): Long {
            var size = 0L

            fileSystem.list(path).forEach {
                // An entry whose metadata cannot be read adds nothing instead of ending the sum.
                val meta = fileSystem.metadataOrNull(it) ?: return@forEach
                if (meta.isDirectory) {
                    size += getSize(it, fileSystem)
                } else {
                    size += meta.size
                }
            }

            return size
        }
    }
}
