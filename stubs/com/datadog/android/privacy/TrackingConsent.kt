// Stand-in for the Datadog Android SDK 1.x tracking consent (not served).
package com.datadog.android.privacy

enum class TrackingConsent { GRANTED, NOT_GRANTED, PENDING }
