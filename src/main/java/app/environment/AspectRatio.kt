/*
 * Holds the aspectRatio JSON object; both fields stay null when absent.
 */
package app.environment

import com.google.gson.annotations.SerializedName

data class AspectRatio(
     @SerializedName("lockOrientation")
     private val lockOrientation: String? = null,

    @SerializedName("landscape")
    private val landscape: String? = null
)
