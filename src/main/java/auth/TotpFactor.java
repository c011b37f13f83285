package auth;

/**
 * A second factor backed by a time-based one-time password app.
 */
public final class TotpFactor extends Factor {

    public static final Creator<TotpFactor> CREATOR = new Creator<TotpFactor>() {
        @Override
        TotpFactor create(String uid, String displayName, long enrollmentTimestamp, String value) {
            return new TotpFactor(uid, displayName, enrollmentTimestamp, value);
        }

        @Override
        public TotpFactor[] newArray(int size) {
            return new TotpFactor[size];
        }
    };

    public final String totpInfo;

    public TotpFactor(String uid, String displayName, long enrollmentTimestamp, String totpInfo) {
        super(uid, displayName, enrollmentTimestamp);
        this.totpInfo = totpInfo;
    }

    @Override
    protected String value() {
        return totpInfo;
    }
}
