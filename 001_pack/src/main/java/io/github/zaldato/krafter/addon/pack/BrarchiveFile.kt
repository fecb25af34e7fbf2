/*
 * Reads and writes a flat archive format made of a 16-byte header (an 8-byte magic, a
 * little-endian entry count and version 1), a table of 256-byte entries, then the raw file
 * contents. unpack reads the table, orders the entries by offset, and copies each entry's bytes
 * into its own file under the destination folder, skipping any gaps between them. pack lists one
 * folder, writes a table whose offsets it computes from the file sizes, then appends the contents
 * in the same order so that the offsets match. Subfolders become separate archives through
 * recursion.
 */
package io.github.zaldato.krafter.addon.pack

import kotlinx.io.Sink
import kotlinx.io.buffered
import kotlinx.io.readIntLe
import kotlinx.io.readString
import kotlinx.io.writeIntLe
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem

class BrarchiveFile(
    val path: Path
) {

    /**
     * One parsed table row; size is the number of content bytes copied out for this name.
     */
    private class BrarchiveEntry(
        val name: String,
        /**
         * 相对于 Brarchive 文件头部的偏移量
         */
        val offset: Int,
        val size: Int,
    )

    companion object {

        /**
         * Checked against the first eight bytes read by unpack, and written by pack in the same
         * way.
         */
        private const val MAGIC = 9018218223661903910L

        /**
         * 条目名称必须是单个文件名，不能包含路径分隔符或指向上级目录
         */
        private fun isPlainFileName(name: String): Boolean {
            // Rejecting separators, "." and ".." keeps every output path directly inside the
            // unpack destination folder.
            return name.isNotEmpty() && name != "." && name != ".." &&
                '/' !in name && '\\' !in name && !Path(name).isAbsolute
        }

        /**
         * 去除 JSON 中的注释和多余空白
         */
        private fun trimJson(json: String): String {
            val sb = StringBuilder()
            var inString = false
            var inComment = false
            var inMultiLineComment = false
            var skipNext = false
            for (i in json.indices) {
                if (skipNext) {
                    skipNext = false
                    continue
                }
                val c = json[i]
                if (inString) {
                    sb.append(c)
                    if (c == '"' && json[i - 1] != '\\') {
                        inString = false
                    }
                } else if (inComment) {
                    if (c == '\n') {
                        inComment = false
                    }
                } else if (inMultiLineComment) {
                    if (c == '*' && i < json.length - 1 && json[i + 1] == '/') {
                        inMultiLineComment = false
                        skipNext = true
                    }
                } else {
                    if (c == '/' && i < json.length - 1) {
                        when (json[i + 1]) {
                            '*' -> {
                                inMultiLineComment = true
                                skipNext = true
                                continue
                            }
                            '/' -> {
                                inComment = true
                                skipNext = true
                                continue
                            }
                        }
                    }
                    if (c == '"') {
                        inString = true
                        sb.append(c)
                    } else if (c.isWhitespace()) {
                        val prev = sb.lastOrNull()
                        if (prev != null && !prev.isWhitespace() && prev != '{' &&
                            prev != '[' && prev != ':' && prev != ','
                        ) {
                            sb.append(' ')
                        }
                    } else {
                        sb.append(c)
                    }
                }
            }
            return sb.toString()
        }

        /**
         * 解包 brarchive 文件
         */
        fun unpack(
            src: Path,
            dst: Path,
            srcFs: FileSystem = SystemFileSystem,
            dstFs: FileSystem = SystemFileSystem
        ) {
            srcFs.source(src).buffered().use { source -> source.run {
                val magic = readLong()
                require(magic == MAGIC)
                // The count is read before the version, matching the order pack writes them in.
                val count = readIntLe()
                val version = readIntLe()
                require(version == 1)
                // An empty archive returns here, before any file is created, so entries[0] below
                // is never read on an empty array.
                if (count == 0) {
                    return
                }

                val entries = Array<BrarchiveEntry>(count) {
                    // Each table row is 256 bytes: a length byte masked to 0..255, a 247-byte name
                    // area padded after the name, then a 4-byte offset and a 4-byte size.
                    val nameLen = readByte().toLong() and 0xFF
                    val name = readString(nameLen)
                    skip(247 - nameLen)
                    val offset = readIntLe()
                    val size = readIntLe()
                    BrarchiveEntry(name, offset, size)
                }

                // The source is read forward only, so entries must be visited in file order for
                // the skips below to land on each entry's data.
                entries.sortBy { it.offset }

                // The end of the table, where content starts. For example, 2 entries give 16 + 2 *
                // 256 = 528.
                var currentOffset = 16 + count * 0x100
                // A first entry that points inside the header or the table is rejected as bad
                // format.
                if (currentOffset <= entries[0].offset) {
                    entries.forEach { entry ->
                        val diff = entry.offset - currentOffset
                        // Bytes between the end of the previous entry and this entry's offset are
                        // discarded.
                        if (diff > 0) {
                            skip(diff.toLong())
                        }
                        if (!isPlainFileName(entry.name)) {
                            throw IllegalArgumentException("bad format")
                        }
                        // Each entry is written to a file named after it, directly under dst.
                        dstFs.sink(Path(dst, entry.name)).use { sink ->
                            readTo(sink, entry.size.toLong())
                        }
                        // Tracks the end of this entry so the next diff counts only the gap.
                        currentOffset = entry.offset + entry.size
                    }
                } else {
                    throw IllegalArgumentException("bad format")
                }
            } }
        }

        /**
         * 打包到 brarchive 文件
         */
        fun pack(
            src: Path,
            dst: Path,
            srcFs: FileSystem = SystemFileSystem,
            dstFs: FileSystem = SystemFileSystem
        ) {
            val files = ArrayList<Path>()
            val dirs = ArrayList<Path>()
            srcFs.list(src).forEach { path ->
                val metadata = srcFs.metadataOrNull(path)
                // Anything whose metadata is missing or that is not a directory is packed as a
                // file.
                if (metadata?.isDirectory != true) {
                    files.add(path)
                } else {
                    dirs.add(path)
                }
            }

            dstFs.sink(dst).buffered().use { out: Sink ->
                out.writeLong(MAGIC)
                out.writeIntLe(files.size)
                out.writeIntLe(1)
                // The first file's data starts right after the table; each later offset adds the
                // previous file's size, e.g. sizes 10 and 20 with 2 files give offsets 528 and
                // 538.
                var offset = 16 + 256 * files.size
                files.forEach {
                    val name = it.name.encodeToByteArray()
                    out.writeByte(name.size.toByte())
                    out.write(name)
                    out.write(ByteArray(247 - name.size))
                    out.writeIntLe(offset)
                    // The size recorded here must equal the bytes copied later, or the offsets of
                    // the following entries would be wrong.
                    val fileSize = srcFs.metadataOrNull(it)!!.size.toInt()
                    out.writeIntLe(fileSize)
                    offset += fileSize
                }
                // Contents are appended in the same order as the table rows, which the computed
                // offsets rely on.
                files.forEach {
                    srcFs.source(it).buffered().use { input ->
                        input.transferTo(out)
                    }
                }
            }

            // An archive holds no folders: each subfolder gets its own archive beside this one
            dirs.forEach {
                // The folder's archive is named after the folder and placed in dst's parent, or
                // resolved relative to the current directory when dst has no parent.
                pack(it, dst.parent?.let { parent -> Path(parent, it.name) } ?: Path(it.name), srcFs, dstFs)
            }
        }

    }
}
