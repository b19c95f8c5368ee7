/*
 * Gson data model for a mobile login payload, with each of its nine string fields serialized under
 * a JSON key equal to its own name. Four ids can be set from code, and ctoken is the only field
 * readable here.
 */
package com.fenrivel.base.requests.login;

import com.google.gson.annotations.SerializedName;

public class MobileLoginRequest {

    @SerializedName("affiliateId")
    private String affiliateId;
    @SerializedName("mobileId")
    private String mobileId;
    @SerializedName("referralId")
    private String referralId;
    @SerializedName("uid")
    private String uid;
    @SerializedName("country")
    private String country;
    @SerializedName("lang")
    private String lang;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("username")
    private String username;
    /**
     * ctoken has no setter, so it is filled when Gson deserializes into this class.
     */
    @SerializedName("ctoken")
    private String ctoken;

    public String getCtoken() {
        return ctoken;
    }

    public void setAffiliateId(String affiliateId) {
        this.affiliateId = affiliateId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setReferralId(String referralId) {
        this.referralId = referralId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
