/*
 * Checks that BrarchiveFile.pack and unpack round-trip a folder's files, and that unpack rejects a
 * damaged archive. Each test builds a source folder under a temporary directory, packs it into an
 * archive file, unpacks that into a fresh folder and compares names and bytes. The refusal test
 * keeps the good archive's bytes in memory, patches a copy for each case and writes it back over
 * the same file before unpacking.
 */
package io.github.zaldato.krafter.addon.pack

import java.nio.file.Files
import kotlin.io.path.createDirectory
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.readBytes
import kotlin.io.path.writeBytes
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.io.files.Path

class BrarchiveFileTest {
    /**
     * Under JUnit's default lifecycle each test method gets a new instance, so each test has its
     * own temporary directory. That lets both tests create "src" and "out", which createDirectory
     * would refuse if they already existed.
     */
    private val dir = Files.createTempDirectory("brarchive")

    @Test
    fun packThenUnpackGivesTheSameFiles() {
        val src = dir.resolve("src").createDirectory()
        // The entries are a 300-byte file whose values wrap past 127 into negative bytes, an empty
        // file, a non-ASCII name and a 200-character name.
        val files = mapOf("manifest.json" to "{\"a\": 1}".encodeToByteArray(), "b.bin" to ByteArray(300) { it.toByte() }, "empty" to ByteArray(0),
            "größe.json" to "{}".encodeToByteArray(), "n".repeat(200) to byteArrayOf(7))
        files.forEach { (name, bytes) -> src.resolve(name).writeBytes(bytes) }
        src.resolve("sub").createDirectory().resolve("c.txt").writeBytes(byteArrayOf(9))
        val archive = dir.resolve("pack.brarchive")
        BrarchiveFile.pack(Path(src.toString()), Path(archive.toString()))
        val out = dir.resolve("out").createDirectory()
        BrarchiveFile.unpack(Path(archive.toString()), Path(out.toString()))
        // Only the top-level files come out of this archive, so the set holds no "sub" entry.
        assertEquals(files.keys, out.listDirectoryEntries().map { it.name }.toSet())
        files.forEach { (name, bytes) -> assertContentEquals(bytes, out.resolve(name).readBytes()) }
        // the subfolder is packed into an archive of its own, beside the first
        val subOut = dir.resolve("subOut").createDirectory()
        BrarchiveFile.unpack(Path(dir.resolve("sub").toString()), Path(subOut.toString()))
        assertContentEquals(byteArrayOf(9), subOut.resolve("c.txt").readBytes())
    }

    @Test
    fun unpackRefusesWrongMagicAndPathNames() {
        val src = dir.resolve("src").createDirectory()
        src.resolve("xx").writeBytes(byteArrayOf(1, 2))
        val archive = dir.resolve("pack.brarchive")
        BrarchiveFile.pack(Path(src.toString()), Path(archive.toString()))
        val good = archive.readBytes()
        val out = dir.resolve("out").createDirectory()

        // Raising the first byte by one is enough to fail the magic check.
        val badMagic = good.copyOf().also { it[0] = (it[0] + 1).toByte() }
        archive.writeBytes(badMagic)
        assertFailsWith<IllegalArgumentException> { BrarchiveFile.unpack(Path(archive.toString()), Path(out.toString())) }

        // "xx" becomes "..", then a name with a separator
        for (name in listOf("..", "/x")) {
            val bad = good.copyOf()
            // Both names are two characters long like "xx", so writing the length and bytes in
            // place leaves the rest of the archive where it was.
            bad[16] = name.length.toByte()
            name.encodeToByteArray().copyInto(bad, 17)
            archive.writeBytes(bad)
            assertFailsWith<IllegalArgumentException> { BrarchiveFile.unpack(Path(archive.toString()), Path(out.toString())) }
        }
        // None of the three refused archives left a file behind in out.
        assertEquals(emptyList(), out.listDirectoryEntries())
    }
}
