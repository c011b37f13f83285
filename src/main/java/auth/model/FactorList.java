/*
 * Groups factors into separate phone and TOTP lists so they can be written into a Parcel as two
 * typed-list fields, and flattens them back into one list. fromList splits a mixed list, and
 * writeToParcel serializes the two lists under field ids 1 and 2. toList rebuilds a single list
 * with all phone factors ahead of all TOTP factors, so the original interleaving is not kept.
 */
package auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import auth.Factor;
import auth.PhoneFactor;
import auth.TotpFactor;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FactorList extends AbstractSafeParcelable {

    public static final Parcelable.Creator<FactorList> CREATOR = new FactorListCreator();

    public final List phoneFactors;
    public final List totpFactors;

    public FactorList(List phoneFactors, List totpFactors) {
        super();
        // Null lists become empty ones, so toList and writeToParcel can iterate without null
        // checks.
        this.phoneFactors = phoneFactors == null ? new ArrayList<>() : phoneFactors;
        this.totpFactors = totpFactors == null ? new ArrayList<>() : totpFactors;
    }

    // Splits the factors by kind; a null or empty list gives null
    public static FactorList fromList(List factorList) {
        if (factorList != null && !factorList.isEmpty()) {
            ArrayList<PhoneFactor> phoneList = new ArrayList<PhoneFactor>();
            ArrayList<TotpFactor> totpList = new ArrayList<TotpFactor>();
                    Iterator<Factor> factorListIt = ((List<Factor>) factorList).iterator();
            while (factorListIt.hasNext()) {
                Factor factor = factorListIt.next();
                // Factors of any other subtype are dropped silently; for example [TOTP, phone,
                // other] gives phone list [phone] and TOTP list [TOTP].
                if (factor instanceof PhoneFactor) {
                    phoneList.add(((PhoneFactor)factor));
                } else if (factor instanceof TotpFactor) {
                    totpList.add((TotpFactor)factor);
                }
            }
            return new FactorList(phoneList, totpList);
        }
        return null;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header position returned here must be passed to finishObjectHeader so the object's
        // total length is written after its fields.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, this.phoneFactors, false);
        SafeParcelWriter.writeTypedList(parcel, 2, this.totpFactors, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

    public final List<Factor> toList() {
        ArrayList<Factor> factors = new ArrayList<Factor>();
        for (PhoneFactor phoneFactor : (List<PhoneFactor>) phoneFactors) {
            factors.add(phoneFactor);
        }
        for (TotpFactor totpFactor : (List<TotpFactor>) totpFactors) {
            factors.add(totpFactor);
        }
        return factors;
    }
}
