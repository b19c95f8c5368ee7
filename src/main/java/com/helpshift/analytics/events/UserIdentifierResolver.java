/*
 * Returns the platform-encoded identifier of a non-anonymous user whose identifier is non-empty,
 * and null in all other cases.
 */
package com.helpshift.analytics.events;

import com.helpshift.account.domainmodel.UserDM;
import com.helpshift.common.platform.Platform;
import com.helpshift.util.StringUtil;

public class UserIdentifierResolver {
    private Platform platform;

    public UserIdentifierResolver(Platform platform) {
        this.platform = platform;
    }

    public String resolveIdentifier(UserDM user) {
        boolean isAnonymous = user.isAnonymous();
        if (isAnonymous) {
            return null;
        }

        String identifier = user.getIdentifier();
        if (StringUtil.isEmpty(identifier)) {
            return null;
        }
        
        return this.platform.getIdentifierEncoder().encode(identifier);
    }
}
