/*
 * Holds a phone number that is checked to be non-null and non-empty at construction.
 */
package auth.model;

import auth.PhoneInfo;

import com.google.android.gms.common.internal.Preconditions;

public final class PhoneFactorInfo extends PhoneInfo {

    public PhoneFactorInfo(String phoneNumber) {
        super();
        this.phoneNumber = Preconditions.checkNotEmpty(phoneNumber);
    }
}
