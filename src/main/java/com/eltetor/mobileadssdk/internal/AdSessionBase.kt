/*
 * Starts an open measurement session for a VAST ad and keeps its session and impression handle in
 * adSession and adEvents. It reads the measurement script from a raw resource and turns each
 * verification that has a javascript URL into a verification resource. Verifications without a URL
 * fire their not-executed trackers instead. It then builds the session context, checks activation,
 * creates the session and registers a new impression handle on its publisher. Any step can throw,
 * so both fields may stay null or hold an earlier value.
 */
package com.eltetor.mobileadssdk.internal

import android.text.TextUtils
import com.eltetor.mobileadssdk.RawResourceIds
import java.net.MalformedURLException
import java.net.URL

internal abstract class AdSessionBase {

  var adSession: OmidAdSession? = null
  var adEvents: OmidImpressionHandle? = null

  @Throws(MalformedURLException::class)
  fun startSession(vastAdData: VastAdData) {
    val sessionConfig = OmidSessionConfig(OmidOwner.NATIVE)
    if (TextUtils.isEmpty("ExamplePartner")) {
      throw IllegalArgumentException("Name is null or empty")
    }
    if (TextUtils.isEmpty("2.0.0")) {
      throw IllegalArgumentException("Version is null or empty")
    }
    val partner = OmidPartner()
    val script = EltetorInternal.applicationContext.resources
      .openRawResource(RawResourceIds.OMSDK_V1)
      .bufferedReader()
      .use { it.readText() }

    val verificationResources = ArrayList<OmidVerificationResource>()
    // A verification with a URL but no parameters is added with only its URL. One with parameters
    // also needs a non-empty vendor, or the whole call throws IllegalArgumentException. A
    // malformed URL throws MalformedURLException.
    for (verification in vastAdData.verifications) {
      val resourceUrl = verification.javascriptResource
      if (resourceUrl != null) {
        if (verification.verificationParameters == null) {
          verificationResources.add(OmidVerificationResource(null, URL(resourceUrl), null))
          continue
        }
        val vendorKey = verification.vendor
        val url = URL(resourceUrl)
        val parameters = verification.verificationParameters
        if (TextUtils.isEmpty(vendorKey)) {
          throw IllegalArgumentException("VendorKey is null or empty")
        }
        if (TextUtils.isEmpty(parameters)) {
          throw IllegalArgumentException("VerificationParameters is null or empty")
        }
        verificationResources.add(OmidVerificationResource(vendorKey, url, parameters))
        continue
      }
      // no script to verify with: report the verification as not executed
      verification.trackingEvents?.let {
        // Tracker.dispatchEvents receives the ad data along with these trackers, so the report is
        // tied to this ad.
        Tracker.dispatchEvents(it.notExecutedTrackers, vastAdData, null, 3)
      }
    }

    OmidPreconditions.checkNotNull(script, "OM SDK JS script content is null")
    val sessionContext = OmidSessionContext(partner, script, verificationResources)
    // The activation check runs after the loop, so not-executed trackers have already been sent
    // when this throws.
    if (!OmidActivation.instance.active) {
      throw IllegalStateException("Method called before OM SDK activation")
    }

    val session = OmidAdSession(sessionConfig, sessionContext)
    // adSession is assigned before the publisher checks below. If one of them throws, adSession
    // holds a session that has no adEvents.
    adSession = session

    val publisher = session.publisher
    if (publisher.adEvents != null) {
      throw IllegalStateException("AdEvents already exists for AdSession")
    }
    if (session.finished) {
      throw IllegalStateException("AdSession is finished")
    }
    val events = OmidImpressionHandle(session)
    publisher.adEvents = events
    adEvents = events
  }
}
