/*
 * Downloads media into a "media" subdirectory on the io executor, reusing a file already saved
 * under the same derived name, and hands the local path or the error to callbacks run on the cpu
 * executor. Each delivered path is kept in shared preferences, both in one set of downloaded paths
 * and as its own key holding when it was last recorded. At most once per calendar day,
 * clearExpiredFiles uses those timestamps to delete files recorded over a week ago.
 */
package io.privonor.wave

import android.text.format.DateUtils
import android.webkit.URLUtil
import io.privonor.wave.threading.cpuExecutor
import io.privonor.wave.threading.ioExecutor
import java.io.IOException
import java.util.UUID

internal class FileCache(
    private val httpCall: HttpCaller,
    private val fileUtils: FileUtils,
    private val sharedPref: SharedPrefs,
) {
    /**
     * Also called for cache hits, so reusing a file restarts its one-week expiry clock.
     */
    private fun recordDownload(file: String) {
        // Get current names
        val currentFiles = sharedPref.get(DOWNLOADED_FILES, emptySet<String>()).toMutableSet()
        sharedPref.put(file, Clock.now())
        // The set is rewritten only when the path is new; the timestamp above is refreshed either
        // way.
        if (currentFiles.add(file)) {
            sharedPref.put(DOWNLOADED_FILES, currentFiles)
        }
    }

    fun download(url: String, onSuccess: (String) -> Unit, onFailure: (Exception) -> Unit) {
        ioExecutor {
            // The guessed name comes from the last path segment alone, so a name derived from the
            // whole URL goes before it: another URL with the same last segment gets its own file.
            val fileName = "${UUID.nameUUIDFromBytes(url.toByteArray())}-${URLUtil.guessFileName(url, null, null)}"

            val existing = fileUtils.findExisting(fileName, "media")
            if (existing != null) {
                cpuExecutor {
                    recordDownload(existing)
                    onSuccess(existing)
                }
            } else {
                try {
                    val response = httpCall(
                        url = url,
                        headers = mapOf("Accept-Encoding" to "gzip"),
                    )
                    if (response.isSuccessful) {
                        // Only a length of exactly 0 is rejected, so a body of unknown (negative)
                        // length is still streamed; a null body or a zero length falls to the
                        // elvis branch below.
                        response.body?.takeIf { it.contentLength() != 0L }?.byteStream()?.use { istr ->
                            fileUtils.saveStream(
                                inputStream = istr,
                                fileName = fileName,
                                subDir = "media",
                            ).onFailure {
                                cpuExecutor {
                                    onFailure(IOException("Error trying to write persist response", it))
                                }
                            }.onSuccess {
                                cpuExecutor {
                                    recordDownload(it)
                                    onSuccess(it)
                                }
                            }
                        } ?: cpuExecutor {
                            onFailure(IOException("Empty response body was received: $url"))
                        }
                    } else {
                        cpuExecutor {
                            onFailure(IOException("Unsuccessful response code received: ${response.code}"))
                        }
                    }
                } catch (e: Exception) {
                    cpuExecutor {
                        onFailure(e)
                    }
                }
            }
        }
    }

    fun deleteFile(path: String) {
        ioExecutor { fileUtils.delete(path) }
    }

    // clear cache files older than a week
    fun clearExpiredFiles() {
        // The -1 default is never today, so cleanup runs when no check time has been stored yet.
        val lastCheckedTimestamp = sharedPref.get(MEDIA_CACHE_CHECKED_TIMESTAMP, -1L)
        // only clear expired cached assets once a day
        if (!DateUtils.isToday(lastCheckedTimestamp)) {
            // Stamped before the sweep, so a second call on the same day does nothing, even if
            // this one deleted nothing.
            sharedPref.put(MEDIA_CACHE_CHECKED_TIMESTAMP, Clock.now())

            val currentFiles = sharedPref.get(DOWNLOADED_FILES, emptySet<String>())
            if (currentFiles.isNotEmpty()) {
                val newFiles = currentFiles.toMutableSet()
                newFiles.removeAll { filePath ->
                    val expired = isExpired(filePath)
                    if (expired) {
                        // The file deletion is queued on the io executor, but the preference entry
                        // is removed at once.
                        ioExecutor { fileUtils.delete(filePath) }
                        sharedPref.remove(filePath)
                    }
                    expired
                }

                if (newFiles.size != currentFiles.size) {
                    sharedPref.put(DOWNLOADED_FILES, newFiles)
                }
            }
        }
    }

    private fun isExpired(file: String): Boolean {
        // A path with no stored timestamp defaults to now and never expires. For example, a path
        // recorded 8 days ago gives 691200000 ms, which is above 604800000, so it expires.
        return Clock.now() - sharedPref.get(file, Clock.now()) > ONE_WEEK_MS
    }

    companion object {
        private const val DOWNLOADED_FILES = "io.privonor.wave.DOWNLOADED_FILES"
        private const val MEDIA_CACHE_CHECKED_TIMESTAMP = "io.privonor.wave.MEDIA_CACHE_CHECKED_TIMESTAMP"
        private const val ONE_WEEK_MS = 604800000L
    }
}
