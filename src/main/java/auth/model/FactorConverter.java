/*
 * Turns raw factor records into Factor objects, choosing the subtype by which fields are filled
 * in. It also converts a whole list, dropping records that match neither kind.
 */
package auth.model;

import android.text.TextUtils;

import auth.Factor;
import auth.PhoneFactor;
import auth.TotpFactor;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzahy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class FactorConverter {

    /**
     * A non-empty zze() wins and yields a PhoneFactor. Only without it is zzb() checked for a
     * TotpFactor, so a record with both becomes a PhoneFactor.
     */
    public static Factor convert(zzahy factor) {
        if (factor == null) {
            return null;
        } else if (!TextUtils.isEmpty(factor.zze())) {
            return new PhoneFactor(factor.zzd(), factor.zzc(), factor.zza(), Preconditions.checkNotEmpty(factor.zze()));
        } else if (factor.zzb() != null) {
            return new TotpFactor(factor.zzd(), factor.zzc(), factor.zza(), Preconditions.checkNotNull(factor.zzb(), "totpInfo cannot be null."));
        } else {
            return null;
        }
    }

    /**
     * Null or empty input gives a fresh empty list rather than null, and entries that convert to
     * null are skipped.
     */
    public static List convertAll(List factors) {
        if (factors != null && !factors.isEmpty()) {
            ArrayList factorList = new ArrayList();
            Iterator it = factors.iterator();
            while (it.hasNext()) {
                zzahy rawFactor = (zzahy) it.next();
                Factor converted = convert(rawFactor);
                if (converted != null) {
                    factorList.add(converted);
                }
            }
            return factorList;
        }
        return new ArrayList();
    }
}
