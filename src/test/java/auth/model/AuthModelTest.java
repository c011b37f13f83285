/*
 * Checks how raw zzahy records become PhoneFactor or TotpFactor objects, how FactorList groups
 * them, its parcel round trip, and the empty-input checks of the info classes. FactorConverter
 * turns each record into one factor or null, and FactorList.fromList orders phone factors before
 * TOTP factors, which is the order toList returns.
 */
package auth.model;

import static org.junit.Assert.*;

import android.os.Parcel;

import auth.Factor;
import auth.PhoneFactor;
import auth.TotpFactor;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.firebase_auth_api.zzahy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthModelTest
{
    /**
     * These are the expected objects: a zzahy record with the same id, name, time and value must
     * convert to an equal factor.
     */
    private final PhoneFactor phone = new PhoneFactor("p1", "Work phone", 1700L, "+15550100");
    private final TotpFactor totp = new TotpFactor("t1", "Authenticator", 1800L, "SHA1/6/30");

    @Test
    public void convertPrefersPhoneThenTotpElseNull()
    {
        // A record holding both a phone number and a TOTP value becomes a phone factor. An empty
        // phone number counts as absent, so the second record becomes TOTP.
        assertEquals(phone, FactorConverter.convert(new zzahy("p1", "Work phone", 1700L, "+15550100", "SHA1/6/30")));
        assertEquals(totp, FactorConverter.convert(new zzahy("t1", "Authenticator", 1800L, "", "SHA1/6/30")));
        assertNull(FactorConverter.convert(new zzahy("x", "None", 1L, null, null)));
        assertNull(FactorConverter.convert(null));

        // The raw list holds a TOTP record, a record with neither value, a null and a phone
        // record. The two unusable entries are dropped and input order is kept, which gives totp
        // then phone.
        List raw = Arrays.asList(new zzahy("t1", "Authenticator", 1800L, null, "SHA1/6/30"),
                new zzahy("x", "None", 1L, null, null), null, new zzahy("p1", "Work phone", 1700L, "+15550100", null));
        assertEquals(Arrays.asList(totp, phone), FactorConverter.convertAll(raw));
        assertTrue(FactorConverter.convertAll(null).isEmpty());
        assertTrue(FactorConverter.convertAll(new ArrayList()).isEmpty());
    }

    @Test
    public void factorListPutsPhoneFirstAndNullForNoFactors()
    {
        // fromList moves phone before TOTP whatever the input order, and null or an empty list
        // gives null rather than an empty FactorList.
        assertEquals(Arrays.asList(phone, totp), FactorList.fromList(Arrays.asList(totp, phone)).toList());
        assertNull(FactorList.fromList(null));
        assertNull(FactorList.fromList(new ArrayList()));
        assertNotEquals(phone, new PhoneFactor("p1", "Work phone", 1700L, "+15550199"));
        // Same fields but different factor types are unequal, so the type is part of equality.
        assertNotEquals(new PhoneFactor("x", "n", 1L, "v"), new TotpFactor("x", "n", 1L, "v"));
    }

    @Test
    public void factorListSurvivesParcel()
    {
        PhoneFactor phone2 = new PhoneFactor("p2", null, 1900L, "+15550111");
        List<Factor> factors = Arrays.asList(phone, totp, phone2);
        Parcel parcel = Parcel.obtain();
        FactorList.fromList(factors).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FactorList back = FactorList.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // After the round trip, phones come first in their own order (phone, then phone2), then
        // TOTP. The null name of phone2 must not change its hash.
        assertEquals(Arrays.asList(phone, phone2, totp), back.toList());
        assertEquals(phone2.hashCode(), back.phoneFactors.get(1).hashCode());

        // A field the reader does not know is skipped
        parcel = Parcel.obtain();
        // Builds the parcel by hand: field 7 holds a string the reader does not expect, and field
        // 2 holds a typed list with totp.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 7, "later field", false);
        SafeParcelWriter.writeTypedList(parcel, 2, Arrays.asList(totp), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        assertEquals(Arrays.asList(totp), FactorList.CREATOR.createFromParcel(parcel).toList());
        parcel.recycle();
    }

    @Test
    public void infosRejectEmptyInput()
    {
        EmailPasswordInfo info = new EmailPasswordInfo("a@b.c", "secret");
        assertEquals("a@b.c", info.email);
        assertEquals("+15550100", new PhoneFactorInfo("+15550100").phoneNumber);
        // Each empty email, password or phone number must throw IllegalArgumentException. fail()
        // throws AssertionError, which the catch does not swallow, so a missing exception fails
        // the test.
        for (Runnable bad : new Runnable[] {
                () -> new EmailPasswordInfo("", "secret"),
                () -> new EmailPasswordInfo("a@b.c", ""),
                () -> new PhoneFactorInfo("") }) {
            try {
                bad.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
