// Stand-in for Firebase Auth's raw second-factor enrolment record (zzahy, not served here):
// only the five members FactorConverter calls, answering what its constructor was given.
// The TOTP info is carried in its string form.
package com.google.android.gms.internal.firebase_auth_api;

public class zzahy {

    private final String uid;
    private final String displayName;
    private final long enrollmentTimestamp;
    private final String phoneNumber;
    private final String totpInfo;

    public zzahy(String uid, String displayName, long enrollmentTimestamp, String phoneNumber, String totpInfo) {
        this.uid = uid;
        this.displayName = displayName;
        this.enrollmentTimestamp = enrollmentTimestamp;
        this.phoneNumber = phoneNumber;
        this.totpInfo = totpInfo;
    }

    // Enrolment time
    public long zza() {
        return enrollmentTimestamp;
    }

    // TOTP info, or null for a phone factor
    public String zzb() {
        return totpInfo;
    }

    // Display name
    public String zzc() {
        return displayName;
    }

    // Factor uid
    public String zzd() {
        return uid;
    }

    // Phone number, or null for a TOTP factor
    public String zze() {
        return phoneNumber;
    }
}
