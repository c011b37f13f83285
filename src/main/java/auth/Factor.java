package auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * An enrolled second factor. Each kind adds one value of its own (phone number or TOTP info);
 * equality and hash cover the kind, the common fields and that value.
 */
public abstract class Factor extends AbstractSafeParcelable {

    public final String uid;
    public final String displayName;
    public final long enrollmentTimestamp;

    protected Factor(String uid, String displayName, long enrollmentTimestamp) {
        super();
        this.uid = uid;
        this.displayName = displayName;
        this.enrollmentTimestamp = enrollmentTimestamp;
    }

    // The kind's own value, written as field 4
    protected abstract String value();

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Factor other = (Factor) o;
        return Objects.equal(uid, other.uid) && Objects.equal(displayName, other.displayName)
                && enrollmentTimestamp == other.enrollmentTimestamp && Objects.equal(value(), other.value());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getClass().getName(), uid, displayName, enrollmentTimestamp, value());
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, uid, false);
        SafeParcelWriter.writeString(parcel, 2, displayName, false);
        SafeParcelWriter.writeLong(parcel, 3, enrollmentTimestamp);
        SafeParcelWriter.writeString(parcel, 4, value(), false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * Reads the fields writeToParcel writes, skipping unknown ones, and hands them to the kind.
     */
    abstract static class Creator<T extends Factor> implements Parcelable.Creator<T> {

        abstract T create(String uid, String displayName, long enrollmentTimestamp, String value);

        @Override
        public T createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String uid = null;
            String displayName = null;
            long enrollmentTimestamp = 0;
            String value = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        uid = SafeParcelReader.createString(parcel, header);
                        break;
                    case 2:
                        displayName = SafeParcelReader.createString(parcel, header);
                        break;
                    case 3:
                        enrollmentTimestamp = SafeParcelReader.readLong(parcel, header);
                        break;
                    case 4:
                        value = SafeParcelReader.createString(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return create(uid, displayName, enrollmentTimestamp, value);
        }
    }
}
