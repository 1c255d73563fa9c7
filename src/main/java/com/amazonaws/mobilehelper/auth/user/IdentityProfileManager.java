/*
 * Holds a map from arbitrary keys to IdentityProfile implementation classes, starting empty.
 */
package com.amazonaws.mobilehelper.auth.user;

import java.util.HashMap;
import java.util.Map;

public class IdentityProfileManager {

    private Map<Object, Class<? extends IdentityProfile>> a = new HashMap<>();

}
