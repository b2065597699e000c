/*
 * Reads the iso639 raw resource into a map from code to a ';'-separated list of names. It then
 * builds from that map a list of entries that print as "first name (code)". Both are lazy, so the
 * resource is read through PlayerEnvironment's context on first access.
 */
package com.selrano.android.player.language

import com.selrano.android.player.PlayerEnvironment
import com.selrano.android.player.R
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.regex.Pattern

class LanguageSupport {

    companion object {
        val languages: ArrayList<LanguageEntry> by lazy {
            val list = ArrayList<LanguageEntry>()
            // The list follows HashMap iteration, so entries come in no set order.
            for ((key, value) in dictionary) {
                // Several names of one language are separated by ';'
                list.add(LanguageEntry(key, value.split(";").toTypedArray()))
            }
            list
        }

        val dictionary: Map<String, String> by lazy {
            HashMap<String, String>().also {
                // Any failure to open or read the resource is caught silently, which leaves the
                // map empty or partly filled.
                try {
                    val inputStream = PlayerEnvironment.INSTANCE.context.resources.openRawResource(R.raw.iso639)
                    val bReader = BufferedReader(InputStreamReader(inputStream))
                    // Lines of the form "code" = "names";
                    val pattern = "\"(.*)\" = \"(.*)\";\$"
                    val r = Pattern.compile(pattern, Pattern.MULTILINE)
                    val m = r.matcher(bReader.use { reader -> reader.readText() })
                    // The pattern always has two groups, so every match is stored, and a repeated
                    // code keeps its last names. With MULTILINE, $ makes each match end its line
                    // with ";".
                    while (m.find()) if (m.groupCount() == 2) it[m.group(1)!!] = m.group(2)!!
                } catch (e: Exception) {}
            }
        }
    }

    class LanguageEntry(var code: String, var name: Array<String>) {
        override fun toString(): String {
            // split always returns at least one element, so name[0] exists for entries built from
            // the dictionary. For example, code "fr" with names "French" prints "French (fr)".
            return "${name[0]} ($code)"
        }
    }
}
