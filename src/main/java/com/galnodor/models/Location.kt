package com.galnodor.models

import org.json.JSONObject

/**
 * A server file (name and URL), such as the splash background, in the form ParseDecoder reads.
 */
class Location(val name: String, val url: String) {

    val imageFile: JSONObject
        get() = JSONObject().put("__type", "File").put("name", name).put("url", url)
}
