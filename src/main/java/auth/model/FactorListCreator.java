package auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import auth.PhoneFactor;
import auth.TotpFactor;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/**
 * Reads back what FactorList.writeToParcel writes: field 1 the phone factors, field 2 the TOTP
 * factors; fields it does not know are skipped.
 */
public final class FactorListCreator implements Parcelable.Creator<FactorList> {

    @Override
    public final FactorList createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        List phoneFactors = null;
        List totpFactors = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    phoneFactors = SafeParcelReader.createTypedList(parcel, header, PhoneFactor.CREATOR);
                    break;
                case 2:
                    totpFactors = SafeParcelReader.createTypedList(parcel, header, TotpFactor.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FactorList(phoneFactors, totpFactors);
    }

    @Override
    public final FactorList[] newArray(int size) {
        return new FactorList[size];
    }
}
