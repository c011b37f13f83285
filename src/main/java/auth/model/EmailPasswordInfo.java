/*
 * Holds an email and password pair, rejecting a null or empty value for either at construction.
 */
package auth.model;

import auth.EmailInfo;

import com.google.android.gms.common.internal.Preconditions;

public final class EmailPasswordInfo extends EmailInfo {

    public final String password;

    public EmailPasswordInfo(String email, String password) {
        super();
        this.email = Preconditions.checkNotEmpty(email);
        this.password = Preconditions.checkNotEmpty(password);
    }
}
