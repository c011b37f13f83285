package auth;

/**
 * A second factor that sends a code to a phone number.
 */
public final class PhoneFactor extends Factor {

    public static final Creator<PhoneFactor> CREATOR = new Creator<PhoneFactor>() {
        @Override
        PhoneFactor create(String uid, String displayName, long enrollmentTimestamp, String value) {
            return new PhoneFactor(uid, displayName, enrollmentTimestamp, value);
        }

        @Override
        public PhoneFactor[] newArray(int size) {
            return new PhoneFactor[size];
        }
    };

    public final String phoneNumber;

    public PhoneFactor(String uid, String displayName, long enrollmentTimestamp, String phoneNumber) {
        super(uid, displayName, enrollmentTimestamp);
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected String value() {
        return phoneNumber;
    }
}
